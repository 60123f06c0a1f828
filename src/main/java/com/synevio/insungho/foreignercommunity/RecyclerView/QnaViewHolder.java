/*
 * Caches a Q&A row's image, title and date views so an adapter can fill them without repeated
 * lookups, and logs the adapter position when the row is tapped.
 */
package com.synevio.insungho.foreignercommunity.RecyclerView;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.synevio.insungho.foreignercommunity.R;

public class QnaViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

    public ImageView ivImg;
    public TextView tvTitle;
    public TextView tvDate;

    public QnaViewHolder(View itemView) {
        super(itemView);
        this.ivImg = itemView.findViewById(R.id.iv_qna_img);
        this.tvTitle = itemView.findViewById(R.id.tv_qna_title);
        this.tvDate = itemView.findViewById(R.id.tv_qna_date);

        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Logs -1 (NO_POSITION) if the item has been removed from the adapter.
        Log.d("test", "test" + getAdapterPosition());
    }
}
