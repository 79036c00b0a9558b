package ae.dranetra.dranetra;

import ae.dranetra.dranetra.SessionContext.SessionContext;
import ae.dranetra.dranetra.model.Users;
import ae.dranetra.dranetra.utils.Constants;
import ae.dranetra.dranetra.utils.Utility;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.widget.EditText;

import com.android.vending.billing.InAppBillingService;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SubscribeTest extends AppTest {

    /** Job 16: a guest goes to login first (and buys nothing without signing in); the store stand-in answers unpaid. */
    @Test
    public void bannerSendsAGuestToLoginAndTheUnpaidPurchaseLeavesTheStatusAt0() throws Exception {
        String email = register();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        MainActivity main = next(splash, MainActivity.class);
        final TabLayout tabs = (TabLayout) main.findViewById(R.id.tabs_falcon);
        waitFor(() -> tabs.getTabCount() == 3);

        // Leaving the login without signing in closes the subscription screen at once
        main.findViewById(R.id.btnSubscribe).performClick();
        LoginActivity login = next(main, LoginActivity.class);
        login.onBackPressed();
        returnResult(main, login);
        assertTrue(next(main, SubscribeActivity.class).isFinishing());

        main.findViewById(R.id.btnSubscribe).performClick();
        final LoginActivity login2 = next(main, LoginActivity.class);
        ((EditText) login2.findViewById(R.id.etUserName)).setText(email);
        ((EditText) login2.findViewById(R.id.etPassword)).setText("secret12");
        login2.findViewById(R.id.btnLogin).performClick();
        waitFor(login2::isFinishing);
        returnResult(main, login2);

        final SubscribeActivity subscribe = next(main, SubscribeActivity.class);
        subscribe.findViewById(R.id.btnSubscribe).performClick();
        waitFor(() -> texts(subscribe.getWindow().getDecorView()).contains(subscribe.getString(R.string.purchase_not_completed)));
        assertEquals(0, SessionContext.getInstance().getUser_subscription_status());
    }

    /** Job 16 with a store that takes the payment (set here only): the status rises to 1. */
    @Test
    public void aPaidPurchaseRaisesTheStatus() throws Exception {
        String email = register();
        Utility.getInstance().saveUserData(new Gson().fromJson(post("getUser",
                "{\"secKey\":\"k\",\"username\":\"" + email + "\",\"password\":\"secret12\"}"), Users[].class)[0]);
        InAppBillingService.setInstance(new InAppBillingService() {
            @Override
            public int purchase(String packageName, String sku, String type, String developerPayload) {
                return sku.equals(Constants.SKU_PREMIUM_MONTHLY) ? BILLING_RESPONSE_RESULT_OK : BILLING_RESPONSE_RESULT_USER_CANCELED;
            }
        });
        try {
            MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
            account.findViewById(R.id.btnSubscribe).performClick();
            final SubscribeActivity subscribe = next(account, SubscribeActivity.class);
            subscribe.findViewById(R.id.btnSubscribe).performClick();
            waitFor(() -> SessionContext.getInstance().getUser_subscription_status() == 1);
            assertTrue(texts(subscribe.getWindow().getDecorView()).contains(subscribe.getString(R.string.subscription_successful)));
        } finally {
            InAppBillingService.setInstance(new InAppBillingService());
        }
    }

    private static void returnResult(Activity caller, Activity called) {
        Shadows.shadowOf(caller).receiveResult(called.getIntent(), Shadows.shadowOf(called).getResultCode(), null);
    }

    /** Registers a new user on the backend; answers the email. */
    private static String register() throws Exception {
        String email = "buyer" + System.nanoTime() + "@example.com";
        post("registerUsers", "{\"secKey\":\"k\",\"user\":{\"username\":\"" + email + "\",\"password\":\"secret12\",\"email\":\""
                + email + "\",\"dispalyname\":\"Sara Buyer\",\"phonenumber\":\"971500000000\",\"gender\":\"female\",\"dob\":\"1990-01-01\"}}");
        return email;
    }

    private static String post(String action, String json) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(Constants.API_URL).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write((action + "=" + URLEncoder.encode(json, "UTF-8")).getBytes("UTF-8"));
        }
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        }
    }
}
