/*
 * Exercises sign-in and sign-out against the test backend and checks what the SessionContext
 * singleton holds afterwards. Users are created with registerUser, then signed in either through
 * the drawer and login form or with the signIn helper. Sign-out is confirmed in AlertViewActivity:
 * No leaves the session intact, while Yes clears it and restarts at the splash. With remember-me
 * on, only the user name and password survive, and a new login form is refilled from them. The
 * tests rely on the singleton's state carrying across activities within a test.
 */
package ae.dranetra.dranetra;

import ae.dranetra.dranetra.SessionContext.SessionContext;

import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-in and sign-out, and the rules they rest on. */
public class LoginTest extends AppTest {

    /** Lets AlertViewActivity's slide-out animation run to its end. */
    private static void letAnimationsEnd() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * Returns the same activity so the caller can chain the click directly.
     */
    private static LoginActivity fillLogin(LoginActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.etUserName)).setText(email);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        return login;
    }

    @Test
    public void signInFromTheDrawerKeepsTheUserInTheSessionAndTheBannerSubscribes() throws Exception {
        // registerUser returns the email it registered, and that email is typed into the form.
        String email = registerUser("Mariam Saleh", "secret1", "1990-01-01");
        MainActivity main = startMain();
        main.findViewById(R.id.lv_sign_in).performClick();
        final LoginActivity login = fillLogin(next(main, LoginActivity.class), email, "secret1");
        ((CheckBox) login.findViewById(R.id.chck_remember_me)).setChecked(true);
        login.findViewById(R.id.btnLogin).performClick();

        // The login answer arrives asynchronously; the session is read only after the activity
        // finishes, which happens on success.
        waitFor(login::isFinishing);
        SessionContext session = SessionContext.getInstance();
        assertTrue(session.getId().length() > 0);
        assertEquals(email, session.getUserName());
        // First and last name come from the single full name given at registration, split into its
        // two words.
        assertEquals("Mariam", session.getFirstName());
        assertEquals("Saleh", session.getLastName());
        assertTrue(session.is_remember_me());

        // Signed in now, the banner's subscribe goes straight to the subscription
        main.findViewById(R.id.btnSubscribe).performClick();
        next(main, SubscribeActivity.class);
    }

    @Test
    public void loginChecksEmailThenPasswordBeforeAnyRequest() {
        // Built directly, without splash or main screen, because the field checks need no session.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View decor = login.getWindow().getDecorView();

        fillLogin(login, "not-an-email", "secret1").findViewById(R.id.btnLogin).performClick();
        waitFor(() -> texts(decor).contains(login.getString(R.string.invalidEmail)));

        fillLogin(login, "someone@mail.example", "").findViewById(R.id.btnLogin).performClick();
        waitFor(() -> texts(decor).contains(login.getString(R.string.invalid_password)));
        // The progress bar staying GONE shows that the empty password stopped the request before
        // it began.
        assertEquals(View.GONE, login.findViewById(R.id.pbLogin).getVisibility());
        assertFalse(login.isFinishing());
    }

    @Test
    public void wrongCredentialsShowTheServersMessage() throws Exception {
        // In Arabic the app's own "invalid username or password" differs from the server's English message
        SessionContext.getInstance().setIsArabic(true);
        String email = registerUser("Huda Ali", "secret1", "1990-01-01");
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        fillLogin(login, email, "wrong-password").findViewById(R.id.btnLogin).performClick();

        // The expected text is the server's English message, shown even though the app is set to
        // Arabic; the session id stays empty and the form stays open.
        waitFor(() -> texts(login.getWindow().getDecorView()).contains("Invalid username or password"));
        assertEquals("", SessionContext.getInstance().getId());
        assertFalse(login.isFinishing());
    }

    @Test
    public void signOutFromTheDrawerConfirmsClearsTheSessionAndRestarts() throws Exception {
        String email = registerUser("Omar Said", "secret1", "1990-01-01");
        // Signed in with the last argument false, so sign-out is expected to clear the credentials
        // as well.
        signIn(email, "secret1", false);
        MainActivity main = startMain();
        assertEquals(View.VISIBLE, main.findViewById(R.id.lv_sign_out).getVisibility());

        main.findViewById(R.id.lv_sign_out).performClick();
        // Each sign-out tap starts a fresh confirmation alert: the first one is refused and the
        // second accepted.
        AlertViewActivity no = next(main, AlertViewActivity.class);
        no.findViewById(R.id.tvNo).performClick();
        letAnimationsEnd();
        assertTrue(no.isFinishing());
        // No starts nothing, and the session id is still set.
        assertNull(shadowOf(no).getNextStartedActivity());
        assertTrue(SessionContext.getInstance().getId().length() > 0);

        main.findViewById(R.id.lv_sign_out).performClick();
        AlertViewActivity yes = next(main, AlertViewActivity.class);
        yes.findViewById(R.id.tvYes).performClick();
        letAnimationsEnd();
        assertTrue(yes.isFinishing());
        // Yes starts the splash; by then the user name and password are empty too, because
        // remember-me was off. The restarted main screen shows sign-in and hides sign-out.
        SplashActivity splash = next(yes, SplashActivity.class);
        assertEquals("", SessionContext.getInstance().getId());
        assertEquals("", SessionContext.getInstance().getUserName());
        assertEquals("", SessionContext.getInstance().getpwd());
        MainActivity restarted = next(splash, MainActivity.class);
        assertEquals(View.VISIBLE, restarted.findViewById(R.id.lv_sign_in).getVisibility());
        assertEquals(View.GONE, restarted.findViewById(R.id.lv_sign_out).getVisibility());
    }

    @Test
    public void withRememberMeSignOutKeepsOnlyTheCredentialsAndTheLoginRefillsThem() throws Exception {
        String email = registerUser("Sara Khalid", "secret1", "1990-01-01");
        signIn(email, "secret1", true);
        // The alert is built on its own here, because its Yes performs the sign-out without going
        // through the drawer.
        AlertViewActivity alert = Robolectric.buildActivity(AlertViewActivity.class).setup().get();
        alert.findViewById(R.id.tvYes).performClick();
        letAnimationsEnd();

        SessionContext session = SessionContext.getInstance();
        assertEquals("", session.getId());
        assertEquals("", session.getFirstName());
        assertEquals("", session.getLastName());
        assertEquals("", session.getEmailAddress());
        assertEquals("", session.getContactNumber());
        // Subscription status resets to 0 along with the profile fields, while the user name and
        // password are kept.
        assertEquals(0, session.getUser_subscription_status());
        assertEquals(email, session.getUserName());
        assertEquals("secret1", session.getpwd());

        // A new login screen reads the kept credentials and ticks remember-me.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(((CheckBox) login.findViewById(R.id.chck_remember_me)).isChecked());
        assertEquals(email, ((EditText) login.findViewById(R.id.etUserName)).getText().toString());
        assertEquals("secret1", ((EditText) login.findViewById(R.id.etPassword)).getText().toString());
    }
}
