/*
 * Lets a signed-in user replace the current password. The save button checks both fields on the
 * device, then checks the network through CheckNetworkConnection, and only then calls
 * changePassword. changePassword posts a form field named change_password, whose value is a JSON
 * text, to Constants.API_URL through HTTPConnector. The apiProgress flag is shared by
 * changePassword and both response callbacks: it blocks a second request while one is pending and
 * is cleared on success or error. A success value of 1 stores the new password in the session, and
 * the backend's message appears in a top snackbar, green on success.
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
 * Changes the signed-in user's password (change_password) from the current one to a new one that
 * passes the rule registration uses, and shows the backend's answer.
 */
public class ChangePasswordActivity extends AppActivity {

    private EditText etOldPassword, etNewPassword;
    private ProgressBar _pbLogin;
    /**
     * Set to 1 by changePassword while a request is pending and back to 0 in either response
     * callback; no other value is used.
     */
    private int apiProgress = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires requestWindowFeature before setContentView and throws if content was
        // already added, so the order of these two calls matters.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_change_password);
        getSupportActionBar().hide();

        TextView tvHeader = (TextView) findViewById(R.id.tvHeader);
        Button btnSave = (Button) findViewById(R.id.btnSave);
        ImageView imgBack = (ImageView) findViewById(R.id.imgBack);
        etOldPassword = (EditText) findViewById(R.id.etOldPassword);
        etNewPassword = (EditText) findViewById(R.id.etNewPassword);
        _pbLogin = (ProgressBar) findViewById(R.id.pbLogin);

        tvHeader.setTypeface(tfMedium);
        etOldPassword.setTypeface(tfLight);
        etNewPassword.setTypeface(tfLight);
        btnSave.setTypeface(tfMedium);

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

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String oldPassword = etOldPassword.getText().toString();
                final String newPassword = etNewPassword.getText().toString();
                // Picks the first field that fails. An empty current password is refused before
                // the new one is looked at; otherwise the new one must pass
                // Utility.validatePassword. The current password is checked for nothing but
                // emptiness. For example, an empty current password with an invalid new one marks
                // only etOldPassword.
                EditText refused = oldPassword.isEmpty() ? etOldPassword
                        : !Utility.validatePassword(newPassword) ? etNewPassword : null;
                if (refused != null) {
                    refused.requestFocus();
                    refused.setBackground(getResources().getDrawable(R.drawable.red_border_et));
                    Utility.ShowSnackBarTop(rootView, getString(R.string.invalid_password), -1, -1);
                    return;
                }
                // Nothing is sent without a connection; a failed check only shows the no-internet
                // snackbar.
                new CheckNetworkConnection(ChangePasswordActivity.this, new CheckNetworkConnection.OnConnectionCallback() {
                    @Override
                    public void onConnectionSuccess() {
                        changePassword(oldPassword, newPassword);
                    }

                    @Override
                    public void onConnectionFail(String msg) {
                        Utility.ShowSnackBarTop(rootView, getString(R.string.no_internet_connection), -1, -1);
                    }
                }).execute();
            }
        });
    }

    private void changePassword(String oldPassword, final String newPassword) {
        // A second save tap while a request is pending returns here without sending anything.
        if (apiProgress == 1)
            return;
        apiProgress = 1;
        _pbLogin.setVisibility(View.VISIBLE);
        ConnectorTransfer pack = new ConnectorTransfer();
        pack.setActionType(HTTPActionType.POST);
        pack.setRequestUrl(Constants.API_URL);
        pack.setContentType(ContentType.APPLICATION_URL_ENCODED);
        Map<String, String> hashMap = new HashMap<>();
        // The JSON text is built by hand. JSONObject.quote wraps each value in quotes and escapes
        // quotes, backslashes and control characters, so a password such as a"b goes out as "a\"b"
        // and the JSON stays valid.
        hashMap.put("change_password", "{\"secKey\":\"YOUR_SEC_KEY\",\"user_id\":" + JSONObject.quote(SessionContext.getInstance().getId())
                + ",\"old_password\":" + JSONObject.quote(oldPassword) + ",\"new_password\":" + JSONObject.quote(newPassword) + "}");
        pack.setRequestBodyMap(hashMap);
        new HTTPConnector(this, pack, new ServiceResponse() {
            @Override
            public void onSuccess(int statusCode, Object responseObject) {
                // The spinner is hidden and the flag cleared before parsing, so even an unreadable
                // body leaves the screen ready for another try.
                _pbLogin.setVisibility(View.GONE);
                apiProgress = 0;
                try {
                    JSONObject result = new JSONObject(responseObject.toString());
                    // getInt throws when success is missing or not a number, and so does getString
                    // below for a missing message; both cases end in the catch with the generic
                    // text.
                    boolean changed = result.getInt("success") == 1;
                    if (changed) {
                        // LoginActivity's remember-me refills the stored password
                        SessionContext.getInstance().setPwd(newPassword);
                    }
                    // The last argument picks the snackbar colour: green when the change
                    // succeeded, -1 otherwise.
                    Utility.ShowSnackBarTop(rootView, result.getString("message"), -1, changed ? R.color.green : -1);
                } catch (Exception e) {
                    Utility.ShowSnackBarTop(rootView, getString(R.string.request_cannot_be_processed), -1, -1);
                }
            }

            @Override
            public void onError(int errorCode, String message, String serviceName) {
                // Every transport error shows the no-internet text, whatever errorCode or message
                // holds.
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
