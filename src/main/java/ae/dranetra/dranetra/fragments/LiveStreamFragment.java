/*
 * Plays a fixed live HLS stream into a SurfaceView through LibVLC and fits the surface to the
 * video's aspect ratio. The first onResume marks the view as created and starts the player after
 * 500 ms. After that, visibility changes create or release the player, and onPause and onDestroy
 * release it. createPlayer checks connectivity, then createPlayerAN releases any old player and
 * builds a new LibVLC instance, MediaPlayer and video output wired to this fragment's callbacks.
 * MyPlayerListener holds the fragment weakly and switches the loader and retry text on playback
 * events, while onNewLayout passes the video size to setSize.
 */
package ae.dranetra.dranetra.fragments;

import ae.dranetra.dranetra.R;
import ae.dranetra.dranetra.SessionContext.SessionContext;
import ae.dranetra.dranetra.handlers.AppInterface;
import ae.dranetra.dranetra.utils.CheckNetworkConnection;
import ae.dranetra.dranetra.utils.Utility;

import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

public class LiveStreamFragment extends AppFragment implements IVLCVout.Callback {

    public final static String TAG = "LiveVideoActivity";
    /**
     * Set on the first onResume and never cleared. Before then setUserVisibleHint leaves the
     * player alone; after it, later resumes return early, so playback after a pause restarts only
     * through a visibility change or the retry text.
     */
    boolean is_view_created;
    private SurfaceView mSurface;
    private SurfaceHolder holder;
    private LibVLC libvlc;
    private String mFilePath;
    private MediaPlayer mMediaPlayer = null;
    /**
     * Last size reported by onNewLayout. releasePlayer resets it to 0, and setSize skips layout
     * while width times height is at most 1.
     */
    private int mVideoWidth;
    private int mVideoHeight;
    /**
     * One listener is shared by every player this fragment creates; its loader and retry views are
     * attached in onViewCreated.
     */
    private MyPlayerListener myListener = new MyPlayerListener(this);

    public LiveStreamFragment() {

    }

