/*
 * Drives the contact screens through Robolectric. One test reaches the contact form from the main
 * drawer, picks a subject, sends the form and follows the thank-you alert until the form finishes.
 * Another test breaks one field at a time and expects the matching refusal text. A third test
 * opens the call-us screen and checks the dial and mail intents. Helpers from AppTest move from
 * one started activity to the next and wait for conditions, so each step depends on the previous
 * screen having recorded its start.
 */
package ae.dranetra.dranetra;


import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

import backend.BackendServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Contact us and call us, and the form's checks. */
public class ContactTest extends AppTest {

    /**
     * Sets all four fields on every call, so in each validation case the whole form is replaced
     * and only the field under test is invalid.
     */
    private static void fill(ContactUsActivity contact, String name, String email, String phone, String message) {
        ((EditText) contact.findViewById(R.id.etName)).setText(name);
        ((EditText) contact.findViewById(R.id.etEmail)).setText(email);
        ((EditText) contact.findViewById(R.id.etPhone)).setText(phone);
        ((EditText) contact.findViewById(R.id.et_message)).setText(message);
    }

    /**
     * Waits until the refusal string appears anywhere under the window's decor view, so the check
     * does not depend on which view shows the message.
     */
    private static void sendShows(ContactUsActivity contact, int refusal) {
        contact.findViewById(R.id.btnSend).performClick();
        waitFor(() -> texts(contact.getWindow().getDecorView()).contains(contact.getString(refusal)));
    }

    @Test
    public void contactUsFromTheDrawerSendsTheMessageAndThanks() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        MainActivity main = next(splash, MainActivity.class);
        main.findViewById(R.id.lv_contact_us).performClick();
        final ContactUsActivity contact = next(main, ContactUsActivity.class);
        final Spinner subjects = (Spinner) contact.findViewById(R.id.spinner_subjects);
        // The subject spinner fills asynchronously; the test expects three entries, with the
        // technical subject at index 1.
        waitFor(() -> subjects.getCount() == 3);
        assertEquals("Technical problem", subjects.getAdapter().getItem(1));

        subjects.setSelection(1);
        fill(contact, "Khalid", "khalid@mail.example", "971501234567", "The video stops");
        contact.findViewById(R.id.btnSend).performClick();
        // peek leaves the started intent queued for next() below, and the same intent is kept to
        // deliver the alert's result later.
        waitFor(() -> shadowOf(contact).peekNextStartedActivity() != null);
        Intent thanks = shadowOf(contact).peekNextStartedActivity();
        List<String> outbox = BackendServer.outbox();
        // The last outbox entry carries the subject with the selected position plus one: index 1
        // appears as "(2)", followed by the message.
        assertTrue(outbox.get(outbox.size() - 1).contains("Technical problem (2): The video stops"));

        AlertViewActivity alert = next(contact, AlertViewActivity.class);
        assertEquals(contact.getString(R.string.thank_you_for_sending_query), ((TextView) alert.findViewById(R.id.tvDesc)).getText().toString());
        alert.findViewById(R.id.tvYes).performClick();
        // Runs two simulated seconds on the main looper before the alert's result code is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(Activity.RESULT_OK, shadowOf(alert).getResultCode());
        // Robolectric does not route the alert's result back by itself, so it is delivered by hand
        // with the saved intent; receiving RESULT_OK is what makes the form finish.
        shadowOf(contact).receiveResult(thanks, Activity.RESULT_OK, null);
        assertTrue(contact.isFinishing());
    }

    @Test
    public void contactUsChecksNameEmailPhoneThenMessageBeforeAnyRequest() {
        ContactUsActivity contact = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
        // Each fill breaks exactly one field, in the order the form checks them: name, email,
        // phone, then message. The phone case has eight digits, where the valid number has twelve.
        fill(contact, "", "khalid@mail.example", "971501234567", "Hello");
        sendShows(contact, R.string.name_cannot_be_empty);
        fill(contact, "Khalid", "khalid@", "971501234567", "Hello");
        sendShows(contact, R.string.invalidEmail);
        fill(contact, "Khalid", "khalid@mail.example", "50123456", "Hello");
        sendShows(contact, R.string.please_enter_valid_phone_number);
        fill(contact, "Khalid", "khalid@mail.example", "971501234567", "");
        sendShows(contact, R.string.message_should_not_be_empty);
        // After all four refusals no activity has been started and the form is still open, so no
        // invalid submission got past the checks.
        assertNull(shadowOf(contact).getNextStartedActivity());
        assertFalse(contact.isFinishing());
    }

    @Test
    public void callUsDialsOnceCallingIsAllowedAndMailsSupport() {
        ContactUsActivity contact = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
        contact.findViewById(R.id.btn_call_us).performClick();
        CallUsActivity callUs = next(contact, CallUsActivity.class);

        callUs.findViewById(R.id.tvPhone1).performClick();
        // Without CALL_PHONE, the first number's tap starts something other than a direct call and
        // requests exactly that one permission.
        assertNotEquals(Intent.ACTION_CALL, shadowOf(callUs).getNextStartedActivity().getAction());
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE}, shadowOf(callUs).getLastRequestedPermission().requestedPermissions);

        // Once the permission is granted at application level, the second tap yields ACTION_CALL
        // with a tel: URI built from the tapped view's own text.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        View phone2 = callUs.findViewById(R.id.tvPhone2);
        phone2.performClick();
        Intent call = shadowOf(callUs).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:" + ((TextView) phone2).getText()), call.getData());

        // A resolvable SENDTO mailto: activity is registered with the shadow package manager
        // before the mail tap; its package and class names are arbitrary.
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "mail.example";
        mailApp.activityInfo.name = "Compose";
        shadowOf(callUs.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), mailApp);
        callUs.findViewById(R.id.tvEmail).performClick();
        Intent mail = shadowOf(callUs).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertArrayEquals(new String[]{"info@contact.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }
}
