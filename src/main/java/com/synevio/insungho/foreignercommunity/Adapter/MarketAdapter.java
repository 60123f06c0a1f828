/*
 * Binds marketplace goods posts to RecyclerView rows from the list given at construction. Each row
 * shows its title, a write time in year-month-day 12-hour form, and an image loaded by Glide.
 */
package com.synevio.insungho.foreignercommunity.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.synevio.insungho.foreignercommunity.Api.MarketAPI;
import com.synevio.insungho.foreignercommunity.Api.MarketAPI.MarketData;
import com.synevio.insungho.foreignercommunity.R;
import com.synevio.insungho.foreignercommunity.RecyclerView.MarketViewHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class MarketAdapter extends RecyclerView.Adapter<MarketViewHolder> {

    private ArrayList<MarketData> goodsItems = new ArrayList<>();

    private Context mContext;


    public MarketAdapter(Context context, ArrayList<MarketAPI.MarketData> listItem) {
        mContext = context;
        // Keeps a reference to the caller's list, so the adapter and its owner see the same
        // entries.
        goodsItems = listItem;
    }


    @Override
    public MarketViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View baseView = View.inflate(mContext, R.layout.item_market, null);
        MarketViewHolder marketViewHolder = new MarketViewHolder(baseView);
        return marketViewHolder;
    }

    @Override
    public void onBindViewHolder(MarketViewHolder holder, int position) {

        MarketData item = goodsItems.get(position);

        holder.tvTitle.setText(item.getTitle());

        SimpleDateFormat format = new SimpleDateFormat ("yyyy-MM-dd hh:mm a");
        String formattedDate = format.format(item.getWriteDate());
        holder.tvDate.setText(formattedDate);

        // An isImage of exactly 1 loads the uploaded file named by getUrl, with the noimg drawable
        // shown while it loads. Any other value loads the server's fallback image.
        if (item.getIsImage()==1) {
            Glide.with(mContext).load("http://203.0.113.10:3001/upload/" + item.getUrl())
                    .centerCrop()
                    .placeholder(R.drawable.noimg)
                    .into(holder.ivImg);
        } else  {
            // Glide's into cancels any earlier request on this ImageView, so a recycled row cannot
            // later receive a previous item's image.
            Glide.with(mContext).load("http://203.0.113.10:3001/img/noimg.jpg")
                    .centerCrop()
                    .into(holder.ivImg);
        }
    }
    @Override
    public int getItemCount() {
        return goodsItems.size();
    }

    @Override
    public void onViewRecycled(MarketViewHolder holder) {

        super.onViewRecycled(holder);
    }
}
