/*
 * Shows picture thumbnails from a list of Uris. Each bound row takes the Uri's path, wraps it in a
 * File, and has Picasso decode and scale it into the row's ImageView.
 */
package com.talriren.app.adapters;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.talriren.app.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Thumbnails of the chosen photos. The picker hands bare file paths, so each is loaded as a file.
 */
public class SimpleImageAdapter extends RecyclerView.Adapter<SimpleImageAdapter.ViewHolder> {
    /**
     * This is the caller's own list, not a copy, so the caller must follow any change with a
     * notify call before rows appear or vanish.
     */
    private ArrayList<Uri> uris;

    public SimpleImageAdapter(ArrayList<Uri> uris) {
        this.uris = uris;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.simple_image_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // fit waits for the ImageView to be measured and scales to its size. Picasso's centerCrop
        // needs fit or resize first, so the two calls belong together.
        Picasso.get().load(new File(uris.get(position).getPath())).fit().centerCrop().into(holder.ivImage);
    }

    @Override
    public int getItemCount() {
        return uris.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivImage;

        ViewHolder(View v) {
            super(v);
            ivImage = v.findViewById(R.id.ivImage);
        }
    }
}
