// Stand-in for the YouTube Android Player API's view, which no reachable registry serves: a black
// frame that hands a player stand-in to the listener as soon as initialize is called. It works in
// any activity.
package com.google.android.youtube.player;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

    private YouTubePlayer player;

    public YouTubePlayerView(Context context) {
        this(context, null);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        if (player == null)
            player = new YouTubePlayer();
        listener.onInitializationSuccess(this, player, false);
    }
}
