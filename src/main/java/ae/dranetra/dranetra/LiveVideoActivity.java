package ae.dranetra.dranetra;

import ae.dranetra.dranetra.fragments.LiveStreamFragment;

import android.os.Bundle;
import android.support.v7.app.ActionBar;

/**
 * The live player: hosts LiveStreamFragment full screen. MainActivity's live tab and
 * LiveStreamFragment_dummy's play button start it with request 107 (Constants.REQUEST_LIVE_STREAM);
 * back simply finishes, and MainActivity then returns to its last content tab.
 */
public class LiveVideoActivity extends AppActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_video);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        // After a recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, new LiveStreamFragment())
                    .commit();
        }
    }
}
