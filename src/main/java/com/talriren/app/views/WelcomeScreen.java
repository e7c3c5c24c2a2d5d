/*
 * Runs a four-page, full-screen onboarding flow with custom fonts, then hands over to the
 * dashboard. Each page is a card with its own title, text, image and color; the card list and a
 * matching list of four background colors go to the onboarding base class, and pressing the finish
 * button closes this screen and starts DashboardActivity.
 */
package com.talriren.app.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.Window;
import android.view.WindowManager;

import com.codemybrainsout.onboarder.AhoyOnboarderActivity;
import com.codemybrainsout.onboarder.AhoyOnboarderCard;
import com.talriren.app.R;
import com.talriren.app.activities.DashboardActivity;

import java.util.ArrayList;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class WelcomeScreen extends AhoyOnboarderActivity {

    /**
     * Wraps the base context with Calligraphy so its font settings apply to the views this screen
     * inflates.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The title removal and full-screen flags come before super.onCreate, because a window
        // feature has to be requested before any content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        // Every card uses title size 22 and description size 20, and its colors are given as color
        // resource IDs.
        AhoyOnboarderCard ahoyOnboarderCard1 = new AhoyOnboarderCard("Search", "Search for automobile services available near you", R.drawable.search_min);
        ahoyOnboarderCard1.setTitleColor(R.color.colorSearch);
        ahoyOnboarderCard1.setDescriptionColor(R.color.colorSearch);
        ahoyOnboarderCard1.setTitleTextSize(22);
        ahoyOnboarderCard1.setDescriptionTextSize(20);

        AhoyOnboarderCard ahoyOnboarderCard2 = new AhoyOnboarderCard("Choose", "Choose the service you need from the listed services", R.drawable.choose_min);
        ahoyOnboarderCard2.setTitleColor(R.color.colorChoose);
        ahoyOnboarderCard2.setDescriptionColor(R.color.colorChoose);
        ahoyOnboarderCard2.setTitleTextSize(22);
        ahoyOnboarderCard2.setDescriptionTextSize(20);


        AhoyOnboarderCard ahoyOnboarderCard3 = new AhoyOnboarderCard("Book", "Book your service slot at the right workshop", R.drawable.book_min);
        ahoyOnboarderCard3.setTitleColor(R.color.colorBook);
        ahoyOnboarderCard3.setDescriptionColor(R.color.colorBook);
        ahoyOnboarderCard3.setTitleTextSize(22);
        ahoyOnboarderCard3.setDescriptionTextSize(20);


        AhoyOnboarderCard ahoyOnboarderCard4 = new AhoyOnboarderCard("Enjoy", "Enjoy the quality services offered by your favourite workshop", R.drawable.enjoy_min);
        ahoyOnboarderCard4.setTitleColor(R.color.colorEnjoy);
        ahoyOnboarderCard4.setDescriptionColor(R.color.colorEnjoy);
        ahoyOnboarderCard4.setTitleTextSize(22);
        ahoyOnboarderCard4.setDescriptionTextSize(20);

        List<AhoyOnboarderCard> pages = new ArrayList<>();

        pages.add(ahoyOnboarderCard1);
        pages.add(ahoyOnboarderCard2);
        pages.add(ahoyOnboarderCard3);
        pages.add(ahoyOnboarderCard4);

        setOnboardPages(pages);

        showNavigationControls(true);
        //set the color to each page
        List<Integer> colorList = new ArrayList<>();
        // One entry per page, in page order; all four are colorPrimary, so the background stays
        // the same across pages.
        colorList.add(R.color.colorPrimary);
        colorList.add(R.color.colorPrimary);
        colorList.add(R.color.colorPrimary);
        colorList.add(R.color.colorPrimary);

        setColorBackground(colorList);
        setInactiveIndicatorColor(R.color.grey);
        setActiveIndicatorColor(R.color.white);

        setFinishButtonTitle("Get Started");
        setFinishButtonDrawableStyle(ContextCompat.getDrawable(this, R.drawable.ahoy_button));
    }

    @Override
    public void onFinishButtonPressed() {
        // Finishing removes this screen from the back stack, so Back from the dashboard does not
        // return here.
        finish();
        Intent intent = new Intent(this, DashboardActivity.class);
        startActivity(intent);
        // Called right after startActivity so the leftward slide replaces the default transition.
        overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
    }
}
