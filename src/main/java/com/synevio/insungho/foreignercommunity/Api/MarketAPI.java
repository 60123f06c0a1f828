package com.synevio.insungho.foreignercommunity.Api;

public class MarketAPI {

    /** A market post: the fields of a feed post, plus the seller's phone number. */
    public static class MarketData extends FeedAPI.FeedData {
        String tel;

        public String getTel() {
            return tel;
        }
    }
}
