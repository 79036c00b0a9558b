// Stand-in for VLC's Media: the address of what a MediaPlayer stand-in is asked to play.
package org.videolan.libvlc;

import android.net.Uri;

public class Media {

    private final Uri uri;

    public Media(LibVLC libVLC, Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    /** Holds no native handle here; a player it was handed to keeps it. */
    public void release() {
    }
}
