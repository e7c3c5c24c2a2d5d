/*
 * Shows a RecyclerView list of vehicles, one row per entry with make, model and engine capacity.
 * Row taps and delete-button taps are reported to an optional listener. The secondary constructors
 * set the list, context, listener and needDelete flag. During binding, needDelete decides whether
 * each row's delete button is shown. The no-argument constructor leaves the list null.
 */
package com.talriren.app.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import com.talriren.app.R
import com.talriren.app.models.VehicleModel

class SimpleMakeAdapter : RecyclerView.Adapter<SimpleMakeAdapter.ViewHolder> {

    private var vehicles: List<VehicleModel>? = null
    var context: Context? = null
    var needDelete = false
    private var onItemChangeListener: OnItemChangeListener? = null

    constructor()

    /**
     * The `!!` throws if a null list is passed, so each secondary constructor needs a non-null
     * list.
     */
    constructor(context: Context, vehicles: List<VehicleModel>?, changeListener: OnItemChangeListener) : this() {
        this.vehicles = vehicles!!
        this.context = context
        onItemChangeListener = changeListener
    }

    /**
     * Without a listener, row and delete taps do nothing, since both handlers check for null
     * first.
     */
    constructor(context: Context, vehicles: List<VehicleModel>?) : this() {
        this.vehicles = vehicles!!
        this.context = context
    }

    constructor(context: Context, vehicles: List<VehicleModel>?, changeListener: OnItemChangeListener, needDelete: Boolean) : this() {
        this.vehicles = vehicles!!
        this.context = context
        this.needDelete = needDelete
        onItemChangeListener = changeListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val convertView: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_simple_make, parent, false)
        val holder: ViewHolder = ViewHolder(convertView)
        // Stores the holder on the row view as its tag.
        convertView.tag = holder
        return holder
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tvMake.text = vehicles!![position].makeName
        holder.tvModel.text = vehicles!![position].modelName
        holder.tvEngine.text = vehicles!![position].engineCapacity
        // Visibility is set in both branches because a recycled row keeps whatever state its
        // previous binding left.
        if (needDelete) {
            holder.ibDelete.visibility = View.VISIBLE
            holder.ibDelete.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    if (onItemChangeListener != null)
                        // adapterPosition is read at tap time, so it gives the row's place in the
                        // adapter when the button is pressed.
                        onItemChangeListener!!.onDelete(holder.adapterPosition)
                }
            })
        } else holder.ibDelete.visibility = View.GONE
        // This handler captures the position from this binding and looks up the vehicle in the
        // list when tapped.
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (onItemChangeListener != null) onItemChangeListener!!.onItemClick(
                    vehicles!![position]
                )
            }
        })
    }

    /**
     * The list must have been set by a secondary constructor; with the no-argument constructor it
     * stays null and this call throws.
     */
    override fun getItemCount(): Int {
        return vehicles!!.size
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvMake: TextView = itemView.findViewById(R.id.tvMake)
        var tvModel: TextView = itemView.findViewById(R.id.tvModel)
        var tvEngine: TextView = itemView.findViewById(R.id.tvEngine)
        var ibDelete: ImageButton = itemView.findViewById(R.id.ibDelete)

    }

    /**
     * onItemClick receives the vehicle itself, while onDelete receives only a position; the
     * adapter does not change its own list.
     */
    interface OnItemChangeListener {
        fun onItemClick(vehicle: VehicleModel)
        fun onDelete(position: Int)
    }
}
