/*
 * Builds the settings screen, showing the stored language, the formatted phone number and the
 * verification state, and letting the user expand the language and country sections. Picking a
 * language sets the app locale, stores the code in TinyDB under "language" and sends it to the
 * server's saveProfile endpoint through TalrirenMapRequest. The reply arrives in onFetchCompleted,
 * which on success closes the activity stack and relaunches SplashActivity, and on failure or a
 * null result only shows an error toast. TinyDB is the shared store read here for language, phone
 * and verification.
 */
package com.talriren.app.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.suke.widget.SwitchButton;
import com.talriren.app.R;
import com.talriren.app.activities.SplashActivity;
import com.talriren.app.adapters.SimpleTextAdapter;
import com.talriren.app.interfaces.OnFetchCompletedListener;
import com.talriren.app.utils.AppUtils;
import com.talriren.app.utils.Constants;
import com.talriren.app.utils.NetworkUtil;
import com.talriren.app.utils.TinyDB;
import com.talriren.app.ws.TalrirenMapRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;

import net.cachapa.expandablelayout.ExpandableLayout;

public class SettingsFragment extends Fragment implements View.OnClickListener, OnFetchCompletedListener {
    private CardView languageCard;
    private CardView countryCard;
    private CardView notificationCard;
    private TextView tvCountry;
    private TextView tvLanguage, tvPhoneNumber;
    private ExpandableLayout languageContainer;
    private ExpandableLayout countryContainer;
    private SwitchButton notificationSwitch;
    private RecyclerView rvContries;
    private RecyclerView rvLanguages;
    private ImageView ivVerified;

    /**
     * Label of the last language picked in the list; it is written only by the item click handler.
     */
    private String language;
    private TinyDB tinyDB;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Throws NullPointerException at once if the fragment has no activity.
        tinyDB = new TinyDB(Objects.requireNonNull(getActivity()));
        String lang = tinyDB.getString("language", "en");
        // Only the stored code "ar" switches the whole activity window to right-to-left; the
        // default "en" and any other value give left-to-right.
        if (lang.equals("ar")) {
            getActivity().getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            getActivity().getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
        View v = inflater.inflate(R.layout.settings, container, false);
        initViews(v);
        languageCard.setOnClickListener(this);
        notificationCard.setOnClickListener(this);
        countryCard.setOnClickListener(this);
        // Shows the English label only for the code "en"; any other stored code, "ar" included,
        // shows the Arabic label.
        tvLanguage.setText(getString(tinyDB.getString("language", "en").equals("en") ? R.string.english : R.string.arabic));
        String phone = tinyDB.getString("phone");
        // An empty stored phone leaves tvPhoneNumber as laid out; otherwise the number is
        // formatted using the device locale's country code.
        if (!phone.isEmpty()) {
            phone = PhoneNumberUtils.formatNumber(phone, Locale.getDefault().getCountry());
            tvPhoneNumber.setText(phone);
        }
        // Only unverified users get a click handler on the badge, which explains what verification
        // is needed for.
        if (tinyDB.getBoolean("is_verified")) {
            ivVerified.setImageResource(R.drawable.verified);
        } else {
            ivVerified.setImageResource(R.drawable.not_verified);
            ivVerified.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Toast.makeText(getActivity(), "Please verify your mobile for booking services and reporting accidents", Toast.LENGTH_SHORT).show();
                }
            });
        }
        initLanguagesContent();
        return v;
    }

    private void initLanguagesContent() {
        // Final so the click handler can map the clicked position back to its label; adding
        // English first and Arabic second fixes them at positions 0 and 1.
        final ArrayList<String> languages = new ArrayList<>();
        languages.add(getString(R.string.english));
        languages.add(getString(R.string.arabic));
        rvLanguages.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvLanguages.setAdapter(new SimpleTextAdapter(languages, new SimpleTextAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                language = languages.get(position);
                // The label is compared with the literal "English", so any other label, the Arabic
                // one included, maps to "ar".
                String languageToLoad = language.equals("English") ? "en" : "ar";
                // Locale and stored code change before the server request, so they stay changed
                // even if the request fails or is never sent.
                AppUtils.setLocale(languageToLoad, Objects.requireNonNull(getActivity()));
                tinyDB.putString("language", languageToLoad);
                makeLanguageRequest(languageToLoad);
            }
        }));
    }

    private void initViews(View v) {
        languageCard = v.findViewById(R.id.languageCard);
        countryCard = v.findViewById(R.id.countryCard);
        notificationCard = v.findViewById(R.id.notificationCard);
        notificationCard = v.findViewById(R.id.notificationCard);
        tvCountry = v.findViewById(R.id.tvCountry);
        tvLanguage = v.findViewById(R.id.tvLanguage);
        languageContainer = v.findViewById(R.id.languagesContainer);
        countryContainer = v.findViewById(R.id.countryContainer);
        rvContries = v.findViewById(R.id.rvCountry);
        rvLanguages = v.findViewById(R.id.rvLanguages);
        tvPhoneNumber = v.findViewById(R.id.tvPhoneNumber);
        ivVerified = v.findViewById(R.id.ivVerified);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.languageCard:
                // Each card toggles only its own section, and the other section keeps its state.
                toggleLayout(languageContainer);
                break;

            case R.id.countryCard:
                toggleLayout(countryContainer);
                break;
        }
    }

    private void toggleLayout(ExpandableLayout layout) {
        if (layout.isExpanded()) {
            layout.collapse();
        } else {
            layout.expand();
        }
    }

    private void makeLanguageRequest(String language) {
        // Sends the chosen language and the user's token as the map entries "lang" and
        // "client_token".
        String token = new AppUtils(getActivity()).getToken();
        // The toast appears before the network check, so it shows even when no request is sent.
        Toast.makeText(getActivity(), "Please wait..", Toast.LENGTH_SHORT).show();
        HashMap<String, String> map = new HashMap<>();
        map.put("lang", language);
        map.put("client_token", token);
        Log.d("SAVEProfile", "lang=" + language);
        if (NetworkUtil.isNetworkAvailable(getActivity(), true)) {
            // This fragment is passed as the listener, so the reply comes back to
            // onFetchCompleted.
            new TalrirenMapRequest(getActivity(), map, this, Constants.URL + "saveProfile", Constants.TASK_getLanguage).executeRequest("saveProfile");
        }
    }

    @Override
    public void onFetchCompleted(int responseType, String results, int i) {
        Log.d("Result : ", String.valueOf(results));
        // A null result always shows the server error. A non-null result with an unlisted
        // responseType is ignored.
        if (results != null) {
            switch (responseType) {
                case Constants.SUCCESS:
                    // finishAffinity closes this activity and those below it in the task, then
                    // SplashActivity starts in a new task, so every screen is rebuilt under the
                    // newly stored language.
                    ActivityCompat.finishAffinity(getActivity());
                    Intent intent = new Intent(getActivity(), SplashActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    break;
                case Constants.FAILURE:
                    Toast.makeText(getActivity(), R.string.unknown_server_error, Toast.LENGTH_SHORT).show();
                    break;
            }
        } else {
            Toast.makeText(getActivity(), R.string.unknown_server_error, Toast.LENGTH_SHORT).show();
        }
    }
}
