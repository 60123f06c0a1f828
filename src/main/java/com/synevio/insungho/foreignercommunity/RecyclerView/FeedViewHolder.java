package com.synevio.insungho.foreignercommunity.RecyclerView;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.synevio.insungho.foreignercommunity.R;

public class FeedViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

    public ImageView ivImg;
    public TextView tvTitle;
    public TextView tvDate;

    /**
     * Views are found once per recycled row; each id must exist in the inflated layout with the
     * matching widget type, or the assignment throws.
     */
    public FeedViewHolder(View itemView) {
        super(itemView);
        this.ivImg = itemView.findViewById(R.id.iv_feed_img);
        this.tvTitle = itemView.findViewById(R.id.tv_feed_title);
        this.tvDate = itemView.findViewById(R.id.tv_feed_date);

        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Log.d("test", "test" + getAdapterPosition());
    }
}
