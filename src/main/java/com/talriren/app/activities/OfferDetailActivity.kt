/*
 * Loads one offer's details from the server and lets the user start booking it. onCreate binds the
 * views and sends a single request, and the reply arrives in onFetchCompleted. That method fills
 * the texts, images and price, and builds either tier chips or a vehicle list. The services,
 * discountCost and workshop it parses then feed onClick, which copies them into the shared
 * Constants and ConstantData fields before it opens login, car choice or booking. The book button
 * is shown only while the parsed reply leaves something bookable.
 */
package com.talriren.app.activities

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView

import com.squareup.picasso.Picasso
import com.talriren.app.R
import com.talriren.app.adapters.SimpleMakeAdapter
import com.talriren.app.adapters.SimpleServiceAdapter
import com.talriren.app.fragments.ChooseCarFragment
import com.talriren.app.fragments.SelectedMakeFragment
import com.talriren.app.interfaces.OnFetchCompletedListener
import com.talriren.app.models.MakeModel
import com.talriren.app.models.ServiceModel
import com.talriren.app.models.SubServiceItem
import com.talriren.app.models.TierModel
import com.talriren.app.models.VehicleModel
import com.talriren.app.models.WorkshopModel
import com.talriren.app.utils.AppUtils
import com.talriren.app.utils.ConstantData
import com.talriren.app.utils.Constants
import com.talriren.app.utils.GeneralUtil
import com.talriren.app.utils.NetworkUtil
import com.talriren.app.ws.TalrirenMapRequest

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The activity receives the network reply as OnFetchCompletedListener, the book tap as
 * OnClickListener, and callbacks from SelectedMakeFragment.
 */
