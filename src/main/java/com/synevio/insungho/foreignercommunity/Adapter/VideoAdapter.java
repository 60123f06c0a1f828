/*
 * Lists videos in a RecyclerView and starts playback on request. Binding shows the title, the
 * formatted date and a server thumbnail, and wires the play button to open PlayerActivity. The
 * click passes a url extra built from the item's URL-encoded file name.
 */
package com.synevio.insungho.foreignercommunity.Adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.synevio.insungho.foreignercommunity.Activity.PlayerActivity;
import com.synevio.insungho.foreignercommunity.Api.VideoAPI;
import com.synevio.insungho.foreignercommunity.Api.VideoAPI.VideoData;
import com.synevio.insungho.foreignercommunity.R;
import com.synevio.insungho.foreignercommunity.RecyclerView.VideoViewHolder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class VideoAdapter extends RecyclerView.Adapter<VideoViewHolder> {

    private ArrayList<VideoData> videoItems = new ArrayList<>();
    private Context mContext;
    /**
     * Written by each play click just before it is read to build the url extra.
     */
    String videoName;


    public VideoAdapter(Context context, ArrayList<VideoAPI.VideoData> listItem) {
        mContext = context;
        videoItems = listItem;
    }


    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View baseView = View.inflate(mContext, R.layout.item_video, null);
        VideoViewHolder videoViewHolder = new VideoViewHolder(baseView);
        return videoViewHolder;
    }

    @Override
    public void onBindViewHolder(VideoViewHolder holder, int position) {

        // Declared final so the click listener below can capture the item bound at this moment.
        // Rebinding a recycled holder sets a new listener that captures the new item.
        final VideoData item = videoItems.get(position);
        holder.tvTitle.setText(item.getTitle());

        SimpleDateFormat format = new SimpleDateFormat ("yyyy-MM-dd hh:mm a");
        String formattedDate = format.format(item.getDate());
        holder.tvDate.setText(formattedDate);

        Glide.with(mContext).load("http://203.0.113.10:3001/thumbnail/"+item.getThumbnailName())
                .centerCrop()
                .placeholder(R.drawable.noimg)
                .into(holder.ivImage);

        holder.btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Intent i = new Intent(mContext, PlayerActivity.class);
                try {
                    // URLEncoder uses form encoding, so a name like my clip.mp4 becomes
                    // my+clip.mp4, and non-ASCII characters become percent-escaped UTF-8 bytes.
                    // UTF-8 is a charset every Java platform must support, so the catch is not
                    // expected to run.
                    videoName = URLEncoder.encode(item.getFileName(), "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                i.putExtra("url", "http://203.0.113.10:3001/video/"+videoName);
                mContext.startActivity(i);
            }

        });

    }

    @Override
    public int getItemCount() {
        return videoItems.size();
    }
}
