package cn.ralravan.lib.view;

/**
 * Loads a list page by page; IPageListener hears its refresh and load-more, and a LoaderDecor such
 * as PullHeader shows its state.
 */
public class PageListLoader {

    public interface LoaderDecor {
        /** how far the list is pulled */
        void scrollRate(int y);

        /** 0 = normal, 1 = ready to load, 2 = loading */
        void setState(int state);
    }
}