class OfferDetailActivity : AppCompatActivity(),
    OnFetchCompletedListener, View.OnClickListener,
    SelectedMakeFragment.OnFragmentInteractionListener {

    lateinit var ivOfferImage: ImageView
    lateinit var ivWorkshopLogo: ImageView
    lateinit var tvTitle: TextView
    lateinit var tvDiscount: TextView
    lateinit var tvCost: TextView
    lateinit var tvCostAfterDiscount: TextView
    lateinit var tvWorkshopName: TextView
    lateinit var tvReviewCount: TextView
    lateinit var rvApplicableCars: RecyclerView
    lateinit var ratingBar: RatingBar
    lateinit var btnBookOffer: Button
    lateinit var progressBar: LinearLayout
    lateinit var tvConditions: TextView
    lateinit var tvValidTill: TextView
    lateinit var rvServices: RecyclerView
    lateinit var tvAllServicesIncluded: TextView
    lateinit var tvAllCarsAvailable: TextView
    /**
     * Rebuilt on each successful reply before setUpServices and onClick read it, so neither may
     * run before a reply has been parsed.
     */
    lateinit var services: MutableList<ServiceModel>
    lateinit var toolbar: Toolbar
    /**
     * Read from the offer_id intent extra, sent as the request id, and stored in
     * ConstantData.OFFER_ID when booking starts.
     */
    private var offerId: String? = null
    /**
     * Null until a custom-services reply has been priced; it is then handed on as the booking
     * price.
     */
    private var discountCost: Double? = null
    lateinit var selectedAdapter: SimpleMakeAdapter
    lateinit var scrollView: HorizontalScrollView
    lateinit var carCategoryLayout: LinearLayout


    /**
     * Required by SelectedMakeFragment's listener interface; nothing here reacts to it.
     */
    override fun onFragmentInteraction(uri: Uri) {

    }

    override fun onClick(p0: View?) {
        when (p0!!.id) {
            R.id.btnBookOffer -> {
                Constants.IS_OFFER = true
                ConstantData.OFFER_ID = offerId
                // The shared list is cleared first so services from an earlier booking don't mix
                // with this offer's. Each service gets its list position as a string id, so the
                // second service becomes id "1".
                Constants.selectedServices.clear()
                // A null discountCost would be stored as the text "null". It is set in the
                // custom-services branch, and the all-services branch hides this button.
                Constants.price = discountCost.toString()
                for (i in 0 until services.size) {
                    Constants.selectedServices.add(SubServiceItem(services[i].name, i.toString()))
                }
                // An empty token means no signed-in user, so login opens with MODE_BOOK_NOW.
                // Otherwise, with no current car, ChooseCarFragment asks for one before
                // BookNowActivity can open.
                if (AppUtils(this).token.isNotEmpty()) {
                    if (Constants.currentCar != null) {
                        val i = Intent(this, BookNowActivity::class.java)
                        startActivity(i)
                    } else {
                        ChooseCarFragment().show(supportFragmentManager, "ChooseCarFragment")
                    }
                } else {
                    val i = Intent(this, LoginActivity::class.java)
                    i.putExtra("login_attribute", Constants.MODE_BOOK_NOW)
                    startActivity(i)
                }
            }
        }

    }

    @SuppressLint("SetTextI18n")
    override fun onFetchCompleted(status: Int, response: String?, task: Int) {
        progressBar.visibility = View.GONE
        if (status == Constants.SUCCESS) {
            findViewById<ConstraintLayout>(R.id.parentLayout).visibility = View.VISIBLE
            // Booking is shown up front and hidden again further down when the reply has nothing
            // to book.
            btnBookOffer.visibility = View.VISIBLE
            try {
                // A JSONException or an unreadable cost anywhere below stops the filling. Fields
                // already set stay on screen, setUpServices is skipped and booking is hidden.
                val obj = JSONObject(response).getJSONObject("details")

                tvConditions.text = "***" + obj.optString("conditions_apply")
                tvTitle.text = obj.optString("title")
                tvDiscount.text = obj.optString("discount") + "%"
                tvValidTill.text = "Valid till " + obj.optString("valid_to")
                tvWorkshopName.text = obj.getJSONObject("workshop_info").optString("restaurant_name")
                tvReviewCount.text = obj.getJSONObject("workshop_info").getJSONObject("ratings").optString("votes") + " reviews"
                ratingBar.rating = obj.getJSONObject("workshop_info").getJSONObject("ratings").optDouble("ratings").toFloat()
                Picasso.get().load(obj.optString("images")).into(ivOfferImage)
                Picasso.get().load(obj.getJSONObject("workshop_info").optString("logo")).into(ivWorkshopLogo)

                services = ArrayList()
                // The workshop is kept in Constants.currentWorkshop rather than in this activity,
                // so it stays available after this screen closes.
                val workshopModel = WorkshopModel()
                workshopModel.id = obj.getJSONObject("workshop_info").optString("merchant_id")
                workshopModel.name = obj.getJSONObject("workshop_info").optString("restaurant_name")
                workshopModel.location = obj.getJSONObject("workshop_info").optString("address")
                Constants.currentWorkshop = workshopModel

                // With all_services the "all services included" note stays and booking is hidden.
                // services stays empty and no price is computed.
                if (obj.optBoolean("all_services")) {
                    btnBookOffer.visibility = View.GONE
                } else {
                    tvAllServicesIncluded.visibility = View.GONE

                    // custom_services is read as a string and parsed again, so a missing key gives
                    // an empty string, which JSONArray rejects with a JSONException.
                    val selectedServices = JSONArray(obj.optString("custom_services"))
                    Log.d("TAG", obj.optString("custom_services"))
                    var totalCost = 0.0
                    for (i in 0 until selectedServices.length()) {
                        services.add(ServiceModel(selectedServices.getJSONObject(i).optString("service_name"), selectedServices.getJSONObject(i).optString("cost")))
                        totalCost += selectedServices.getJSONObject(i).optString("cost").toDouble()
                    }
                    tvCost.text = "AED $totalCost"
                    tvCost.paintFlags = tvCost.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                    // Services costing 120 and 80 give a total of 200.0. A discount of 10 gives
                    // 200 - 20 = 180.0, shown as "AED 180.0" under the struck-through "AED 200.0".
                    discountCost = totalCost - (totalCost * obj.optDouble("discount") / 100)
                    tvCostAfterDiscount.text = "AED $discountCost"
                }

                // Tiers take precedence over vehicle_details: when both are present, only the tier
                // chips are shown.
                if (obj.optString("tiers").isNotEmpty()) {
                    tvAllCarsAvailable.visibility = View.GONE
                    val tiersArray = JSONArray(obj.optString("tiers"))
                    val tiers = ArrayList<TierModel>()
                    for (i in 0 until tiersArray.length()) {
                        val tier = TierModel()
                        // Tier ids are read as 1-based by createChip when it picks the label.
                        tier.tierId = tiersArray.getJSONObject(i).optInt("tier")
                        val makes = ArrayList<MakeModel>()
                        // A tier without makes gets an empty list instead of failing.
                        val makesArray = tiersArray.getJSONObject(i).optJSONArray("makes") ?: JSONArray()
                        for (j in 0 until makesArray.length()) {
                            val makeModel = MakeModel()
                            makeModel.name = tiersArray.getJSONObject(i).optJSONArray("makes").get(j).toString()
                            // Every make listed in the offer starts out selected.
                            makeModel.isSelected = true
                            makes.add(makeModel)
                        }
                        tier.makes = makes
                        tiers.add(tier)
                    }
                    // The parsed tiers go to the shared ConstantData.selectedTiers. The chip row
                    // is cleared before rebuilding, so a repeated reply doesn't duplicate chips.
                    ConstantData.selectedTiers = tiers
                    carCategoryLayout.removeAllViews()
                    for (i in 0 until tiers.size) {
                        carCategoryLayout.addView(createChip(tiers[i].tierId))
                    }
                    scrollView.visibility = View.VISIBLE
                    rvApplicableCars.visibility = View.GONE

                } else {

                    // Each vehicle_details entry needs make, model and engine_capacity_liter;
                    // getString throws JSONException if any of them is missing.
                    if (obj.optString("vehicle_details").isNotEmpty()) {
                        tvAllCarsAvailable.visibility = View.GONE
                        val vehiclesList = ArrayList<VehicleModel>()
                        val vehicles = JSONArray(obj.optString("vehicle_details"))
                        for (i in 0 until vehicles.length()) {
                            val vehicleModel = VehicleModel()
                            vehicleModel.makeName = vehicles.getJSONObject(i).getString("make")
                            vehicleModel.modelName = vehicles.getJSONObject(i).getString("model")
                            vehicleModel.engineCapacity = vehicles.getJSONObject(i).getString("engine_capacity_liter")
                            vehiclesList.add(vehicleModel)
                        }
                        initRecyclerView(vehiclesList)
                        scrollView.visibility = View.GONE
                        rvApplicableCars.visibility = View.VISIBLE

                    } else {
                        // With neither tiers nor vehicles, the note that all cars are available
                        // stays visible, but booking is hidden.
                        btnBookOffer.visibility = View.GONE

                    }
                }
                // services here holds the custom services built above, or is empty for an
                // all-services offer.
                setUpServices()

            } catch (e: JSONException) {
                e.printStackTrace()
                btnBookOffer.visibility = View.GONE
            } catch (e: NumberFormatException) {
                e.printStackTrace()
                btnBookOffer.visibility = View.GONE
            }
        }
    }

    /**
     * Callback from SelectedMakeFragment with the makes chosen for a tier; this screen does not
     * apply them.
     */
    override fun onFinished(selectedMakes: ArrayList<MakeModel>?, tierId: Int) {

    }

    /**
     * Used when the offer names specific vehicles instead of tiers. The adapter is kept in
     * selectedAdapter.
     */
    private fun initRecyclerView(vehicles: ArrayList<VehicleModel>) {
        rvApplicableCars.layoutManager = LinearLayoutManager(this)
        selectedAdapter = SimpleMakeAdapter(applicationContext, vehicles)
        rvApplicableCars.adapter = selectedAdapter
    }

    /**
     * Reads the lateinit services, so it must follow the assignment in onFetchCompleted.
     */
    private fun setUpServices() {
        rvServices.layoutManager = LinearLayoutManager(this)
        rvServices.adapter = SimpleServiceAdapter(this, services)
    }

    /**
     * Builds one tappable label for a tier. tierId is 1-based: tier 2 reads vehicle_types[1] for
     * both its text and the dialog title, so ids must run from 1 to the size of vehicle_types.
     */
    private fun createChip(tierId: Int): TextView {
        val chip =
            TextView(this@OfferDetailActivity)
        val layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        layoutParams.marginStart = 0
        // An 8dp end margin spaces the chips apart in the horizontal row. dpToPixel results are
        // truncated to whole pixels.
        layoutParams.marginEnd = GeneralUtil.dpToPixel(8f, applicationContext).toInt()
        chip.layoutParams = layoutParams
        chip.text = ConstantData.vehicle_types[tierId - 1]

        // A tap opens SelectedMakeFragment for this tier.
        chip.setOnClickListener {
            SelectedMakeFragment.newInstance(tierId, ConstantData.vehicle_types[tierId - 1]).show(supportFragmentManager, "SelectedMakeFragment")
        }

        chip.background = ContextCompat.getDrawable(applicationContext, R.drawable.toggle_item_selected)
        chip.setPadding(
            GeneralUtil.dpToPixel(16f, applicationContext).toInt(),
            GeneralUtil.dpToPixel(8f, applicationContext).toInt(),
            GeneralUtil.dpToPixel(16f, applicationContext).toInt(),
            GeneralUtil.dpToPixel(8f, applicationContext).toInt()
        )
        chip.setTextColor(ContextCompat.getColor(applicationContext, R.color.blue_400))
        return chip
    }

    /**
     * The layout must be set before initialize looks up views. initialize must then run before
     * callGetOfferDetails touches progressBar and btnBookOffer.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_offer_detail)
        offerId = intent.getStringExtra("offer_id")
        initialize()
        callGetOfferDetails()
    }

    /**
     * Sends the user's token and the offer id; the id is null when the extra is absent.
     */
    private fun callGetOfferDetails() {
        val params = HashMap<String, String?>()
        params["client_token"] = AppUtils(this).token
        params["id"] = offerId
        Log.d("TAG", params.toString())
        // Without a network, no request is made and the loader never appears. The content keeps
        // its inflated visibility, but booking is hidden, as there is nothing to book yet.
        if (NetworkUtil.isNetworkAvailable(this, true)) {
            progressBar.visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.parentLayout).visibility = View.GONE
            btnBookOffer.visibility = View.GONE

            // The activity is both the context and the listener, so the reply comes back to
            // onFetchCompleted.
            val request =
                TalrirenMapRequest(
                    this,
                    params,
                    this,
                    Constants.GET_OFFER_DETAILS_URL,
                    41
                )
            request.executeRequest("GET_OFFER_DETAILS_URL")
        } else btnBookOffer.visibility = View.GONE
    }

    /**
     * Binds every lateinit view field. setSupportActionBar must come before supportActionBar is
     * read, or the !! calls below would throw.
     */
    private fun initialize() {
        ivOfferImage = findViewById(R.id.ivOfferImage)
        ivWorkshopLogo = findViewById(R.id.ivWorkshopLogo)
        tvTitle = findViewById(R.id.tvTitle)
        tvDiscount = findViewById(R.id.tvDiscount)
        tvCost = findViewById(R.id.tvCost)
        tvCost = findViewById(R.id.tvCost)
        tvCostAfterDiscount = findViewById(R.id.tvCostAfterDiscount)
        tvWorkshopName = findViewById(R.id.tvWorkshopName)
        tvReviewCount = findViewById(R.id.tvReviewCount)
        ratingBar = findViewById(R.id.ratingBar)
        btnBookOffer = findViewById(R.id.btnBookOffer)
        rvServices = findViewById(R.id.rvServices)
        progressBar = findViewById(R.id.pLoader)
        tvConditions = findViewById(R.id.tvConditions)
        tvValidTill = findViewById(R.id.tvValidTill)
        carCategoryLayout = findViewById(R.id.carCategoryLayout)
        toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        rvApplicableCars = findViewById(R.id.rvSelectedVehicles)
        tvAllServicesIncluded = findViewById(R.id.tvAllServicesIncluded)
        tvAllCarsAvailable = findViewById(R.id.tvAllCarsAvailable)
        scrollView = findViewById(R.id.scrollView)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        supportActionBar!!.title = ""
        btnBookOffer.setOnClickListener(this)

    }

    /**
     * The toolbar's up arrow acts as back and returns to whichever screen opened this one.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}
