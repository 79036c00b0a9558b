/*
 * Runs NetWorkInfoUtility's check on a background thread and calls exactly one of the two
 * callbacks on the main thread. Like any AsyncTask, an instance can execute only once, so each
 * check needs a new object.
 */
package ae.dranetra.dranetra.utils;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Runs NetWorkInfoUtility's check off the main thread and reports the result back on it.
 */
public class CheckNetworkConnection extends AsyncTask<Void, Void, Boolean> {

    public interface OnConnectionCallback {
        void onConnectionSuccess();

        void onConnectionFail(String msg);
    }

    private final Context mContext;
    private final OnConnectionCallback onConnectionCallback;

    public CheckNetworkConnection(Context context, OnConnectionCallback onConnectionCallback) {
        // Keeps the application context rather than the one passed in, so a pending check holds on
        // to no activity.
        this.mContext = context.getApplicationContext();
        this.onConnectionCallback = onConnectionCallback;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        return new NetWorkInfoUtility().isNetWorkAvailableNow(mContext);
    }

    @Override
    protected void onPostExecute(Boolean connected) {
        if (connected) {
            onConnectionCallback.onConnectionSuccess();
        } else {
            // Fixed English text, whatever language the app is using.
            onConnectionCallback.onConnectionFail("No internet connection");
        }
    }
}
