/*
 * Caches a video row's title, date, image and play-button views for an adapter to fill on bind,
 * and logs the row's adapter position when the row is tapped.
 */
package com.synevio.insungho.foreignercommunity.RecyclerView;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.synevio.insungho.foreignercommunity.R;

public class VideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

    public TextView tvTitle;
    public TextView tvDate;
    public ImageView ivImage;
    public ImageButton btnPlay;

    public VideoViewHolder(View itemView) {
        super(itemView);
        this.tvTitle = itemView.findViewById(R.id.tv_video_title);
        this.tvDate = itemView.findViewById(R.id.tv_video_date);
        this.ivImage = itemView.findViewById(R.id.iv_video_image);
        // btn_video_play must be an ImageButton in the row layout, or this assignment throws
        // ClassCastException.
        this.btnPlay = itemView.findViewById(R.id.btn_video_play);

        // An ImageButton is clickable by default, so the button takes taps that land on btnPlay
        // and they never reach this row listener.
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Log.d("test", "test" + getAdapterPosition());
    }
}
