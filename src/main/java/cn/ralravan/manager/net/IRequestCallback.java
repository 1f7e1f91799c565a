/*
 * Request listener; onError returning true stops ClientHelper's default toast.
 */
package cn.ralravan.manager.net;

public interface IRequestCallback {

	public void onPreExe(TaskMethod method);

	public void onSuccess(TaskMethod method, Object data, String message);
	
	public boolean onError(TaskMethod method, int errorCode, String message);
}
