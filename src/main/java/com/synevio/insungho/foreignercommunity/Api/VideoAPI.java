/*
 * Holds one video entry as read-only data: its title, its date, and the names of its thumbnail and
 * video files, each reachable only through a getter.
 */
package com.synevio.insungho.foreignercommunity.Api;

import java.util.Date;

public class VideoAPI {

    public static class VideoData {
        String title;
        Date date;
        String thumbnailName;
        String fileName;

        public String getTitle() {
            return title;
        }

        public Date getDate() {
            return date;
        }

        public String getThumbnailName() {
            return thumbnailName;
        }

        public String getFileName() {
            return fileName;
        }
    }
}
