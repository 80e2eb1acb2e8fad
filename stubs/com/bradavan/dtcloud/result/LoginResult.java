// Stands in for the device-cloud SDK's sign-in answer: the user's uid and the new token.
package com.bradavan.dtcloud.result;

public class LoginResult {
    private final DataBean data;

    public LoginResult(String uid, String token) {
        data = new DataBean(uid, token);
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private final String uid, token;

        DataBean(String uid, String token) {
            this.uid = uid;
            this.token = token;
        }

        public String getUid() {
            return uid;
        }

        public String getToken() {
            return token;
        }
    }
}
