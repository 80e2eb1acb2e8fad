/*
 * ActiveAndroid table UserAgreenment of user records with credentials, profile fields, location
 * and an unread-message flag. The type column separates the current user, TYPE_CURRENT_USER, from
 * others, TYPE_OTHER_USER. getCurrentUser queries on type and getUserById queries on uid; each
 * returns the first match or null.
 */
package com.bradavan.shengmasi.model.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "UserAgreenment")
public class User extends Model {
    /**
     * 用户类型 当前用户
     */
    public static final int TYPE_CURRENT_USER = 1;
    /**
     * 用户类型 普通用户
     */
    public static final int TYPE_OTHER_USER = 2;

    @Column(name = "uid")
    public String uid;
    @Column(name = "token")
    public String token;
    @Column(name = "phone")
    public String phone;

    @Column(name = "device_id")
    public String device_id;
    @Column(name = "sex")
    public String sex;
    @Column(name = "height")
    public String height;
    @Column(name = "weight")
    public String weight;
    @Column(name = "nickname")
    public String nickname;
    @Column(name = "age")
    public String age;
    @Column(name = "macname")
    public String macname;
    @Column(name = "head")
    public String head;
    @Column(name = "avatar")
    public String avatar;
    /**
     * getCurrentUser looks for the value 1 (TYPE_CURRENT_USER) in this column; nothing in this
     * class stops several rows from holding it, and in that case the first row returned wins.
     */
    @Column(name = "type")
    public int type;
    @Column(name = "mac")
    public String mac;

    @Column(name = "latitude")
    public double latitude;
    @Column(name = "longitude")
    public double longitude;

    @Column(name = "have_unread_msg")
    public boolean have_unread_msg;

    public User() {
    }

    /**
     * Returns null when no row has the current-user type, so code that reads fields from the
     * result must handle that case.
     */
    public static User getCurrentUser() {
        List<User> list = new Select().from(User.class).where("type = ?", TYPE_CURRENT_USER).execute();
        User user = null;
        if (list != null && !list.isEmpty()) {
            user = list.get(0);
        }
        return user;
    }

    /**
     * Matches uid exactly and returns the first matching row, or null when there is none.
     */
    public static User getUserById(String uid) {
        List<User> list = new Select().from(User.class).where("uid = ?", uid).execute();
        User user = null;
        if (list != null && !list.isEmpty()) {
            user = list.get(0);
        }
        return user;
    }

}
