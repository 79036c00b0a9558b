package ae.dranetra.dranetra.util;

import android.content.Context;
import android.os.AsyncTask;

import com.android.vending.billing.InAppBillingService;

/**
 * The app's way to the store's in-app billing service: asks it to sell a subscription and reports
 * its answer as an IabResult on the main thread. Only the store's answer OK counts as bought.
 */
public class IabHelper {

    public static final String ITEM_TYPE_SUBS = "subs";

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result);
    }

    private final Context mContext;

    public IabHelper(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Buys the subscription sku; payload names the buyer. The store is asked off the main thread,
     * since it answers only once its purchase screen is closed.
     */
    public void launchSubscriptionPurchaseFlow(final String sku, final String payload, final OnIabPurchaseFinishedListener listener) {
        new AsyncTask<Void, Void, IabResult>() {
            @Override
            protected IabResult doInBackground(Void... voids) {
                int response = InAppBillingService.getInstance().purchase(mContext.getPackageName(), sku, ITEM_TYPE_SUBS, payload);
                boolean bought = response == InAppBillingService.BILLING_RESPONSE_RESULT_OK;
                return new IabResult(response, (bought ? "Bought " : "Not bought (response " + response + "): ") + sku);
            }

            @Override
            protected void onPostExecute(IabResult result) {
                listener.onIabPurchaseFinished(result);
            }
        }.execute();
    }
}