    /**
     * Field initializers run in declaration order, so myListener is already assigned when this
     * copy is made.
     */
    private MediaPlayer.EventListener mPlayerListener = myListener;
    private ProgressBar pbLoading;
    private TextView tvTryAgain;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_live_stream, container, false);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Visibility changes that come before the first onResume neither create nor release a
        // player.
        if (!is_view_created)
            return;

        if (isVisibleToUser) {
            createPlayer(mFilePath);
        } else {
            releasePlayer();
        }
    }

    @Override
    public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        this.rootView = rootView;

        pbLoading = rootView.findViewById(R.id.pbLoading);
        myListener.setProgressLoder(pbLoading);

        tvTryAgain = rootView.findViewById(R.id.tvTryAgain);
        // The retry text is mirrored horizontally when the session language is not Arabic.
        if (!SessionContext.getInstance().isArabic())
            tvTryAgain.setRotationY(180);

        // Fixed stream address used for the first play, for visibility changes and for every retry
        // tap.
        mFilePath = "http://stream.example:1935/live/myStream2/playlist.m3u8";

        tvTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createPlayer(mFilePath);
            }
        });

        tvTryAgain.setTypeface(Utility.getInstance().getTypefaceMedium());

        // Gives the listener the retry view that it shows on EndReached and Stopped events.
        myListener.setRetry(tvTryAgain, new AppInterface() {
            @Override
            public void onCallback(Object... objects) {

            }
        });

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-runs the fitting with the stored video size, so the surface follows the new
        // orientation.
        setSize(mVideoWidth, mVideoHeight);

    }

    @Override
    public void onResume() {
        super.onResume();

        if (is_view_created)
            return;

        is_view_created = true;

        // The first player is created half a second after the first resume, on the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                createPlayer(mFilePath);

            }
        }, 500);


    }


    @Override
    public void onPause() {
        super.onPause();
        releasePlayer();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        releasePlayer();
    }


    /**
     * Fits the video inside the screen while keeping its aspect ratio. For example, with a
     * 1080x1920 portrait screen and a 1280x720 video, videoAR is about 1.778 and screenAR is
     * 0.5625; the screen is narrower, so h becomes 1080/1.778, which is 607, and the surface is
     * set to 1080x607.
     */
    private void setSize(int width, int height) {
        mVideoWidth = width;
        mVideoHeight = height;
        // A zero size, which is what the fields hold after a release or before the first layout,
        // ends the method here.
        if (mVideoWidth * mVideoHeight <= 1)
            return;

        if (holder == null || mSurface == null)
            return;

        if (mActivity == null)
            return;


        // get screen size
        int w = mActivity.getWindow().getDecorView().getWidth();
        int h = mActivity.getWindow().getDecorView().getHeight();

        // getWindow().getDecorView() doesn't always take orientation into
        // account, we have to correct the values
        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        // Swaps the sides when the decor size disagrees with the orientation; for example,
        // 1920x1080 reported while in portrait becomes 1080x1920.
        if (w > h && isPortrait || w < h && !isPortrait) {
            int i = w;
            w = h;
            h = i;
        }

        float videoAR = (float) mVideoWidth / (float) mVideoHeight;
        float screenAR = (float) w / (float) h;

        // A screen narrower than the video keeps the full width and shrinks the height; otherwise
        // it keeps the full height and shrinks the width.
        if (screenAR < videoAR)
            h = (int) (w / videoAR);
        else
            w = (int) (h * videoAR);

        // force surface buffer size
        holder.setFixedSize(mVideoWidth, mVideoHeight);

        // set display size
        ViewGroup.LayoutParams lp = mSurface.getLayoutParams();
        lp.width = w;
        lp.height = h;
        mSurface.setLayoutParams(lp);
        mSurface.invalidate();
    }


    /**
     * Does nothing while the fragment is detached; the connectivity check runs asynchronously and
     * then calls createPlayerAN.
     */
    private void createPlayer(final String media) {

        if (mActivity == null)
            return;

        new CheckNetworkConnection(mActivity, new CheckNetworkConnection.OnConnectionCallback() {
            @Override
            public void onConnectionSuccess() {
                createPlayerAN(media);
            }

            @Override
            public void onConnectionFail(String msg) {
                if (mActivity == null)
                    return;

                Utility.showNoInternetScreen(mActivity);

            }
        }).execute();


    }

    private void createPlayerAN(String media) {
        // Releasing first means a retry or visibility change replaces the running player instead
        // of adding a second one.
        releasePlayer();
        try {
            mSurface = rootView.findViewById(R.id.surface);
            holder = mSurface.getHolder();

            if (media.length() > 0) {

            }

            // Create LibVLC
            ArrayList<String> options = new ArrayList<String>();
            // Options select OpenSL ES audio output, audio time stretching and the most verbose
            // logging.
            options.add("--aout=opensles");
            options.add("--audio-time-stretch"); // time stretching
            options.add("-vvv"); // verbosity
            libvlc = new LibVLC(mActivity, options);

            holder.setKeepScreenOn(true);

            // Create media player
            mMediaPlayer = new MediaPlayer(libvlc);
            mMediaPlayer.setEventListener(mPlayerListener);

            // Set up video output
            IVLCVout vout = mMediaPlayer.getVLCVout();
            vout.setVideoView(mSurface);
            vout.addCallback(this);
            // The view and this callback are set before attaching, so layout changes reach
            // onNewLayout.
            vout.attachViews();

            Media m = new Media(libvlc, Uri.parse(media));
            mMediaPlayer.setMedia(m);
            // The player holds the media from here
            m.release();
            mMediaPlayer.play();
        } catch (Exception e) {
            // A failure while building the player hides the loader and shows a toast instead of
            // throwing.
            e.printStackTrace();
            pbLoading.setVisibility(View.GONE);
            Toast.makeText(mActivity, "Error in creating player!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * libvlc works as the marker: when it is null there is nothing to release, so the repeated
     * calls from onPause, onDestroy and visibility changes are harmless. Playback is stopped, the
     * output is detached, and then the player and the library are released in that order.
     */
    private void releasePlayer() {
        if (libvlc == null)
            return;

        mMediaPlayer.stop();

        final IVLCVout vout = mMediaPlayer.getVLCVout();
        vout.removeCallback(this);
        vout.detachViews();
        holder = null;
        mMediaPlayer.release();
        libvlc.release();
        libvlc = null;

        mVideoWidth = 0;
        // Zeroing the size makes setSize skip layout until the next player reports its size.
        mVideoHeight = 0;
    }


    @Override
    public void onSurfacesCreated(IVLCVout vout) {

    }

    @Override
    public void onSurfacesDestroyed(IVLCVout vout) {

    }

    @Override
    public void onNewLayout(IVLCVout vout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
        // Layouts with a zero width or height are ignored, which keeps the last known size.
        if (width * height == 0)
            return;

        // store video size
        mVideoWidth = width;
        mVideoHeight = height;
        setSize(mVideoWidth, mVideoHeight);

    }

    @Override
    public void onHardwareAccelerationError(IVLCVout vlcVout) {
        Log.e(TAG, "Error with hardware acceleration");
        // The player is released before the toast, and the toast is shown only while the fragment
        // is attached.
        this.releasePlayer();

        if (mActivity != null)
            Toast.makeText(mActivity, "Error with hardware acceleration", Toast.LENGTH_LONG).show();
    }


    /**
     * A static nested class that reaches the fragment through a WeakReference, so the listener on
     * its own does not keep the fragment reachable.
     */
    private static class MyPlayerListener implements MediaPlayer.EventListener {
        private WeakReference<LiveStreamFragment> mOwner;
        ProgressBar loader;
        TextView reTry;

        AppInterface appInterface;

        public MyPlayerListener(LiveStreamFragment fragment) {
            mOwner = new WeakReference<LiveStreamFragment>(fragment);
        }

        public void setProgressLoder(ProgressBar loader) {
            this.loader = loader;
        }

        @Override
        public void onEvent(MediaPlayer.Event event) {
            // loader and reTry must already be set through setProgressLoder and setRetry when the
            // first event arrives.
            LiveStreamFragment fragment = mOwner.get();
            switch (event.type) {
                // At the end of the stream the retry text is shown, the loader is hidden and the
                // whole player is released.
                case MediaPlayer.Event.EndReached:
                    reTry.setVisibility(View.VISIBLE);

                    loader.setVisibility(View.GONE);
                    Log.d(TAG, "MediaPlayerEndReached");
                    fragment.releasePlayer();
                    break;

                case MediaPlayer.Event.Playing:
                    loader.setVisibility(View.GONE);
                    reTry.setVisibility(View.GONE);
                    Log.d(TAG, "MediaPlayerEndReached" + "   Media player Playing");
                    break;

                case MediaPlayer.Event.Paused:
                    Log.d(TAG, "MediaPlayerEndReached" + "   Media player Pause");

                    break;

                // Stopped shows the retry text and hides the loader, then falls through to
                // default, which only breaks.
                case MediaPlayer.Event.Stopped:
                    Log.d(TAG, "MediaPlayerEndReached" + "   Media player Stoped");
                    reTry.setVisibility(View.VISIBLE);

                    loader.setVisibility(View.GONE);
                default:
                    break;
            }

        }

        /**
         * Stores the view that is toggled on playback events, along with the given callback.
         */
        public void setRetry(TextView reTry, AppInterface appInterface) {
            this.reTry = reTry;
            this.appInterface = appInterface;
        }
    }


}
