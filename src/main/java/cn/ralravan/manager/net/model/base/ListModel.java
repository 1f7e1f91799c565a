/*
 * Wraps a list reply with a message, a total and the items as an Object array; getList hands that
 * array back cast to T[].
 */
package cn.ralravan.manager.net.model.base;

/** 列表返回模型: list holds an array of the element class **/
public class ListModel<T> {
    private String message;
    private int total;
    private Object[] list;

    public void setMessage(String message) {
        this.message = message;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setList(Object[] list) {
        this.list = list;
    }

    @SuppressWarnings("unchecked")
    public T[] getList() {
        return (T[]) list;
    }
}
