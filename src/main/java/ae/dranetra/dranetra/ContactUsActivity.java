/*
 * Shows a contact form, loads a list of subjects from the API into a spinner, checks the form and
 * posts it as a message. The name, email and phone fields start filled from the session. onCreate
 * binds the views and fonts, wires the back, call and send buttons, and starts getSubjects. That
 * request's callback fills lstSubjucts and strArrSubjects in parallel and calls loadSpinners;
 * touching the spinner retries the load while the array is still empty. Send runs validateWidgets,
 * which calls sendMessage only when every check passes. A successful send opens an alert with
 * request code 11, and onActivityResult closes this screen when that alert returns.
 */
package ae.dranetra.dranetra;

import ae.dranetra.dranetra.utils.Constants;
import ae.dranetra.dranetra.SessionContext.SessionContext;
import ae.dranetra.dranetra.connector.ConnectorTransfer;
import ae.dranetra.dranetra.connector.ContentType;
import ae.dranetra.dranetra.connector.HTTPActionType;
import ae.dranetra.dranetra.connector.HTTPConnector;
import ae.dranetra.dranetra.connector.ServiceResponse;
import ae.dranetra.dranetra.model.Subjects;
import ae.dranetra.dranetra.utils.ContextWrapper;
import ae.dranetra.dranetra.utils.Utility;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ContactUsActivity extends AppCompatActivity
{

    /**
     * Set to this activity in onCreate, so the anonymous listeners and connector callbacks can
     * build intents and HTTP connectors from it.
     */
    private Context mContext;

    Typeface tfMedium, tfLight;

    TextView tvHeader, tv_info, tv_info2, tv_name, tv_email, tv_phone,
            tv_subject, tv_message, tv_subject_data;

    Button btn_call_us, btnSend;

    ProgressBar pb_loading;

    EditText etName, etEmail, etPhone, et_message;

    Spinner spinner_subjects;

    /**
     * Display names of the subjects, one per entry of lstSubjucts at the same index, in Arabic or
     * English by session setting. It stays null until a subjects request returns a non-empty list,
     * and validateWidgets then falls back to subject "NA" and id -1.
     */
    String[] strArrSubjects;

    /**
     * Parsed subject records from the API; a spinner position indexes this list and strArrSubjects
     * alike, giving the id and the display text of the same subject.
     */
    List<Subjects> lstSubjucts;

    /**
     * Content root of the window, used as the anchor for every snackbar this screen shows.
     */
    private View rootView;

    private int apiProgress = 0;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context in the session language before any resources are resolved, so the
        // layout and strings load in Arabic ("ar") or English ("en").
        Locale newLocale = new Locale(SessionContext.getInstance().isArabic() ? "ar" : "en");
        super.attachBaseContext(ContextWrapper.wrap(newBase, newLocale));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, so this call has
        // to stay above it.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_contact_us);
        mContext = this;

        try{
            // Snackbars anchor here; if the lookup throws, rootView stays null.
            rootView = findViewById(android.R.id.content);
        }catch (Exception e){}

        // The app bar is hidden; tvHeader and the imgBack arrow from the layout take its place.
        getSupportActionBar().hide();

        tfMedium = Utility.getInstance().getTypefaceMedium();
        tfLight = Utility.getInstance().getTypefaceLight();

        tvHeader = (TextView) findViewById(R.id.tvHeader);
        tv_info = (TextView) findViewById(R.id.tv_info);
        tv_info2 = (TextView) findViewById(R.id.tv_info2);

        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_email = (TextView) findViewById(R.id.tv_email);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_subject = (TextView) findViewById(R.id.tv_subject);
        tv_message = (TextView) findViewById(R.id.tv_message);
        tv_subject_data = (TextView) findViewById(R.id.tv_subject_data);

        btn_call_us = (Button) findViewById(R.id.btn_call_us);
        btnSend = (Button) findViewById(R.id.btnSend);

        pb_loading = (ProgressBar) findViewById(R.id.pb_loading);

        etName = (EditText) findViewById(R.id.etName);
        etEmail = (EditText) findViewById(R.id.etEmail);
        etPhone = (EditText) findViewById(R.id.etPhone);

        et_message = (EditText) findViewById(R.id.et_message);

        spinner_subjects = (Spinner) findViewById(R.id.spinner_subjects);

        tvHeader.setTypeface(tfMedium);
        tv_info.setTypeface(tfLight);
        tv_info2.setTypeface(tfLight);
        tv_name.setTypeface(tfMedium);
        tv_phone.setTypeface(tfMedium);
        tv_subject.setTypeface(tfMedium);
        tv_message.setTypeface(tfMedium);
        tv_subject_data.setTypeface(tfMedium);

        btn_call_us.setTypeface(tfMedium);
        btnSend.setTypeface(tfMedium);
        etName.setTypeface(tfLight);
        etEmail.setTypeface(tfLight);
        etPhone.setTypeface(tfLight);
        et_message.setTypeface(tfMedium);

        // The fields are prefilled from SessionContext, and the user can still edit them before
        // validation reads them.
        etName.setText(SessionContext.getInstance().getDisplayName());
        etEmail.setText(SessionContext.getInstance().getEmailAddress());
        etPhone.setText(SessionContext.getInstance().getContactNumber());

        ImageView imgBack = (ImageView) findViewById(R.id.imgBack);
        // The back arrow is turned 180 degrees only in English, so it points the opposite way from
        // Arabic, matching the reversed reading direction.
        if(!SessionContext.getInstance().isArabic())
            imgBack.setRotation(180);

        imgBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                }
        );

        btn_call_us.setOnClickListener(new View.OnClickListener() {
                                           @Override
                                           public void onClick(View v) {
                                               Intent intent = new Intent(mContext, CallUsActivity.class);
                                               startActivity(intent);
                                           }
                                       }
        );

        btnSend.setOnClickListener(new View.OnClickListener() {
                                       @Override
                                       public void onClick(View v) {
                                           // Send only starts validation; the network request goes
                                           // out from validateWidgets once every check passes.
                                           validateWidgets();
                                       }
                                   }
        );

        // The first subjects request starts at creation; the spinner has no adapter until a
        // request succeeds with a non-empty list.
        getSubjects();

        // Retry loading the subjects when the list is still empty
        spinner_subjects.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Each touch while no subjects are loaded issues a fresh request. Returning false
                // lets the spinner still handle the touch as usual.
                if(strArrSubjects == null || strArrSubjects.length ==0)
                getSubjects();
                return false;
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Request code 11 is the thank-you alert that sendMessage opens after a successful send.
        // Whatever result the alert returns, this screen then closes through onBackPressed.
        if(requestCode == 11)
        {
            onBackPressed();
        }
    }

    /**
     * Reads the form and checks the fields in the order name, email, phone, message. It stops at
     * the first failure and shows a red snackbar for it. The subject is never rejected, only given
     * a default.
     */
    private void validateWidgets()
    {
        String name = etName.getText().toString();
        String email = etEmail.getText().toString();
        String phone = etPhone.getText().toString();

        String subject = "NA";
        int subjectID = -1;
        // Once subjects are loaded, the spinner position picks both the display text and the id
        // from the parallel lists. Otherwise the subject "NA" and id -1 are sent.
        if(strArrSubjects != null) {
            int pos = spinner_subjects.getSelectedItemPosition();
            subject = strArrSubjects[pos];
             subjectID = lstSubjucts.get(pos).id;
        }

        String message = et_message.getText().toString();

        if(name ==null ||name.isEmpty()){
            Utility.ShowSnackBarTop(rootView,
                    getResources().getString(R.string.name_cannot_be_empty),
                    -1,
                    R.color.red
            );
            return;
        }

        // The email format rule lives entirely in Utility.isValidEmail.
        if(!Utility.isValidEmail(email)){
            Utility.ShowSnackBarTop(rootView,
                    getResources().getString(R.string.invalidEmail),
                    -1,
                    R.color.red
            );
            return;
        }

        // Accepts 9 to 12 characters inclusive: "501234567" (9) passes, while "50123456" (8) and
        // "0097150123456" (13) fail. Only the length is checked, not whether the characters are
        // digits.
        if(phone ==null ||phone.isEmpty() || phone.length() <= 8 || phone.length() > 12){
            Utility.ShowSnackBarTop(rootView,
                    getResources().getString(R.string.please_enter_valid_phone_number),
                    -1,
                    R.color.red
            );
            return;
        }

        // Covers a subject entry that is null or empty, so the request always carries some subject
        // text.
        if(subject ==null ||subject.isEmpty()){
           subject = "NA";
        }

        // Only a zero-length message is rejected; text made only of spaces passes.
        if(message ==null ||message.isEmpty()){
            Utility.ShowSnackBarTop(rootView,
                    getResources().getString(R.string.message_should_not_be_empty),
                    -1,
                    R.color.red
            );
            return;
        }

        sendMessage(name, email, phone, subject, message, subjectID);
    }


    /**
     * Posts the form as a URL-encoded body with a single field, send_email, whose value is a JSON
     * object string holding the key and every form value. The progress bar shows from here until
     * either callback runs.
     */
    private void sendMessage(final String name, final String email, final String phone, final String subject, final String message, final int subject_id)
    {
        pb_loading.setVisibility(View.VISIBLE);

        final ConnectorTransfer connectorTransfer = new ConnectorTransfer();
        connectorTransfer.setActionType(HTTPActionType.POST);
        connectorTransfer.setRequestUrl(Constants.API_URL);
        connectorTransfer.setContentType(ContentType.APPLICATION_URL_ENCODED);

        Map<String, String> mapVal = new HashMap<>();
        JsonObject jsonRequest = new JsonObject();
        jsonRequest.addProperty("secKey", "SEC_KEY_PLACEHOLDER");
        jsonRequest.addProperty("name", name);
        jsonRequest.addProperty("email", email);
        jsonRequest.addProperty("phone", phone);
        jsonRequest.addProperty("subject", subject);
        // The id is sent as a string, so the no-subjects default goes out as "-1".
        jsonRequest.addProperty("subject_id", String.valueOf(subject_id));
        jsonRequest.addProperty("message", message);
        // Both this request and getSubjects post to Constants.API_URL. The form field name,
        // send_email here and get_subject_list there, is what tells them apart.
        mapVal.put("send_email",jsonRequest.toString());
        connectorTransfer.setRequestBodyMap(mapVal);

        HTTPConnector connector = new HTTPConnector(mContext,
                connectorTransfer,
                new ServiceResponse() {
                    @Override
                    public void onSuccess(int httpStatusCode, Object responseObject) {
                        // Only status 200 with a non-empty body counts as sent; the body's content
                        // is not parsed.
                        if(httpStatusCode == 200 && responseObject !=null) {
                            try {
                                String response = responseObject.toString();
                                if (response != null && !response.isEmpty()) {

                                            Intent intent = new Intent(mContext, AlertViewActivity.class);
                                            intent.putExtra("custom_alert", true);
                                            intent.putExtra("custom_message", getResources().getString(R.string.thank_you_for_sending_query));
                                            // Request code 11 ties this alert to onActivityResult,
                                            // which closes the contact screen once the user
                                            // dismisses it.
                                            startActivityForResult(intent, 11);

                                }
                            } catch (Exception e) {
                            }
                        }
                        // The progress bar is hidden on every success path. A non-200 status or an
                        // empty body hides it without any message.
                        pb_loading.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(int httpStatusCode, final String message, String errorDetails) {
                        // Every error, whatever its status or message, shows the
                        // no-internet-connection text.
                        pb_loading.setVisibility(View.GONE);
                        Utility.ShowSnackBarTop(rootView,
                                getString(R.string.no_internet_connection),
                                -1,
                                R.color.green
                        );
                    }

                    @Override
                    public void onProgressUpdate(Object progressObject) {

                    }
                });
        connector.execute();
    }

    /**
     * Posts get_subject_list with only the key and parses the response with Gson as a JSON array
     * of Subjects. It then builds strArrSubjects from name in Arabic or name_en in English. An
     * empty list or an unparsable response does not reload the spinner, so the touch retry from
     * onCreate stays active while strArrSubjects is still empty.
     */
    private void getSubjects()
    {
        pb_loading.setVisibility(View.VISIBLE);

        final ConnectorTransfer connectorTransfer = new ConnectorTransfer();
        connectorTransfer.setActionType(HTTPActionType.POST);
        connectorTransfer.setRequestUrl(Constants.API_URL);
        connectorTransfer.setContentType(ContentType.APPLICATION_URL_ENCODED);

        Map<String, String> mapVal = new HashMap<>();
        // The body is a literal JSON string holding the key alone; this request sends no user
        // data.
        String jsonRequest = "{"+
                "\"secKey\":\"SEC_KEY_PLACEHOLDER\""+
                "}";
        mapVal.put("get_subject_list",jsonRequest);
        connectorTransfer.setRequestBodyMap(mapVal);

        HTTPConnector connector = new HTTPConnector(mContext,
                connectorTransfer,
                new ServiceResponse() {
                    @Override
                    public void onSuccess(int httpStatusCode, Object responseObject) {
                        if(httpStatusCode == 200 && responseObject !=null) {
                            try {
                                String response = responseObject.toString();
                                // The TypeToken subclass keeps the generic List<Subjects> type at
                                // runtime, so Gson builds Subjects objects instead of plain maps.
                                lstSubjucts = new Gson().fromJson(response, new TypeToken<List<Subjects>>() {
                                }.getType());

                                if(lstSubjucts != null && lstSubjucts.size() >0) {
                                    // The array is sized to the list, so index i of strArrSubjects
                                    // names lstSubjucts.get(i). With three subjects, both run from
                                    // 0 to 2, and validateWidgets relies on that match.
                                    strArrSubjects = new String[lstSubjucts.size()];

                                    for(int i = 0; i < lstSubjucts.size(); i++) {
                                        if(SessionContext.getInstance().isArabic())
                                            strArrSubjects[i] = lstSubjucts.get(i).name;
                                        else
                                            strArrSubjects[i] = lstSubjucts.get(i).name_en;
                                    }

                                    // The adapter is rebuilt only after a non-empty list,
                                    // replacing any earlier one.
                                    loadSpinners();
                                }
                            } catch (Exception e) {
                            }
                        }
                        pb_loading.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(int httpStatusCode, final String message, String errorDetails) {
                        pb_loading.setVisibility(View.GONE);
                        Utility.ShowSnackBarTop(rootView,
                                getString(R.string.no_internet_connection),
                                -1,
                                R.color.green
                        );
                    }

                    @Override
                    public void onProgressUpdate(Object progressObject) {

                    }
                });
        connector.execute();
    }


    /**
     * Binds strArrSubjects to the spinner through an adapter that sets the medium font and 14sp
     * text on the closed view and on each drop-down row. An ArrayAdapter built from a layout id
     * alone requires that layout to be a TextView, which is why both overrides can cast the row.
     */
    private void loadSpinners()
    {
        ArrayAdapter<String> myAdapter = new ArrayAdapter<String>(ContactUsActivity.this, R.layout.spinner_text, strArrSubjects)
        {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTypeface(tfMedium);
                ((TextView) v).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);
                ((TextView) v).setTypeface(tfMedium);
                ((TextView) v).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                return v;
            }
        };

        // Drop-down rows use their own layout, separate from spinner_text, which is used for the
        // closed spinner.
        myAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
        spinner_subjects.setAdapter(myAdapter);
    }
}
