/*
 * Builds a POST request whose payload is a form-parameter map or a JSONObject, on top of
 * TalrirenJSONStringRequest, which turns the hooks below into a Volley call. The chosen
 * constructor decides which of url, params, body, listener and task get set, and unset ones stay
 * null or 0. When the call ends, the base class calls onVolleyRequestCompleted, which passes the
 * code, the result text and the task number to the listener.
 */
package com.talriren.app.ws;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.talriren.app.interfaces.OnFetchCompletedListener;
import com.talriren.app.ws.base.TalrirenJSONStringRequest;

import java.util.Map;

import org.json.JSONObject;

public class TalrirenJSONRequest extends TalrirenJSONStringRequest {
    private String url;
    private JSONObject body;
    private Map<String, String> params;
    private int task;

    public TalrirenJSONRequest(Context pContext, OnFetchCompletedListener listener, String url, int task) {
        super(pContext);
        this.mOnFetchCompletedListener = listener;
        this.url = url;
        this.task = task;
    }

    /**
     * Stores no listener or task, so the outcome is reported to nobody and task stays 0.
     */
    public TalrirenJSONRequest(Context context, Map<String, String> params, String URL) {
        super(context);
        this.url = URL;
        this.params = params;
    }

    public TalrirenJSONRequest(Context context, Map<String, String> params, OnFetchCompletedListener listener, String URL, int task) {
        super(context);
        this.mOnFetchCompletedListener = listener;
        this.url = URL;
        this.params = params;
        this.task = task;
    }

    public TalrirenJSONRequest(Context context, JSONObject body, OnFetchCompletedListener listener, String URL, int task) {
        super(context);
        this.mOnFetchCompletedListener = listener;
        this.url = URL;
        this.body = body;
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
        // An empty string makes the base builder fall back to Volley's default body, which is
        // encoded from the params map. A non-null JSON body is therefore sent in place of the
        // params.
        return body != null ? body.toString() : "";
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
        return body;
    }

    @Override
    protected void onVolleyRequestCompleted(int responseCode, Object result, VolleyError error) {
        if (mOnFetchCompletedListener != null) {
            // On failure the base passes a null result, so the listener gets an empty string with
            // code 1. On success it gets the response text with code 0.
            String resultStr = result != null ? result.toString() : "";
            mOnFetchCompletedListener.onFetchCompleted(responseCode, resultStr, task);
        }
    }
}
