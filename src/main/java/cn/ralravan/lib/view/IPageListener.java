/*
 * Callbacks that receive the PageListLoader asking for a refresh or a further load.
 */
package cn.ralravan.lib.view;

public interface IPageListener {

	public void onRefresh(PageListLoader plLoader);
	public void onLoading(PageListLoader plLoader);
}
