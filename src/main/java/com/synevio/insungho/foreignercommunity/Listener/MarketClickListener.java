package com.synevio.insungho.foreignercommunity.Listener;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

/**
 * The same row tap and long press listener as FeedClickListener, for the market list.
 */
public class MarketClickListener extends FeedClickListener {

    public MarketClickListener(Context context, RecyclerView recyclerView, OnItemClickListener listener) {
        super(context, recyclerView, listener);
    }
}
