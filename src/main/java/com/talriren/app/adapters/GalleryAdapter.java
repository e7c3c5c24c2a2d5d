/*
 * Shows remote images, one for each URL in the array given to the constructor, and loads each into
 * its row with Picasso. Tapping an image starts GalleryViewActivity. It passes the whole URL array
 * under "images" and the tapped position under "pos".
 */
package com.talriren.app.adapters;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.talriren.app.R;
import com.talriren.app.activities.GalleryViewActivity;

import java.util.ArrayList;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.GalleryHolder> {

    private Activity activity;
    /**
     * Image URLs. The row count is the array length, and each bind loads img[position].
     */
    private String[] img;
    private ArrayList<String> images;

    public GalleryAdapter(Activity activity, String[] img) {
        this.activity = activity;
        this.img = img;

    }

    @NonNull
    @Override
    public GalleryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_item, parent, false);
        return new GalleryHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull GalleryHolder holder, int position) {

        // Picasso loads the image asynchronously. The progress bar is hidden once the load
        // succeeds or fails.
        Picasso.get()
                .load(img[position])
                .into(holder.ivWorkshopImage, new Callback() {
                    @Override
                    public void onSuccess() {
                        holder.pBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Exception e) {
                        holder.pBar.setVisibility(View.GONE);
                    }
                });

        holder.ivWorkshopImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The full array is sent, not just the tapped URL, so the opened activity gets
                // every image along with the index.
                Intent i = new Intent(activity, GalleryViewActivity.class);
                i.putExtra("images", img);
                // The position is read at tap time and sent as a String extra rather than an int.
                // For example, the third image is sent as "2".
                i.putExtra("pos", String.valueOf(holder.getAdapterPosition()));
                activity.startActivity(i);
            }
        });
    }

    @Override
    public int getItemCount() {
        return img.length;
    }

    class GalleryHolder extends RecyclerView.ViewHolder {

        private ImageView ivWorkshopImage;
        private ProgressBar pBar;

        GalleryHolder(View v) {
            super(v);
            ivWorkshopImage = v.findViewById(R.id.ivWorkshopImage);
            pBar = v.findViewById(R.id.pBar);
        }

    }
}
