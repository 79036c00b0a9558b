/*
 * Contact screen listing an email address and three phone numbers. Tapping a number passes its
 * displayed text to Utility.initiatePhoneCall, tapping the email opens a mail composer with a
 * fixed recipient and subject, and tapping the background goes back. The locale is chosen from the
 * session before onCreate, portrait is locked below API 26, and fade transitions apply on entry
 * and on pause. A slide-out animation listener finishes the activity when that animation ends.
 */
package ae.dranetra.dranetra;

import ae.dranetra.dranetra.SessionContext.SessionContext;
import ae.dranetra.dranetra.utils.ContextWrapper;
import ae.dranetra.dranetra.utils.Utility;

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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.Locale;

public class CallUsActivity extends AppCompatActivity {

    private LinearLayout lvAlert;
    private RelativeLayout rootView;

    NumberFormat nf = NumberFormat.getInstance(new Locale("en", "US"));

    TextView tvEmailHeader;
    TextView tvEmail;
    TextView tvCall;
    TextView tvPhone1;
    TextView tvPhone2;
    TextView tvPhone3;

    private Context mContext;
    Animation slide_down_out;

    Typeface tfMedium;
    Typeface tfLight;

    /**
     * Picks "ar" when the session is Arabic and "en" otherwise, and wraps the base context before
     * the activity's resources are used.
     */
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(ContextWrapper.wrap(base, new Locale((SessionContext.getInstance().isArabic()) ? "ar" : "en")));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        // Must precede setContentView, because window features cannot be requested once content
        // exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_call_us);
        // The orientation lock applies only below API 26; newer versions keep the default
        // orientation.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            //noinspection AndroidLintSourceLockedOrientationActivity
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        lvAlert = (LinearLayout) findViewById(R.id.lvAlert);

        rootView = (RelativeLayout) findViewById(R.id.rootView);

        tvEmailHeader = findViewById(R.id.tvEmailHeader);
        tvEmail = findViewById(R.id.tvEmail);
        tvCall = findViewById(R.id.tvCall);
        tvPhone1 = findViewById(R.id.tvPhone1);
        tvPhone2 = findViewById(R.id.tvPhone2);
        tvPhone3 = findViewById(R.id.tvPhone3);

        tfLight = Utility.getInstance().getTypefaceLight();
        // The phone numbers use this separate face, while the headers use medium and the email
        // text uses light.
        Typeface tfEnglishLght = Utility.getInstance().getTypefaceEnglishLght();
        tfMedium = Utility.getInstance().getTypefaceMedium();
        tvEmailHeader.setTypeface(tfMedium);
        tvCall.setTypeface(tfMedium);
        tvEmail.setTypeface(tfLight);
        tvPhone1.setTypeface(tfEnglishLght);
        tvPhone2.setTypeface(tfEnglishLght);
        tvPhone3.setTypeface(tfEnglishLght);
        getSupportActionBar().hide();

        // The background catches taps outside the inner views and treats them as back.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        tvPhone1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view's current text is passed unchanged, so whatever number the layout shows
                // is what the call helper receives; the same holds for the other two numbers.
                Utility.initiatePhoneCall(tvPhone1.getText().toString(),CallUsActivity.this);
            }
        });
        tvPhone2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.initiatePhoneCall(tvPhone2.getText().toString(),CallUsActivity.this);
            }
        });
        tvPhone3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.initiatePhoneCall(tvPhone3.getText().toString(),CallUsActivity.this);
            }
        });

        tvEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The recipient and subject are fixed here, and composeEmail starts nothing when
                // no app can handle a mailto: intent.
                String email_subject = "Feedback for Sample Android app 8";
                composeEmail(new String[]{"info@contact.example"}, email_subject);
            }
        });

        slide_down_out = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down_out);
        // When the slide-out ends, the alert container is hidden if present and the activity
        // finishes.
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
     * Recipients and subject travel as extras, with an empty body. The resolveActivity check means
     * a device without a mail handler gets no activity start and no exception.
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
     * Combines the slide-out with a 500 ms fade from full to 20% opacity, sharing one
     * interpolator. The activity finishes only when the slide-out's listener reports its end.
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
        // The same fade pair is applied on pause, so leaving looks like entering.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
