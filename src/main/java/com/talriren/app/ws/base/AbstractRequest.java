/*
 * Sets the contract for the app's Volley requests. Subclasses supply the method, URL, content
 * type, body, headers and params through the abstract hooks, and they receive the outcome through
 * onVolleyRequestCompleted. It also holds the shared timeout and retry settings, the default
 * headers, and calls that cancel queued requests.
 */
package com.talriren.app.ws.base;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.talriren.app.interfaces.OnFetchCompletedListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class AbstractRequest {
    protected static final String TAG_ERROR_CODE = "ErrorCode";
    protected static final String TAG_ERROR_MESSAGE = "ErrorMessage";
    protected static final String TAG_SESSION_TOKEN = "session_token";
    /**
     * This is the retry count given to DefaultRetryPolicy, so a request that times out is not sent
     * again.
     */
    protected static final int MX_NUM_RETRIES = 0;

    protected Context mContext = null;

    public static final int TIMEOUT_MS = 30000; // 30 seconds

    protected int mTask;

    protected OnFetchCompletedListener mOnFetchCompletedListener;

    protected abstract int getRequestType();

    protected abstract String getContentType();

    protected abstract String getURL();

    protected abstract String getMethodBody();

    protected abstract Map<String, String> getMethodHeaders();

    protected abstract Map<String, String> getMethodParams();

    protected abstract JSONObject getBody();

    protected abstract void onVolleyRequestCompleted(int responseCode, Object result, VolleyError error);

    /**
     * Returns a new mutable map on each call, so getHeaders can add to it. The form-urlencoded
     * Content-Type is replaced when getContentType returns a non-empty value.
     */
    protected Map<String, String> getCommonHeaderParams() {
        Map<String, String> commonParams = new HashMap<>();

        commonParams.put("Content-Type", "application/x-www-form-urlencoded");

        return commonParams;
    }

    public void cancelAllRequest() {

        // The filter accepts every request, so everything on the queue is cancelled whatever its
        // tag.
        VolleyWrapper.getInstance(mContext).getRequestQueue().cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
    }

    public void cancelRequest(String RequestTag) {
        // Cancel all request with the provided tag
        VolleyWrapper.getInstance(mContext).getRequestQueue().cancelAll(RequestTag);
    }

}
