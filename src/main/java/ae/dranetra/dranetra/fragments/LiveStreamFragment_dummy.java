/*
 * Shows a single play button that, when tapped, opens LiveVideoActivity through the hosting
 * activity. Because the launch goes through mActivity rather than the fragment, the result is
 * delivered to that activity's onActivityResult under Constants.REQUEST_LIVE_STREAM, not to this
 * fragment.
 */
package ae.dranetra.dranetra.fragments;

import ae.dranetra.dranetra.LiveVideoActivity;
import ae.dranetra.dranetra.R;
import ae.dranetra.dranetra.utils.Constants;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.MediaPlayer;

public class LiveStreamFragment_dummy extends AppFragment {

    public static final String TAG = "LiveVideoActivity";
    boolean is_view_created;
    private LibVLC libvlc;
    private SurfaceHolder holder;
    private String mFilePath;

    // display surface
    private SurfaceView mSurface;

    // media player
    private MediaPlayer mMediaPlayer = null;
    private int mVideoWidth;
    private int mVideoHeight;

    private ProgressBar pbLoading;
    private TextView tvTryAgain;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; passing true would attach it a second time.
        return inflater.inflate(R.layout.fragment_live_stream_dummy, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Keeps the inflated view in the rootView field inherited from AppFragment, so code
        // working from that field sees this layout.
        rootView = view;
        Button btnPlay = view.findViewById(R.id.btnPlay);

        // Playback happens in LiveVideoActivity
        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mContext and mActivity come from AppFragment and must be set while the fragment
                // is attached for this click to work.
                Intent openLiveVideoActivity = new Intent(mContext,LiveVideoActivity.class);
                // The request code identifies this launch when its result comes back through
                // onActivityResult.
                mActivity.startActivityForResult(openLiveVideoActivity,Constants.REQUEST_LIVE_STREAM);

            }
        });
    }
}
