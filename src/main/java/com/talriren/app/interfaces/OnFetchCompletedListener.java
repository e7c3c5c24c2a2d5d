/*
 * Callback through which a request hands back its response code, body and task id.
 */
package com.talriren.app.interfaces;

public interface OnFetchCompletedListener {
    void onFetchCompleted( int code, String results,int task);
}
