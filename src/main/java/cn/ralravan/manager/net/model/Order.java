/*
 * One order as the server describes it: who booked (real_name, mobile, is_member), when and where
 * (date_desc, period, court_number, area_type, person_type), pay_status, money and can_cancel.
 * There are only getters, so callers read it and never change it.
 */
package cn.ralravan.manager.net.model;

/** 订单 **/
public class Order {
    private String id;
    private String created_at;
    private String real_name;
    private int is_member;
    private String mobile;
    private String date_desc;
    private String period;
    private String court_number;
    private String area_type;
    private String person_type;
    private String pay_status;
    /**
     * Money is kept as text, not as a number.
     */
    private String money;
    private int can_cancel;

    public String getId() {
        return id;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getReal_name() {
        return real_name;
    }

    public int getIs_member() {
        return is_member;
    }

    public String getMobile() {
        return mobile;
    }

    public String getDate_desc() {
        return date_desc;
    }

    public String getPeriod() {
        return period;
    }

    public String getCourt_number() {
        return court_number;
    }

    public String getArea_type() {
        return area_type;
    }

    public String getPerson_type() {
        return person_type;
    }

    public String getPay_status() {
        return pay_status;
    }

    public String getMoney() {
        return money;
    }

    public int getCan_cancel() {
        return can_cancel;
    }
}
