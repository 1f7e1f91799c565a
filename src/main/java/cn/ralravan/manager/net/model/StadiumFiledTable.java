/*
 * One court row of the grid: its name, field and people labels as text, and times, holding one
 * cell per time column.
 */
package cn.ralravan.manager.net.model;

/** 一个场地及其各时段 **/
public class StadiumFiledTable {
    private String name;
    private String field;
    private String people;
    private StadiumFiledTableTimes[] times;

    public String getName() {
        return name;
    }

    public String getField() {
        return field;
    }

    public String getPeople() {
        return people;
    }

    public StadiumFiledTableTimes[] getTimes() {
        return times;
    }
}
