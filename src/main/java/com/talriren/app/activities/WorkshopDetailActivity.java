/*
 * Shows the details of one merchant, whose id arrives as the "id" intent extra, and lets the user
 * rate it, get driving directions or start a booking. onCreate binds the views and wires the
 * buttons, then sends the GetMerchantInfo request. Both that request and the AddReview request
 * report back to onFetchCompleted on this activity, and the string field type tells the two
 * replies apart. The reply fills one WorkshopDetail plus several plain arrays, which are handed to
 * adapters for the gallery, facilities, services and reviews, and to a bar chart of rating counts.
 * The booking button and price label also depend on static Constants values (selected car,
 * selected services, price, direct-search flag) that onCreate and onResume read.
 */
package com.talriren.app.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.github.vivchar.viewpagerindicator.ViewPagerIndicator;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.stepstone.apprating.AppRatingDialog;
import com.stepstone.apprating.listener.RatingDialogListener;
import com.talriren.app.R;
import com.talriren.app.adapters.DetailImageAdapter;
import com.talriren.app.adapters.FacilityAdapter;
import com.talriren.app.adapters.ReviewAdapter;
import com.talriren.app.adapters.ServiceAdapter;
import com.talriren.app.fragments.ChooseCarFragment;
import com.talriren.app.fragments.ChooseServiceFragment;
import com.talriren.app.interfaces.OnFetchCompletedListener;
import com.talriren.app.models.RatingModel;
import com.talriren.app.models.WorkshopDetail;
import com.talriren.app.utils.AppUtils;
import com.talriren.app.utils.Constants;
import com.talriren.app.utils.NetworkUtil;
import com.talriren.app.utils.TinyDB;
import com.talriren.app.ws.TalrirenMapRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import me.ithebk.barchart.BarChart;
import me.ithebk.barchart.BarChartModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class WorkshopDetailActivity extends AppCompatActivity implements RatingDialogListener,OnFetchCompletedListener {

    /**
     * Set to "1" before the merchant-detail request and "2" before the rating request;
     * onFetchCompleted reads it to choose how to parse the reply, since both requests pass the
     * same task tag.
     */
    String type;
    LinearLayout loader;
    private final String TAG = getClass().getSimpleName();
    private TinyDB tinyDB;
    /**
     * Read in onCreate and read again in onResume, so a login finished in LoginActivity is seen
     * when the user comes back to this screen.
     */
    private boolean isLoggedIn;
    private boolean needQuotation;
    /**
     * Set only in onCreate when Constants.DIRECT_SEARCH is 1; onResume clears that static flag, so
     * this field keeps the choice for later resumes.
     */
    private boolean directSearch;
    List<WorkshopDetail> serviceItems = new ArrayList<>();
    /**
     * A single instance that the detail reply fills, and the one object added to serviceItems; the
     * directions button reads its coordinates.
     */
    WorkshopDetail workshopDetail = new WorkshopDetail();
    CardView review_card,facility_card,service_card;
    ViewPager pager_introduction;
    ViewPagerIndicator viewPagerIndicator;
    LinearLayout pager_indicator;
    LinearLayout rate_layout;
    /**
     * Gallery image URLs in reply order, handed to DetailImageAdapter for the pager.
     */
    String[] Image;
    String id;
    Button button;
    RecyclerView rev_recycler;
    TextView rev,textView,tot_rev;
    Button maps,book;
    private BarChart barChart;
    /**
     * rev_name, rev_date, rev_count and rev_review are parallel arrays: index j holds the fields
     * of the j-th review in the reply. They stay unset when the reply has no reviews.
     */
    String[] rev_name;
    String[] rev_date;
    String[] rev_count;
    String[] rev_review;
    TextView name,rating,ratingcount,warashcertify,open,time,price;
    LinearLayout linearLayout;
    ProgressBar money;
    /**
     * Facility and Cusine are filled from the "facilities" and "cuisine" arrays of the reply; when
     * a key is missing, the array is not built and its card is hidden.
     */
    String [] Facility;
    String[] Cusine;
    RecyclerView recyclerView,rv_cusine;
    AppUtils appUtils;
    private ArrayList<RatingModel> rate = new ArrayList<>();
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Logs an analytics event with no parameters; mFirebaseAnalytics is set in onCreate, so this
     * must not run before that.
     */
    private void logEvent(String event_name)
    {
        mFirebaseAnalytics.logEvent(event_name, null);
    }
    /**
     * Wraps the base context with Calligraphy so that its font settings apply to every view this
     * activity inflates.
     */
    @Override protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The saved language picks the layout direction: "ar" gives right-to-left, and any other
        // value, including the "en" default, gives left-to-right.
        super.onCreate(savedInstanceState);

        tinyDB = new TinyDB(getApplicationContext());
        isLoggedIn = tinyDB.getBoolean("isLoggedIn");



        String lang = tinyDB.getString("language", "en");
        if (lang.equals("ar"))
        {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        else
        {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }


        // Every findViewById call below depends on this layout having been set first.
        setContentView(R.layout.servicedetail_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        needQuotation = tinyDB.getBoolean("quotationAttrib");
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {



                onBackPressed();

            }
        });

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);


        }

        loader = (LinearLayout)findViewById(R.id.pLoader);
        pager_introduction = (ViewPager)findViewById(R.id.pager_introduction);
        viewPagerIndicator = (ViewPagerIndicator)findViewById(R.id.view_pager_indicator);
        name = (TextView)findViewById(R.id.name);
        rating = (TextView)findViewById(R.id.rating);
        ratingcount = (TextView)findViewById(R.id.ratingcount);
        warashcertify = (TextView)findViewById(R.id.warashcertify);
        open = (TextView)findViewById(R.id.status);
        price = (TextView)findViewById(R.id.price);
        time = (TextView)findViewById(R.id.time);
        recyclerView = (RecyclerView)findViewById(R.id.facility);
        rv_cusine = (RecyclerView)findViewById(R.id.recycle_cusine);
        rev_recycler = (RecyclerView)findViewById(R.id.rev_recycler);
        textView = (TextView)findViewById(R.id.norev);
        linearLayout = (LinearLayout)findViewById(R.id.rateclick);
        review_card = (CardView)findViewById(R.id.card_review);
        rev = (TextView)findViewById(R.id.rev);
        tot_rev = (TextView)findViewById(R.id.tot_rev);
        facility_card = (CardView)findViewById(R.id.facilities_card);
        service_card = (CardView)findViewById(R.id.services_card);
        rate_layout = (LinearLayout)findViewById(R.id.rate_layout);
        book =(Button)findViewById(R.id.book);
        barChart =(BarChart)findViewById(R.id.bar_chart_vertical);

        appUtils = new AppUtils(getApplicationContext());


        // The rating section is shown only when a logged-in user id is stored; an empty id hides
        // it.
        if (appUtils.getLoginuserid().equals(""))
        {
            rate_layout.setVisibility(View.GONE);
        }
        else {
            rate_layout.setVisibility(View.VISIBLE);
        }


        // The merchant id must be read before the request is made, because
        // makeServiceDetailRequest sends it as merchant_id.
        id = getIntent().getStringExtra("id");

        makeServiceDetailRequest();



        // Status bar colouring needs FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and the translucent
        // flag cleared, or setStatusBarColor has no visible effect.
        Window window = this.getWindow();
