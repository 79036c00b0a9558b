/*
 * Lets the signed-in user edit first name, last name, gender and date of birth, starting from the
 * values held by the SessionContext singleton. The gender and strDob fields are shared state:
 * listeners write them and updateUserInfo reads them. Save checks the inputs and then calls
 * updateUserInfo. That method posts a single form field holding JSON text. On a non-empty JSON
 * array of Users it stores the first entry through Utility.saveUserData and goes back. The
 * apiProgress flag blocks a second request while one is still pending.
 */
package ae.dranetra.dranetra;

import ae.dranetra.dranetra.utils.Constants;
import ae.dranetra.dranetra.SessionContext.SessionContext;
import ae.dranetra.dranetra.connector.ConnectorTransfer;
import ae.dranetra.dranetra.connector.ContentType;
import ae.dranetra.dranetra.connector.HTTPActionType;
import ae.dranetra.dranetra.connector.HTTPConnector;
import ae.dranetra.dranetra.connector.ServiceResponse;
import ae.dranetra.dranetra.model.Users;
import ae.dranetra.dranetra.utils.ContextWrapper;
import info.hoang8f.android.segmented.SegmentedGroup;
import ae.dranetra.dranetra.utils.Utility;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bruce.pickerview.popwindow.DatePickerPopWin;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class EditProfileActivity extends AppCompatActivity {

    /**
     * Pattern for formatter, which only onDateSelected uses; the picker's dateDesc text does not
     * pass through it.
     */
    private static final String DEFAULT_TEMPLATE = "yyyy/MM/dd";
    private View rootView;
    private Context mContext;
    private EditText etFirstName;
    private EditText etLastName;
    /**
     * 1 while an update request is pending and 0 otherwise; each callback path in updateUserInfo
     * sets it back to 0.
     */
    private int apiProgress = 0;

    Button btnSave;
    Button btn_back;
    TextView tvHeader;
    RadioButton btnMale;
    RadioButton btnFemale;
    RelativeLayout rvDOB;
    ProgressBar _pbLogin;

    ImageView img_flag;
    TextView etEmail;
    TextView tvDOB;
    TextView tvDOBdr;
    /**
     * 0 when the first segmented button or btnFemale is chosen, 1 in every other case. onCreate
     * overwrites this default from the session.
     */
    int gender=1;
    String countryCode = "971";
    String mFirstName,mLastName;
    /**
     * The date-of-birth text that is sent to the server. An empty string means none is chosen, and
     * Save then stops with a toast.
     */
    String strDob = "";

    /**
     * SimpleDateFormat is not thread-safe, so this shared instance must stay on the UI thread
     * where onDateSelected runs.
     */
    @NonNull
    private final SimpleDateFormat formatter = new SimpleDateFormat(DEFAULT_TEMPLATE, Locale.getDefault());

    @Override
    protected void attachBaseContext(Context newBase) {
        // attachBaseContext runs before onCreate, so wrapping the context here with "ar" or "en"
        // makes every resource and string loaded later follow the app's language setting, not the
        // device's.
        super.attachBaseContext(ContextWrapper.wrap(newBase, new Locale(SessionContext.getInstance().isArabic() ? "ar" : "en")));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView; called after it, Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_edit_profile);
        mContext = this;

        try {
            // rootView anchors every snackbar and is used below to find the segmented group, so
            // later code relies on this lookup.
            rootView = findViewById(android.R.id.content);
        } catch (Exception ex) {
        }

        getSupportActionBar().hide();

        etFirstName = (EditText) findViewById(R.id.etFirstName);
        etLastName = (EditText) findViewById(R.id.etLastName);

        etEmail = (TextView) findViewById(R.id.etEmail);

        btnFemale = (RadioButton) findViewById(R.id.btnFemale);
        btnMale = (RadioButton) findViewById(R.id.btnMale);
        rvDOB = (RelativeLayout) findViewById(R.id.rvDOB);
        tvDOBdr = (TextView) findViewById(R.id.tvDOBdr);
        tvDOB = (TextView) findViewById(R.id.tvDOB);

        tvHeader = (TextView) findViewById(R.id.tvHeader);
        img_flag = (ImageView) findViewById(R.id.img_flag);

        btn_back = (Button) findViewById(R.id.btn_back);

        Typeface tfMedium = Utility.getInstance().getTypefaceMedium();
        Utility.getInstance().getTypefaceLight();

        btnSave = (Button) findViewById(R.id.btnSave);
        _pbLogin = (ProgressBar) findViewById(R.id.pbLogin);

        ImageView imgBack = (ImageView) findViewById(R.id.imgBack);
        // The back arrow is rotated only for the non-Arabic (left-to-right) layout, so it points
        // the other way there.
        if (!SessionContext.getInstance().isArabic())
            imgBack.setRotation(180);

        btnSave.setTypeface(tfMedium);

        btn_back.setTypeface(tfMedium);
        tvHeader.setTypeface(tfMedium);
        btnMale.setTypeface(tfMedium);
        btnFemale.setTypeface(tfMedium);
        etFirstName.setTypeface(tfMedium);
        tvDOBdr.setTypeface(tfMedium);
        etLastName.setTypeface(tfMedium);
        etEmail.setTypeface(tfMedium);
        tvDOB.setTypeface(tfMedium);

        etEmail.setText(SessionContext.getInstance().getUserName());
        etFirstName.setText(SessionContext.getInstance().getFirstName());
        etLastName.setText(SessionContext.getInstance().getLastName());
        // A missing session DOB becomes "", so both the label and strDob are empty and Save asks
        // for a date.
        tvDOB.setText(SessionContext.getInstance().getDob() == null ? "" : SessionContext.getInstance().getDob());
        strDob = SessionContext.getInstance().getDob() == null ? "" : SessionContext.getInstance().getDob();

        SegmentedGroup segmentedGroup = (SegmentedGroup) rootView.findViewById(R.id.segmented_group);

        // The session stores gender as text. "0" checks the first child and sets 0; any other
        // value checks the second child and sets 1. If the user never touches the group, Save
        // sends the stored value back unchanged.
        if(SessionContext.getInstance().getGender().equals("0")){
            gender = 0;
            ((RadioButton) segmentedGroup.getChildAt(0)).setChecked(true);
        }else{
            gender = 1;
            ((RadioButton)segmentedGroup.getChildAt(1)).setChecked(true);
        }
        // Only btnFemale maps to 0. Any other checked id, including btnMale, maps to 1.
        segmentedGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.btnFemale) {
                    gender = 0;
                } else {
                    gender = 1;
                }
            }
        });

        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The picker opens on the currently shown date, or on "1990-01-01" if none is shown. Any
        // exception while building or showing it is swallowed, so the tap then does nothing.
        rvDOB.setOnClickListener(v -> {
            try {
                String strDate = tvDOB.getText().toString();
                if (strDate == null || strDate.isEmpty()) {
                    strDate = "1990-01-01";
                }
                new DatePickerPopWin.Builder(EditProfileActivity.this, new DatePickerPopWin.OnDatePickedListener() {
                    @Override
                    public void onDatePickCompleted(int year, int month, int day, String dateDesc) {
                        // strDob and tvDOB are updated together; strDob is the value
                        // updateUserInfo sends.
                        strDob = dateDesc;
                        tvDOB.setText(dateDesc);
                    }
                }).textConfirm("CONFIRM") //text of confirm button
                        .textCancel("CANCEL") //text of cancel button
                        .btnTextSize(16) // button text size
                        .viewTextSize(25) // pick view text size
                        .colorCancel(Color.parseColor("#999999")) //color of cancel button
                        .colorConfirm(Color.parseColor("#ffffff"))//color of confirm button
                        .minYear(1880) //min year in loop
                        .maxYear(2600) // max year in loop
                        .showDayMonthYear(true) // shows like dd mm yyyy
                        .dateChose(strDate) // date chose when init popwindow
                        .build()
                        .showPopWin(EditProfileActivity.this);
            } catch (Exception ex) {
            }

        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String firstName;
                    String lastName;

                    // The checks run in order (first name, last name, date of birth). The first
                    // one that fails shows a toast and returns, so no request is sent.
                    if (etFirstName.getText() == null || etFirstName.getText().length() <= 0) {
                        Toast.makeText(mContext, R.string.first_name_cannot_be_empty, Toast.LENGTH_LONG).show();
                        return;
                    } else {
                        firstName = etFirstName.getText().toString().trim();
                    }

                    if (etLastName.getText() == null || etLastName.getText().length() <= 0) {
                        Toast.makeText(mContext, R.string.last_cannot_be_empty, Toast.LENGTH_LONG).show();
                        return;
                    } else {
                        lastName = etLastName.getText().toString().trim();
                    }

                    if (strDob == null || strDob.isEmpty()) {
                        Toast.makeText(mContext, R.string.please_select_dob, Toast.LENGTH_LONG).show();
                        return;
                    }

                    // Names are trimmed and passed in. strDob and gender are read from the fields
                    // inside updateUserInfo. Any exception in this handler is swallowed.
                    updateUserInfo(firstName,lastName);
                } catch (Exception ex) {
                }

            }
        });
    }

    /**
     * Starts from the current time and overwrites day, month and year. Calendar.MONTH counts from
     * zero, so month 0 shows as "/01/" in the yyyy/MM/dd toast.
     */
    private void onDateSelected(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        calendar.set(Calendar.DAY_OF_MONTH, day);

        calendar.set(Calendar.MONTH, month);

        calendar.set(Calendar.YEAR, year);

        Toast.makeText(this, formatter.format(calendar.getTime()), Toast.LENGTH_SHORT).show();
    }

    /**
     * Only these parameters go into the request, not the mFirstName and mLastName fields.
     * apiProgress is reset on every callback path so Save works again.
     */
    protected void updateUserInfo(String firstName,String lastName) {

        // Stops a second tap on Save from sending a duplicate request while the first is still
        // pending.
        if (apiProgress == 1)
            return;
        apiProgress = 1;
        // The progress bar stays visible until a callback hides it.
        _pbLogin.setVisibility(View.VISIBLE);

        ConnectorTransfer connectorTransfer = new ConnectorTransfer();
        connectorTransfer.setActionType(HTTPActionType.POST);
        connectorTransfer.setRequestUrl(Constants.API_URL);
        // The body is form-encoded, so the JSON text below travels as the value of one form field.
        connectorTransfer.setContentType(ContentType.APPLICATION_URL_ENCODED);

        // The single key "updateUserInfo" names the operation, and its value is a JSON object
        // built by string concatenation. username, dob and gender are placed inside literal
        // quotes, and the int gender becomes "0" or "1".
        Map<String, String> params = new HashMap<>();
        // names are user input, so they are escaped as JSON strings
        params.put("updateUserInfo", "{\"secKey\":\"YOUR_SEC_KEY\",\"username\":\"" + SessionContext.getInstance().getUserName() + "\",\"first_name\":" + JSONObject.quote(firstName) + ",\"last_name\":" + JSONObject.quote(lastName) + ",\"dob\":\"" + strDob + "\",\"gender\":\""+gender+"\"}");

        connectorTransfer.setRequestBodyMap(params);

        // Only onSuccess and onError do any work here.
        HTTPConnector httpConnector = new HTTPConnector(mContext, connectorTransfer, new ServiceResponse() {
            @Override
            public void onSuccess(int statusCode, Object responseBody) {
                // The spinner and the flag are reset first, so every branch below leaves Save
                // usable again.
                try {
                    _pbLogin.setVisibility(View.GONE);
                    apiProgress = 0;
                    if (statusCode == 200 &&
                            responseBody != null) {
                        Gson gson = new Gson();
                        // The body must be a JSON array of Users. A null or empty array, or a null
                        // first element, shows the generic failure snackbar and keeps the screen
                        // open.
                        List<Users> users = gson.fromJson(responseBody.toString(), new TypeToken<List<Users>>() {
                        }.getType());
                        if (users != null && users.size() > 0 && users.get(0) != null) {
                           Utility.getInstance().saveUserData(users.get(0));
                            Utility.ShowSnackBarTop(rootView, EditProfileActivity.this.getResources().getString(R.string.personel_information_updated_successfully), -1, R.color.green);
                            // On success the activity closes, and the screen that opened it can
                            // read the new values from the saved user data.
                            onBackPressed();
                        } else {
                            Utility.ShowSnackBarTop(rootView, getString(R.string.request_cannot_be_processed), -1, -1);
                        }


                    } else {
                        Utility.ShowSnackBarTop(rootView, getString(R.string.request_cannot_be_processed), -1, -1);
                    }
                } catch (Exception ex) {
                    // This path is reached when parsing fails, for example when the body is not a
                    // JSON array. It shows the failure snackbar and resets the flag again, because
                    // the exception may have come after the first reset.
                    Utility.ShowSnackBarTop(rootView, getString(R.string.request_cannot_be_processed), -1, -1);
                    _pbLogin.setVisibility(View.GONE);
                    apiProgress = 0;
                }
            }

            @Override
            public void onError(int statusCode, String message, String exception) {
                // Every transport error shows the no-internet message, whatever statusCode and
                // message say.
                Utility.ShowSnackBarTop(rootView, getString(R.string.no_internet_connection), -1, -1);
                _pbLogin.setVisibility(View.GONE);
                apiProgress = 0;
            }

            @Override
            public void onProgressUpdate(Object progress) {
            }
        });
        // Starts the request; the callbacks above then finish the flow.
        httpConnector.execute();
    }
}
