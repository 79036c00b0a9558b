/*
 * Shows the page named by the "url" intent extra inside WebviewFragment, with the screen locale
 * and the back arrow following the stored language flag. Without that extra it shows a toast and
 * closes.
 */
package ae.dranetra.dranetra;

import ae.dranetra.dranetra.SessionContext.SessionContext;
import ae.dranetra.dranetra.fragments.WebviewFragment;
import ae.dranetra.dranetra.utils.ContextWrapper;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.Locale;

public class WebviewActivity extends AppCompatActivity {

    ImageView _imgBack;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ContextWrapper.wrap(newBase, new Locale(SessionContext.getInstance().isArabic() ? "ar" : "en")));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);


        _imgBack = (ImageView) findViewById(R.id.imgBack);
        // Outside the Arabic locale the arrow is turned 180 degrees.
        if (!SessionContext.getInstance().isArabic())
        {
            _imgBack.setRotation(180);
        }

        _imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Hiding the action bar is attempted inside try, and any exception is ignored so the
        // screen still loads.
        try {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
        } catch (Exception e) {
        }

        if (getIntent().hasExtra("url"))
        {


            WebviewFragment webviewFragment = new WebviewFragment();
            // The URL is handed to the fragment before the transaction commits.
            webviewFragment.loadWebviewWithUrl(getIntent().getStringExtra("url"));

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // Replaces whatever content_frame holds, with a fade transition.
            fragmentTransaction.replace(R.id.content_frame, webviewFragment);
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            fragmentTransaction.commit();
        } else {
            // Reuses the connection-error text when no URL was passed, then leaves the screen.
            Toast.makeText(getApplicationContext(), R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
            onBackPressed();
        }
    }
}
