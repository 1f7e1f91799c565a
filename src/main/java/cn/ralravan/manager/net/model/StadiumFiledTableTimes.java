/*
 * One grid cell: its id is what a booking sends as period_id, as AppTest shows, and both prices
 * are kept as text.
 */
package cn.ralravan.manager.net.model;

/** 一个场地时段: status 1 已订 **/
public class StadiumFiledTableTimes {
    private String id;
    private int status;
    private String price;
    private String member_price;

    public String getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    public String getPrice() {
        return price;
    }

    public String getMember_price() {
        return member_price;
    }
}
