// Stand-in for VLC's MediaPlayer (a native renderer that cannot run here). It keeps its media and
// reports Event.Playing to its listener when played and Event.Stopped when stopped; its video
// output only keeps the view and the attached state.
package org.videolan.libvlc;

import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

/**
 * Events reach the listener at once on the calling thread, and Paused and EndReached are never
 * sent, whereas libvlc reports events as its native playback goes.
 */
public class MediaPlayer {

    public static class Event {

        public static final int Playing = 1;
        public static final int Paused = 2;
        public static final int Stopped = 3;
        public static final int EndReached = 4;

        public final int type;

        Event(int type) {
            this.type = type;
        }
    }

    public interface EventListener {

        void onEvent(Event event);
    }

    private final Vout vout = new Vout();
    private EventListener listener;
    private Media media;
    private boolean playing;

    public MediaPlayer(LibVLC libVLC) {
    }

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    public IVLCVout getVLCVout() {
        return vout;
    }

    public void setMedia(Media media) {
        this.media = media;
    }

    public Media getMedia() {
        return media;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void play() {
        if (media == null || playing)
            return;
        playing = true;
        report(Event.Playing);
    }

    public void stop() {
        if (!playing)
            return;
        playing = false;
        report(Event.Stopped);
    }

    /** Ends the player: it drops its media and its listener. */
    public void release() {
        media = null;
        listener = null;
    }

    private void report(int type) {
        if (listener != null)
            listener.onEvent(new Event(type));
    }

    private static class Vout implements IVLCVout {

        private final List<Callback> callbacks = new ArrayList<Callback>();
        private SurfaceView videoView;
        private boolean attached;

        @Override
        public void setVideoView(SurfaceView videoView) {
            this.videoView = videoView;
        }

        @Override
        public void addCallback(Callback callback) {
            if (!callbacks.contains(callback))
                callbacks.add(callback);
        }

        @Override
        public void removeCallback(Callback callback) {
            callbacks.remove(callback);
        }

        @Override
        public void attachViews() {
            // Attaches even when no video view was set, where libvlc's output throws
            // IllegalStateException for a missing video surface.
            attached = true;
            for (Callback callback : new ArrayList<Callback>(callbacks))
                callback.onSurfacesCreated(this);
        }

        @Override
        public void detachViews() {
            if (!attached)
                return;
            attached = false;
            for (Callback callback : new ArrayList<Callback>(callbacks))
                callback.onSurfacesDestroyed(this);
        }
    }
}
