/*
 * Screen where the signed-in user writes a comment on the post named by the "post_id" intent
 * extra. Tapping send checks the text and the post id, then addComments runs a connectivity check
 * and, if it passes, addCommentsAN posts the comment. A reply with success 1 sets RESULT_OK and
 * closes the screen, success 0 shows the server's message, and other failures show a snackbar or
 * toast. Tapping the background also goes back, and the session's Arabic/English choice is applied
 * to the context before onCreate runs.
 */
package ae.dranetra.dranetra;

import ae.dranetra.dranetra.utils.Constants;
import ae.dranetra.dranetra.SessionContext.SessionContext;
import ae.dranetra.dranetra.connector.ConnectorTransfer;
import ae.dranetra.dranetra.connector.ContentType;
import ae.dranetra.dranetra.connector.HTTPActionType;
import ae.dranetra.dranetra.connector.HTTPConnector;
import ae.dranetra.dranetra.connector.ServiceResponse;
import ae.dranetra.dranetra.utils.CheckNetworkConnection;
import ae.dranetra.dranetra.utils.ContextWrapper;
import ae.dranetra.dranetra.utils.Utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class AddCommentsActivity extends AppCompatActivity {

    private LinearLayout lvAlert;
    private RelativeLayout rootView;

    ProgressBar pb_loading;
    TextView tvHeader;
    TextView et_Comment;
    TextView btn_send;

    private Context mContext;
    Animation slide_down_out;

    Typeface tfMedium;
    Typeface tfLight;

    /**
     * Stays null when the intent has no "post_id" extra, and a send tap then posts nothing.
     */
    String post_id;

    /**
     * Builds the locale "ar" when the session is Arabic and "en" otherwise, and wraps the base
     * context with it before the activity attaches to it.
     */
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(ContextWrapper.wrap(base, new Locale((SessionContext.getInstance().isArabic()) ? "ar" : "en")));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fades replace the default opening transition; onPause applies the same pair again when
        // the screen leaves.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        // Must come before setContentView, because window features cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_add_comments);
        mContext = AddCommentsActivity.this;
        // Portrait is locked only below API 26 (Android 8.0); on newer versions the orientation is
        // left free.
        if (Build.VERSION.SDK_INT < 26) {
            //noinspection AndroidLintSourceLockedOrientationActivity
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        if (getIntent().hasExtra("post_id"))
        {
            post_id = getIntent().getStringExtra("post_id");
        }

        // lvAlert is looked up only when no post id arrived; otherwise it stays null, which is why
        // the animation end handler checks it before hiding it.
        if(post_id == null || post_id.isEmpty()) {
            lvAlert = (LinearLayout) findViewById(R.id.lvAlert);

        }

        rootView = (RelativeLayout) findViewById(R.id.rootView);

        tvHeader = findViewById(R.id.tvHeader);
        et_Comment = findViewById(R.id.et_Comment);
        btn_send = findViewById(R.id.btn_send);
        pb_loading = findViewById(R.id.pb_loading);

        tfLight = Utility.getInstance().getTypefaceLight();
        tfMedium = Utility.getInstance().getTypefaceMedium();
        tvHeader.setTypeface(tfMedium);
        et_Comment.setTypeface(tfMedium);
        btn_send.setTypeface(tfMedium);

        getSupportActionBar().hide();

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty string is rejected, so text made only of spaces, such as "  ",
                // passes and is sent.
                if (et_Comment.getText() == null || et_Comment.getText().toString() == null || et_Comment.getText().toString().isEmpty()) {
                    et_Comment.requestFocus();
                    Utility.ShowSnackBarTop(rootView, getString(R.string.comments_cannot_be_empty),-1,-1);
                } else  {
                    // With text present but no post id, nothing is sent and no message is shown.
                    if (post_id != null && post_id.length() >0)
                    {
                        // The user id is read from the session at the moment of the tap;
                        // toggleSoftInput flips the keyboard state, so it closes only if it was
                        // open.
                        addComments(et_Comment.getText().toString(),SessionContext.getInstance().getId(),post_id);
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                        et_Comment.clearFocus();

                    }
                }
            }
        });

        // When this slide-out ends, the alert container is hidden if it was found, and the
        // activity finishes.
        slide_down_out = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down_out);
        slide_down_out.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if(lvAlert!=null) {
                    lvAlert.setVisibility(View.GONE);
                }
                finish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    /**
     * Only onConnectionSuccess reaches the request; a failed check shows the generic no-internet
     * text and ignores the callback's msg.
     */
    private  void addComments(final String comment, final String user_id,final String post_id) {
        new CheckNetworkConnection(AddCommentsActivity.this, new CheckNetworkConnection.OnConnectionCallback() {
            @Override
            public void onConnectionSuccess() {
                addCommentsAN(comment,user_id,post_id);
            }

            @Override
            public void onConnectionFail(String msg) {
                Utility.ShowSnackBarTop(rootView, getResources().getString(R.string.no_internet_connection),-1,-1);
            }
        }).execute();
    }


    /**
     * The progress bar shown here is hidden again in both onSuccess and onError. The single form
     * field "addComments" carries the whole JSON document as its value.
     */
    private void addCommentsAN(final String comment, final String user_id,final String post_id) {
        final String device_id = SessionContext.getInstance().getDeviceId();

        pb_loading.setVisibility(View.VISIBLE);

        ConnectorTransfer connectorTransfer = new ConnectorTransfer();
        connectorTransfer.setActionType(HTTPActionType.POST);
        connectorTransfer.setRequestUrl(Constants.API_URL);
        connectorTransfer.setContentType(ContentType.APPLICATION_URL_ENCODED);

        Map<String,String> RequestBodyMap = new HashMap<>();

        // the comment is user text, so it is quoted to keep the JSON well-formed
        RequestBodyMap.put("addComments","{\"secKey\":\"YOUR_SEC_KEY\",\"post_id\":\""+ post_id +"\",\"user_id\":\"" + user_id + "\",\"device_id\":\"" + device_id + "\",\"comments\":"+ JSONObject.quote(comment) +"}");

        connectorTransfer.setRequestBodyMap(RequestBodyMap);

        // onSuccess counts only HTTP 200 with a non-null body; any other status, or a null body,
        // shows the no-data toast instead.
        new HTTPConnector(mContext, connectorTransfer, new ServiceResponse() {
            @Override
            public void onSuccess(int statusCode, Object resultObject) {
                try {
                    if (statusCode == 200 && resultObject != null) {
                        JSONObject rootJsonElement = new JSONObject(resultObject.toString());
                        // A reply with no "success" key, or with any other value such as 2,
                        // matches neither branch, so no message appears and the screen stays open.
                        if (rootJsonElement.has("success") && rootJsonElement.getInt("success") == 1) {
                            // The launching intent itself is returned as the result data, so the
                            // caller gets back its own extras.
                            Intent resultIntent = getIntent();
                            setResult(Activity.RESULT_OK, resultIntent); // success = 1;
                            onBackPressed();
                        } else if (rootJsonElement.has("success") && rootJsonElement.getInt("success") == 0) {
                            Utility.ShowSnackBarTop(rootView, rootJsonElement.getString("message"),-1,-1);
                        }
                    } else {
                        Toast.makeText(mContext, R.string.no_data_found, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    // Any parse failure lands here, for example a non-JSON body or success 0
                    // without a "message" key, and it is shown as a connection problem.
                    Utility.ShowSnackBarTop(rootView, getResources().getString(R.string.no_internet_connection),-1,-1);
                }
                // Placed after the try/catch so the progress bar is hidden on every onSuccess
                // path, parse errors included.
                pb_loading.setVisibility(View.GONE);
            }

            @Override
            public void onError(int statusCode, String resultObject, String error) {
                // onError shows the same no-internet text whatever the status or error.
                Utility.ShowSnackBarTop(rootView, getResources().getString(R.string.no_internet_connection),-1,-1);
                pb_loading.setVisibility(View.GONE);
            }

            @Override
            public void onProgressUpdate(Object progress) {

            }
        }).execute();

    }

    /**
     * Recipients and subject go in extras and the URI carries no address. If no app resolves the
     * intent, the resolveActivity check means nothing starts and no exception is thrown.
     */
    public void composeEmail(String[] addresses, String subject) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:")); // only email apps should handle this
        intent.putExtra(Intent.EXTRA_EMAIL, addresses);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, "");
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    /**
     * Runs the slide-out together with a 500 ms fade from full to 20% opacity on lvAlert.
     * AnimationSet(true) makes both share the set's interpolator, and the slide-out's listener
     * then finishes the activity.
     */
    private void dismissActivity() {
        AnimationSet animation = new AnimationSet(true);
        animation.addAnimation(slide_down_out);
        Animation fade = new AlphaAnimation(1, 0.2f);
        fade.setDuration(500);
        animation.addAnimation(fade);
        lvAlert.startAnimation(animation);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Applies the fade pair again as the screen leaves, so closing looks the same as opening.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
