/*
 * The header labels and each row's times are read by the same index, as AppTest does with column
 * 2.
 */
package cn.ralravan.manager.net.model;

/** 一天的场地表: header 时段, table 每个场地一行 **/
public class StadiumFiled {
    private StadiumFiledTable[] table;
    private String[] header;

    public StadiumFiledTable[] getTable() {
        return table;
    }

    public String[] getHeader() {
        return header;
    }
}
