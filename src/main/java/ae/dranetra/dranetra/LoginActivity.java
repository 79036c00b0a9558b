/*
 * Runs a sign-in screen that checks the typed email and password, confirms network access, then
 * posts the credentials to the API and, when the reply holds a user record, saves it and leaves
 * the screen. The login button's click handler calls startLoginProcess, whose connectivity
 * callback calls getUsers, whose HTTP callback either calls showMainScreen or shows a message. The
 * apiProgress field is shared by getUsers and its callbacks so repeat taps are dropped while a
 * request runs. The session's language setting picks both the locale applied in attachBaseContext
 * and the direction of the back arrow.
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
import ae.dranetra.dranetra.utils.Utility;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    private Context mContext;
    private Button _btnLogin;
    private TextView _tvRegister;
    private View rootView;
    private EditText _etUserName, _etPassword;
    /**
     * Acts as a busy flag: 0 means idle and 1 means a login request is pending; getUsers sets it
     * to 1 before sending, and both onSuccess and onError set it back to 0.
     */
    private int apiProgress = 0;
    private ProgressBar _pbLogin;
    private CheckBox chck_remember_me;

    @Override
    protected void attachBaseContext(Context newBase) {
        String language;
        Locale locale;

        // This runs before onCreate, so the Arabic or English locale wrapped here is fixed for the
        // life of this activity instance and every resource string below resolves in it.
        language = SessionContext.getInstance().isArabic() ? "ar" : "en";
        locale = new Locale(language);
        super.attachBaseContext(ContextWrapper.wrap(newBase, locale));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, so this call
        // must stay ahead of the layout inflation.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);
        mContext = this;
        try {
            rootView = this.findViewById(android.R.id.content);
        } catch (Exception ex) {
        }
        getSupportActionBar().hide();
        _etUserName = findViewById(R.id.etUserName);
        _etPassword = findViewById(R.id.etPassword);
        _btnLogin = findViewById(R.id.btnLogin);
        _tvRegister = findViewById(R.id.tvRegister);
        chck_remember_me = (CheckBox) findViewById(R.id.chck_remember_me);
        TextView tvHeader = (TextView) findViewById(R.id.tvHeader);
        TextView tvForgotPassword = (TextView) findViewById(R.id.tvForgotPassword);
        TextView tv_dont_have_account = (TextView) findViewById(R.id.tv_dont_have_account);
        TextView tv_login_by = (TextView) findViewById(R.id.tv_login_by);
        LinearLayout lv_register = (LinearLayout) findViewById(R.id.lv_register);

        _pbLogin = findViewById(R.id.pbLogin);
        Typeface typefaceMedium = Utility.getInstance().getTypefaceMedium();
        Typeface typefaceLight = Utility.getInstance().getTypefaceLight();

        tvHeader.setTypeface(typefaceMedium);
        _tvRegister.setTypeface(typefaceMedium);
        _btnLogin.setTypeface(typefaceMedium);
        tvForgotPassword.setTypeface(typefaceLight);
        tv_dont_have_account.setTypeface(typefaceMedium);
        tv_login_by.setTypeface(typefaceMedium);
        chck_remember_me.setTypeface(typefaceLight);
        ImageView imgBack = findViewById(R.id.imgBack);

        // the back arrow points the other way for left-to-right layouts
        if (!SessionContext.getInstance().isArabic()) {
            imgBack.setRotation(180);
        }
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // When remember-me is on, the saved user name and password fill the fields; a null saved
        // value becomes an empty string so setText never receives null.
        if (SessionContext.getInstance().is_remember_me()) {
            chck_remember_me.setChecked(true);
            _etUserName.setText(SessionContext.getInstance().getUserName() == null ? "" : SessionContext.getInstance().getUserName());
            _etPassword.setText(SessionContext.getInstance().getpwd() == null ? "" : SessionContext.getInstance().getpwd());
        }

        // The register row and the register link both open the same registration screen.
        lv_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent register = new Intent(mContext, RegisterActivity.class);
                startActivity(register);
            }
        });
        _tvRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent register = new Intent(mContext, RegisterActivity.class);
                startActivity(register);
            }
        });
        tvForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent forgotPassword = new Intent(mContext, ForgotPasswordActivity.class);
                startActivity(forgotPassword);

            }
        });
        _btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    if (Utility.isValidEmail(_etUserName.getText().toString().trim())) {
                        String userName = _etUserName.getText().toString().trim();
                        if (_etPassword.getText() != null && _etPassword.getText().length() > 0) {
                            String password = _etPassword.getText().toString();
                            startLoginProcess(userName, password);
                        } else {
                            _etPassword.requestFocus();
                            _etPassword.setBackground(getResources().getDrawable(R.drawable.red_border_et));
                            Utility.ShowSnackBarTop(rootView, getResources().getString(R.string.invalid_password), -1, -1);
                        }
                    } else {
                        _etUserName.requestFocus();
                        _etUserName.setBackground(getResources().getDrawable(R.drawable.red_border_et));
                        Utility.ShowSnackBarTop(rootView, getResources().getString(R.string.invalidEmail), -1, -1);
                    }

                } catch (Exception ex) {
                    // Any exception thrown while reading or validating the fields ends here with a
                    // generic message and no request is sent.
                    Utility.ShowSnackBarTop(rootView, getResources().getString(R.string.no_data_found), -1, -1);
                }
            }
        });
    }

    /**
     * The connectivity check runs asynchronously; getUsers is reached only from
     * onConnectionSuccess, and a failed check shows the no-internet message without touching
     * apiProgress.
     */
    private void startLoginProcess(final String username, final String password) {
        new CheckNetworkConnection(this, new CheckNetworkConnection.OnConnectionCallback() {
            @Override
            public void onConnectionSuccess() {
                getUsers(username, password);
            }

            @Override
            public void onConnectionFail(String msg) {
                Utility.ShowSnackBarTop(rootView, getResources().getString(R.string.no_internet_connection), -1, -1);
            }
        }).execute();
    }

    protected void getUsers(String username, String password) {

        // ignore new requests while a login request is in flight
        if (apiProgress == 1) {
            return;
        }
        apiProgress = 1;
        _pbLogin.setVisibility(View.VISIBLE);
        ConnectorTransfer connectorTransfer = new ConnectorTransfer();
        connectorTransfer.setActionType(HTTPActionType.POST);
        connectorTransfer.setRequestUrl(Constants.API_URL);
        connectorTransfer.setContentType(ContentType.APPLICATION_URL_ENCODED);
        Map<String, String> requestBody = new HashMap<>();
        // The form body has one field, getUser, whose value is a JSON string; JSONObject.quote
        // adds the surrounding quotes and escapes quotes and backslashes, so a password ab"c
        // becomes "ab\"c" and the JSON stays well formed.
        requestBody.put("getUser", "{\"secKey\":\"YOUR_SEC_KEY\",\"username\":" + JSONObject.quote(username) + ",\"password\":" + JSONObject.quote(password) + "}");
        connectorTransfer.setRequestBodyMap(requestBody);

        HTTPConnector connector = new HTTPConnector(mContext, connectorTransfer, new ServiceResponse() {
            @Override
            public void onProgressUpdate(Object progress) {

            }

            @Override
            public void onSuccess(int statusCode, Object responseData) {
                try {
                    if (statusCode == 200 && responseData != null) {

                        java.lang.reflect.Type type = new TypeToken<List<Users>>() {
                        }.getType();
                        // Only a reply whose trimmed text begins with "[" is parsed as a list of
                        // users; any other reply gives null and falls through to the object branch
                        // below.
                        List<Users> usersList = responseData.toString().trim().startsWith("[") ? new Gson().<List<Users>>fromJson(responseData.toString(), type) : null;
                        if (usersList != null && usersList.size() != 0) {
                            // Only the first user in the list is used; if that entry is null no
                            // message is shown and the screen stays, though the flag and spinner
                            // are still reset after the try.
                            Users user = usersList.get(0);
                            if (user != null) {
                                Utility.getInstance().saveUserData(user);
                                // The remember-me choice is stored only after a successful login,
                                // so unticking the box takes effect on the next successful
                                // sign-in.
                                SessionContext.getInstance().set_remeber_me(chck_remember_me.isChecked());
                                showMainScreen();
                            }
                        } else {
                            // A non-array reply with success equal to 0 shows the server's own
                            // message; an object without that value shows the generic error, and a
                            // reply that is not JSON throws and is caught below.
                            JSONObject jsonObject = new JSONObject(responseData.toString());
                            if (jsonObject.has("success") && jsonObject.getInt("success") == 0) {
                                Utility.ShowSnackBarTop(rootView, jsonObject.getString("message"), -1, -1);
                            } else {
                                Utility.ShowSnackBarTop(rootView, getResources().getString(R.string.invalid_username_or_password), -1, -1);
                            }
                        }

                    } else {
                        Utility.ShowSnackBarTop(rootView, getResources().getString(R.string.invalid_username_or_password), -1, -1);
                    }
                } catch (Exception ex) {
                    Utility.ShowSnackBarTop(rootView, getResources().getString(R.string.invalid_username_or_password), -1, -1);
                }
                // The spinner is hidden and the busy flag cleared after the try and catch, so
                // every onSuccess path, including caught exceptions, allows a new attempt.
                _pbLogin.setVisibility(View.GONE);
                apiProgress = 0;
            }

            @Override
            public void onError(int statusCode, String title, String message) {
                // The status code, title and message passed in are not shown; every transport
                // error gives the same invalid-credentials text.
                Utility.ShowSnackBarTop(rootView, getResources().getString(R.string.invalid_username_or_password), -1, -1);
                _pbLogin.setVisibility(View.GONE);
                apiProgress = 0;
            }
        });
        connector.execute();
    }

    /**
     * On success a green confirmation snackbar is shown and onBackPressed closes this screen,
     * returning to whichever screen launched it instead of starting a new one.
     */
    private void showMainScreen() {

        Utility.ShowSnackBarTop(rootView, getString(R.string.login_successful), -1, R.color.green);
        onBackPressed();
    }


}
