/*
 * Binds feed posts to RecyclerView rows, showing each post's title, a 12-hour formatted write time
 * and a thumbnail fetched with Glide. The thumbnail comes from the server's upload folder when the
 * post is flagged as having an image, and otherwise from a fixed fallback image on the same
 * server.
 */
package com.synevio.insungho.foreignercommunity.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.synevio.insungho.foreignercommunity.Api.FeedAPI;
import com.synevio.insungho.foreignercommunity.Api.FeedAPI.FeedData;
import com.synevio.insungho.foreignercommunity.R;
import com.synevio.insungho.foreignercommunity.RecyclerView.FeedViewHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class FeedAdapter extends RecyclerView.Adapter<FeedViewHolder> {

    private ArrayList<FeedData> feedItems = new ArrayList<>();

    private Context mContext;


    public FeedAdapter(Context context, ArrayList<FeedAPI.FeedData> listItem) {
        mContext = context;
        // Holds the caller's list rather than a copy, so a null list would make getItemCount
        // throw.
        feedItems = listItem;
    }


    @Override
    public FeedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View baseView = View.inflate(mContext, R.layout.item_feed, null);
        FeedViewHolder feedViewHolder = new FeedViewHolder(baseView);
        return feedViewHolder;
    }

    @Override
    public void onBindViewHolder(FeedViewHolder holder, int position) {

        FeedData item = feedItems.get(position);

        holder.tvTitle.setText(item.getTitle());

        SimpleDateFormat format = new SimpleDateFormat ("yyyy-MM-dd hh:mm a");
        String formattedDate = format.format(item.getWriteDate());
        holder.tvDate.setText(formattedDate);

        // Only a flag of exactly 1 loads the uploaded file named by getUrl; 0 or any other value
        // takes the fallback branch. Glide's into replaces any earlier request on the recycled
        // ImageView, so a reused row does not keep a previous post's picture.
        if (item.getIsImage()==1) {
            Glide.with(mContext).load("http://203.0.113.10:3001/upload/" + item.getUrl())
                    .centerCrop()
                    .placeholder(R.drawable.noimg)
                    .into(holder.ivImg);
        } else  {
            Glide.with(mContext).load("http://203.0.113.10:3001/img/noimg.jpg")
                    .centerCrop()
                    .into(holder.ivImg);
        }


    }
    @Override
    public int getItemCount() {
        return feedItems.size();
    }

    @Override
    public void onViewRecycled(FeedViewHolder holder) {

        super.onViewRecycled(holder);
    }
}
