/*
 * Asks the backend to handle a forgotten password for the typed email. The send button trims and
 * validates the address, then checks the network, then calls sendEmail. sendEmail posts a
 * forgot_password form field holding a JSON text to Constants.API_URL through HTTPConnector. The
 * apiProgress flag is shared by sendEmail and its two callbacks: it holds off a second request
 * until the first one answers. The backend's message is shown in a top snackbar, green when
 * success is 1.
 */
package ae.dranetra.dranetra;

import ae.dranetra.dranetra.SessionContext.SessionContext;
import ae.dranetra.dranetra.connector.ConnectorTransfer;
import ae.dranetra.dranetra.connector.ContentType;
import ae.dranetra.dranetra.connector.HTTPActionType;
import ae.dranetra.dranetra.connector.HTTPConnector;
import ae.dranetra.dranetra.connector.ServiceResponse;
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

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the email typed to the backend (forgot_password), which mails a new password, and shows
 * its answer.
 */
public class ForgotPasswordActivity extends AppActivity {

    private EditText etEmail;
    private ProgressBar _pbLogin;
    /**
     * 1 while a forgot_password request is pending, 0 otherwise; set by sendEmail and cleared in
     * both callbacks.
     */
    private int apiProgress = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or Android throws because
        // content was already added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_forgot_password);
        getSupportActionBar().hide();

        TextView tvHeader = (TextView) findViewById(R.id.tvHeader);
        TextView tvInfo = (TextView) findViewById(R.id.tv_info);
        Button btnSend = (Button) findViewById(R.id.btnSend);
        ImageView imgBack = (ImageView) findViewById(R.id.imgBack);
        etEmail = (EditText) findViewById(R.id.etEmail);
        _pbLogin = (ProgressBar) findViewById(R.id.pbLogin);

        tvHeader.setTypeface(tfMedium);
        tvInfo.setTypeface(tfLight);
        btnSend.setTypeface(tfMedium);

        // In every language but Arabic the back arrow is turned half round, so it faces the other
        // way in a left-to-right layout.
        if (!SessionContext.getInstance().isArabic())
            imgBack.setRotation(180);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String email = etEmail.getText().toString().trim();
                // An address that Utility.isValidEmail refuses gets focus and a red border, and
                // nothing is sent; the network is not even checked.
                if (!Utility.isValidEmail(email)) {
                    etEmail.requestFocus();
                    etEmail.setBackground(getResources().getDrawable(R.drawable.red_border_et));
                    Utility.ShowSnackBarTop(rootView, getString(R.string.invalidEmail), -1, -1);
                    return;
                }
                // The request is built only after the connection check succeeds; a failed check
                // only shows a snackbar.
                new CheckNetworkConnection(ForgotPasswordActivity.this, new CheckNetworkConnection.OnConnectionCallback() {
                    @Override
                    public void onConnectionSuccess() {
                        sendEmail(email);
                    }

                    @Override
                    public void onConnectionFail(String msg) {
                        Utility.ShowSnackBarTop(rootView, getString(R.string.no_internet_connection), -1, -1);
                    }
                }).execute();
            }
        });
    }

    private void sendEmail(String email) {
        // A repeated tap while the first request is pending is ignored here.
        if (apiProgress == 1)
            return;
        apiProgress = 1;
        _pbLogin.setVisibility(View.VISIBLE);
        ConnectorTransfer pack = new ConnectorTransfer();
        pack.setActionType(HTTPActionType.POST);
        pack.setRequestUrl(Constants.API_URL);
        pack.setContentType(ContentType.APPLICATION_URL_ENCODED);
        Map<String, String> hashMap = new HashMap<>();
        // JSONObject.quote escapes quotes and backslashes in the address, so the hand-built JSON
        // stays well formed.
        hashMap.put("forgot_password", "{\"secKey\":\"YOUR_SEC_KEY\",\"email\":" + JSONObject.quote(email) + "}");
        pack.setRequestBodyMap(hashMap);
        new HTTPConnector(this, pack, new ServiceResponse() {
            @Override
            public void onSuccess(int statusCode, Object responseObject) {
                _pbLogin.setVisibility(View.GONE);
                // The flag is cleared before parsing, so a malformed body still lets the user send
                // again.
                apiProgress = 0;
                try {
                    JSONObject result = new JSONObject(responseObject.toString());
                    // getInt throws when success is missing or not numeric, and getString throws
                    // for a missing message; either case falls into the catch and shows the
                    // generic text.
                    boolean sent = result.getInt("success") == 1;
                    Utility.ShowSnackBarTop(rootView, result.getString("message"), -1, sent ? R.color.green : -1);
                } catch (Exception e) {
                    Utility.ShowSnackBarTop(rootView, getString(R.string.request_cannot_be_processed), -1, -1);
                }
            }

            @Override
            public void onError(int errorCode, String message, String serviceName) {
                // Every error callback is reported as no internet, and the flag is reset so the
                // user can retry.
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
