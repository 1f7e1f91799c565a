/*
 * The login reply: the user's id, name and mobile, a session id, and the stadium managed;
 * BaseActivity.gotoMain treats stadium id "0" as managing every stadium.
 */
package cn.ralravan.manager.net.model.login;

/** 登录结果 **/
public class LoginStatus {
    private String user_id;
    private String session_id;
    private String stadium_id;
    private String user_name;
    private String mobile;
    private String stadium_name;

    public String getUser_id() {
        return user_id;
    }

    public String getSession_id() {
        return session_id;
    }

    public String getStadium_id() {
        return stadium_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getStadium_name() {
        return stadium_name;
    }
}
