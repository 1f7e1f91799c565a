/*
 * A booker with mobile, nickname and member flag; Serializable so a whole person can be put into
 * an Intent extra and read back by getSerializableExtra.
 */
package cn.ralravan.manager.net.model;

import java.io.Serializable;

/** 预订人; toString (the nickname) gives its letter group **/
public class People implements Serializable {
    private String mobile;
    private String nickname;
    private int is_member;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getIs_member() {
        return is_member;
    }

    @Override
    public String toString() {
        return nickname;
    }
}
