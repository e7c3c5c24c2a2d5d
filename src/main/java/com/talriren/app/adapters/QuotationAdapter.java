/*
 * Lists quotations as cards showing id, detail, services, cost in AED and a running "Quotation n"
 * label. Tapping a card opens SingleQuotationActivity with that quotation's id in the quotation_id
 * extra. makeQuotationRequest posts an accept or decline decision, with the client token, to the
 * AcceptAccidentQuotation endpoint. onFetchCompleted handles the reply: on success it shows the
 * server message and moves to the dashboard, and on failure it shows a generic error toast.
 */
package com.talriren.app.adapters;

import android.app.Activity;
import android.content.Intent;
import android.support.constraint.Group;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.talriren.app.R;
import com.talriren.app.activities.DashboardActivity;
import com.talriren.app.activities.SingleQuotationActivity;
import com.talriren.app.interfaces.OnFetchCompletedListener;
import com.talriren.app.models.QuotationList;
import com.talriren.app.utils.AppUtils;
import com.talriren.app.utils.Constants;
import com.talriren.app.utils.NetworkUtil;
import com.talriren.app.ws.TalrirenMapRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class QuotationAdapter extends RecyclerView.Adapter<QuotationAdapter.ViewHolder> implements OnFetchCompletedListener {
    /**
     * The empty list is replaced by the constructor's list, whose size sets the row count.
     */
    List<QuotationList> quotation = new ArrayList<>();
    Activity activity;
    AppUtils appUtils;

    public QuotationAdapter(Activity activity, List<QuotationList> quotation) {
        this.quotation = quotation;
        this.activity = activity;
        this.appUtils = new AppUtils(activity);
    }

    @Override
    public QuotationAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.quotationitem, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        holder.id.setText(quotation.get(position).getId());
        holder.note.setText(quotation.get(position).getDetail());
        holder.services.setText(quotation.get(position).getServices());
        // The cost is prefixed with the currency, so "250" shows as "AED 250".
        holder.cost.setText(String.format("AED %s", quotation.get(position).getCost()));
        // Numbers rows from one. For example, the third row reads "Quotation 3". The number comes
        // from the holder's adapter position, not from the position argument.
        holder.tvCount.setText(String.format("Quotation %d", holder.getAdapterPosition() + 1));
    }

    @Override
    public int getItemCount() {
        return quotation.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView id, note, cost, services;
        private Button accept, decline, status;
        private Group buttonGroup;
        private TextView tvCount;

        ViewHolder(View itemView) {
            super(itemView);
            id = itemView.findViewById(R.id.id);
            note = itemView.findViewById(R.id.note);
            cost = itemView.findViewById(R.id.cost);
            services = itemView.findViewById(R.id.services);
            tvCount = itemView.findViewById(R.id.tvCount);
            // Set once per holder. The quotation is looked up at tap time through
            // getAdapterPosition, so a recycled holder opens the quotation it currently shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity, SingleQuotationActivity.class);
                    intent.putExtra("quotation_id", quotation.get(getAdapterPosition()).getId());
                    activity.startActivity(intent);
                }
            });
        }
    }

    /**
     * Sends the accepted flag as the string "true" or "false" under the key "accept". The toast
     * appears even when no request goes out because the network is unavailable.
     */
    private void makeQuotationRequest(String id, boolean accepted) {
        Toast.makeText(activity, "Please wait...", Toast.LENGTH_SHORT).show();
        AppUtils appUtils = new AppUtils(activity);
        HashMap<String, String> quotationAcceptHashMap = new HashMap<>();
        quotationAcceptHashMap.put("client_token", appUtils.getToken());
        quotationAcceptHashMap.put("qoutation_id", id);
        if (accepted)
            quotationAcceptHashMap.put("accept", "true");
        else
            quotationAcceptHashMap.put("accept", "false");
        Log.d("makeQuotationRequest", quotationAcceptHashMap.toString());
        if (NetworkUtil.isNetworkAvailable(activity, true)) {
            // This adapter receives the reply in onFetchCompleted.
            TalrirenMapRequest request = new TalrirenMapRequest(activity, quotationAcceptHashMap, this, Constants.URL + "AcceptAccidentQuotation", Constants.TASK_acceptQuotation);
            request.executeRequest("AcceptAccidentQuotation");
        }

    }

    /**
     * On response code 0 the "msg" field is shown, this activity finishes and the dashboard opens. If
     * the body isn't JSON or has no "msg", the activity stays open.
     */
    @Override
    public void onFetchCompleted(int responseCode, String response, int id) {
        Log.d("Result :", String.valueOf(response));

        if (response != null) {
            switch (responseCode) {
                case Constants.SUCCESS: {
                    String message = null;
                    try {
                        // getString throws JSONException when "msg" is absent, which leads to the
                        // generic error toast in the catch block.
                        message = new JSONObject(response).getString("msg");
                        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                        // finish() only schedules the activity's end, so the activity can still
                        // start the dashboard and set its transition on the following lines.
                        activity.finish();
                        Intent in = new Intent(activity, DashboardActivity.class);
                        activity.startActivity(in);
                        activity.overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                    } catch (JSONException e) {
                        Toast.makeText(activity, R.string.unknown_server_error, Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                }
                break;
                // Codes other than success and failure fall through the switch with no feedback.
                case Constants.FAILURE: {
                    Toast.makeText(activity, R.string.unknown_server_error, Toast.LENGTH_SHORT).show();
                }
                break;
            }
        } else {
            Toast.makeText(activity, R.string.unknown_server_error, Toast.LENGTH_SHORT).show();
        }
    }
}
