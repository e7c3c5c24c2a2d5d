/*
 * Lists the user's cars as cards, with the make and a combined model and engine line. Tapping a
 * card copies that car into static Constants fields and opens SearchResultActivity. Those static
 * fields carry the car to the next screen; they are set before the intent starts, and the intent
 * has no extras. The selection checkbox is bound but hidden on every row.
 */
package com.talriren.app.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talriren.app.R;
import com.talriren.app.activities.SearchResultActivity;
import com.talriren.app.models.Car;
import com.talriren.app.utils.Constants;
import com.talriren.app.views.SmoothCheckBox;

import java.util.List;

public class CarAdapter extends RecyclerView.Adapter<CarAdapter.ViewHolder>{

    private Activity context;
    private List<Car> cars;

    /**
     * -1 means no car is selected. It is compared with the bound position to set the hidden
     * checkbox.
     */
    private int selectedPosition = -1;

    public CarAdapter(Activity context, List<Car> cars){
        this.context = context;
        this.cars = cars;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cars,parent,false);
        return new ViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        holder.make.setText(cars.get(position).getMake());
        // Model and engine share one view, separated by a space, e.g. model "Sedan" and engine
        // "1600" give "Sedan 1600".
        holder.model.setText(cars.get(position).getModel() + " " + cars.get(position).getEngine());

        holder.smoothCheckBox.setChecked(position == selectedPosition);
        // After this line selectedPosition holds the position of the row bound last, so the
        // checked state follows bind order until a tap sets it.
        selectedPosition = holder.getAdapterPosition();

        //Visibility GONE
        holder.smoothCheckBox.setVisibility(View.GONE);

        // For card detail
        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Select the car of the clicked card, not the last bound one
                int clicked = holder.getAdapterPosition();
                // NO_POSITION (-1) comes while the row is leaving the list; the tap is ignored then.
                if (clicked == RecyclerView.NO_POSITION) return;
                selectedPosition = clicked;

                // Make, model, year and engine are copied field by field, and the whole Car object
                // goes into currentCar.
                Constants.make = cars.get(selectedPosition).getMake();
                Constants.model = cars.get(selectedPosition).getModel();
                Constants.year = cars.get(selectedPosition).getYear();
                Constants.capacity = cars.get(selectedPosition).getEngine();
                Constants.currentCar = cars.get(selectedPosition);

                Intent intent = new Intent(context, SearchResultActivity.class);
                context.startActivity(intent);
                // The slide animations replace the default transition for this start only.
                context.overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
            }
        });
    }

    @Override
    public int getItemCount() {
        return cars.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        CardView card;
        ImageView imageView;
        TextView make, model,year;
        SmoothCheckBox smoothCheckBox;

        public ViewHolder(View v){
            super(v);
            // itemView is set by super(v), so these lookups search the v passed in.
            card = (CardView) itemView.findViewById(R.id.card_view);
            imageView = (ImageView) itemView.findViewById(R.id.image);
            make = (TextView) itemView.findViewById(R.id.make);
            model = (TextView) itemView.findViewById(R.id.model);
            smoothCheckBox = (SmoothCheckBox) itemView.findViewById(R.id.smooth);

        }
    }
}
