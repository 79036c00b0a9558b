package ae.dranetra.dranetra;

import ae.dranetra.dranetra.SessionContext.SessionContext;
import ae.dranetra.dranetra.utils.Constants;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;

import org.json.JSONObject;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.concurrent.Callable;

import backend.BackendServer;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Base of the app's tests: the backend stand-in runs in this JVM, the session starts empty (a first
 * launch), and helpers wait for the app's background requests to call back on the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @BeforeClass
    public static void startBackend() {
        BackendServer.start(Integer.getInteger("backend.port", 18089));
    }

    @Before
    public void freshSession() throws Exception {
        Field field = SessionContext.class.getDeclaredField("sessionContext");
        field.setAccessible(true);
        field.set(null, null);
        // The application was created with the previous test's session and language: start it
        // again on this one, on an English device.
        Locale.setDefault(Locale.US);
        RuntimeEnvironment.setQualifiers("en-rUS");
        RuntimeEnvironment.getApplication().onCreate();
    }

    /**
     * Runs the main looper, its clock moving on as Android's would, until the condition holds, or
     * fails after twenty seconds.
     */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                Thread.sleep(20);
            } catch (Exception e) {
                // not there yet
            }
        }
        fail("timed out waiting");
    }

    /** Puts the device's mobile network up or down. */
    public static void setNetwork(boolean up) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true,
                up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    /** Starts the activity that the given activity started last, as Android would. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            fail("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Every text shown under the view. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView && view.isShown()) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** The texts of MainActivity's tab i's page, and how many banners it shows (none while they are hidden). */
    public static List<String> page(MainActivity main, int i) {
        View page = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + i).getView();
        ViewPager banners = (ViewPager) page.findViewById(R.id.vp_banners);
        List<String> out = texts(page);
        out.add("banners " + (banners.getVisibility() != View.VISIBLE ? 0 : banners.getAdapter().getCount()));
        return out;
    }

    /**
     * Registers a new user at the backend with the registerUsers field RegisterActivity sends, and
     * returns its (unique) email, which is also its username.
     */
    public static String registerUser(String fullName, String password, String dob) throws Exception {
        String email = "user" + System.nanoTime() + "@mail.example";
        String json = "{\"secKey\":\"YOUR_SEC_KEY\",\"user\":{\"username\":" + JSONObject.quote(email)
                + ",\"password\":" + JSONObject.quote(password) + ",\"email\":" + JSONObject.quote(email)
                + ",\"dispalyname\":" + JSONObject.quote(fullName) + ",\"phonenumber\":\"971501234567\",\"gender\":\"1\",\"dob\":"
                + JSONObject.quote(dob) + "}}";
        String answer = post("registerUsers", json);
        assertTrue(answer, answer.contains("User registration Success"));
        return email;
    }

    /** Posts one action to the backend as the app does; answers the body. */
    public static String post(String action, String json) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(Constants.API_URL).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write((action + "=" + URLEncoder.encode(json, "UTF-8")).getBytes("UTF-8"));
        }
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        }
    }

    /** Starts the app from SplashActivity and waits for MainActivity's tabs. */
    public static MainActivity startMain() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        MainActivity main = next(splash, MainActivity.class);
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabs_falcon);
        waitFor(() -> tabs.getTabCount() == 3);
        return main;
    }

    /** Hands the finished child's result back to the activity that started it for a result. */
    public static void returnResult(Activity parent, Activity child) {
        Shadows.shadowOf(parent).receiveResult(child.getIntent(), Shadows.shadowOf(child).getResultCode(), Shadows.shadowOf(child).getResultIntent());
    }

    /** Signs the user in through LoginActivity's form, with remember-me as given. */
    public static void signIn(String email, String password, boolean rememberMe) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etUserName)).setText(email);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        ((CheckBox) login.findViewById(R.id.chck_remember_me)).setChecked(rememberMe);
        login.findViewById(R.id.btnLogin).performClick();
        waitFor(() -> SessionContext.getInstance().getId().length() > 0);
    }
}
