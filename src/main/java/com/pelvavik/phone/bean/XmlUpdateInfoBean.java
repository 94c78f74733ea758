/*
 * Holds an update description as plain getter/setter objects nested several levels deep. Content
 * holds Update, which holds UpdateType and UpdateInfo; UpdateInfo's updatemessage holds a list of
 * msg entries, each with one content string. Nothing is checked or defaulted, so every reference
 * field stays null and filesize stays 0 until set. A reader must null-check each level on the way
 * down.
 */
package com.pelvavik.phone.bean;

import java.util.List;

public class XmlUpdateInfoBean {

    private ContentBean Content;

    public ContentBean getContent() {
        return Content;
    }

    public void setContent(ContentBean Content) {
        this.Content = Content;
    }

    public static class ContentBean {
        private UpdateBean Update;

        public UpdateBean getUpdate() {
            return Update;
        }

        public void setUpdate(UpdateBean Update) {
            this.Update = Update;
        }

        /**
         * Pairs the update type string with its details. The type is free text, with no fixed set
         * of values here.
         */
        public static class UpdateBean {


            private UpdateInfoBean UpdateInfo;
            private String UpdateType;

            public UpdateInfoBean getUpdateInfo() {
                return UpdateInfo;
            }

            public String getUpdateType() {
                return UpdateType;
            }

            public void setUpdateInfo(UpdateInfoBean UpdateInfo) {
                this.UpdateInfo = UpdateInfo;
            }

            public void setUpdateType(String UpdateType) {
                this.UpdateType = UpdateType;
            }

            /**
             * Describes the offered package: its download location, size, md5 string and
             * newversion string.
             */
            public static class UpdateInfoBean {

                private String downloadurl;
                /**
                 * Held as an int, so a size above Integer.MAX_VALUE bytes cannot be stored.
                 */
                private int filesize;
                private String md5;
                private String newversion;
                private UpdatemessageBean updatemessage;

                public String getDownloadurl() {
                    return downloadurl;
                }

                public int getFilesize() {
                    return filesize;
                }

                public String getMd5() {
                    return md5;
                }

                public String getNewversion() {
                    return newversion;
                }

                public UpdatemessageBean getUpdatemessage() {
                    return updatemessage;
                }

                public void setDownloadurl(String downloadurl) {
                    this.downloadurl = downloadurl;
                }

                public void setFilesize(int filesize) {
                    this.filesize = filesize;
                }

                public void setMd5(String md5) {
                    this.md5 = md5;
                }

                public void setNewversion(String newversion) {
                    this.newversion = newversion;
                }

                public void setUpdatemessage(UpdatemessageBean updatemessage) {
                    this.updatemessage = updatemessage;
                }

                public static class UpdatemessageBean {
                    /**
                     * Keeps list order. A null list and an empty list are both possible and are
                     * distinct.
                     */
                    private List<MsgBean> msg;

                    public List<MsgBean> getMsg() {
                        return msg;
                    }

                    public void setMsg(List<MsgBean> msg) {
                        this.msg = msg;
                    }

                    public static class MsgBean {

                        private String content;

                        public String getContent() {
                            return content;
                        }

                        public void setContent(String content) {
                            this.content = content;
                        }
                    }
                }
            }
        }
    }
}
