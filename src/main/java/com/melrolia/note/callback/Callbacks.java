/*
 * Declares a listener interface for completion and cancellation events.
 */
package com.melrolia.note.callback;

public abstract class Callbacks {
    public interface ProgressCallback {
        public void onComplete();
        public void onCancel();
    }
}
