/*
 * Turns the hooks of AbstractRequest into a Volley StringRequest and adds it to the queue held by
 * VolleyWrapper. The method and URL are read once, when the request is built. The body, headers
 * and params are read later, when Volley asks for them. A response is passed on as code 0 with its
 * text, and an error as code 1 with a null result and the VolleyError.
 */
package com.talriren.app.ws.base;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

public abstract class TalrirenJSONStringRequest extends AbstractRequest {
    private Context mContext = null;

    public TalrirenJSONStringRequest(Context pContext) {
        mContext = pContext;
    }

    public void executeRequest(final String requestTag) {
        StringRequest stringRequest = new StringRequest(getRequestType(), getURL(),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.d("url = ", getURL());
                            Log.d("Response = ", response);

                            onVolleyRequestCompleted(0, response, null);
                        } catch (Exception e) {
                            // A failure in logging or in the listener is only printed, so it does
                            // not propagate into Volley's delivery of the response.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    Log.d("url = ", getURL());
                    // String.valueOf turns a null error message into the text "null", so the log
                    // call gets a non-null string.
                    Log.d("Response = ", String.valueOf(error.getMessage()));

                    onVolleyRequestCompleted(1, null, error);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                String body = getMethodBody();

                // A null or empty body falls back to Volley's default, which encodes getParams as
                // the payload. Otherwise the string is sent as bytes in the platform's default
                // charset.
                if (!TextUtils.isEmpty(body)) {
                    return body.getBytes();
                } else {
                    return super.getBody();
                }
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Later steps win here: method headers overwrite the common ones, and a non-empty
                // content type overwrites Content-Type last.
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
                if (params != null && params.size() > 0) {
                    return params;
                } else {
                    return super.getParams();
                }
            }

        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, MX_NUM_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // The tag lets cancelRequest drop this request by passing the same string.
        stringRequest.setTag(requestTag);
        VolleyWrapper.getInstance(mContext).addToRequestQueue(stringRequest);
    }


}
