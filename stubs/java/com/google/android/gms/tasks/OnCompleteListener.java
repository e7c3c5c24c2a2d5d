// Stand-in for Google Play services Tasks (Play services is absent here).
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
