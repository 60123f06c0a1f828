package com.synevio.insungho.foreignercommunity.Api;

import java.io.Serializable;
import java.util.Date;

public class MarketAPI {

    public static class MarketData implements Serializable {
        int id;
        String title;
        String content;
        Date writeDate;
        String url;
        int isImage;
        String tel;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public Date getWriteDate() {
            return writeDate;
        }

        public String getUrl() {
            return url;
        }

        public int getIsImage() {
            return isImage;
        }

        public String getTel() {
            return tel;
        }
    }
}
