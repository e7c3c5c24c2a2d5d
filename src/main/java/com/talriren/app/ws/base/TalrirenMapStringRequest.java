/*
 * Builds the same kind of Volley StringRequest as TalrirenJSONStringRequest from the
 * AbstractRequest hooks, then queues it under the given tag through VolleyWrapper. Success reports
 * code 0 with the response text and no error. Failure reports code 1 with a null result and the
 * VolleyError. The error log writes the error's toString rather than its message.
 */
package com.talriren.app.ws.base;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

/**
 * Same builder as TalrirenJSONStringRequest: exceptions inside the callbacks are only printed, and
 * the listener is called once per response.
 */
public abstract class TalrirenMapStringRequest extends AbstractRequest {
    private Context mContext = null;

    public TalrirenMapStringRequest(Context pContext) {
        mContext = pContext;
    }

    public void executeRequest(final String requestTag) {
        StringRequest stringRequest = new StringRequest(getRequestType(), getURL(), response -> {
            try {
                Log.d("url = ", getURL());
                Log.d("Response = ", response);
                onVolleyRequestCompleted(0, response, null);
            } catch (Exception e) {
                // The listener may already have run with code 0, so it is not called again.
                e.printStackTrace();
            }
        }, error -> {
            try {
                Log.d("url = ", getURL());

                // Throwable.toString gives the class name even when the message is null, so the
                // log line is never empty.
                Log.d("Response = ", error.toString());

                onVolleyRequestCompleted(1, null, error);
            } catch (Exception e) {
                // The listener has already had this error; the exception is only printed.
                e.printStackTrace();
            }
        }) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                String body = getMethodBody();

                // TalrirenMapRequest returns null here, so TextUtils.isEmpty sends it to Volley's
                // default body, which is built from getParams below.
                if (!TextUtils.isEmpty(body)) {
                    return body.getBytes();
                } else {
                    return super.getBody();
                }
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Order matters here: common headers come first, method headers overwrite them,
                // and then a non-empty content type replaces Content-Type.
                Map<String, String> commonParams = getCommonHeaderParams();

                Map<String, String> methodHeader = getMethodHeaders();
                if (methodHeader != null && methodHeader.size() > 0) {
                    commonParams.putAll(methodHeader);
                }

                String contentType = getContentType();

                if (!TextUtils.isEmpty(contentType)) {
                    commonParams.put("Content-Type", contentType);
                }

                return commonParams;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = getMethodParams();
                // An empty or null map falls back to Volley's own getParams, which returns null.
                // If getMethodBody is also empty, the POST goes out with no body.
                if (params != null && params.size() > 0) {
                    return params;
                } else {
                    return super.getParams();
                }
            }

        };

        // Each attempt waits up to TIMEOUT_MS, which is 30000 ms. With MX_NUM_RETRIES at 0, the
        // request fails after the first timeout.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, MX_NUM_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        stringRequest.setTag(requestTag);
        VolleyWrapper.getInstance(mContext).addToRequestQueue(stringRequest);
    }


}
