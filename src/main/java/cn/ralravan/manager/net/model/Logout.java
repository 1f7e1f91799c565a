package cn.ralravan.manager.net.model;

/**登出事件**/
public class Logout {
}
