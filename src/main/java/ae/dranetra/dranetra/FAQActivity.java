/*
 * Shows the FAQ screen: a header and a back arrow, with the page body supplied by an FAQFragment
 * placed in content_frame. tfMedium is inherited from AppActivity.
 */
package ae.dranetra.dranetra;

import ae.dranetra.dranetra.SessionContext.SessionContext;
import ae.dranetra.dranetra.fragments.FAQFragment;
import ae.dranetra.dranetra.utils.ContextWrapper;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

public class FAQActivity extends AppActivity {
    ImageView _imgBack;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Applies the app's language ("ar" or "en") before any resource is loaded, the same way
        // the other screens do.
        super.attachBaseContext(ContextWrapper.wrap(newBase, new Locale(SessionContext.getInstance().isArabic() ? "ar" : "en")));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);

        TextView tvHeader = (TextView) findViewById(R.id.tvHeader);
        _imgBack = (ImageView) findViewById(R.id.imgBack);
        // The arrow is rotated only for the left-to-right layout.
        if (!SessionContext.getInstance().isArabic())
            _imgBack.setRotation(180);
        _imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        tvHeader.setTypeface(tfMedium);
        try {
            // The action bar is checked for null before it is hidden.
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            FAQFragment fragment = new FAQFragment();
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragTransaction = fragmentManager.beginTransaction();

            // replace clears anything already in content_frame and adds a new FAQFragment. Any
            // exception in this block is swallowed, so the screen would show without FAQ content.
            fragTransaction.replace(R.id.content_frame, fragment);
            fragTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            fragTransaction.commit();

        } catch (Exception ex) {
        }
    }
}
