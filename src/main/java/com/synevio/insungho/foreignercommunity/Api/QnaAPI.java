/*
 * Defines the Q&A endpoints and the QnaData model, which has the same fields and accessors as
 * FeedData. Each endpoint string is formed from BASE_URL plus a qna path, giving separate list,
 * write, delete and image-write addresses.
 */
package com.synevio.insungho.foreignercommunity.Api;

import java.io.Serializable;
import java.util.Date;

public class QnaAPI {

    public static final String BASE_URL = "http://203.0.113.10:3001/";

    public static final String LIST = BASE_URL + "qna/list";
    public static final String WRITE = BASE_URL + "qna/write_do";
    public static final String DELETE = BASE_URL + "qna/delete_do";

    public static final String WRITE_WITH_IMAGE = BASE_URL + "qna/write_with_image";


    /**
     * Holds one question post. Implementing Serializable lets it travel through Java
     * serialization, such as Bundle or Intent extras. Its id and FK_Member_id default to 0, and
     * its object fields to null, when a value is never set.
     */
    public static class QnaData implements Serializable {
        int id;
        String title;
        String content;
        Date writeDate;
        String url;
        /**
         * QnaAdapter treats exactly 1 as having an uploaded image.
         */
        int isImage;
        int FK_Member_id;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public Date getWriteDate() {
            return writeDate;
        }

        public void setWriteDate(Date writeDate) {
            this.writeDate = writeDate;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public int getIsImage() {
            return isImage;
        }

        public void setIsImage(int isImage) {
            this.isImage = isImage;
        }

        public int getFK_Member_id() {
            return FK_Member_id;
        }

        public void setFK_Member_id(int FK_Member_id) {
            this.FK_Member_id = FK_Member_id;
        }
    }


}
