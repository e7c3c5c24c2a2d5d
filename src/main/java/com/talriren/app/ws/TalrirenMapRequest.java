/*
 * Builds a POST request that sends only a form-parameter map, on top of TalrirenMapStringRequest,
 * which turns the hooks below into a Volley call. getMethodBody returns null, so the base builder
 * always uses Volley's default body, encoded from the params map. If a listener was passed to the
 * constructor, it receives the response code, the result text and the task number.
 */
package com.talriren.app.ws;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.talriren.app.interfaces.OnFetchCompletedListener;
import com.talriren.app.ws.base.TalrirenMapStringRequest;

import java.util.Map;

import org.json.JSONObject;

public class TalrirenMapRequest extends TalrirenMapStringRequest {
    private String url;
    private Map<String, String> params;
    private int task;

    public TalrirenMapRequest(Context pContext, OnFetchCompletedListener listener, String url, int task) {
        super(pContext);
        this.mOnFetchCompletedListener = listener;
        this.url = url;
        this.task = task;
    }

    /**
     * Keeps no listener or task, so the outcome is not reported and task stays 0.
     */
    public TalrirenMapRequest(Context context, Map<String, String> params, String URL) {
        super(context);
        this.url = URL;
        this.params = params;
    }

    public TalrirenMapRequest(Context context, Map<String, String> params, OnFetchCompletedListener listener, String URL, int task) {
        super(context);
        this.mOnFetchCompletedListener = listener;
        this.url = URL;
        this.params = params;
        this.task = task;
    }

    @Override
    protected String getURL() {
        return url;
    }

    @Override
    protected String getContentType() {
        return null;
    }

    @Override
    protected int getRequestType() {
        return Request.Method.POST;
    }

    @Override
    protected String getMethodBody() {
        return null;
    }

    @Override
    protected Map<String, String> getMethodHeaders() {
        return null;
    }

    @Override
    protected Map<String, String> getMethodParams() {
        return params;
    }

    @Override
    protected JSONObject getBody() {
        return null;
    }

    @Override
    protected void onVolleyRequestCompleted(int responseCode, Object result, VolleyError error) {
        if (mOnFetchCompletedListener != null) {
            // A failed call arrives with a null result and code 1, so the listener sees an empty
            // string. A successful call gives code 0 and the response text.
            String resultStr = result != null ? result.toString() : "";
            mOnFetchCompletedListener.onFetchCompleted(responseCode, resultStr, task);
        }
    }
}
