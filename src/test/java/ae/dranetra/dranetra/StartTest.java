package ae.dranetra.dranetra;

import ae.dranetra.dranetra.SessionContext.SessionContext;
import ae.dranetra.dranetra.utils.Constants;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTest {

    /** The texts of tab i's page, and how many banners it shows (none while they are hidden). */
    private static List<String> page(MainActivity main, int i) {
        View page = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + i).getView();
        ViewPager banners = (ViewPager) page.findViewById(R.id.vp_banners);
        List<String> out = texts(page);
        out.add("banners " + (banners.getVisibility() != View.VISIBLE ? 0 : banners.getAdapter().getCount()));
        return out;
    }

    @Test
    public void splashOpensMainWithTheBackendsTabs() throws Exception {
        SessionContext.getInstance().setIsArabic(false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        final MainActivity main = next(splash, MainActivity.class);
        final TabLayout tabs = (TabLayout) main.findViewById(R.id.tabs_falcon);
        waitFor(() -> tabs.getTabCount() == 3);
        assertEquals(Arrays.asList("Series", "Live TV", "Programmes"), texts(tabs));
        waitFor(() -> page(main, 0).containsAll(Arrays.asList("Most watched", "New arrivals", "banners 2")));
        // The README's start command: the screen's texts, and a picture of it
        View screen = main.getWindow().getDecorView();
        System.out.println(texts(screen));
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Main screen picture: " + png.getAbsolutePath());

        tabs.getTabAt(2).select();
        waitFor(() -> page(main, 2).containsAll(Arrays.asList("Picks of the week", "From the archive", "banners 1")));
    }

    @Test
    public void aSignedInUsersProfileIsRefreshed() throws Exception {
        String email = "start" + System.nanoTime() + "@example.com";
        String user = "{\"secKey\":\"k\",\"user\":{\"username\":" + JSONObject.quote(email) + ",\"password\":\"secret1\",\"email\":"
                + JSONObject.quote(email) + ",\"dispalyname\":\"Sara Haddad\",\"phonenumber\":\"+971500000001\",\"gender\":\"female\",\"dob\":\"1990-01-01\"}}";
        HttpURLConnection post = (HttpURLConnection) new URL(Constants.API_URL).openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write(("registerUsers=" + URLEncoder.encode(user, "UTF-8")).getBytes("UTF-8"));
        String answer = new Scanner(post.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        // Signed in on an earlier run: the session keeps only the id
        SessionContext.getInstance().setId(new JSONObject(answer).getString("user_id"));

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        final MainActivity main = next(splash, MainActivity.class);
        waitFor(() -> "Sara Haddad".equals(SessionContext.getInstance().getDisplayName()));
        main.findViewById(R.id.imgMenu).performClick();
        assertEquals("Sara", ((TextView) main.findViewById(R.id.tv_user_name)).getText().toString());
        assertEquals(email, SessionContext.getInstance().getEmailAddress());
    }
}
