// Stand-in for the YouTube Android Player API's initialization result. The player stand-in always
// initializes, so no failure is ever reported.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    SUCCESS
}
