/*
 * Serializable, like its DataBean entries, so that a page or a single photo can travel in an
 * Intent or Bundle.
 */
package com.pelvavik.phone.growthalbum.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The album server's answer to cmd 7: one page of a child's photos.
 */
public class AlbumInfo implements Serializable {

    private int Status;
    private int total;
    private List<DataBean> data;

    public int getStatus() {
        return Status;
    }

    public int getTotal() {
        return total;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean implements Serializable {

        private String id;
        private String url;
        private boolean mark;

        public String getId() {
            return id;
        }

        public String getUrl() {
            return url;
        }

        public boolean isMark() {
            return mark;
        }

        /**
         * mark is the only field with a setter, so a list can flip it on a parsed entry after
         * loading.
         */
        public void setMark(boolean mark) {
            this.mark = mark;
        }
    }
}
