/*
 * Tests the subscribe path for a guest and for a signed-in user. A guest who presses subscribe on
 * the main screen is sent to LoginActivity. SubscribeActivity follows only after a sign-in that
 * finishes the login screen; there the purchase fails and the status stays 0. In the second test
 * the user data is saved directly, InAppBillingService is replaced by one that accepts the monthly
 * SKU, and the status is expected to reach 1.
 */
package ae.dranetra.dranetra;

import ae.dranetra.dranetra.SessionContext.SessionContext;
import ae.dranetra.dranetra.model.Users;
import ae.dranetra.dranetra.utils.Constants;
import ae.dranetra.dranetra.utils.Utility;

import android.widget.EditText;

import com.android.vending.billing.InAppBillingService;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SubscribeTest extends AppTest {

    /** A guest goes to login first (and buys nothing without signing in); the store stand-in answers unpaid. */
    @Test
    public void bannerSendsAGuestToLoginAndTheUnpaidPurchaseLeavesTheStatusAt0() throws Exception {
        String email = registerUser("Sara Buyer", "secret12", "1990-01-01");
        MainActivity main = startMain();

        // Leaving the login without signing in opens no subscription screen
        main.findViewById(R.id.btnSubscribe).performClick();
        LoginActivity login = next(main, LoginActivity.class);
        // Backing out of the login and handing its result to main must start nothing, so
        // getNextStartedActivity stays null.
        login.onBackPressed();
        returnResult(main, login);
        assertNull(Shadows.shadowOf(main).getNextStartedActivity());

        main.findViewById(R.id.btnSubscribe).performClick();
        final LoginActivity login2 = next(main, LoginActivity.class);
        ((EditText) login2.findViewById(R.id.etUserName)).setText(email);
        ((EditText) login2.findViewById(R.id.etPassword)).setText("secret12");
        login2.findViewById(R.id.btnLogin).performClick();
        // The login counts as done once it is finishing. Its result then goes back to main, which
        // is expected to open SubscribeActivity.
        waitFor(login2::isFinishing);
        returnResult(main, login2);

        final SubscribeActivity subscribe = next(main, SubscribeActivity.class);
        subscribe.findViewById(R.id.btnSubscribe).performClick();
        waitFor(() -> texts(subscribe.getWindow().getDecorView()).contains(subscribe.getString(R.string.purchase_not_completed)));
        assertEquals(0, SessionContext.getInstance().getUser_subscription_status());
    }

    /** The subscription with a store that takes the payment (set here only): the status rises to 1. */
    @Test
    public void aPaidPurchaseRaisesTheStatus() throws Exception {
        String email = registerUser("Sara Buyer", "secret12", "1990-01-01");
        // getUser answers with an array of one user, so Gson reads it as Users[] and element 0 is
        // saved as the signed-in user.
        Utility.getInstance().saveUserData(new Gson().fromJson(post("getUser",
                "{\"secKey\":\"k\",\"username\":\"" + email + "\",\"password\":\"secret12\"}"), Users[].class)[0]);
        InAppBillingService.setInstance(new InAppBillingService() {
            @Override
            public int purchase(String packageName, String sku, String type, String developerPayload) {
                // Only SKU_PREMIUM_MONTHLY is paid for; any other SKU comes back as cancelled by
                // the user.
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
            // Resetting in finally means a failure here leaves no paying billing service behind
            // for later tests.
            InAppBillingService.setInstance(new InAppBillingService());
        }
    }
}
