package com.talriren.app.utils;

import com.talriren.app.R;
import com.talriren.app.models.ParentServiceModel;
import com.talriren.app.models.TierModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Offer state shared between screens and the fixed catalogue data: the maintenance parent
 * services (index = the cuisine_parent_id sent to GetCuisine) and the vehicle tier names
 * (vehicle_types[tierId - 1], tier ids 1..4).
 */
public class ConstantData {

    public static String OFFER_ID;

    public static List<TierModel> selectedTiers = new ArrayList<>();

    public static String[] vehicle_types = {"Compact", "Sedan", "SUV / 4x4", "Luxury"};

    public static List<ParentServiceModel> maintenanceServices = Arrays.asList(
            new ParentServiceModel("Quick Service", R.drawable.ic_service_quick, 12),
            new ParentServiceModel("Brakes", R.drawable.ic_service_brakes, 13),
            new ParentServiceModel("Engine", R.drawable.ic_service_engine, 14),
            new ParentServiceModel("Air conditioning", R.drawable.ic_service_cooling, 15),
            new ParentServiceModel("Electrical", R.drawable.ic_service_electrical, 16),
            new ParentServiceModel("Logbook Service", R.drawable.ic_service_logbook, 19));
}
