/*
 * Alert sheet with two modes, chosen by the boolean "custom_alert" extra. In custom mode it shows
 * the "custom_message" text with a single OK button and returns RESULT_OK once dismissed.
 * Otherwise it is a yes/no prompt: yes clears the session's id, subscription status and profile
 * fields, and also the stored user name and password unless remember-me is on, then restarts at
 * SplashActivity; no just closes. Both buttons start one slide-and-fade animation, and its end
 * handler acts on is_yes and is_custom_alert, so those flags must be set before dismissActivity
 * runs.
 */
package ae.dranetra.dranetra;

import ae.dranetra.dranetra.SessionContext.SessionContext;
import ae.dranetra.dranetra.utils.ContextWrapper;
import ae.dranetra.dranetra.utils.Utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

public class AlertViewActivity extends AppCompatActivity {

    private LinearLayout lvAlert;
    private TextView tvTitle;
    private TextView tvDesc;
    private TextView tvYes;
    private TextView tvNo;
    View v_devider;

    private Context mContext;
    Animation slide_down_out;

    Typeface tfMedium;
    Typeface tfLight;
    /**
     * Set only by the two buttons; the animation end handler reads it to choose between restarting
     * at the splash screen and simply finishing.
     */
    boolean is_yes = false;

    protected void attachBaseContext(Context base) {
        super.attachBaseContext(ContextWrapper.wrap(base, new Locale((SessionContext.getInstance().isArabic()) ? "ar" : "en")));
    }

    /**
     * Defaults to false and becomes true only when the intent carries "custom_alert" set to true.
     */
    boolean is_custom_alert;
    /**
     * The extra replaces this default, and it is null when "custom_alert" arrives without
     * "custom_message".
     */
    String custom_message = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_alert_view);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            //noinspection AndroidLintSourceLockedOrientationActivity
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvDesc = (TextView) findViewById(R.id.tvDesc);
        tvYes = (TextView) findViewById(R.id.tvYes);
        tvNo = (TextView) findViewById(R.id.tvNo);
        lvAlert = (LinearLayout) findViewById(R.id.lvAlert);
        v_devider = findViewById(R.id.v_devider);

        tfLight = Utility.getInstance().getTypefaceLight();
        tfMedium = Utility.getInstance().getTypefaceMedium();
        tvTitle.setTypeface(tfMedium);
        tvDesc.setTypeface(tfLight);
        tvYes.setTypeface(tfLight);
        tvNo.setTypeface(tfLight);
        getSupportActionBar().hide();

        if (getIntent().hasExtra("custom_alert"))
        {
            is_custom_alert = getIntent().getBooleanExtra("custom_alert",false);
            custom_message = getIntent().getStringExtra("custom_message");
        }
        // Custom mode reuses the yes button as OK and hides both the no button and the divider.
        if(is_custom_alert) {
            tvDesc.setText(custom_message);
            tvYes.setText(getResources().getString(R.string.ok));
            tvNo.setVisibility(View.GONE);
            v_devider.setVisibility(View.GONE);
        }

        tvYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (is_custom_alert) {
                    dismissActivity();
                } else {
                    // Saved credentials survive only when remember-me is on; the id and profile
                    // fields below are cleared in every case.
                    if (!SessionContext.getInstance().is_remember_me()) {
                        SessionContext.getInstance().setUserName(null);
                        SessionContext.getInstance().setPwd(null);
                    }

                    SessionContext.getInstance().setId(null);
                    SessionContext.getInstance().setUser_subscription_status(0);

                    SessionContext.getInstance().setDisplayName(null);
                    SessionContext.getInstance().setFirstName(null);
                    SessionContext.getInstance().setLastName(null);

                    SessionContext.getInstance().setContactNumber(null);
                    SessionContext.getInstance().setEmailAddress(null);
                    SessionContext.getInstance().setGender(null);
                    // Set after the session is cleared and before the animation starts, because
                    // the end handler reads it.
                    is_yes = true;
                    dismissActivity();
                }
            }
        });
        tvNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No session data is touched on this path; the end handler only finishes the
                // activity.
                is_yes = false;
                dismissActivity();
            }
        });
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
                if (is_custom_alert) {
                    // The launching intent is returned with RESULT_OK, and onBackPressed then
                    // closes the screen so the caller receives it.
                    Intent resultIntent = getIntent();
                    setResult(Activity.RESULT_OK, resultIntent); // success = 1;
                    onBackPressed();
                } else {
                    if (is_yes) {
                        Intent intent = new Intent(AlertViewActivity.this, SplashActivity.class);
                        startActivity(intent);
                        // finishAffinity closes this activity and those below it in the task, so
                        // going back cannot return to screens from the cleared session.
                        finishAffinity();
                    } else
                        finish();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // The slide_down animation plays on the alert container as soon as the screen is built.
        Animation slide_down = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);
        lvAlert.startAnimation(slide_down);
    }

    /**
     * The 500 ms fade to 20% opacity runs alongside the slide-out; the outcome is handled only
     * when the slide-out's listener reports its end.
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
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
