/*
 * Binds a list of TaskEntity offers to item_youmi_offer rows showing icon, name, conversion flow
 * and payout. Ongoing offers get a marker icon drawn after their name. Each row's click is passed
 * to a new TaskClickListener built from this adapter, the row position and the entity, and the
 * listener field holds the OnOfferClickListener callback set from outside. A null list shows no
 * rows.
 */
package net.youmi.overseas.android.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.prefs.ImageLoader;

import net.youmi.overseas.android.R;
import net.youmi.overseas.android.mvp.model.Constants;
import net.youmi.overseas.android.mvp.model.TaskEntity;

import app.ui.dialog.CenteredImageSpan;

public class TaskAdapter extends RecyclerView.Adapter {

    public List<TaskEntity> items;
    public OnOfferClickListener listener;
    public Context context;
    /**
     * The span and its icon are created on the first ongoing row and shared by all later ongoing
     * rows.
     */
    public CenteredImageSpan ongoingSpan;
    public Drawable ongoingIcon;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        OfferViewHolder offerHolder = (OfferViewHolder) holder;
        final TaskEntity entity = items.get(position);
        if (entity.getRecordStatus() == Constants.ONGOING) {
            // The trailing space gives a one-character range for the image span to replace, so the
            // icon appears right after the name.
            SpannableString ss = new SpannableString(entity.getName() + " ");
            int start = ss.length() - 1;
            int end = ss.length();
            if (ongoingIcon == null) {
                ongoingIcon = ContextCompat.getDrawable(context, R.mipmap.ic_ongoing);
            }
            assert ongoingIcon != null;
            // Bounds are reset on every bind, with the left edge at 5 and the right edge at the
            // icon's intrinsic width.
            ongoingIcon.setBounds(5, 0, ongoingIcon.getIntrinsicWidth(), ongoingIcon.getIntrinsicHeight());
            if (ongoingSpan == null) {
                ongoingSpan = new CenteredImageSpan(ongoingIcon);
            }
            ss.setSpan(ongoingSpan, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            offerHolder.nameView.setText(ss);
        } else {
            // Non-ongoing rows get plain text, which also clears any span left on a recycled
            // holder.
            offerHolder.nameView.setText(entity.getName());
        }

        offerHolder.contentView.setText(entity.getConversionFlow());
        offerHolder.coinView.setText(entity.getPayout());
        ImageLoader.loadImage(offerHolder.itemView.getContext(), entity.getIcon(), offerHolder.logo);
        // A fresh listener is made on each bind, carrying the position and entity as they were at
        // bind time.
        offerHolder.itemView.setOnClickListener(new TaskClickListener(this, position, entity));
        // Only the first row shows the top spacer view.
        offerHolder.topMarginView.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TaskAdapter.OfferViewHolder(LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.item_youmi_offer, parent, false));
    }

    public TaskAdapter(Context context, List<TaskEntity> data) {
        this.context = context;
        this.items = data;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return this.items == null ? 0 : this.items.size();
    }

    public static class OfferViewHolder extends RecyclerView.ViewHolder {
        public final ImageView logo;
        public final TextView nameView;
        public final TextView contentView;
        public final TextView coinView;
        public final View topMarginView;

        public OfferViewHolder(View itemView) {
            super(itemView);
            this.logo = itemView.findViewById(R.id.iv_offer_logo);
            this.nameView = itemView.findViewById(R.id.tv_offer_name);
            this.contentView = itemView.findViewById(R.id.tv_offer_content);
            this.coinView = itemView.findViewById(R.id.tv_offer_coin);
            this.topMarginView = itemView.findViewById(R.id.view_top_margin);
        }
    }

    public interface OnOfferClickListener {
        void onTaskClick(TaskEntity entity);
    }
}
