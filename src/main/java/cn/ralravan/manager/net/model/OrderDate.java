package cn.ralravan.manager.net.model;

/** 有订单的日期; toString is what the date list shows **/
public class OrderDate {
    private String order_date;

    public String getOrder_date() {
        return order_date;
    }

    @Override
    public String toString() {
        return order_date;
    }
}
