/*
 * Shows a sliding "no connection" alert whose dismissal either closes the screen or retries.
 * showView hides the spinner and slides the alert up. OK calls hideAlert, which plays
 * slide_down_out together with a fade. Back instead runs checkInterNetConnection, which hides the
 * alert, shows the spinner and runs a CheckNetworkConnection. Success finishes the screen; failure
 * calls showView to bring the alert back. The spinner's visibility is the shared state that tells
 * the animation listener which of these two paths is running.
 */
package ae.dranetra.dranetra;

import ae.dranetra.dranetra.SessionContext.SessionContext;
import ae.dranetra.dranetra.utils.CheckNetworkConnection;
import ae.dranetra.dranetra.utils.ContextWrapper;
import ae.dranetra.dranetra.utils.Utility;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Locale;

public class NoInternetActivity extends AppCompatActivity {
    Typeface tfLight, tfMedium;
    Animation slide_down_out;

    private TextView tvOk, tvDesc;
    private LinearLayout lvAlert;
    ProgressBar pbLoading;
    private Context mContext;

    @Override
    protected void attachBaseContext(Context newBase) {
        String language =  (SessionContext.getInstance().isArabic() ? "ar":"en" );
        Locale newLocale = new Locale(language);
        super.attachBaseContext(ContextWrapper.wrap(newBase,newLocale));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_no_internet);
        tvOk = (TextView) findViewById(R.id.tvOk);
        tvDesc = (TextView) findViewById(R.id.tvDesc);
        lvAlert = (LinearLayout) findViewById(R.id.lvAlert);
        pbLoading = (ProgressBar) findViewById(R.id.pbLoading);

        tfLight = Utility.getInstance().getTypefaceLight();
        tfMedium = Utility.getInstance().getTypefaceMedium();

        tvOk.setTypeface(tfMedium);
        tvDesc.setTypeface(tfLight);

        getSupportActionBar().hide();

        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideAlert();
            }
        });

        // Closes the screen once the alert has slid out, unless a connection check (Back) is
        // running: that check closes it itself on success
        slide_down_out = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down_out);
        slide_down_out.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // A view animation does not move the view itself, so without GONE the alert would
                // reappear at its start position once the slide ends.
                if (lvAlert != null) {
                    lvAlert.setVisibility(View.GONE);
                }
                if (pbLoading.getVisibility() != View.VISIBLE) {
                    finish();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        showView();
    }
    private void showView()
    {
        pbLoading.setVisibility(View.GONE);
        // The slide-up is loaded afresh on each call, and the alert is made visible before it
        // starts so the animation is drawn.
        Animation slide = AnimationUtils.loadAnimation(
                getApplicationContext(), R.anim.slide_up);

        lvAlert.setVisibility(View.VISIBLE);
        lvAlert.startAnimation(slide);
    }
    /**
     * Order matters: hideAlert only starts the animation, and the spinner is made visible right
     * after, well before the slide ends. So when the end listener checks the spinner, it sees it
     * visible and does not close the screen.
     */
    private void checkInterNetConnection(){

        hideAlert();
        pbLoading.setVisibility(View.VISIBLE);

        CheckNetworkConnection networkConnection = new CheckNetworkConnection(this, new CheckNetworkConnection.OnConnectionCallback() {
            @Override
            public void onConnectionSuccess() {
                finish();
                pbLoading.setVisibility(View.GONE);
            }

            @Override
            public void onConnectionFail(String msg) {
                // Failure brings the alert back with the spinner hidden, so a later OK will close
                // the screen again.
                showView();
            }
        });
        networkConnection.execute();
    }
    private void hideAlert() {
        // Combines slide_down_out with a 500 ms fade from full to 0.2 opacity, played together.
        // The close logic lives in the listener attached to slide_down_out, not on this set.
        AnimationSet animation = new AnimationSet(true);
        animation.addAnimation(slide_down_out);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.2f);
        alphaAnimation.setDuration(500);
        animation.addAnimation(alphaAnimation);
        lvAlert.startAnimation(animation);
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Applies the fade pair to the transition whenever this screen leaves the foreground,
        // including when it finishes.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * super is not called, so Back never closes the screen directly; it only triggers a connection
     * check, which finishes the screen on success.
     */
    @Override
    public void onBackPressed() {
        checkInterNetConnection();
    }
}
