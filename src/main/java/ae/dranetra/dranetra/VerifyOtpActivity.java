/*
 * Asks the backend for a code when the screen is created, then submits the code the user types.
 * Both requests go through send, which checks connectivity off the main thread, then through post,
 * which sends a form body whose single field is named after the action. apiProgress is cleared by
 * both HTTPConnector callbacks and blocks a second request while one is pending. Only a verify_otp
 * answer with valid true ends the screen with RESULT_OK; other outcomes show a snackbar and leave
 * the user here to retry.
 */
package ae.dranetra.dranetra;

import ae.dranetra.dranetra.SessionContext.SessionContext;
import ae.dranetra.dranetra.connector.ConnectorTransfer;
import ae.dranetra.dranetra.connector.ContentType;
import ae.dranetra.dranetra.connector.HTTPActionType;
import ae.dranetra.dranetra.connector.HTTPConnector;
import ae.dranetra.dranetra.connector.ServiceResponse;
import ae.dranetra.dranetra.model.OtpModel;
import ae.dranetra.dranetra.utils.CheckNetworkConnection;
import ae.dranetra.dranetra.utils.Constants;
import ae.dranetra.dranetra.utils.Utility;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Confirms the phone number RegisterActivity passes in "phone_number" ("+" and digits): the backend
 * sends a code (send_otp), the code typed is checked (verify_otp), and RESULT_OK goes back once the
 * backend finds it valid.
 */
public class VerifyOtpActivity extends AppActivity {

    private EditText etCode;
    private ProgressBar _pbLogin;
    private String phoneNumber;
    /**
     * Set to 1 while a request is pending and 0 otherwise; read and written only on the main
     * thread.
     */
    private int apiProgress = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because the window refuses feature requests once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_verify_otp);
        getSupportActionBar().hide();
        phoneNumber = getIntent().getStringExtra("phone_number");

        TextView tvHeader = (TextView) findViewById(R.id.tvHeader);
        TextView tvInfo = (TextView) findViewById(R.id.tv_info);
        Button btnVerify = (Button) findViewById(R.id.btnVerify);
        ImageView imgBack = (ImageView) findViewById(R.id.imgBack);
        etCode = (EditText) findViewById(R.id.etCode);
        _pbLogin = (ProgressBar) findViewById(R.id.pbLogin);

        tvHeader.setTypeface(tfMedium);
        tvInfo.setTypeface(tfLight);
        btnVerify.setTypeface(tfMedium);
        tvInfo.setText(getString(R.string.code_sent_to, phoneNumber));

        // The arrow is turned round in every language except Arabic, so one drawable points
        // backwards in either reading direction.
        if (!SessionContext.getInstance().isArabic())
            imgBack.setRotation(180);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        btnVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = etCode.getText().toString().trim();
                // A blank or whitespace-only code never reaches the backend.
                if (code.isEmpty()) {
                    etCode.requestFocus();
                    etCode.setBackground(getResources().getDrawable(R.drawable.red_border_et));
                    Utility.ShowSnackBarTop(rootView, getString(R.string.code_cannot_be_empty), -1, -1);
                } else {
                    send("verify_otp", code);
                }
            }
        });

        // Runs whenever the activity is created, so a recreated screen asks the backend for
        // another code.
        send("send_otp", null);
    }

    /**
     * Checks the connection, then posts send_otp, or verify_otp with the code typed.
     */
    private void send(final String action, final String code) {
        // A failed check shows the app's own text, and the msg argument is not used.
        new CheckNetworkConnection(this, new CheckNetworkConnection.OnConnectionCallback() {
            @Override
            public void onConnectionSuccess() {
                post(action, code);
            }

            @Override
            public void onConnectionFail(String msg) {
                Utility.ShowSnackBarTop(rootView, getString(R.string.no_internet_connection), -1, -1);
            }
        }).execute();
    }

    private void post(final String action, String code) {
        // A tap made while a request is still pending sends nothing.
        if (apiProgress == 1)
            return;
        apiProgress = 1;
        _pbLogin.setVisibility(View.VISIBLE);
        ConnectorTransfer pack = new ConnectorTransfer();
        pack.setActionType(HTTPActionType.POST);
        pack.setRequestUrl(Constants.API_URL);
        pack.setContentType(ContentType.APPLICATION_URL_ENCODED);
        Map<String, String> hashMap = new HashMap<>();
        // JSONObject.quote escapes quotes and backslashes, so the input can't break the JSON. For
        // send_otp the object ends after phone_number; for verify_otp with code 1234 it ends with
        // ,"code":"1234"}.
        hashMap.put(action, "{\"secKey\":\"YOUR_SEC_KEY\",\"phone_number\":" + JSONObject.quote(phoneNumber)
                + (code == null ? "" : ",\"code\":" + JSONObject.quote(code)) + "}");
        pack.setRequestBodyMap(hashMap);
        new HTTPConnector(this, pack, new ServiceResponse() {
            @Override
            public void onSuccess(int statusCode, Object responseObject) {
                _pbLogin.setVisibility(View.GONE);
                // Cleared before parsing, so a body that fails to parse still allows a retry.
                apiProgress = 0;
                try {
                    JSONObject result = new JSONObject(responseObject.toString());
                    // A "success" value of 0 is a refusal, and the server's "message" is shown. If
                    // "message" is missing, getString throws and the catch shows the generic text
                    // instead. A missing key or any other value counts as accepted.
                    if (result.has("success") && result.getInt("success") == 0) {
                        Utility.ShowSnackBarTop(rootView, result.getString("message"), -1, -1);
                    } else if (action.equals("verify_otp")) {
                        // The same body is read again with Gson, and only its valid flag is used.
                        OtpModel otp = new Gson().fromJson(responseObject.toString(), OtpModel.class);
                        if (otp.valid) {
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            Utility.ShowSnackBarTop(rootView, getString(R.string.invalid_code), -1, -1);
                        }
                    }
                } catch (Exception e) {
                    // Also reached for an empty or non-JSON body, which HTTPConnector passes to
                    // onSuccess even for error statuses.
                    Utility.ShowSnackBarTop(rootView, getString(R.string.request_cannot_be_processed), -1, -1);
                }
            }

            @Override
            public void onError(int errorCode, String message, String serviceName) {
                // Every transport failure shows the no-internet text, whatever its cause.
                Utility.ShowSnackBarTop(rootView, getString(R.string.no_internet_connection), -1, -1);
                _pbLogin.setVisibility(View.GONE);
                apiProgress = 0;
            }

            @Override
            public void onProgressUpdate(Object progressObj) {
            }
        }).execute();
    }
}
