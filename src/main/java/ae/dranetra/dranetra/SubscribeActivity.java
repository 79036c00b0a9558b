/*
 * For a signed-in user, shows the subscription screen and runs the store purchase flow through
 * IabHelper when the button is tapped. A guest is turned away in onCreate before any layout is
 * set. The purchase callback hides the spinner and then either records the subscription in
 * SessionContext and hides the button, or re-enables the button for another try. The button and
 * spinner fields are shared between the click handler and this callback.
 */
package ae.dranetra.dranetra;

import ae.dranetra.dranetra.SessionContext.SessionContext;
import ae.dranetra.dranetra.util.IabHelper;
import ae.dranetra.dranetra.util.IabResult;
import ae.dranetra.dranetra.utils.Constants;
import ae.dranetra.dranetra.utils.Utility;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Sells the monthly premium subscription (Constants.SKU_PREMIUM_MONTHLY) through the store's
 * billing service. Only a completed purchase raises the session's subscription status to 1.
 */
public class SubscribeActivity extends AppActivity {

    private Button btnSubscribe;
    private ProgressBar pbLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // MainActivity opens this screen after login returns, signed in or not: a guest buys nothing.
        final String ID = SessionContext.getInstance().getId();
        // A missing or empty user ID closes the screen at once; no layout or purchase helper is
        // set up.
        if (ID == null || ID.isEmpty()) {
            finish();
            return;
        }
        setContentView(R.layout.activity_subscribe);
        getSupportActionBar().hide();

        TextView tvHeader = (TextView) findViewById(R.id.tvHeader);
        TextView tv_info = (TextView) findViewById(R.id.tv_info);
        btnSubscribe = (Button) findViewById(R.id.btnSubscribe);
        pbLoading = (ProgressBar) findViewById(R.id.pbLoading);
        tvHeader.setTypeface(tfMedium);
        tv_info.setTypeface(tfLight);
        btnSubscribe.setTypeface(tfMedium);

        ImageView imgBack = (ImageView) findViewById(R.id.imgBack);
        if (!SessionContext.getInstance().isArabic())
            imgBack.setRotation(180);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // One helper per screen; the click handler and its callback both use it.
        final IabHelper iabHelper = new IabHelper(this);
        btnSubscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled while the flow runs, so a second tap cannot start another
                // purchase; only a failure enables it again.
                btnSubscribe.setEnabled(false);
                pbLoading.setVisibility(View.VISIBLE);
                // The signed-in user's ID is passed along with the SKU.
                iabHelper.launchSubscriptionPurchaseFlow(Constants.SKU_PREMIUM_MONTHLY, ID, new IabHelper.OnIabPurchaseFinishedListener() {
                    @Override
                    public void onIabPurchaseFinished(IabResult result) {
                        pbLoading.setVisibility(View.GONE);
                        if (result.isSuccess()) {
                            // The stored status goes to 1, which PostDetailActivity's premium
                            // check (status above 0) accepts. The button is hidden, so no second
                            // purchase can start from this screen.
                            SessionContext.getInstance().setUser_subscription_status(1);
                            btnSubscribe.setVisibility(View.GONE);
                            Utility.ShowSnackBarTop(rootView, getString(R.string.subscription_successful), -1, R.color.green);
                        } else {
                            btnSubscribe.setEnabled(true);
                            Utility.ShowSnackBarTop(rootView, getString(R.string.purchase_not_completed), -1, R.color.red);
                        }
                    }
                });
            }
        });
    }
}
