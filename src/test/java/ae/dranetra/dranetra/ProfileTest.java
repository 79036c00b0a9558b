/*
 * Drives EditProfileActivity through Robolectric for a signed-in user and checks what a save
 * leaves in SessionContext. The first test reaches the screen through MainActivity and
 * MyAccountActivity, changes both names, picks a date in the dialog's DatePicker (found by
 * datePicker) and presses the female button. The second test checks the order of the screen's own
 * checks. The third sends a whitespace-only first name on to the backend. fill sets only the two
 * name fields, so the date of birth and gender keep whatever the account already holds.
 */
package ae.dranetra.dranetra;

import ae.dranetra.dranetra.SessionContext.SessionContext;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Edit profile and the rules it rests on. */
public class ProfileTest extends AppTest {

    /**
     * Depth-first search of a view tree. It gives the view itself if that view is a DatePicker,
     * otherwise the first one found among the children in order, or null when the tree holds none.
     * The dialog's decor view is searched because the picker sits somewhere inside it.
     */
    private static DatePicker datePicker(View view) {
        if (view instanceof DatePicker) {
            return (DatePicker) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                DatePicker found = datePicker(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void fill(EditProfileActivity edit, String firstName, String lastName) {
        ((EditText) edit.findViewById(R.id.etFirstName)).setText(firstName);
        ((EditText) edit.findViewById(R.id.etLastName)).setText(lastName);
    }

    @Test
    public void editProfileFromMyAccountSavesNamesDobAndGender() throws Exception {
        // BackendServer's register splits the display name at its first space, so "Ali Hassan"
        // gives first_name "Ali" and last_name "Hassan". The edit screen is then expected to open
        // showing "Ali".
        signIn(registerUser("Ali Hassan", "secret1", "1990-01-01"), "secret1", false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        MainActivity main = next(splash, MainActivity.class);
        main.findViewById(R.id.lv_My_account).performClick();
        MyAccountActivity account = next(main, MyAccountActivity.class);
        account.findViewById(R.id.rv_personel_information).performClick();
        final EditProfileActivity edit = next(account, EditProfileActivity.class);
        assertEquals("Ali", ((EditText) edit.findViewById(R.id.etFirstName)).getText().toString());

        fill(edit, "Alia", "Hassani");
        edit.findViewById(R.id.rvDOB).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 4 is May, and (1985, 4, 20) is expected to
        // show as "1985-05-20".
        datePicker(picker.getWindow().getDecorView()).updateDate(1985, 4, 20);
        // android.R.id.button1 is the dialog's positive button, which confirms the picked date.
        picker.findViewById(android.R.id.button1).performClick();
        assertEquals("1985-05-20", ((TextView) edit.findViewById(R.id.tvDOB)).getText().toString());
        edit.findViewById(R.id.btnFemale).performClick();
        edit.findViewById(R.id.btnSave).performClick();

        // The session is read only once the activity is finishing, which this test takes as the
        // sign that the save has come back.
        waitFor(edit::isFinishing);
        SessionContext session = SessionContext.getInstance();
        assertEquals("Alia", session.getFirstName());
        assertEquals("Hassani", session.getLastName());
        assertEquals("1985-05-20", session.getDob());
        // The test expects the female button to be stored as gender "0".
        assertEquals("0", session.getGender());
    }

    @Test
    public void editProfileChecksFirstNameLastNameThenDobBeforeAnyRequest() throws Exception {
        // The account has an empty date of birth, so once both names are filled in, the date check
        // is the one left to fail.
        signIn(registerUser("Noor Adel", "secret1", ""), "secret1", false);
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class).setup().get();

        // Each save below supplies the field that failed before it, so the three toasts show the
        // order of the checks: first name, then last name, then date of birth.
        fill(edit, "", "Adel");
        edit.findViewById(R.id.btnSave).performClick();
        assertEquals(edit.getString(R.string.first_name_cannot_be_empty), ShadowToast.getTextOfLatestToast());

        fill(edit, "Noor", "");
        edit.findViewById(R.id.btnSave).performClick();
        assertEquals(edit.getString(R.string.last_cannot_be_empty), ShadowToast.getTextOfLatestToast());

        fill(edit, "Noor", "Adel");
        edit.findViewById(R.id.btnSave).performClick();
        assertEquals(edit.getString(R.string.please_select_dob), ShadowToast.getTextOfLatestToast());

        // A progress bar still GONE and an activity that is not finishing show that none of the
        // three saves went on to a request.
        assertEquals(View.GONE, edit.findViewById(R.id.pbLogin).getVisibility());
        assertFalse(edit.isFinishing());
    }

    @Test
    public void aBlankFirstNamePassesTheCheckAndTheServersRefusalKeepsTheProfile() throws Exception {
        signIn(registerUser("Reem Faris", "secret1", "1990-01-01"), "secret1", false);
        final EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        // Three spaces are not empty text, so the screen lets them through. BackendServer's str
        // trims every field, so updateUserInfo sees an empty first_name and answers "First name is
        // required". The stored dob of "1990-01-01" keeps the date check from stopping the save
        // first.
        fill(edit, "   ", "Faris");
        edit.findViewById(R.id.btnSave).performClick();

        // The refusal is looked for among all texts in the window, not as a toast.
        waitFor(() -> texts(edit.getWindow().getDecorView()).contains(edit.getString(R.string.request_cannot_be_processed)));
        assertFalse(edit.isFinishing());
        // After the refusal the session still holds the registered first name, "Reem" from "Reem
        // Faris".
        assertEquals("Reem", SessionContext.getInstance().getFirstName());
        assertEquals(View.GONE, edit.findViewById(R.id.pbLogin).getVisibility());
    }
}
