/*
 * Holds one comment as read-only data, its text and the moment it was written, each reachable only
 * through a getter.
 */
package com.synevio.insungho.foreignercommunity.Api;

import java.util.Date;

public class CommentAPI {

    public static class CommentData {
        String content;
        Date writeDate;

        public String getContent() {
            return content;
        }

        public Date getWriteDate() {
            return writeDate;
        }
    }
}
