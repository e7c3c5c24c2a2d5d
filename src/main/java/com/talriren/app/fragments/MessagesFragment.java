/*
 * Loads the signed-in user's message threads from the server and shows them in a list, one row per
 * booking conversation. getMessagesRequest sends the stored client token to the GetMessageList
 * endpoint. The reply comes back through onFetchCompleted, which hands a successful body to
 * setListItems to parse and bind. A request is made when the view is created, on every onResume,
 * and whenever a local broadcast with action TAG_BROADCAST_RECIEVER arrives while the fragment is
 * resumed.
 */
package com.talriren.app.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.talriren.app.R;
import com.talriren.app.adapters.MessageAdapter;
import com.talriren.app.interfaces.OnFetchCompletedListener;
import com.talriren.app.models.MessageSingle;
import com.talriren.app.utils.AppUtils;
import com.talriren.app.utils.Constants;
import com.talriren.app.utils.NetworkUtil;
import com.talriren.app.ws.TalrirenMapRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessagesFragment extends Fragment implements OnFetchCompletedListener {
    private RecyclerView rvMessages;

    private LinearLayout progressBar;
    private LinearLayout noContent;
    private MessageAdapter adapter;
    /**
     * Holds the rows of the latest response; setListItems replaces it with a new list on each
     * successful fetch, so rows are never appended to an older result.
     */
    private List<MessageSingle> messageSingles;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_messages, container, false);
        initLayout(v);
        getMessagesRequest();
        return v;
    }

    private void initLayout(View v) {
        rvMessages = v.findViewById(R.id.rvMessages);
        progressBar = v.findViewById(R.id.pLoader);
        noContent = v.findViewById(R.id.noContent);
    }

    private void getMessagesRequest() {
        HashMap<String, String> params = new HashMap<>();
        params.put("client_token", new AppUtils(getActivity()).getToken());

        Log.d("PARAMS>>", params.toString());

        // The loader is shown only when a request actually goes out, and onFetchCompleted hides it
        // again. The fragment itself is the callback, and TASK_GET_MESSAGE_LIST is the request id
        // it later switches on.
        if (NetworkUtil.isNetworkAvailable(getActivity(), true)) {
            progressBar.setVisibility(View.VISIBLE);
            new TalrirenMapRequest(getActivity(), params, this, Constants.URL + "GetMessageList", Constants.TASK_GET_MESSAGE_LIST).executeRequest("GetMessageList");
        }
    }

    /**
     * Expects a JSON object with a details array. Each element must have sender_name, booking_id,
     * last_message and date_created, while car, logo and booking_type default to empty strings. A
     * missing required key throws JSONException, which aborts the whole update. An empty array
     * shows the no-content view, and each call sets a fresh adapter and layout manager.
     */
    public void setListItems(JSONObject jsonObject) throws JSONException {
        JSONArray array = jsonObject.getJSONArray("details");

        messageSingles = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            MessageSingle single = new MessageSingle();
            single.setSenderName(json.getString("sender_name"));
            single.setBookingid(json.getString("booking_id"));
            single.setMessage(json.getString("last_message"));
            single.setTime(AppUtils.getDefaultDate(json.getString("date_created")));
            single.setVehicle(json.optString("car", ""));
            single.setUserThumb(json.optString("logo", ""));
            single.setBookingType(json.optString("booking_type", ""));
            messageSingles.add(single);
        }

        if (messageSingles.size() <= 0) {
            noContent.setVisibility(View.VISIBLE);
        } else {
            noContent.setVisibility(View.GONE);
        }

        adapter = new MessageAdapter(getActivity(), messageSingles);
        rvMessages.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvMessages.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * The refresh is posted to the UI thread because getMessagesRequest changes views by showing
     * the loader.
     */
    private BroadcastReceiver messageReciever = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getMessagesRequest();
                }
            });
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause keeps the receiver live only while the
        // fragment is resumed; the fetch on every resume also reloads the list after returning to
        // this screen.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(messageReciever, new IntentFilter("TAG_BROADCAST_RECIEVER"));
        getMessagesRequest();
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(messageReciever);
    }

    @Override
    public void onFetchCompleted(int responseType, String response, int requestId) {
        // The loader is hidden for every result, before the code checks whether the response is
        // usable.
        progressBar.setVisibility(View.GONE);

        if (response != null) {

            switch (responseType) {
                case Constants.SUCCESS:
                    switch (requestId) {
                        case Constants.TASK_GET_MESSAGE_LIST:
                            try {
                                // A parse error is only logged, so the previously bound list stays
                                // on screen.
                                setListItems(new JSONObject(response));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                    }
                    break;
                case Constants.FAILURE:
                    // The activity check prevents a toast from being shown once the fragment has
                    // detached.
                    if (getActivity()!=null)
                    Toast.makeText(getActivity(), R.string.unknown_server_error, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }

        } else {
            // A null response is reported the same way as a server failure.
            if (getActivity() != null)
                Toast.makeText(getActivity(), R.string.unknown_server_error, Toast.LENGTH_SHORT).show();
        }
    }
}
