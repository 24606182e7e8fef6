/*
 * One callback, as in the library.
 */
package com.google.firebase.storage;

/**
 * Stand-in for Firebase Cloud Storage's OnPausedListener (com.google.firebase.storage), which the
 * registry does not serve. The stand-in's uploads are never paused, so it is never called.
 */
public interface OnPausedListener<ProgressT> {

    void onPaused(ProgressT snapshot);
}
