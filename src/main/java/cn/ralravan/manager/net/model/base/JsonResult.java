/*
 * Generic holder for a server reply: a status code, a message exposed through getErrorMessage and
 * setErrorMessage, a payload of type T, and a hasnext flag kept as an int.
 */
package cn.ralravan.manager.net.model.base;

/**
 * JSON返回模型
 */
public class JsonResult<T> {

    private int status;
    private String message;
    private T data;
    private int hasnext;

    public int getStatus() {
        return status;
    }

    public void setStatus(int rtn_code) {
        this.status = rtn_code;
    }

    public String getErrorMessage() {
        return message;
    }

    public void setErrorMessage(String error) {
        this.message = error;
    }

    public void setData(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }

	public int getHasnext() {
		return hasnext;
	}

	public void setHasnext(int hasnext) {
		this.hasnext = hasnext;
	}
}
