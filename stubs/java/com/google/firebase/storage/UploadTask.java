/*
 * No pause, resume or cancel exists, and progress comes once, right before success; a failed
 * upload reports no progress.
 */
package com.google.firebase.storage;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Stand-in for Firebase Cloud Storage's UploadTask (com.google.firebase.storage), which the
 * registry does not serve. The upload of one {@link StorageReference#putFile}: a Task whose
 * result is a {@link TaskSnapshot}. When the upload ends, the progress listeners get the final
 * snapshot on the main thread, and then the success or failure listeners run there too.
 */
public class UploadTask extends Task<UploadTask.TaskSnapshot> {

    private final TaskCompletionSource<TaskSnapshot> fuente = new TaskCompletionSource<>();
    private final Task<TaskSnapshot> tarea = fuente.getTask();
    private final List<OnProgressListener<? super TaskSnapshot>> progreso = new ArrayList<>();

    UploadTask() {
    }

    /** Called from the upload thread: hands the end of the upload to the main thread. */
    void terminar(final TaskSnapshot resultado, final Exception error) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (error != null) {
                fuente.setException(error);
                return;
            }
            for (OnProgressListener<? super TaskSnapshot> listener : new ArrayList<>(progreso)) {
                listener.onProgress(resultado);
            }
            fuente.setResult(resultado);
        });
    }

    public UploadTask addOnProgressListener(OnProgressListener<? super TaskSnapshot> listener) {
        progreso.add(listener);
        return this;
    }

    public UploadTask addOnPausedListener(OnPausedListener<? super TaskSnapshot> listener) {
        // The listener is dropped, while the library keeps it for when an upload pauses.
        return this;
    }

    @Override
    public UploadTask addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        tarea.addOnSuccessListener(listener);
        return this;
    }

    @Override
    public UploadTask addOnSuccessListener(Activity activity, OnSuccessListener<? super TaskSnapshot> listener) {
        tarea.addOnSuccessListener(activity, listener);
        return this;
    }

    @Override
    public UploadTask addOnSuccessListener(Executor executor, OnSuccessListener<? super TaskSnapshot> listener) {
        tarea.addOnSuccessListener(executor, listener);
        return this;
    }

    @Override
    public UploadTask addOnFailureListener(OnFailureListener listener) {
        tarea.addOnFailureListener(listener);
        return this;
    }

    @Override
    public UploadTask addOnFailureListener(Activity activity, OnFailureListener listener) {
        tarea.addOnFailureListener(activity, listener);
        return this;
    }

    @Override
    public UploadTask addOnFailureListener(Executor executor, OnFailureListener listener) {
        tarea.addOnFailureListener(executor, listener);
        return this;
    }

    @Override
    public Exception getException() {
        return tarea.getException();
    }

    @Override
    public TaskSnapshot getResult() {
        return tarea.getResult();
    }

    @Override
    public <X extends Throwable> TaskSnapshot getResult(Class<X> tipo) throws X {
        return tarea.getResult(tipo);
    }

    @Override
    public boolean isCanceled() {
        return tarea.isCanceled();
    }

    @Override
    public boolean isComplete() {
        return tarea.isComplete();
    }

    @Override
    public boolean isSuccessful() {
        return tarea.isSuccessful();
    }

    /** The state of an upload; the stand-in reports it once, when all bytes are sent. */
    public static class TaskSnapshot {

        private final long bytes;

        TaskSnapshot(long bytes) {
            this.bytes = bytes;
        }

        public long getBytesTransferred() {
            return bytes;
        }

        public long getTotalByteCount() {
            return bytes;
        }
    }
}
