/*
 * Turns question-and-answer posts into RecyclerView rows. onCreateViewHolder inflates the qna item
 * layout, and onBindViewHolder reads the entry at the given position to set its title, a formatted
 * write time and a Glide-loaded image.
 */
package com.synevio.insungho.foreignercommunity.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.synevio.insungho.foreignercommunity.Api.QnaAPI;
import com.synevio.insungho.foreignercommunity.Api.QnaAPI.QnaData;
import com.synevio.insungho.foreignercommunity.R;
import com.synevio.insungho.foreignercommunity.RecyclerView.QnaViewHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class QnaAdapter extends RecyclerView.Adapter<QnaViewHolder> {

    private ArrayList<QnaData> qnaItems = new ArrayList<>();

    private Context mContext;


    public QnaAdapter(Context context, ArrayList<QnaAPI.QnaData> listItem) {
        mContext = context;
        // Stores the caller's list itself, which both getItemCount and onBindViewHolder read. It
        // must be non-null and stay in step with any notify calls.
        qnaItems = listItem;
    }


    @Override
    public QnaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View baseView = View.inflate(mContext, R.layout.item_qna, null);
        QnaViewHolder qnaViewHolder = new QnaViewHolder(baseView);
        return qnaViewHolder;
    }

    @Override
    public void onBindViewHolder(QnaViewHolder holder, int position) {

        QnaData item = qnaItems.get(position);
        holder.tvTitle.setText(item.getTitle());

        // The pattern uses the default locale, so a write time of 09:30 prints as 09:30 AM and
        // 21:30 prints as 09:30 PM.
        SimpleDateFormat format = new SimpleDateFormat ("yyyy-MM-dd hh:mm a");
        String formattedDate = format.format(item.getWriteDate());
        holder.tvDate.setText(formattedDate);

        // Exactly 1 means the post has an upload, fetched by appending getUrl to the upload path
        // and center-cropped. Any other value shows the fallback image.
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
        return qnaItems.size();
    }

    @Override
    public void onViewRecycled(QnaViewHolder holder) {
        super.onViewRecycled(holder);
    }
}
