/*
 * An update-check answer: an update code, a description to show, and a url.
 */
package cn.ralravan.manager.net.model;

/** 版本检查结果: update 0 无更新, 1 强制更新, 2 可选更新 **/
public class Version {
    private int update;
    private String description;
    private String url;

    public int getUpdate() {
        return update;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }
}
