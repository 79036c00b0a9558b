/*
 * Startup tests, covering three things. The first is the language chosen on a first launch. The
 * second is the splash leading to MainActivity with the tabs and page sections the backend serves.
 * The third is a session holding only a user id being filled in from the backend. The class runs
 * in Robolectric's native graphics mode, so drawing the main screen into a bitmap gives real
 * pixels for the saved picture.
 */
package ae.dranetra.dranetra;

import ae.dranetra.dranetra.SessionContext.SessionContext;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTest {

    @Test
    public void theFirstLaunchOnAnArabicDeviceIsInArabic() {
        // Clearing the default preferences removes any stored setting, so the application's
        // onCreate, called again by hand, runs as on a first launch.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
        // The device locale becomes Arabic before startup runs again.
        RuntimeEnvironment.setQualifiers("ar");
        RuntimeEnvironment.getApplication().onCreate();
        assertTrue(SessionContext.getInstance().isArabic());
    }

    @Test
    public void splashOpensMainWithTheBackendsTabs() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        final MainActivity main = next(splash, MainActivity.class);
        final TabLayout tabs = (TabLayout) main.findViewById(R.id.tabs_falcon);
        // The tabs come from the backend, so their count is waited for before their titles are
        // read.
        waitFor(() -> tabs.getTabCount() == 3);
        assertEquals(Arrays.asList("Series", "Live TV", "Programmes"), texts(tabs));
        waitFor(() -> page(main, 0).containsAll(Arrays.asList("Most watched", "New arrivals", "banners 2")));
        // The README's start command: the screen's texts, and a picture of it
        View screen = main.getWindow().getDecorView();
        System.out.println(texts(screen));
        // The bitmap takes the decor view's laid-out size, at four bytes per pixel for ARGB_8888.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so compress ignores the quality of 100. try-with-resources closes
            // the file even if writing fails.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Main screen picture: " + png.getAbsolutePath());

        // Index 2 is the third tab, "Programmes", whose page has its own sections and banner.
        tabs.getTabAt(2).select();
        waitFor(() -> page(main, 2).containsAll(Arrays.asList("Picks of the week", "From the archive", "banners 1")));
    }

    @Test
    public void aSignedInUsersProfileIsRefreshed() throws Exception {
        String email = registerUser("Sara Haddad", "secret1", "1990-01-01");
        // Signed in on an earlier run: the session keeps only the id
        SessionContext.getInstance().setId(new JSONArray(post("getUser", "{\"secKey\":\"k\",\"username\":" + JSONObject.quote(email)
                + ",\"password\":\"secret1\"}")).getJSONObject(0).getString("id"));

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        final MainActivity main = next(splash, MainActivity.class);
        // The session was given only the id, so the display name can only come from the profile
        // refresh.
        waitFor(() -> "Sara Haddad".equals(SessionContext.getInstance().getDisplayName()));
        main.findViewById(R.id.imgMenu).performClick();
        // The drawer's name label shows just the first name, "Sara" of "Sara Haddad".
        assertEquals("Sara", ((TextView) main.findViewById(R.id.tv_user_name)).getText().toString());
        assertEquals(email, SessionContext.getInstance().getEmailAddress());
    }
}
