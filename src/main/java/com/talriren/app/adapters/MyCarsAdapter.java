/*
 * Lists the user's saved cars, one caradapter row per Car in carsList. Tapping a row copies that
 * car's make, model, engine, transmission, body type and the Car itself into static fields of
 * Constants, then starts ServicesActivity. Tapping the delete button posts the car's id and year,
 * with the stored client token, to the DeleteCarClient endpoint. The reply comes back to this
 * adapter through onFetchCompleted, which asks the optional CarUpdatedListener to refresh before
 * the list is redrawn.
 */
package com.talriren.app.adapters;

import android.app.Activity;
import android.content.Intent;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talriren.app.R;
import com.talriren.app.activities.ServicesActivity;
import com.talriren.app.interfaces.OnFetchCompletedListener;
import com.talriren.app.models.Car;
import com.talriren.app.utils.AppUtils;
import com.talriren.app.utils.Constants;
import com.talriren.app.utils.NetworkUtil;
import com.talriren.app.ws.TalrirenMapRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyCarsAdapter extends RecyclerView.Adapter<MyCarsAdapter.ViewHolder> implements OnFetchCompletedListener {
    /**
     * The empty list is replaced by the constructor argument. The adapter keeps the caller's list
     * reference, so the caller's later edits show after a notify call.
     */
    List<Car> carsList = new ArrayList<>();
    /**
     * Stays null when the two-argument constructor is used; a successful delete then only redraws
     * the unchanged list.
     */
    private CarUpdatedListener listener;
    private Activity context;

    public MyCarsAdapter(Activity context, List<Car> carsList) {
        this.context = context;
        this.carsList = carsList;
    }

    public MyCarsAdapter(Activity context, List<Car> carsList, CarUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
        this.carsList = carsList;
    }

    @Override
    public MyCarsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.caradapter, parent, false);

        return new MyCarsAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyCarsAdapter.ViewHolder holder, final int position) {
        holder.make.setText(carsList.get(position).getMake());
        holder.year.setText(carsList.get(position).getYear());
        // Joins three fields with spaces. For example, model "Corolla", body "Sedan" and engine
        // "1.8" give "Corolla Sedan 1.8"; a null field prints as "null".
        holder.model.setText(String.format("%s %s %s", carsList.get(position).getModel(), carsList.get(position).getBodyType(), carsList.get(position).getEngine()));
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the car at the position captured when this row was bound.
                final String id = carsList.get(position).getId();
                String year = carsList.get(position).getYear();
                makeCarDeleteRequest(id, year);
            }
        });

        holder.carContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The selection is handed on only through these shared statics; the Intent below
                // carries no extras.
                Constants.make = carsList.get(position).getMake();
                Constants.model = carsList.get(position).getModel();
                Constants.capacity = carsList.get(position).getEngine();
                Constants.transmission = carsList.get(position).getTransmission();
                Constants.body = carsList.get(position).getBodyType();
                Constants.currentCar = carsList.get(position);
                Intent intent = new Intent(context, ServicesActivity.class);
                context.startActivity(intent);
                // Applied right after startActivity, so the slide animation replaces the default
                // transition for this switch.
                context.overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
            }
        });

    }

    /**
     * The toast is shown before the network check, so it also appears when no request is sent. The
     * request is made only if NetworkUtil reports a connection.
     */
    private void makeCarDeleteRequest(String car_id, String year) {
        Toast.makeText(context, "Deleting....", Toast.LENGTH_SHORT).show();
        AppUtils appUtils = new AppUtils(context);
        String token = appUtils.getToken();
        HashMap<String, String> carRequestHashMap = new HashMap<>();
        carRequestHashMap.put("client_token", token);
        carRequestHashMap.put("client_vehicle_id", car_id);
        carRequestHashMap.put("year", year);
        if (NetworkUtil.isNetworkAvailable(context, true)) {
            // Passing this registers the adapter as the receiver of the result, which arrives in
            // onFetchCompleted.
            TalrirenMapRequest request = new TalrirenMapRequest(context, carRequestHashMap, this, Constants.URL + "DeleteCarClient", Constants.TASK_getMakes);
            request.executeRequest("DeleteCarClient");
        }

    }

    @Override
    public int getItemCount() {
        return carsList.size();
    }

    /**
     * Response code 0 counts as success. Code 1 and a null response show the generic server error, and
     * any other code is ignored. carsList is never changed here, so only the listener can drop the
     * deleted car before the redraw.
     */
    @Override
    public void onFetchCompleted(int responseCode, String response, int id) {
        Log.d("Result", String.valueOf(response));
        if (response != null) {
            switch (responseCode) {

                case Constants.SUCCESS: {
                    if (listener != null)
                        listener.onCarUpdated();
                    // Runs after the listener so a list it has just changed is redrawn in full.
                    notifyDataSetChanged();
                }
                break;
                case Constants.FAILURE: {
                    Toast.makeText(context, R.string.unknown_server_error, Toast.LENGTH_SHORT).show();
                }
                break;
            }
        } else {
            Toast.makeText(context, R.string.unknown_server_error, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Caches the row's views once per inflated row; onBindViewHolder only sets their text and
     * click handlers.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView make, model, year;
        ImageView imageView;
        ImageButton delete;
        ConstraintLayout carContainer;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.image);
            make = (TextView) itemView.findViewById(R.id.make);
            model = (TextView) itemView.findViewById(R.id.model);
            delete = (ImageButton) itemView.findViewById(R.id.delete);
            year = (TextView) itemView.findViewById(R.id.year);
            carContainer= (ConstraintLayout) itemView.findViewById(R.id.carContainer);


        }
    }

    /**
     * Called only after a delete with a successful code, and before notifyDataSetChanged.
     */
    public interface CarUpdatedListener {
        void onCarUpdated();
    }
}
