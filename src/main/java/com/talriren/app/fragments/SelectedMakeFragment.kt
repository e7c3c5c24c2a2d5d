/*
 * Shows a full-screen dialog that lists the makes stored under one tier in
 * ConstantData.selectedTiers as chips. newInstance packs a tier id and a title into the arguments
 * bundle, and onCreate reads them back. onCreateView then inflates the layout, wires the OK and
 * close buttons, builds the chip list and writes the tier id into Constants.TierId. The host
 * context must implement OnFragmentInteractionListener, or onAttach throws. Both buttons only
 * dismiss the dialog.
 */
package com.talriren.app.fragments

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import com.beloo.widget.chipslayoutmanager.ChipsLayoutManager
import com.talriren.app.R
import com.talriren.app.adapters.MakesChipAdapter
import com.talriren.app.models.MakeModel
import com.talriren.app.models.TierModel
import com.talriren.app.utils.ConstantData
import com.talriren.app.utils.Constants
import com.talriren.app.utils.TinyDB

/**
 * Bundle keys written by newInstance and read in onCreate; the two must match, or the id and title
 * come back empty.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class SelectedMakeFragment : DialogFragment(), View.OnClickListener {

    /**
     * Stays null if no arguments bundle was set, and then the !! in onCreateView throws.
     */
    private var tierID: Int? = null
    private var tierName: String? = null

    lateinit var tinyDB: TinyDB
    private var listener: OnFragmentInteractionListener? = null
    private var rvMakes: RecyclerView? = null
    private var adapter: MakesChipAdapter? = null
    private var makes: ArrayList<MakeModel>? = null
    private var progressBar: LinearLayout? = null
    lateinit var btnOk: Button
    lateinit var ibClose: ImageButton
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Holo_Light);
        arguments?.let {
            tierID = it.getInt(ARG_PARAM1)
            tierName = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_choose_make, container, false)
        tinyDB = TinyDB(activity)
        val tvTitle = view!!.findViewById<TextView>(R.id.tvTitle)
        tvTitle.text = tierName
        initializeView(view)
        initTable()
        // Constants.TierId is a shared static, so each dialog that opens overwrites the value left
        // by the previous one.
        Constants.TierId = tierID!!
        return view
    }

    /**
     * Forwards to the host only while attached, because onDetach clears the listener.
     */
    fun onButtonPressed(uri: Uri) {
        if (listener != null) {
            listener!!.onFragmentInteraction(uri)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Rejecting a host that does not implement the interface here makes the failure show at
        // attach time, not when a callback is first needed.
        if (context is OnFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }


    private fun initializeView(view: View) {
        rvMakes = view.findViewById<RecyclerView>(R.id.rvMakes)
        progressBar = view.findViewById<LinearLayout>(R.id.loader)
        btnOk = view.findViewById(R.id.btnOk)
        ibClose = view.findViewById(R.id.ibClose)
        btnOk.setOnClickListener(this)
        ibClose.setOnClickListener(this)
    }

    override fun onClick(p0: View?) {
        when (p0!!.id) {
            R.id.btnOk -> {
                dismiss()
            }

            R.id.ibClose -> {
                dismiss()
            }
        }
    }

    private fun initTable() {
        makes = ArrayList<MakeModel>()

        // Makes of the selected tier matching this fragment's tier id
        val tierFiltered: List<TierModel> = ConstantData.selectedTiers
                .filter { p: TierModel -> p.tierId == tierID }
        // Takes the first tier whose id matches. If selectedTiers holds no such tier, the filtered
        // list is empty and index 0 throws IndexOutOfBoundsException.
        makes = tierFiltered[0].makes

        // Lays the chips out in flowing rows of at most seven, vertically centred, with scrolling
        // enabled.
        val layoutManager = ChipsLayoutManager.newBuilder(activity)
                .setChildGravity(Gravity.CENTER_VERTICAL)
                .setScrollingEnabled(true)
                .setMaxViewsInRow(7)
                .setOrientation(1)
                .setRowStrategy(2)
                .withLastRow(true)
                .build()
        rvMakes!!.layoutManager = layoutManager
        // The list handed to the adapter is the tier's own list object, since the assignment above
        // copies only the reference.
        adapter = MakesChipAdapter(makes, true)
        rvMakes!!.adapter = adapter
    }
    interface OnFragmentInteractionListener {
        fun onFinished(selectedMakes: ArrayList<MakeModel>?, tierId: Int)
        fun onFragmentInteraction(uri: Uri)
    }

    companion object {
        @JvmStatic
        fun newInstance(param1: Int, param2: String) =
                SelectedMakeFragment().apply {
                    // Storing the values in arguments lets onCreate read them again when the
                    // system recreates the fragment.
                    arguments = Bundle().apply {
                        putInt(ARG_PARAM1, param1)
                        putString(ARG_PARAM2, param2)
                    }
                }
    }
}
