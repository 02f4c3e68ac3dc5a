// Stand-in for ExoMedia 4 (not served): a listener of the video view.
package com.devbrackets.android.exomedia.listener;

public interface OnCompletionListener {
    void onCompletion();
}
