package com.talriren.app.interfaces;

/**
 * Web request callback. SettingsFragment treats null results as a server error.
 */
public interface OnFetchCompletedListener {
    void onFetchCompleted( int requestId, String results,int statusId);
}
