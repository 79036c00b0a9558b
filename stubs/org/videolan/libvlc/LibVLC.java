// Stand-in for VLC's LibVLC, the native engine, which cannot run here: it holds nothing.
package org.videolan.libvlc;

import android.content.Context;

import java.util.List;

public class LibVLC {

    public LibVLC(Context context, List<String> options) {
    }

    public void release() {
    }
}
