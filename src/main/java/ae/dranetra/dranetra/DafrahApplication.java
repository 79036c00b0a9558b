/*
 * Application class that stores itself in a static field for app-wide context access. It sets the
 * app language at start and again on every configuration change, and it configures the upload
 * library's namespace and OkHttp stack.
 */
package ae.dranetra.dranetra;

import ae.dranetra.dranetra.SessionContext.SessionContext;
import ae.dranetra.dranetra.utils.Utility;

import android.content.Context;
import android.content.res.Configuration;
import android.support.multidex.MultiDexApplication;
import android.view.View;

import net.gotev.uploadservice.UploadService;
import net.gotev.uploadservice.okhttp.OkHttpStack;

import okhttp3.OkHttpClient;

public class DafrahApplication extends MultiDexApplication
{
    public static Context CONTEXT;
    private View currentRootView;

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        setLocale();
    }

    public static Context getAppContext()
    {
        return DafrahApplication.CONTEXT;
    }

    private void setLocale() {
        // On first launch, the language comes from the locale string resource ("AR" means Arabic,
        // anything else English) and is saved to the session. Later calls reapply the language
        // already stored in the session.
        if(SessionContext.getInstance().isFirstLaunch()) {
            if (getResources().getString(R.string.locale).equals("AR")) {
                SessionContext.getInstance().setIsArabic(true);
                Utility.getInstance().setLocale("ar");
            } else {
                SessionContext.getInstance().setIsArabic(false);
                Utility.getInstance().setLocale("en");
            }
            SessionContext.getInstance().setFirstLaunch(false);
        }
        else if (SessionContext.getInstance().isArabic()){
            Utility.getInstance().setLocale("ar");
            SessionContext.getInstance().setIsArabic(true);
        }
        else {
            Utility.getInstance().setLocale("en");
        }

    }

    public void setCurrentRootView(View rootView)
    {
        currentRootView = rootView;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Both static contexts are set before setLocale runs, because setLocale reads and writes
        // session state.
        DafrahApplication.CONTEXT = this;
        SessionContext.mContext = this;

        setLocale();

        // The UploadService global settings are made once at process start, before any activity
        // can begin an upload.
        UploadService.NAMESPACE = "ae.dranetra.dranetra";
        OkHttpClient httpClient = new OkHttpClient().newBuilder().build();
        UploadService.HTTP_STACK = new OkHttpStack(httpClient);
    }
}
