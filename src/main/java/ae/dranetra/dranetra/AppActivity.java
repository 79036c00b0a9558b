/*
 * Abstract base activity that applies the session's Arabic/English locale, loads the shared light
 * and medium typefaces, and tells the application which screen is showing. Each setContentView
 * variant and each onResume reads the first child of the content frame and passes it to
 * DafrahApplication.setCurrentRootView, so the application holds the root of the screen most
 * recently resumed or given content. Memory callbacks are logged and forwarded to the application,
 * and any exception is printed rather than thrown.
 */
package ae.dranetra.dranetra;

import ae.dranetra.dranetra.SessionContext.SessionContext;
import ae.dranetra.dranetra.utils.ContextWrapper;
import ae.dranetra.dranetra.utils.Utility;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.Locale;

public abstract class AppActivity extends AppCompatActivity {

    /**
     * Resolved from the runtime class, so each subclass logs under its own simple name.
     */
    protected final String TAG = this.getClass().getSimpleName();
    protected AppActivity mActivity;
    protected DafrahApplication thisApp;
    protected View rootView;
    public Typeface tfMedium;
    public Typeface tfLight;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        this.thisApp = this.getApp();
        tfLight = Utility.getInstance().getTypefaceLight();
        tfMedium = Utility.getInstance().getTypefaceMedium();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        setRootView();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        setRootView();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        setRootView();
    }

    @Override
    protected void attachBaseContext(Context base) {

        super.attachBaseContext(ContextWrapper.wrap(base, new Locale((SessionContext.getInstance().isArabic()) ? "ar" : "en")));
    }


    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Log.e(TAG, "onTrimMemory");
        try {getApp().onTrimMemory(level);} catch (Exception e) {e.printStackTrace();}
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.e(TAG, "onLowMemory");
        try {getApp().onLowMemory();} catch (Exception e) {e.printStackTrace();}
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes on resume, so returning to this screen makes its view the application's
        // current root again.
        setRootView();
    }

    private void setRootView() {
        try {
            // The first child of android.R.id.content is the root of the layout that was set.
            // Before any content exists, getChildAt returns null, and null is what gets passed on.
            rootView = ((ViewGroup)this.findViewById(android.R.id.content)).getChildAt(0);
            getApp().setCurrentRootView(rootView);
        } catch (Exception e) {e.printStackTrace();}
    }

    public DafrahApplication getApp() {
        // The cast throws ClassCastException if the running Application is not a
        // DafrahApplication; the memory callbacks and setRootView catch that.
        return (DafrahApplication) getApplication();
    }
}
