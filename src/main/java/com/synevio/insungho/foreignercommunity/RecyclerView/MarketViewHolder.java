/*
 * Caches a market row's image, title and date views for an adapter to fill on bind, and logs the
 * row's adapter position when the row is tapped.
 */
package com.synevio.insungho.foreignercommunity.RecyclerView;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.synevio.insungho.foreignercommunity.R;

public class MarketViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

    public ImageView ivImg;
    public TextView tvTitle;
    public TextView tvDate;

    public MarketViewHolder(View itemView) {
        super(itemView);
        this.ivImg = itemView.findViewById(R.id.iv_market_img);
        this.tvTitle = itemView.findViewById(R.id.tv_market_title);
        this.tvDate = itemView.findViewById(R.id.tv_market_date);

        // Registering on itemView rather than on a child view makes the whole row the click
        // target.
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Log.d("test", "test" + getAdapterPosition());
    }
}
