/*
 * Adds a nested update record, reached through getData, to BaseBean's error code and message. The
 * record holds an integer update flag, a direct URL, a market URL and a reason string, all private
 * and reached through plain getters and setters.
 */
package com.bradavan.shengmasi.model.bean;

public class CheckUpdateBean extends BaseBean {
    /**
     * Stays null until setData assigns it, so callers of getData must check for null.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        private int update;
        private String url_direct;
        private String url_market;
        private String reason;

        public int getUpdate() {
            return update;
        }

        public void setUpdate(int update) {
            this.update = update;
        }

        public String getUrl_direct() {
            return url_direct;
        }

        public void setUrl_direct(String url_direct) {
            this.url_direct = url_direct;
        }

        public String getUrl_market() {
            return url_market;
        }

        public void setUrl_market(String url_market) {
            this.url_market = url_market;
        }

        public String getReason() {
            return reason;
        }

        public void setReason(String reason) {
            this.reason = reason;
        }
    }
}
