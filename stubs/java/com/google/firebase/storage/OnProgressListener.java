/*
 * One callback, as in the library.
 */
package com.google.firebase.storage;

/**
 * Stand-in for Firebase Cloud Storage's OnProgressListener (com.google.firebase.storage), which
 * the registry does not serve. Called on the main thread with the upload's progress.
 */
public interface OnProgressListener<ProgressT> {

    void onProgress(ProgressT snapshot);
}
