/*
 * A stadium's id and name; the stadium list shows the name.
 */
package cn.ralravan.manager.net.model;

/** 场馆 **/
public class Stadium {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
