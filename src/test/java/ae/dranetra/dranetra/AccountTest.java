/*
 * Drives the account screens under Robolectric against the BackendServer that AppTest starts:
 * registration through the country list, date picker and phone-code screen, forgotten and changed
 * passwords, the avatar upload, and each screen's field checks. Each test builds an activity
 * directly or follows the intent the previous screen started via next, then types into EditTexts
 * and clicks views by id. It polls with waitFor until a text shows or SessionContext changes.
 * Codes and passwords the app sends are read back from BackendServer.outbox through last and code.
 * Emails come from System.nanoTime, so repeated registrations never reuse an address.
 */
package ae.dranetra.dranetra;

import ae.dranetra.dranetra.SessionContext.SessionContext;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import net.gotev.uploadservice.UploadService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Register with a phone code, forgotten and changed passwords, the avatar. */
public class AccountTest extends AppTest {

    /**
     * The full path from the login screen's register link to a signed-in session, passing through
     * the country and code screens, both of which are started for a result.
     */
    @Test
    public void registersThroughThePhoneCodeAndEndsSignedIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.tvRegister);
        RegisterActivity register = next(login, RegisterActivity.class);
        type(register, R.id.etFullName, "Sara Ali");
        type(register, R.id.etUsername, email());
        type(register, R.id.etPassword, "secret1");
        click(register, R.id.rv_select_country);
        CountryListActivity countries = next(register, CountryListActivity.class);
        RecyclerView list = (RecyclerView) countries.findViewById(R.id.recyclerview1);
        // The country list fills asynchronously, so getChildAt(0) would return null and the click
        // would throw before any row is laid out.
        waitFor(() -> list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        // Hands the picked country back to the register screen, as Android would on the child's
        // finish.
        returnResult(register, countries);
        // The expected number joins the dial code, read from the country screen's intent after the
        // row was clicked, to the local number typed next; dial code 971 gives +971501234567.
        String phone = "+" + countries.getIntent().getStringExtra("dialCode") + "501234567";
        type(register, R.id.et_phone_number, "501234567");
        click(register, R.id.rvDOB);
        // button1 is the dialog's positive button, so the date picker's current date is accepted.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        click(register, R.id.lv_accept_terms);
        click(register, R.id.btnRegister);

        // The register request answers asynchronously; peek waits for the started screen without
        // consuming the intent that next then takes.
        waitFor(() -> shadowOf(register).peekNextStartedActivity() != null);
        VerifyOtpActivity verify = next(register, VerifyOtpActivity.class);
        // The code screen must receive the full international number built above, not the local
        // digits.
        assertEquals(phone, verify.getIntent().getStringExtra("phone_number"));
        type(verify, R.id.etCode, sentCode(verify, phone));
        click(verify, R.id.btnVerify);
        // Verifying finishes the code screen with RESULT_OK, and returnResult passes that back so
        // the register screen can end in a session.
        waitFor(verify::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
        returnResult(register, verify);

        // A non-empty session id is the sign-in signal used throughout these tests.
        waitFor(() -> !SessionContext.getInstance().getId().isEmpty());
        assertTrue(register.isFinishing());
    }

    /**
     * The account is created at the backend directly, so only the forgot-password screen and
     * sign-in go through the UI.
     */
    @Test
    public void aForgottenPasswordIsReplacedAndTheNewOneSignsIn() throws Exception {
        String email = registerUser("Sara Ali", "secret1", "1990-01-01");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.tvForgotPassword);
        ForgotPasswordActivity forgot = next(login, ForgotPasswordActivity.class);
        type(forgot, R.id.etEmail, email);
        click(forgot, R.id.btnSend);
        waitFor(() -> shown(forgot, "A new password has been sent to " + email));

        // The new password is the last space-separated word of the mail; a mail ending in "is
        // k3x9" yields "k3x9".
        String mail = last("Mail to " + email + ": Your new password is ");
        // The two-argument signIn returns without waiting, so the wait for the session follows it.
        signIn(email, mail.substring(mail.lastIndexOf(' ') + 1));
        waitFor(() -> !SessionContext.getInstance().getId().isEmpty());
    }

    /**
     * The three-argument signIn from AppTest waits for the session, so the account screen opens
     * signed in.
     */
    @Test
    public void aChangedPasswordSignsInAndTheOldOneNoLongerDoes() throws Exception {
        String email = registerUser("Sara Ali", "secret1", "1990-01-01");
        signIn(email, "secret1", false);
        MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        click(account, R.id.rv_change_password);
        ChangePasswordActivity change = next(account, ChangePasswordActivity.class);
        type(change, R.id.etOldPassword, "secret1");
        type(change, R.id.etNewPassword, "secret2");
        click(change, R.id.btnSave);
        waitFor(() -> shown(change, "Your password has been changed"));
        // The session keeps the current password, so it must follow a successful change.
        assertEquals("secret2", SessionContext.getInstance().getpwd());

        // Clearing the id makes the outcome of the next sign-in visible; a failed one leaves it
        // empty.
        SessionContext.getInstance().setId(null);
        // The non-waiting helper is used because this attempt is expected to fail and never sets a
        // session id.
        LoginActivity old = signIn(email, "secret1");
        waitFor(() -> shown(old, old.getString(R.string.invalid_username_or_password)));
        assertEquals("", SessionContext.getInstance().getId());
        signIn(email, "secret2", false);
    }

    @Test
    public void anUploadedAvatarShowsOnMyAccount() throws Exception {
        String email = registerUser("Sara Ali", "secret1", "1990-01-01");
        signIn(email, "secret1", false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        click(account, R.id.profile_image);
        // The pick intent is taken here so it can be answered twice below with receiveResult.
        Intent pick = shadowOf(account).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // A picture from a provider that gives no file path is refused, and nothing is uploaded
        Robolectric.setupContentProvider(CloudPictures.class, "cloud.example");
        // CloudPictures answers the path query with a null value, so the app has no file to
        // upload.
        shadowOf(account).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://cloud.example/1")));
        waitFor(() -> shown(account, account.getString(R.string.request_cannot_be_processed)));
        // No started service means no upload request was made for the refused picture.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        // A picture in the gallery (Robolectric's media store), with its bytes at the path it names
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "avatar.png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        Uri uri = account.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // Only the DATA column is queried; its value is the path the app will resolve from this
        // uri.
        Cursor cursor = account.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        cursor.moveToFirst();
        File picture = new File(cursor.getString(0));
        cursor.close();
        // Files.write does not create directories, so the parent is made first.
        picture.getParentFile().mkdirs();
        // A few bytes are enough for a real file to exist at the path the media store named.
        Files.write(picture.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        shadowOf(account).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));

        // Android would start the upload service the request asked for, and may collect garbage meanwhile
        Intent upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Robolectric only records started services, so the service is built and given the
        // recorded intent by hand.
        Robolectric.buildService(UploadService.class, upload).create().startCommand(0, 1);
        // A forced collection during the upload checks that its completion still reaches the
        // account screen and the session.
        System.gc();
        // The session's user URL turns into the uploaded avatar's address once the backend has
        // answered.
        waitFor(() -> SessionContext.getInstance().getUserUrl().contains("/avatars/"));
        waitFor(() -> shown(account, account.getString(R.string.profile_updated_successfully)));
    }

    /**
     * Each click on register is refused by the first failing field, in a fixed order, until only
     * the backend can refuse.
     */
    @Test
    public void registerChecksItsFieldsInOrderThenShowsTheBackendsRefusal() throws Exception {
        // An existing account's email, which the backend will refuse as already registered.
        String taken = registerUser("Sara Ali", "secret1", "1990-01-01");
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // With every field empty the name fails first; each later step fixes one field so that the
        // next check in order is the one refused.
        refused(register, R.string.user_name_cannot_be_empty);
        type(register, R.id.etFullName, "Sara Ali");
        // An address without an @ fails the email check.
        type(register, R.id.etUsername, "sara.example.com");
        refused(register, R.string.invalidEmail);
        type(register, R.id.etUsername, taken);
        // "secret" is refused where "secret1" is accepted.
        type(register, R.id.etPassword, "secret");
        refused(register, R.string.invalid_password);
        type(register, R.id.etPassword, "secret1");
        // The date of birth is checked before the phone number.
        refused(register, R.string.please_select_dob);
        click(register, R.id.rvDOB);
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        // With no country picked, eight digits are refused and nine accepted.
        type(register, R.id.et_phone_number, "50123456");
        refused(register, R.string.please_enter_valid_phone_number);
        type(register, R.id.et_phone_number, "501234567");
        refused(register, R.string.please_accept_terms_and_conditions);

        click(register, R.id.lv_accept_terms);
        click(register, R.id.btnRegister);
        // Every field check passes here, so the refusal shown is the backend's answer.
        waitFor(() -> shown(register, "This email is already registered"));
        // A refused registration starts no code screen.
        assertNull(shadowOf(register).getNextStartedActivity());
    }

    @Test
    public void theCodeScreenRefusesAnEmptyCodeAndShowsAWrongOne() {
        // Opened straight with the number; its opening sends a code, which sentCode waits for.
        String phone = "+971509876543";
        VerifyOtpActivity verify = Robolectric.buildActivity(VerifyOtpActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VerifyOtpActivity.class).putExtra("phone_number", phone)).setup().get();
        String code = sentCode(verify, phone);
        // The first click comes with the code field still empty.
        click(verify, R.id.btnVerify);
        waitFor(() -> shown(verify, verify.getString(R.string.code_cannot_be_empty)));

        // Only the first digit changes, 1 becoming 2 and any other digit becoming 1, so the code
        // is surely wrong; 4821 becomes 1821.
        type(verify, R.id.etCode, (code.charAt(0) == '1' ? "2" : "1") + code.substring(1));
        click(verify, R.id.btnVerify);
        waitFor(() -> shown(verify, verify.getString(R.string.invalid_code)));
        // A wrong code keeps the screen open for another try.
        assertFalse(verify.isFinishing());
    }

    @Test
    public void forgotPasswordRefusesAnInvalidEmailAndShowsTheAnswerForAnUnknownOne() {
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        // With the field empty, the email check refuses before any request.
        click(forgot, R.id.btnSend);
        waitFor(() -> shown(forgot, forgot.getString(R.string.invalidEmail)));

        // A fresh address, which no account uses.
        type(forgot, R.id.etEmail, email());
        click(forgot, R.id.btnSend);
        waitFor(() -> shown(forgot, "No account is registered with this email"));
    }

    @Test
    public void changePasswordRefusesEmptyOrWeakFieldsAndShowsTheAnswerForAWrongOldOne() throws Exception {
        signIn(registerUser("Sara Ali", "secret1", "1990-01-01"), "secret1", false);
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        // With both fields empty, the old password is checked first and takes the focus.
        click(change, R.id.btnSave);
        waitFor(() -> shown(change, change.getString(R.string.invalid_password)));
        assertTrue(change.findViewById(R.id.etOldPassword).isFocused());
        type(change, R.id.etOldPassword, "secret9");
        type(change, R.id.etNewPassword, "secret");
        // A wrong old password passes the field check; the weak new one is refused on the click
        // itself, so focus is checked with no wait.
        click(change, R.id.btnSave);
        assertTrue(change.findViewById(R.id.etNewPassword).isFocused());

        type(change, R.id.etNewPassword, "secret2");
        click(change, R.id.btnSave);
        // Only with both fields valid does the request go out, and the backend's answer about the
        // old password is shown.
        waitFor(() -> shown(change, "The old password is incorrect"));
    }

    /**
     * The nanosecond clock keeps addresses distinct between calls and tests.
     */
    private static String email() {
        return "account" + System.nanoTime() + "@example.com";
    }

    /**
     * Unlike AppTest.signIn, returns the login screen without waiting, so a test can check a
     * failed attempt on it.
     */
    private static LoginActivity signIn(String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.etUserName, email);
        type(login, R.id.etPassword, password);
        click(login, R.id.btnLogin);
        return login;
    }

    /** The latest text sent that starts with the prefix, or null. */
    private static String last(String prefix) {
        List<String> outbox = BackendServer.outbox();
        // Searched from the end so the newest matching message wins.
        for (int i = outbox.size() - 1; i >= 0; i--) {
            if (outbox.get(i).startsWith(prefix)) {
                return outbox.get(i);
            }
        }
        return null;
    }

    /** The latest code texted to the number, or null. */
    private static String code(String phone) {
        String sms = last("SMS to " + phone + ": Your verification code is ");
        // The code is the last space-separated word; "...code is 4821" gives "4821".
        return sms == null ? null : sms.substring(sms.lastIndexOf(' ') + 1);
    }

    /** Waits for the code screen's send_otp to be answered; the code texted to the number. */
    private static String sentCode(VerifyOtpActivity verify, String phone) {
        // Both must hold: the SMS is in the outbox and the progress bar is gone, so the screen has
        // handled the backend's answer before the test types.
        waitFor(() -> code(phone) != null && verify.findViewById(R.id.pbLogin).getVisibility() == View.GONE);
        return code(phone);
    }

    /** The register button is refused with the message, as a toast. */
    private static void refused(Activity register, int message) {
        // The toast is read right after the click, so the register screen's field checks must run
        // on the click itself.
        click(register, R.id.btnRegister);
        assertEquals(register.getString(message), ShadowToast.getTextOfLatestToast());
    }

    /** A cloud provider's pictures: their rows give no file path. */
    public static class CloudPictures extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The single row holds one value, so it fits a one-column projection such as the path
            // column, which then reads as null.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{null});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Picked uris are reported as PNG images.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Nothing is stored: inserts give no uri, and deletes and updates report zero rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    private static boolean shown(Activity activity, String text) {
        // Matches whole texts of shown TextViews under the activity's own window, so a toast is
        // not found here.
        return texts(activity.getWindow().getDecorView()).contains(text);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void click(Activity activity, int id) {
        // performClick runs the view's click listener on the calling thread.
        activity.findViewById(id).performClick();
    }
}
