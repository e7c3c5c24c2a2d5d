/*
 * Supplies ViewPager pages for a list of offers. Each page is inflated from a layout and filled
 * with the offer's image, discount, title and end date, and tapping it opens the offer detail
 * screen. Pages are added to and removed from the container directly. A page is matched to its key
 * by identity, since instantiateItem returns the view itself.
 */
package com.talriren.app.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.support.v4.view.PagerAdapter
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.squareup.picasso.Picasso
import com.talriren.app.R
import com.talriren.app.activities.OfferDetailActivity
import com.talriren.app.models.OfferItem
import com.talriren.app.views.RoundedImageView

class OfferPagerAdapter(
    private val context: Context,
    private val items: List<OfferItem>,
    private val listener: OnResponseListener
) : PagerAdapter(), View.OnClickListener {

    /**
     * Obtained once from the context and reused for every page.
     */
    private val mLayoutInflater: LayoutInflater =
        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    /**
     * These references are reassigned on every instantiateItem call, so between calls they point
     * at the views of the most recently created page.
     */
    private var tvDiscount: TextView? = null
    private var tvTitle: TextView? = null
    private var tvValidTill: TextView? = null
    private var ivOfferImage: RoundedImageView? = null

    override fun getCount(): Int {
        return items.size
    }

    @SuppressLint("SetTextI18n")
    override fun instantiateItem(container: ViewGroup, position: Int): View {
        // attachToRoot is false because the view is added to the container below with match-parent
        // size.
        val itemView: View = mLayoutInflater.inflate(R.layout.offer_pager_item, container, false)
        tvDiscount = itemView.findViewById(R.id.tvDiscount)
        tvTitle = itemView.findViewById(R.id.tvTitle)
        tvValidTill = itemView.findViewById(R.id.tvValidTill)
        ivOfferImage = itemView.findViewById(R.id.ivOfferImage)
        val item = items[position]
        // The handler captures this page's item, so the detail screen receives that offer's id
        // under the "offer_id" extra.
        itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                Log.d("TAG", item.title)
                context.startActivity(
                    Intent(context, OfferDetailActivity::class.java)
                        .putExtra("offer_id",item.id)
                )
            }


        })
        // Picasso loads the image asynchronously; a failed load shows the gradient drawable
        // instead.
        Picasso.get().load(item.imageUrl).error(R.drawable.gradiant_primary_teal)
            .into(ivOfferImage!!)
        // A discount of 15 is shown as "15%".
        tvDiscount!!.text = "${item.discount}%"
        tvTitle!!.text = item.title
        tvValidTill!!.text = "Valid till ${item.dateTill}"

        // Add offer_pager_item.xml to the ViewPager

        container.addView(itemView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return itemView
    }

    /**
     * object is the View returned from instantiateItem, so the cast holds for pages this adapter
     * created.
     */
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }

    override fun onClick(view: View) {
        when (view.id) {

        }
    }

    interface OnResponseListener {
        fun onResponded(isPositive: Boolean, view: View)
    }
}
