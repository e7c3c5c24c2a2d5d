/*
 * Pages through an array of image URLs in a ViewPager, loading each into a pager_item_list page
 * with Picasso, and opens GalleryViewActivity at the tapped image. instantiateItem creates pages
 * on demand and destroyItem removes them. The page view itself is the key object, which
 * isViewFromObject compares by identity.
 */
package com.talriren.app.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;
import com.talriren.app.R;
import com.talriren.app.activities.GalleryViewActivity;
import com.talriren.app.models.WorkshopDetail;

import java.util.ArrayList;
import java.util.List;

public class DetailImageAdapter extends PagerAdapter {

    List<WorkshopDetail> serviceItems = new ArrayList<>();

    String [] images;
    String pics[];

    private ArrayList<String> mResources;
    private Context mContext;


    public DetailImageAdapter(Context context, String[] images) {
        mContext = context;
        mResources =  new ArrayList<>();
        this.images = images;
    }

    @Override
    public int getCount() {

        // A null array gives zero pages rather than an exception.
        if(images != null){
            return images.length;
        }else{
            return 0;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        final String pos=String.valueOf(position);

        LayoutInflater inflater = LayoutInflater.from(mContext);
        View layout = inflater.inflate(R.layout.pager_item_list, container, false);

        final ImageView imageView = layout.findViewById(R.id.category_photo);

        // Each image is resized to fit within 400 by 600 pixels, keeping its aspect ratio, before
        // it is shown.
        Picasso.get().load(images[position]).resize(400, 600).centerInside().into(imageView);

        container.addView(layout);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The whole array is copied to pics on every tap. It is sent with the page index
                // as a string under "pos", e.g. the third page sends "2".
                pics = new String[images.length];
                for (int i=0; i < images.length; i++){
                    pics[i] = images[i];
                }

                Intent intent = new Intent(v.getContext(),GalleryViewActivity.class);
                intent.putExtra("images",pics);
                intent.putExtra("pos",pos);
                v.getContext().startActivity(intent);
            }
        });

        return layout;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast requires the root view of pager_item_list to be a RelativeLayout.
        container.removeView((RelativeLayout) object);
    }
}
