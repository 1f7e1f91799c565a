/*
 * Holds one bookable date and its display text; toString returns only date_desc, so any list or
 * spinner that shows these objects shows the description.
 */
package cn.ralravan.manager.net.model;

public class StadiumDate {
    private String date;
    private String date_desc;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDate_desc() {
        return date_desc;
    }

    public void setDate_desc(String date_desc) {
        this.date_desc = date_desc;
    }

    @Override
    public String toString() {
        return date_desc;
    }
}
