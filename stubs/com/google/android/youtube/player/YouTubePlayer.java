// Stand-in for the YouTube Android Player API's player, which no reachable registry serves. It
// plays nothing: it keeps the video it was asked for and whether it is playing.
package com.google.android.youtube.player;

public class YouTubePlayer {

    public interface Provider {

        void initialize(String developerKey, OnInitializedListener listener);
    }

    public interface OnInitializedListener {

        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    private String videoId;
    private boolean playing;

    YouTubePlayer() {
    }

    /** Loads the video and starts playing it. */
    public void loadVideo(String videoId) {
        this.videoId = videoId;
        playing = true;
    }

    /** Loads the video without playing it. */
    public void cueVideo(String videoId) {
        this.videoId = videoId;
        playing = false;
    }

    public void play() {
        playing = videoId != null;
    }

    public void pause() {
        playing = false;
    }

    public void release() {
        playing = false;
    }

    public String getVideoId() {
        return videoId;
    }

    public boolean isPlaying() {
        return playing;
    }
}
