/*
 * Caches a comment row's content and date text views for an adapter to fill, and logs the row's
 * adapter position when the row is tapped.
 */
package com.synevio.insungho.foreignercommunity.RecyclerView;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.synevio.insungho.foreignercommunity.R;

public class CommentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

    public TextView tvContent;
    public TextView tvDate;

    public CommentViewHolder(View itemView) {
        super(itemView);
        this.tvContent = itemView.findViewById(R.id.tv_comment_content);
        this.tvDate = itemView.findViewById(R.id.tv_comment_date);

        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // getAdapterPosition gives NO_POSITION (-1) once the item is removed from the adapter.
        Log.d("test", "test" + getAdapterPosition());
    }
}