// clear FLAG_TRANSLUCENT_STATUS flag:
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
// add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
// finally change the color
        window.setStatusBarColor(ContextCompat.getColor(this,R.color.colorPrimaryDark));

        button = (Button)findViewById(R.id.rate);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog reports its result through the RatingDialogListener methods this
                // activity implements.
                showDialog();
            }
        });

        maps =(Button)findViewById(R.id.direction);

        // When the user reached this screen by direct search, price and booking are hidden;
        // onResume keeps the price hidden in that case as well.
        if(Constants.DIRECT_SEARCH==1)
        {
            directSearch = true;
            price.setVisibility(View.GONE);
            book.setVisibility(View.GONE);

        }
        maps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                logEvent("press_direction");

                // Builds a Google Maps directions URL with the merchant's latitude and longitude
                // from the detail reply as destination and driving as travel mode; ACTION_VIEW
                // lets any app that handles the URL open it.
                String uri = "https://www.google.com/maps/dir/?api=1&destination="+workshopDetail.getLatitude()+","+workshopDetail.getLomgitude()+"&travelmode=driving";

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                startActivity(intent);


            }
        });
        book.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                logEvent("press_book");





                // Booking needs, in this order, a login, a chosen car and at least one chosen
                // service; each missing step opens the screen that supplies it, and only when all
                // three hold does BookNowActivity start with the merchant id.
                if(isLoggedIn) {
                    if(Constants.currentCar == null){
                        ChooseCarFragment fragment = new ChooseCarFragment();
                        fragment.show(getSupportFragmentManager(), fragment.getTag());
                    }
                    else if(Constants.selectedServices.size() <= 0){
                        ChooseServiceFragment fragment = new ChooseServiceFragment();
                        fragment.show(getSupportFragmentManager(), fragment.getTag());
                    }
                    else{

                        Intent intent=new Intent(WorkshopDetailActivity.this,BookNowActivity.class);
                        intent.putExtra("id",id);
                        startActivity(intent);
                        overridePendingTransition(R.anim.anim_slide_in_left,R.anim.anim_slide_out_left);
                    }

                }
                else {
                    // The merchant id is passed as "login_attribute" so that the login screen has
                    // it.
                    Intent intent=new Intent(WorkshopDetailActivity.this,LoginActivity.class);
                    intent.putExtra("login_attribute",id);
                    startActivity(intent);
                    overridePendingTransition(R.anim.anim_slide_in_left,R.anim.anim_slide_out_left);
                }


            }
        });

        // Tapping the review card opens the full review list for the same merchant id.
        review_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(WorkshopDetailActivity.this,AllReviewsActivity.class);
                intent.putExtra("id",id);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_slide_in_left,R.anim.anim_slide_out_left);
            }
        });

    }



    /**
     * The five note descriptions match star levels one to five, and the dialog opens at two stars.
     * Submit goes to onPositiveButtonClicked, while Cancel and Later go to the empty negative and
     * neutral handlers.
     */
    private void showDialog(){
        new AppRatingDialog.Builder()
                .setPositiveButtonText("Submit")
                .setNegativeButtonText("Cancel")
                .setNeutralButtonText("Later")
                .setNoteDescriptions(Arrays.asList("Very Bad", "Not good", "Quite ok", "Very Good", "Excellent !!!"))
                .setDefaultRating(2)
                .setTitle("Rate this service center")
                .setDescription("Please select some stars and give your feedback")
                .setDefaultComment("Very good facilities !")
                .setStarColor(R.color.colorPrimaryDark)
                .setNoteDescriptionTextColor(R.color.colorPrimary)
                .setTitleTextColor(R.color.colorPrimary)
                .setDescriptionTextColor(R.color.colorPrimary)
                .setHint("Please write your comment here ...")
                .setHintTextColor(R.color.grey)
                .setCommentTextColor(R.color.white)
                .setCommentBackgroundColor(R.color.colorPrimary)
                .setWindowAnimation(R.style.DialogFadeAnimation)
                .create(WorkshopDetailActivity.this)
                .show();
    }

    /**
     * Shows the loader and posts merchant_id to GetMerchantInfo. When NetworkUtil reports no
     * network, the loader is hidden again and no request is made, so onFetchCompleted is not
     * called.
     */
    private void makeServiceDetailRequest(){
        type = "1";
        loader.setVisibility(View.VISIBLE);
        HashMap<String, String>params = new HashMap<>();
        params.put("merchant_id",id);


        if (NetworkUtil.isNetworkAvailable(WorkshopDetailActivity.this, true)) {
            TalrirenMapRequest request = new TalrirenMapRequest(WorkshopDetailActivity.this, params, WorkshopDetailActivity.this, Constants.URL+"GetMerchantInfo"
                    , Constants.TASK_getMakes);
            request.executeRequest("GetMerchantInfo");
        }
        else loader.setVisibility(View.GONE);
    }

    /**
     * Posts the star value, comment, merchant id and client token to AddReview; type "2" makes
     * onFetchCompleted show only the server message for this reply.
     */
    private void makeRatingRequest(int ratings,String review,String id,String appToken){
        type = "2";
        loader.setVisibility(View.VISIBLE);
        HashMap<String, String>params = new HashMap<>();
        params.put("rating",String.valueOf(ratings));
        params.put("review",review);
        params.put("merchant_id",id);
        params.put("client_token",appToken);



        if (NetworkUtil.isNetworkAvailable(WorkshopDetailActivity.this, true)) {
            TalrirenMapRequest request = new TalrirenMapRequest(WorkshopDetailActivity.this, params, WorkshopDetailActivity.this, Constants.URL+"AddReview"
                    , Constants.TASK_getMakes);
            request.executeRequest("AddReview");
        }
        else loader.setVisibility(View.GONE);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar home button closes the screen with the same right-slide animation that
            // onBackPressed uses.
            case android.R.id.home:


                finish();
                overridePendingTransition(R.anim.anim_slide_in_right,R.anim.anim_slide_out_right);

                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        // Returning true marks the home item as handled; other items fall through to the
        // superclass.
        return true;
    }

    @Override
    public void onNegativeButtonClicked() {

    }

    @Override
    public void onNeutralButtonClicked() {

    }

    @Override
    public void onBackPressed() {
        // finish() and the slide-right transition run after the default back handling so that the
        // exit animation matches the home button.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.anim_slide_in_right,R.anim.anim_slide_out_right);
    }

    @Override
    public void onPositiveButtonClicked(int value, String comments) {
        // The loader is shown only when a token is stored, but makeRatingRequest is called either
        // way and shows the loader itself.
        String appToken = new AppUtils(getApplicationContext()).getToken();
        if(!appToken.equals("")) {
            loader.setVisibility(View.VISIBLE);
        }
        makeRatingRequest(value,comments,id,appToken);
    }

    @Override
    public void onFetchCompleted(int statusCode, String response, int tag) {

        // The loader is hidden first, whatever kind of reply this is.
        loader.setVisibility(View.GONE);
        if(response != null) {
            JSONObject jsonObjectAll = null;
            JSONArray reviews = null;
            String msgg = "";
            // If the body is not JSON, msgg stays empty and jsonObjectAll stays null; the reply
            // is then handled as a failed one.
            try {
                jsonObjectAll = new JSONObject(response);
                msgg = jsonObjectAll.getString("msg");


            } catch (JSONException e) {
                // Only a body that is not JSON becomes a failure. A JSON body without "msg" keeps
                // the server status code, with msgg left empty.
                if (jsonObjectAll == null) statusCode = Constants.FAILURE;
                e.printStackTrace();
            }

            if (type.equals("1")) {
                switch (statusCode) {
                    // Any JSONException below ends the parsing at the point it is thrown, so the
                    // views and adapters set after that point stay untouched, and the toast shows
                    // msgg.
                    case Constants.SUCCESS:
                        try {

                            JSONObject details = jsonObjectAll.getJSONObject("details");
                            JSONObject merchantInfo = details.getJSONObject("merchant_info");

                            workshopDetail.setId(merchantInfo.getString("merchant_id"));
                            workshopDetail.setName(merchantInfo.getString("restaurant_name"));
                            workshopDetail.setLocation(merchantInfo.getString("address"));
                            workshopDetail.setWarashcertified(merchantInfo.getString("talriren_certified"));
                            workshopDetail.setStatus(merchantInfo.getString("open"));
                            workshopDetail.setOpenhours(details.getString("opening_hours"));
                            // optJSONObject returns null when "maps" is absent, and the next line
                            // then dereferences it.
                            JSONObject jsonObject1 = details.optJSONObject("maps");
                            workshopDetail.setLatitude(jsonObject1.optString("merchant_latitude"));
                            workshopDetail.setLomgitude(jsonObject1.optString("merchant_longtitude"));


                            JSONArray array = merchantInfo.getJSONArray("merchant_gallery");
                            Image = new String[array.length()];

                            for (int i = 0; i < array.length(); i++) {
                                Image[i] = array.getString(i);
                                workshopDetail.setImage(array.getString(i));
                            }

                            JSONObject ratings = merchantInfo.getJSONObject("ratings");

                            workshopDetail.setRating(ratings.getString("ratings"));
                            workshopDetail.setRatingcount(ratings.getString("votes"));


                            rev.setText(ratings.getString("ratings") + "★");
                            tot_rev.setText(ratings.getString("votes") + " ratings and reviews");
                            ratingcount.setText("(" + ratings.getString("votes") + " reviews)");

                            JSONArray facilities = null;
                            try {
                                // Facilities and cuisine are optional: a missing key is logged and
                                // only hides the matching card, while the rest of the parsing goes
                                // on.
                                facilities = merchantInfo.getJSONArray("facilities");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (facilities != null) {
                                Facility = new String[facilities.length()];
                                for (int F = 0; F < facilities.length(); F++) {
                                    Facility[F] = facilities.getString(F);
                                    workshopDetail.setFaciities(facilities.getString(F));
                                }
                            } else facility_card.setVisibility(View.GONE);

                            JSONArray cuisines = null;
                            try {
                                cuisines = merchantInfo.getJSONArray("cuisine");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            if (cuisines != null) {
                                Cusine = new String[cuisines.length()];
                                for (int l = 0; l < cuisines.length(); l++) {

                                    Cusine[l] = cuisines.getString(l);
                                }
                            } else service_card.setVisibility(View.GONE);

                            reviews = details.getJSONArray("reviews");

                            // With no reviews, the review list and the rate-click layout are
                            // hidden and the "no reviews" text is shown; the review arrays are
                            // left unset.
                            if (reviews.length() == 0) {
                                rev_recycler.setVisibility(View.GONE);

                                linearLayout.setVisibility(View.GONE);
                                textView.setVisibility(View.VISIBLE);
                            } else {


                                rev_name = new String[reviews.length()];
                                rev_date = new String[reviews.length()];
                                rev_count = new String[reviews.length()];
                                rev_review = new String[reviews.length()];

                                for (int j = 0; j < reviews.length(); j++) {

                                    JSONObject jsonobject = reviews.getJSONObject(j);
                                    workshopDetail.setReview_Date(jsonobject.getString("date_created"));
                                    workshopDetail.setRatingcount(jsonobject.getString("rating"));
                                    workshopDetail.setReview_Desc(jsonobject.getString("review"));
                                    workshopDetail.setReview_name(jsonobject.getString("client_name"));

                                    rev_name[j] = jsonobject.getString("client_name");
                                    rev_date[j] = jsonobject.getString("date_created");
                                    rev_count[j] = jsonobject.getString("rating");
                                    rev_review[j] = jsonobject.getString("review");


                                }
                            }
                            serviceItems.add(workshopDetail);


                            name.setText(workshopDetail.getName());

                            // Rating badge colour: exactly "0" shows "0.0 ★" in red. Otherwise the
                            // value is parsed, with below 2 red, 2 up to 3 orange and above 3
                            // green; for example "2.5" is orange and "3.4" is green. A value that
                            // does not parse keeps the default background.
                            if (workshopDetail.getRating().equals("0")) {
                                rating.setText("0.0 ★");
                                rating.setBackgroundResource(R.drawable.rounded_red);
                            } else {
                                rating.setText(workshopDetail.getRating() + " ★");

                                try {


                                    if (Double.valueOf(workshopDetail.getRating()) < 2) {

                                        rating.setBackgroundResource(R.drawable.rounded_red);
                                    } else if (Double.valueOf(workshopDetail.getRating()) <= 3) {
                                        rating.setBackgroundResource(R.drawable.rounded_orange);
                                    } else if (Double.valueOf(workshopDetail.getRating()) > 3) {

                                        rating.setBackgroundResource(R.drawable.rounded_green);


                                    }


                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }


                            // Any value other than the exact string "true" hides the certified
                            // label with INVISIBLE, which keeps its space in the layout.
                            if (workshopDetail.getWarashcertified().equals("true")) {

                                warashcertify.setVisibility(View.VISIBLE);

                            } else {

                                warashcertify.setVisibility(View.INVISIBLE);
                            }

                            if (workshopDetail.getStatus().equals("true")) {
                                open.setText("Open");

                            } else {
                                open.setText("Closed");
                                open.setBackgroundResource(R.drawable.rounded_red);

                            }

                            // Constants.price is a shared string. A value of 0 hides the price and
                            // turns the button into "Get Estimate"; any other value is shown as
                            // HTML with the amount in a dark colour followed by AED.
                            if (Double.parseDouble(Constants.price)==0)
                            {
                                price.setVisibility(View.GONE);
                                book.setText("Get Estimate");
                            }
                            else
                            {

                                price.setText(Html.fromHtml("Approximate cost <font color='"
                                        + "#263238" + "'>" + Constants.price + " AED</font>"), TextView.BufferType.SPANNABLE);
                            }


                            // The opening hours arrive as markup and are rendered through
                            // Html.fromHtml.
                            time.setText(Html.fromHtml(workshopDetail.getOpenhours()));

                            // Nested scrolling is off for the facility and service grids so they
                            // scroll with the page instead of scrolling on their own.
                            recyclerView.setHasFixedSize(true);
                            recyclerView.setNestedScrollingEnabled(false);
                            // Facilities are laid out in two columns, reviews in one and services
                            // in three.
                            recyclerView.setLayoutManager(new GridLayoutManager(WorkshopDetailActivity.this, 2));


                            FacilityAdapter adapter = new FacilityAdapter(WorkshopDetailActivity.this, Facility);
                            recyclerView.setAdapter(adapter);

                            DetailImageAdapter detailImageAdapter = new DetailImageAdapter(WorkshopDetailActivity.this, Image);
                            pager_introduction.setAdapter(detailImageAdapter);
                            viewPagerIndicator.setupWithViewPager(pager_introduction);


                            rev_recycler.setHasFixedSize(true);
                            rev_recycler.setLayoutManager(new GridLayoutManager(WorkshopDetailActivity.this, 1));

                            ReviewAdapter reviewAdapter = new ReviewAdapter(WorkshopDetailActivity.this, rev_count, rev_date, rev_name, rev_review);
                            rev_recycler.setAdapter(reviewAdapter);


                            rv_cusine.setHasFixedSize(true);
                            rv_cusine.setNestedScrollingEnabled(false);
                            rv_cusine.setLayoutManager(new GridLayoutManager(WorkshopDetailActivity.this, 3));

                            ServiceAdapter serviceAdapter = new ServiceAdapter(WorkshopDetailActivity.this, Cusine);
                            rv_cusine.setAdapter(serviceAdapter);


                            // "rating_each" holds one entry per star level with its vote count as
                            // a string; each count must parse as an int.
                            JSONArray jsonArray1 = merchantInfo.getJSONArray("rating_each");
                            int[] counts = new int[jsonArray1.length()];

                            for (int k = 0; k < jsonArray1.length(); k++) {

                                RatingModel ratingModel = new RatingModel();

                                JSONObject jsonObject22 = jsonArray1.getJSONObject(k);
                                counts[k] = Integer.parseInt(jsonObject22.optString("count"));

                                rate.add(ratingModel);


                            }
                            // The counts are reversed so that index 0 lines up with stars[0], the
                            // five-star row, and index 4 with the one-star row.
                            AppUtils.reverse(counts);

                            // When rating_each is non-empty, the loop below reads five counts, so
                            // it must hold at least five entries. The chart's maximum is the
                            // largest count plus half of it, using integer division: for counts
                            // [2,0,1,3,6] reversed to [6,3,1,0,2], the maximum is 6 + 3 = 9.
                            if (jsonArray1.length() != 0) {

                                barChart.setBarMaxValue(AppUtils.maxValue(counts) + (AppUtils.maxValue(counts) / 2));

                                List<BarChartModel> barChartModels = new ArrayList<>();

                                double[] stars = {5.00, 4.00, 3.00, 2.00, 1.00};

                                int[] color = {R.color.chartDarkGreen, R.color.chartlightGreen, R.color.chartYellow, R.color.chartOrange, R.color.chartRed};

                                // One bar per star level from five down to one, coloured from dark
                                // green to red and labelled with its count and star value; with
                                // the counts above, the first label reads "6  (5.0★)".
                                for (int i = 0; i < stars.length; i++) {

                                    BarChartModel barModel = new me.ithebk.barchart.BarChartModel();
                                    barModel.setBarValue(counts[i]);


                                    barModel.setBarColor(getResources().getColor(color[i]));

                                    barModel.setBarTag(null);
                                    barModel.setBarText(counts[i] + "  (" + stars[i] + "★" + ")");

                                    barChartModels.add(barModel);

                                }

                                barChart.addBar(barChartModels);

                            }

                        } catch (JSONException e) {
                            // If parsing stops early, the toast shows the server message, which is
                            // empty when the reply had no "msg".
                            Toast.makeText(WorkshopDetailActivity.this, msgg, Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }

                        break;
                    case Constants.FAILURE:
                        Toast.makeText(WorkshopDetailActivity.this, R.string.unknown_server_error, Toast.LENGTH_SHORT).show();
                        break;

                }
            }
            else if(type.equals("2")){
                switch (statusCode) {
                    case Constants.SUCCESS:
                        // For a rating reply, success shows the server's message and failure a
                        // generic error; other status codes show nothing.
                        Toast.makeText(WorkshopDetailActivity.this, msgg, Toast.LENGTH_SHORT).show();

                        break;
                    case Constants.FAILURE:
                        Toast.makeText(WorkshopDetailActivity.this, R.string.unknown_server_error, Toast.LENGTH_SHORT).show();

                        break;
                }
            }

        }
        else
            Toast.makeText(WorkshopDetailActivity.this, R.string.unknown_server_error, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the static direct-search flag so that it does not carry over to the next opening
        // of a detail screen; directSearch still holds the value onCreate read.
        Constants.DIRECT_SEARCH=0;
        isLoggedIn = tinyDB.getBoolean("isLoggedIn");

        // Runs after onCreate and after returning from the car, service or login screens. A
        // logged-in user with a car and at least one service sees "Get Estimate" when the price is
        // 0 and "Book Now" otherwise; a logged-in user missing either has the book button hidden.
        // Nothing here changes when the user is not logged in.
        if(isLoggedIn){
            if(Constants.selectedServices.size()>0 && Constants.currentCar!=null){
                if(Double.parseDouble(Constants.price)==0)
                {
                    price.setVisibility(View.GONE);
                    book.setText("Get Estimate");
                }
                else
                {
                    // A direct search keeps the price hidden, as onCreate left it.
                    price.setVisibility(directSearch ? View.GONE : View.VISIBLE);
                    book.setText("Book Now");
                }

            }else
                book.setVisibility(View.GONE);
        }
    }
}
