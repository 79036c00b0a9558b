/*
 * Base fragment that caches the host context and activity when the fragment is created, and the
 * root view once it exists, so that subclasses can use them in later callbacks.
 */
package ae.dranetra.dranetra.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

public class AppFragment extends Fragment {

    /**
     * Taken from the runtime class, so each subclass logs under its own simple name.
     */
    protected final String TAG = this.getClass().getSimpleName();
    public Context mContext;
    public Activity mActivity;
    protected View rootView;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getContext();
        mActivity = getActivity();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView=view;
    }
}
