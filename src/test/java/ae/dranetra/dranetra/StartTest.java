package ae.dranetra.dranetra;

import android.support.design.widget.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class StartTest extends AppTest {

    @Test
    public void splashOpensMainWithTheBackendsTabs() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        final MainActivity main = next(splash, MainActivity.class);
        final TabLayout tabs = (TabLayout) main.findViewById(R.id.tabs_falcon);
        waitFor(() -> tabs.getTabCount() == 3);
        System.out.println(texts(main.getWindow().getDecorView()));
    }
}
