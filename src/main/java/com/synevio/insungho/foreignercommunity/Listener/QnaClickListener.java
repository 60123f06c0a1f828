package com.synevio.insungho.foreignercommunity.Listener;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

/**
 * The same row tap and long press listener as FeedClickListener, for the qna list.
 */
public class QnaClickListener extends FeedClickListener {

    public QnaClickListener(Context context, RecyclerView recyclerView, OnItemClickListener listener) {
        super(context, recyclerView, listener);
    }
}
