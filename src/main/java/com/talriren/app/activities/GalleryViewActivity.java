/*
 * Shows a full-screen, swipeable gallery of images whose load strings come from the launching
 * intent's "images" array, opening at the index given by the "pos" string extra. The activity
 * reads both extras, then hands the array to a nested pager adapter. The adapter inflates one page
 * per image, loads it asynchronously with Picasso into a zoomable image view, and hides that
 * page's spinner once the load ends. Each page view is also the key object the pager tracks, so
 * the adapter's identity check and its removal code rely on that. The close icon and the home
 * button both finish the activity.
 */
package com.talriren.app.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toolbar;

import com.squareup.picasso.Picasso;
import com.talriren.app.R;
import com.talriren.app.views.imagezoom.TouchImageView;
import com.talriren.app.views.imagezoom.ZoomOutPageTransformer;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class GalleryViewActivity extends AppCompatActivity {

    private final String TAG = this.getClass().getSimpleName();
    String[] pics;
    String pos;
    private int startPosition;
    private Toolbar toolbar;


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so that views inflated in this activity go
        // through that library's context wrapper.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_gallery_view_pager);

        Intent i = getIntent();
        if (i != null) {
            pics = i.getStringArrayExtra("images");
            pos = i.getStringExtra("pos");

            // The position arrives as text and is parsed here, so "2" opens the third image.
            startPosition = Integer.parseInt(pos);
        }

        ImageView ivClose = (ImageView) findViewById(R.id.ivClose);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();

            }
        });

        ViewPager GalleryViewPager = (ViewPager) findViewById(R.id.GalleryViewPager);

        // Passing true draws the pages from last to first, which the zoom-out transformer's
        // overlapping pages need.
        GalleryViewPager.setPageTransformer(true, new ZoomOutPageTransformer());
        GalleryViewPager.setAdapter(new ViewPagerAdapter(GalleryViewActivity.this, pics));
        // Keeps up to three pages on each side of the current one alive, so images next to the
        // current one are not reloaded when swiping back and forth.
        GalleryViewPager.setOffscreenPageLimit(3);
        // Called after the adapter is set, so the start index is checked against a real page
        // count.
        GalleryViewPager.setCurrentItem(startPosition);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public static class ViewPagerAdapter extends PagerAdapter {


        private Context context;
        TouchImageView img;

        private String[] pictures;

        LayoutInflater mLayoutInflater;

        public ViewPagerAdapter(Context context, String[] pictures) {
            this.pictures = pictures;
            this.context = context;
            // The inflater is fetched once and reused for every page the pager asks for.
            mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return pictures.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the inflated page itself, so a view matches its key object
            // only when they are the same instance.
            return view == object;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {

            // attachToRoot is false because the page is added to the container explicitly below,
            // with match-parent size.
            View itemView = mLayoutInflater.inflate(R.layout.pager_item, container, false);


            final TouchImageView img = (TouchImageView) itemView.findViewById(R.id.ivTouchImageView);

            final ProgressBar pbPager = (ProgressBar) itemView.findViewById(R.id.pbPager);

             // The load runs off the main thread, and Picasso calls back when it is done; success
             // and failure both hide this page's own spinner.
             Picasso.get().load(pictures[position]).into(img, new com.squareup.picasso.Callback() {
                 @Override
                 public void onSuccess() {
                     // The zoom is reset once the bitmap is in, so the new image starts fitted.
                     img.setZoom(1f);
                     pbPager.setVisibility(View.GONE);
                 }

                 @Override
                 public void onError(Exception e) {
                     pbPager.setVisibility(View.GONE);
                 }
             });


            container.addView(itemView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // This cast only holds if the root of pager_item is a RelativeLayout.
            container.removeView((RelativeLayout) object);
        }
    }
}
