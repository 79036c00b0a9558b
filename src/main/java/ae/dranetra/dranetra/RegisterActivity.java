/*
 * Collects sign-up details, checks them on the device in a fixed order, then registers through a
 * chain of form-encoded POSTs to Constants.API_URL: a precheck, an OTP screen opened for a result,
 * the real registration, and a user fetch whose first record is saved before the screen closes.
 * All three request methods share apiProgress as a single in-flight flag, so only one of them can
 * start at a time, and each callback clears it again. The validated details wait in the m* fields
 * while the OTP screen is open, because onActivityResult needs them to continue. Gender, birth
 * date and dial code are fields that listeners and returned results update, and they are read
 * again when each JSON body is built.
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
import ae.dranetra.dranetra.utils.CheckNetworkConnection;
import ae.dranetra.dranetra.utils.ContextWrapper;
import info.hoang8f.android.segmented.SegmentedGroup;
import ae.dranetra.dranetra.utils.Utility;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bruce.pickerview.popwindow.DatePickerPopWin;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Every network step ends in a snackbar anchored to rootView, or in a new screen, or in this
 * screen closing; no step returns a value to its caller.
 */
public class RegisterActivity extends AppCompatActivity {

    private static final String DEFAULT_TEMPLATE = "yyyy/MM/dd";
    private Context mContext;
    private View rootView;
    /**
     * Holds 0 when idle and 1 while a request is in flight. checkValidDetails,
     * startRegistrationProcess and getUsers each return at once if it is 1; their callbacks set it
     * back to 0.
     */
    private int apiProgress = 0;
    TextView tvDOBdr, tvHeader, tvSignIn, tvDOB ,tv_selected_country,tv_accept,
            tv_have_account_already , tv_terms_and_cond, tv_login_by,tv_country_code;
    RelativeLayout rvDOB , rv_select_country;
    RadioButton btnFemale, btnMale;
    /**
     * Holds 1 or 0: the listener sets 0 for the female button and 1 for any other checked id. The
     * value is sent inside quotes, for example "gender":"1".
     */
    int gender = 1 ;
    /**
     * Dial code digits with no plus sign. A dialCode extra from the country list replaces it, and
     * it is placed in front of the typed number when the request is built.
     */
    String countryCode = "971";
    @NonNull
    private final SimpleDateFormat formatter = new SimpleDateFormat(DEFAULT_TEMPLATE, Locale.getDefault());
    /**
     * Stays empty until the date picker is confirmed, and while empty the register button stops at
     * the birth-date check. The picker's description string goes into the request unchanged.
     */
    String strDob = "";
    Button btnRegister;
    private EditText etFullName, etUsername, etPassword, et_phone_number;
    ProgressBar _pbLogin;
    ImageView img_flag;
    CheckBox chck_accept_terms;
    LinearLayout lv_accept_terms;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context before any resources load, so layouts and strings resolve in
        // Arabic or English according to the session flag.
        super.attachBaseContext(ContextWrapper.wrap(newBase, new Locale(SessionContext.getInstance().isArabic()?"ar":"en")));
    }

    /**
     * Filled by checkValidDetails and read by onActivityResult once the OTP screen returns,
     * because the registration request needs the same values the precheck sent. They stay null
     * until the first precheck attempt.
     */
    String mFullname,mUsername,mPassword,mPhone_number;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_register);
        mContext = this ;
        try {
            // rootView anchors every snackbar in this class and is used to find the segmented
            // group below.
            rootView = findViewById(android.R.id.content);
        }catch (Exception e){

        }

        getSupportActionBar().hide();
        etFullName = (EditText) findViewById(R.id.etFullName);
        etUsername = (EditText) findViewById(R.id.etUsername);
        etPassword = (EditText) findViewById(R.id.etPassword);
        btnFemale = (RadioButton) findViewById(R.id.btnFemale);
        btnMale = (RadioButton) findViewById(R.id.btnMale);
        rvDOB = (RelativeLayout) findViewById(R.id.rvDOB);
        tvDOBdr = (TextView) findViewById(R.id.tvDOBdr);
        tvDOB = (TextView) findViewById(R.id.tvDOB);
        tvHeader = (TextView) findViewById(R.id.tvHeader);
        img_flag = (ImageView) findViewById(R.id.img_flag);
        tv_selected_country = (TextView) findViewById(R.id.tv_selected_country);
        tv_accept = findViewById(R.id.tv_accept);
        tv_have_account_already = findViewById(R.id.tv_have_account_already);
        tv_terms_and_cond = findViewById(R.id.tv_terms_and_cond);
        tvSignIn = (TextView) findViewById(R.id.tvSignIn);
        rv_select_country = findViewById(R.id.rv_select_country);
        chck_accept_terms = findViewById(R.id.chck_accept_terms);
        lv_accept_terms = findViewById(R.id.lv_accept_terms);
        tv_login_by = findViewById(R.id.tv_login_by);
        tv_country_code = findViewById(R.id.tv_country_code);
        et_phone_number = findViewById(R.id.et_phone_number);

        Typeface mediumFont = Utility.getInstance().getTypefaceMedium();
        Typeface normalFont = Utility.getInstance().getTypefaceLight();

        btnRegister = (Button) findViewById(R.id.btnRegister);
        _pbLogin = (ProgressBar) findViewById(R.id.pbLogin);

        ImageView imgBack = (ImageView) findViewById(R.id.imgBack);
        // The back arrow is drawn as is for Arabic and turned 180 degrees for English, which suits
        // right-to-left and left-to-right layouts.
        if (!SessionContext.getInstance().isArabic())
            imgBack.setRotation(180);


        btnRegister.setTypeface(mediumFont);
        tv_login_by.setTypeface(mediumFont);
        tvHeader.setTypeface(mediumFont);
        btnMale.setTypeface(mediumFont);
        btnFemale.setTypeface(mediumFont);
        tvDOBdr.setTypeface(mediumFont);
        tv_selected_country.setTypeface(mediumFont);
        tvDOB.setTypeface(mediumFont);
        tv_have_account_already.setTypeface(mediumFont);
        tv_accept.setTypeface(normalFont);
        tv_terms_and_cond.setTypeface(normalFont);
        tvSignIn.setTypeface(mediumFont);
        // Clearing the text makes the first tap on the birth-date row open the picker at the
        // fallback date.
        tvDOB.setText("");

        SegmentedGroup segmentedGroup = (SegmentedGroup) rootView.findViewById(R.id.segmented_group);
        // This button is checked before the listener is attached, so no callback fires and gender
        // keeps its field default of 1.
        RadioButton radioButton = (RadioButton) segmentedGroup.getChildAt(1);
        radioButton.setChecked(true);
        segmentedGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Only the female button gives 0. Every other id, including the male button, gives
                // 1.
                if(checkedId == R.id.btnFemale){
                    gender = 0;
                }
                else {
                    gender = 1;
                }

            }
        });

        tvSignIn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the login screen, then runs the normal back handling so this screen closes
                // instead of staying behind login.
                Intent it = new Intent(mContext, LoginActivity.class);
                startActivity(it);
                onBackPressed();
            }
        });


        tv_terms_and_cond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the terms page in a custom tab through Utility and does not change the
                // accept checkbox.
                Utility.redirectUsingCustomTab("https://portal.example/terms-and-conditions/",RegisterActivity.this);
            }
        });

        lv_accept_terms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap anywhere on the row flips the checkbox, so the label text works as a
                // toggle too.
                chck_accept_terms.setChecked(!(chck_accept_terms.isChecked()));
            }
        });

        rv_select_country.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it = new
                        Intent(mContext, CountryListActivity.class);
                // REQUEST_COUNTRY_CODE is matched in onActivityResult to apply the chosen country.
                startActivityForResult(it, Constants.REQUEST_COUNTRY_CODE);
            }
        });

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


        rvDOB.setOnClickListener( view -> {
            try {
                // The picker opens on the date already shown. Because tvDOB holds the picker's own
                // dateDesc, a second tap starts from the date picked before.
                String date = tvDOB.getText().toString();
                if (date == null || date.isEmpty())
                    date = "1990-01-01";
                DatePickerPopWin pickerPopWin = new DatePickerPopWin.Builder(RegisterActivity.this
                        , new DatePickerPopWin.OnDatePickedListener() {
                    @Override
                    public void onDatePickCompleted(int year, int month, int day, String dateDesc) {

                        // The same string is shown to the user and kept for the request body, so
                        // the two always match.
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
                        .dateChose(date) // date chose when init popwindow

                        .build();
                // Any exception while building or showing the popup is caught, and the tap then
                // has no effect.
                pickerPopWin.showPopWin(RegisterActivity.this);
            }catch (Exception e){

            }

        });


        btnRegister.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {


                // Checks run in this order: name, email, password, country code, birth date, phone
                // length, terms. The first one that fails shows its toast, and nothing after it is
                // checked.
                if (etFullName.getText() == null || etFullName.getText().length() <= 0 ) {
                    etFullName.requestFocus();
                    etFullName.setBackground(getResources().getDrawable(R.drawable.red_border_et));
                    Toast.makeText(mContext, R.string.user_name_cannot_be_empty, Toast.LENGTH_LONG)
                            .show();
                }else{
                    String fullname = etFullName.getText().toString().trim();

                    // The username must pass the email check, because the request body sends the
                    // same value as both username and email.
                    if (!Utility.isValidEmail(etUsername.getText().toString())) {
                        etUsername.requestFocus();
                        etUsername.setBackground(getResources().getDrawable(R.drawable.red_border_et));
                        Toast.makeText(mContext, R.string.invalidEmail, Toast.LENGTH_LONG)
                                .show();
                    } else {
                        String username = etUsername.getText().toString().trim();
                        // Validation runs on the untrimmed text, and the trimmed text is what gets
                        // sent, so leading or trailing spaces pass the check but are not sent.
                        if (etPassword.getText() == null || !Utility.validatePassword(etPassword.getText().toString())) {
                            etPassword.requestFocus();
                            etPassword.setBackground(getResources().getDrawable(R.drawable.red_border_et));
                            Toast.makeText(mContext, R.string.invalid_password, Toast.LENGTH_LONG)
                                    .show();
                        } else {
                            String password = etPassword.getText().toString().trim();
                            // countryCode starts at a default, so this branch is reached only when
                            // a returned dialCode extra is null or empty.
                            if (countryCode == null || countryCode.isEmpty()){
                                et_phone_number.requestFocus();
                                et_phone_number.setBackground(getResources().getDrawable(R.drawable.red_border_et));
                                Toast.makeText(mContext, R.string.please_select_country_code, Toast.LENGTH_LONG)
                                        .show();
                            }else if (strDob == null || strDob.isEmpty()){

                                Toast.makeText(mContext, R.string.please_select_dob, Toast.LENGTH_LONG)
                                        .show();
                            }else if (et_phone_number.getText() == null || et_phone_number.getText().length() <= 8 || et_phone_number.getText().length() >= 13
                                    ){
                                et_phone_number.requestFocus();
                                et_phone_number.setBackground(getResources().getDrawable(R.drawable.red_border_et));
                                Toast.makeText(mContext, R.string.please_enter_valid_phone_number, Toast.LENGTH_LONG)
                                        .show();
                            }else{

                              // Example: countryCode "971" and input "12 345 6789" give "97112 345
                              // 6789", and the stripping below leaves "971123456789".
                              String  phone_number = countryCode + et_phone_number.getText().toString();
                                // keep digits only
                                phone_number = phone_number.replaceAll("[\\D]", "");
                                // The terms box is checked last, so its toast appears only once
                                // every field is valid.
                                if(chck_accept_terms.isChecked()) {

                                    startRegistrationANWCheck(fullname, username, password, phone_number);
                                }else{
                                    Toast.makeText(mContext, R.string.please_accept_terms_and_conditions, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }
                }
                } catch (Exception e) {

                }
            }
        });
    }

    private void onDateSelected(int year, int monthOfYear, int dayOfMonth) {
        final Calendar calendar = Calendar.getInstance(Locale.getDefault());
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        calendar.set(Calendar.MONTH, monthOfYear);
        calendar.set(Calendar.YEAR, year);
    }


    /**
     * Sends nothing unless the connection check succeeds. On failure a snackbar says there is no
     * internet, and no state changes.
     */
    private void startRegistrationANWCheck(String fullname, String username, String password, String phone_number) {

        new CheckNetworkConnection(RegisterActivity.this, new CheckNetworkConnection.OnConnectionCallback() {
            @Override
            public void onConnectionSuccess() {
                checkValidDetails(fullname ,  username ,  password,  phone_number);
            }

            @Override
            public void onConnectionFail(String msg) {

                Utility.ShowSnackBarTop(rootView, getResources().getString(R.string.no_internet_connection), -1, -1);
            }
        }).execute();
    }



    // Pre-checks the details on the server; on success the OTP screen is opened
    private void checkValidDetails(String fullname, String username, String password, String phone_number){

        // These fields are assigned before the in-flight guard, so a repeated tap overwrites them
        // even when the request itself is skipped.
        mFullname =  fullname;
        mUsername =  username;
        mPassword =  password;
        mPhone_number =  phone_number;

        // A second tap while a request runs returns here without sending anything, and the
        // progress bar stays as it is.
        if (apiProgress == 1)
            return;
        apiProgress = 1;
        _pbLogin.setVisibility(View.VISIBLE);
        ConnectorTransfer pack = new ConnectorTransfer();
        pack.setActionType(HTTPActionType.POST);
        pack.setRequestUrl(Constants.API_URL);
        pack.setContentType(ContentType.APPLICATION_URL_ENCODED);
        Map<String, String> hashMap = new HashMap<>();
        // Values typed by the user pass through JSONObject.quote, so quotes and backslashes are
        // escaped. phone_number holds digits only and gender is an int, so both go between literal
        // quotes without escaping.
        String registerUsers = "{\"secKey\":\"YOUR_SEC_KEY\",\"user\":{\"username\":" + JSONObject.quote(username) + "," +
                "\"password\":" + JSONObject.quote(password) + ",\"email\":" + JSONObject.quote(username) + ",\"dispalyname\":" + JSONObject.quote(fullname)
                + ",\"phonenumber\":\"" + phone_number + "\",\"gender\":\"" + gender + "\",\"dob\":\"" + strDob + "\"}}";

        // The body is sent as the value of the form field register_precheck.
        // startRegistrationProcess builds the same JSON and only uses a different field name.
        hashMap.put("register_precheck", registerUsers);
        pack.setRequestBodyMap(hashMap);
        HTTPConnector connector = new HTTPConnector(mContext, pack, new ServiceResponse() {
            @Override
            public void onSuccess(int statusCode, Object responseObject) {
                try {
                    _pbLogin.setVisibility(View.GONE);
                    apiProgress = 0;
                    // A reply of "success":0 shows the server's message. A 200 reply whose text
                    // contains "successfully" opens the OTP screen. Any other 200 reply only hides
                    // the progress bar.
                    if (statusCode == 200 && responseObject != null) {

                        JSONObject result = new JSONObject(responseObject.toString());
                        if (result != null && result.has("success") && result.getInt("success") == 0) {
                            Utility.ShowSnackBarTop(rootView, result.getString("message"), -1, -1);
                        } else if (responseObject != null && !responseObject.toString().isEmpty()
                                && responseObject.toString().contains("successfully")) {
                            Intent it = new
                                    Intent(mContext, VerifyOtpActivity.class);
                            // The OTP screen receives the number with a plus sign added, for
                            // example "+971123456789".
                            it.putExtra("phone_number","+"+phone_number);
                            // REQUEST_VERIFY_OTP is matched in onActivityResult to run the account
                            // creation once the OTP is confirmed.
                            startActivityForResult(it, Constants.REQUEST_VERIFY_OTP);
                        }
                    }else {
                        // Covers every non-200 status and a null body.
                        Utility.ShowSnackBarTop(rootView, getString(R.string.registration_failed), -1, -1);
                    }
                } catch (Exception e) {
                    // This branch is reached, for example, when the body is not valid JSON. The
                    // guard is cleared again here so the next tap can send.
                    Utility.ShowSnackBarTop(rootView, getString(R.string.registration_failed), -1, -1);
                    _pbLogin.setVisibility(View.GONE);
                    apiProgress = 0;
                }
            }

            @Override
            public void onError(int errorCode, String message, String serviceName) {
                // Every transport error shows the no-internet message, whatever the code or
                // message passed in.
                Utility.ShowSnackBarTop(rootView, getString(R.string.no_internet_connection), -1, -1);
                _pbLogin.setVisibility(View.GONE);
                apiProgress = 0;
            }

            @Override
            public void onProgressUpdate(Object progressObj) {
            }
        });
        connector.execute();

    }


    /**
     * Called only from onActivityResult, after the OTP screen returns OK, with the details saved
     * during the precheck. The JSON body matches the precheck one and goes under the field name
     * registerUsers.
     */
    protected void startRegistrationProcess(String fullname, String username, String password, String phone_number) {

        if (apiProgress == 1)
            return;
        apiProgress = 1;
        _pbLogin.setVisibility(View.VISIBLE);
        ConnectorTransfer pack = new ConnectorTransfer();
        pack.setActionType(HTTPActionType.POST);
        pack.setRequestUrl(Constants.API_URL);
        pack.setContentType(ContentType.APPLICATION_URL_ENCODED);
        Map<String, String> hashMap = new HashMap<>();
        String registerUsers = "{\"secKey\":\"YOUR_SEC_KEY\",\"user\":{\"username\":" + JSONObject.quote(username) + "," +
                "\"password\":" + JSONObject.quote(password) + ",\"email\":" + JSONObject.quote(username) + ",\"dispalyname\":" + JSONObject.quote(fullname)
                + ",\"phonenumber\":\"" + phone_number + "\",\"gender\":\"" + gender + "\",\"dob\":\"" + strDob + "\"}}";

        // The field name decides the server operation here; the JSON content is the same as in the
        // precheck.
        hashMap.put("registerUsers", registerUsers);
        pack.setRequestBodyMap(hashMap);
        HTTPConnector connector = new HTTPConnector(mContext, pack, new ServiceResponse() {
            @Override
            public void onSuccess(int statusCode, Object responseObject) {
                try {
                    _pbLogin.setVisibility(View.GONE);
                    apiProgress = 0;
                    if (statusCode == 200 && responseObject != null) {

                        JSONObject result = new JSONObject(responseObject.toString());
                        if (result != null && result.has("success") && result.getInt("success") == 0) {
                            Utility.ShowSnackBarTop(rootView, result.getString("message"), -1, -1);
                        } else if (responseObject.toString().contains("User registration Success")) {
                            Utility.ShowSnackBarTop(rootView, getString(R.string.registration_success), -1, R.color.green);
                            // This runs after apiProgress was reset to 0 above; otherwise
                            // getUsers would return at its own guard.
                            startLoginAndSetAccount(username, password);
                        }
                    }else {
                        Utility.ShowSnackBarTop(rootView, getString(R.string.registration_failed), -1, -1);
                    }
                } catch (Exception e) {
                    Utility.ShowSnackBarTop(rootView, getString(R.string.registration_failed), -1, -1);
                    _pbLogin.setVisibility(View.GONE);
                    apiProgress = 0;
                }
            }

            @Override
            public void onError(int errorCode, String message, String serviceName) {
                Utility.ShowSnackBarTop(rootView, getString(R.string.no_internet_connection), -1, -1);
                _pbLogin.setVisibility(View.GONE);
                apiProgress = 0;
            }

            @Override
            public void onProgressUpdate(Object progressObj) {
            }
        });
        connector.execute();

    }

    /**
     * Signs in with the credentials just registered, so the account data can be saved without a
     * separate login step.
     */
    private void startLoginAndSetAccount(String username , String password){
       getUsers(username, password);

    }

    /**
     * Asks for the user record matching the credentials. A non-empty array saves its first element
     * and closes the screen; an empty or non-array reply is read as an error object.
     */
    protected void getUsers(String username, String password) {

        if (apiProgress == 1)
            return;
        apiProgress = 1;
        _pbLogin.setVisibility(View.VISIBLE);
        ConnectorTransfer pack = new ConnectorTransfer();
        pack.setActionType(HTTPActionType.POST);
        pack.setRequestUrl(Constants.API_URL);
        pack.setContentType(ContentType.APPLICATION_URL_ENCODED);
        Map<String, String> hashMap = new HashMap<>();
        // Only the credentials are sent here, under the form field getUser.
        String requestBodyData = "{\"secKey\":\"YOUR_SEC_KEY\",\"username\":" + JSONObject.quote(username) + ",\"password\":" + JSONObject.quote(password) +
                "}";
        hashMap.put("getUser", requestBodyData);
        pack.setRequestBodyMap(hashMap);
        HTTPConnector connector = new HTTPConnector(mContext, pack, new ServiceResponse() {
            @Override
            public void onSuccess(int statusCode, Object responseObject) {
                try {
                    if (statusCode == 200 && responseObject != null) {
                        Gson gson = new Gson();
                        List<Users> userList = null;
                        Type listType = new TypeToken<List<Users>>() {
                        }.getType();
                        Users mUsersData = null;

                        // A JSON array of users is read as such; anything else, or an empty list,
                        // falls through to reading an error object.
                        userList = responseObject.toString().trim().startsWith("[") ? gson.<List<Users>>fromJson(responseObject.toString(), listType) : null;
                        if (userList == null || userList.size() == 0) {
                            // no user returned: look for an error message
                            JSONObject result = new JSONObject(responseObject.toString());
                            if (result != null && result.has("success") && result.getInt("success") == 0) {
                                Utility.ShowSnackBarTop(rootView, result.getString("message"), -1, -1);
                            } else {
                                Utility.ShowSnackBarTop(rootView, getResources().getString(R.string.request_cannot_be_processed), -1, -1);
                            }
                        } else {
                            // Only the first user in the array is used; any others are ignored.
                            mUsersData = userList.get(0);

                            if (mUsersData != null) {

                                // Saves the user data through Utility before the screen closes,
                                // and onBackPressed then leaves registration.
                                Utility.getInstance().saveUserData(mUsersData);

                                onBackPressed();
                            }
                        }
                    } else {
                        Utility.ShowSnackBarTop(rootView, getResources().getString(R.string.request_cannot_be_processed), -1, -1);
                    }
                } catch (Exception e) {
                    Utility.ShowSnackBarTop(rootView, getResources().getString(R.string.request_cannot_be_processed), -1, -1);
                }
                // Runs after the try and catch, so the progress bar is hidden and the guard
                // cleared on every onSuccess path, including parse errors.
                _pbLogin.setVisibility(View.GONE);
                apiProgress = 0;
            }

            @Override
            public void onError(int errorCode, String message, String serviceName) {
                Utility.ShowSnackBarTop(rootView, getResources().getString(R.string.no_internet_connection), -1, -1);
                _pbLogin.setVisibility(View.GONE);
                apiProgress = 0;
            }

            @Override
            public void onProgressUpdate(Object progressObj) {
            }
        });
        connector.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each extra is applied only if it is present, so a partial result leaves the other fields
        // as they were. dialCode changes both the label and the prefix used on the next register
        // tap.
        if (requestCode == Constants.REQUEST_COUNTRY_CODE && resultCode == RESULT_OK) {

                        if (data.hasExtra("countryName")) {
                            String countryName = data.getStringExtra("countryName");
                            tv_selected_country.setText(countryName);
                        }

                        if (data.hasExtra("dialCode")) {
                            countryCode = data.getStringExtra("dialCode");
                            tv_country_code.setText("+"+countryCode);
                        }

                        if (data.hasExtra("isoCode")) {
                            String isoCode = data.getStringExtra("isoCode");

                        }

                        if (data.hasExtra("flag_id")) {
                            // hasExtra has already confirmed the key, so the default of 0 is not
                            // used here.
                            int flagId = data.getIntExtra("flag_id",0);
                            img_flag.setImageResource(flagId);
                        }

        }else if (requestCode == Constants.REQUEST_VERIFY_OTP
                && resultCode == RESULT_OK
                &&  mFullname != null && !mFullname.isEmpty()
                        &&  mUsername != null && !mUsername.isEmpty()
                        &&  mPassword != null && !mPassword.isEmpty()
                        &&  mPhone_number != null && !mPhone_number.isEmpty()
                ) {

            // Reached only when the OTP screen returns OK and all four saved details are
            // non-empty. In practice that means a precheck ran in this activity instance before
            // the OTP screen opened.
            startRegistrationProcess(mFullname ,  mUsername ,  mPassword,  mPhone_number);
        }
    }
}
