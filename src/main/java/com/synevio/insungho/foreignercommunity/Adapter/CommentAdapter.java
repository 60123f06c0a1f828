/*
 * Feeds a RecyclerView with comment rows. Each row is inflated from the comment item layout and
 * bound from the list entry at its position, showing the content text and a formatted write time.
 */
package com.synevio.insungho.foreignercommunity.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.synevio.insungho.foreignercommunity.Api.CommentAPI;
import com.synevio.insungho.foreignercommunity.Api.CommentAPI.CommentData;
import com.synevio.insungho.foreignercommunity.R;
import com.synevio.insungho.foreignercommunity.RecyclerView.CommentViewHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class CommentAdapter extends RecyclerView.Adapter<CommentViewHolder> {

    private ArrayList<CommentData> commentItems = new ArrayList<>();

    private Context mContext;


    public CommentAdapter(Context context, ArrayList<CommentAPI.CommentData> listItem) {
        mContext = context;
        // Keeps the caller's list itself, not a copy, so later edits to it show after a notify
        // call. The list must not be null, because getItemCount calls size on it.
        commentItems = listItem;
    }


    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View baseView = View.inflate(mContext, R.layout.item_comment, null);
        CommentViewHolder commentViewHolder = new CommentViewHolder(baseView);
        return commentViewHolder;
    }

    @Override
    public void onBindViewHolder(CommentViewHolder holder, int position) {

        CommentData item = commentItems.get(position);

        holder.tvContent.setText(item.getContent());

        // hh is the 12-hour hour and a is the locale's AM/PM marker, so a time of 14:05 shows as
        // 02:05 PM after the year-month-day date.
        SimpleDateFormat format = new SimpleDateFormat ("yyyy-MM-dd hh:mm a");
        String formattedDate = format.format(item.getWriteDate());
        holder.tvDate.setText(formattedDate);

    }
    @Override
    public int getItemCount() {
        return commentItems.size();
    }



}
