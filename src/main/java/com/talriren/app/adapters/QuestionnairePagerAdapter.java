/*
 * Pages through IssueItem entries in a ViewPager, inflating one questionnaire_item page per item.
 * Items of type answer show only a finish button; question and issue items show yes and no buttons
 * instead. All buttons share this adapter's onClick. It reports yes and finish as true and no as
 * false, and passes the tapped view to OnResponseListener. The view fields are reassigned on every
 * instantiateItem call, so between calls they refer to the last page built, not to a fixed page.
 */
package com.talriren.app.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.talriren.app.R;
import com.talriren.app.models.IssueItem;
import com.talriren.app.utils.AppUtils;
import com.talriren.app.views.imagezoom.TouchImageView;

import java.util.List;

public class QuestionnairePagerAdapter extends PagerAdapter implements View.OnClickListener {
    private Button btnYes, btnNo, btnFinish;
    private ImageButton btnPositive, btnNegative;
    private TouchImageView img;
    private TextView question;
    private Context context;
    private int currentPosition;
    private LayoutInflater mLayoutInflater;
    private OnResponseListener listener;
    private List<IssueItem> items;

    public QuestionnairePagerAdapter(Context context, List<IssueItem> items, OnResponseListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @NonNull
    @Override
    public View instantiateItem(@NonNull ViewGroup container, int position) {
        // Inflated without attaching; the page is added to the container further down with
        // MATCH_PARENT size.
        View itemView = mLayoutInflater.inflate(R.layout.questionnaire_item, container, false);
        question = itemView.findViewById(R.id.tvQuestion);
        btnNegative = itemView.findViewById(R.id.btnNegative);
        btnPositive = itemView.findViewById(R.id.btnPositive);
        btnYes = itemView.findViewById(R.id.btnYes);
        btnNo = itemView.findViewById(R.id.btnNo);
        btnFinish = itemView.findViewById(R.id.btnFinish);
        IssueItem item = items.get(position);
        // Must come after the lookups above, since showFinishButton and hideFinishButton act on
        // the fields just assigned.
        switch (item.getType()) {
            case answer:
                showFinishButton();
                break;
            case question:
                hideFinishButton();
                break;
            case issue:
                hideFinishButton();
                break;
        }
        // Surrounding whitespace is trimmed before AppUtils capitalizes the text.
        question.setText(AppUtils.capitalizeFirstLetters(item.getQuestion().trim()));
        btnFinish.setOnClickListener(this);
        btnYes.setOnClickListener(this);
        btnNo.setOnClickListener(this);
        currentPosition = position;
        btnPositive.setOnClickListener(this);
        btnNegative.setOnClickListener(this);
        // The returned view is also the page key, which isViewFromObject and destroyItem rely on.
        container.addView(itemView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return itemView;
    }


    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Removes exactly the view that instantiateItem returned for this page.
        container.removeView((View) object);
    }

    @Override
    public void onClick(View view) {
        // Yes and finish both report true; the view argument lets the listener tell them apart.
        // Ids without a case here are ignored.
        switch (view.getId()) {
            case R.id.btnNo: {
                listener.onResponded(false, view);
            }
            break;
            case R.id.btnFinish: {
                listener.onResponded(true, view);
            }
            break;
            case R.id.btnYes: {
                listener.onResponded(true, view);
            }
            break;

        }
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {

        // The page key is the view itself, so an identity check is enough.
        return view == object;
    }

    /**
     * Used for question and issue items: yes and no are shown and finish is removed from the
     * layout.
     */
    private void hideFinishButton() {
        btnFinish.setVisibility(View.GONE);
        btnYes.setVisibility(View.VISIBLE);
        btnNo.setVisibility(View.VISIBLE);
    }

    /**
     * Used for answer items: only finish stays visible.
     */
    private void showFinishButton() {
        btnFinish.setVisibility(View.VISIBLE);
        btnYes.setVisibility(View.GONE);
        btnNo.setVisibility(View.GONE);
    }

    public interface OnResponseListener {

        void onResponded(boolean answer, View view);
    }
}
