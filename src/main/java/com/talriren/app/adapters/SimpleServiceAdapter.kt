/*
 * Lists services in a RecyclerView, each row showing a running number, the service name and its
 * cost. The list comes from the constructor and is read as non-null on every bind and count, so a
 * null list throws there.
 */
package com.talriren.app.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.talriren.app.R
import com.talriren.app.models.ServiceModel

class SimpleServiceAdapter(private val context: Context, private var services: List<ServiceModel>?) :
    RecyclerView.Adapter<SimpleServiceAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val convertView: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_service_simple, parent, false)
        val holder: ViewHolder = ViewHolder(convertView)
        // Stores the holder on the row view as its tag.
        convertView.tag = holder
        return holder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.name.text = services!![position].name
        holder.cost.text = services!![position].cost
        // Numbering is one-based: position 0 shows "1", position 4 shows "5".
        holder.count.text = (position + 1).toString()
    }

    override fun getItemCount(): Int {
        return services!!.size
    }


    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var name: TextView = itemView.findViewById(R.id.tvServiceName)
        var cost: TextView = itemView.findViewById(R.id.tvCost)
        var count: TextView = itemView.findViewById(R.id.tvCount)

    }
}
