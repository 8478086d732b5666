// Stand-in for Play Core 1.x's Task: it hands each call on to a Task of the Tasks API.
package com.google.android.play.core.tasks;

public class Task<T> {

    public interface OnSuccessListener<T> {
        void onSuccess(T result);
    }

    public interface OnFailureListener {
        void onFailure(Exception e);
    }

    public interface OnCompleteListener<T> {
        void onComplete(Task<T> task);
    }

    private final com.google.android.gms.tasks.Task<T> task;

    /**
     * Unlike Play Core's abstract Task, which only library calls create, this stub is concrete and
     * wraps a Tasks API Task.
     */
    public Task(com.google.android.gms.tasks.Task<T> task) {
        this.task = task;
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        task.addOnSuccessListener(listener::onSuccess);
        return this;
    }

    public Task<T> addOnFailureListener(OnFailureListener listener) {
        task.addOnFailureListener(listener::onFailure);
        return this;
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        task.addOnCompleteListener(completed -> listener.onComplete(this));
        return this;
    }

    public boolean isSuccessful() {
        return task.isSuccessful();
    }

    public T getResult() {
        return task.getResult();
    }
}
