// Stands in for the device-cloud SDK's profile answer (sex is an integer string, image a URL or empty).
package com.bradavan.dtcloud.result;

public class UserInfoResult extends BaseResult {
    private final DataBean data;

    public UserInfoResult(int errcode, String errmsg, DataBean data) {
        super(errcode, errmsg);
        this.data = data;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private final String image, sex, height, weight, nickname;

        public DataBean(String image, String sex, String height, String weight, String nickname) {
            this.image = image;
            this.sex = sex;
            this.height = height;
            this.weight = weight;
            this.nickname = nickname;
        }

        public String getImage() {
            return image;
        }

        public String getSex() {
            return sex;
        }

        public String getHeight() {
            return height;
        }

        public String getWeight() {
            return weight;
        }

        public String getNickname() {
            return nickname;
        }
    }
}
