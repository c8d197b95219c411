/*
 * A callback with a required success handler; its failure and cancellation handlers do nothing by
 * default.
 */
package com.ixdalio.android;

public abstract class TaskListener {

    public abstract void onSucceed(final Object result);

    public void onFailed(final Object result) {
        // Do nothing
    }

    public void onCancelled() {
        // Do nothing
    }
}
