/*
 * Unwraps a parsed response that is either a single model or a ListModel wrapping an array of
 * models.
 */
package cn.ralravan.manager.utils;

import cn.ralravan.manager.net.model.base.ListModel;

/**
 * model related util
 */

public class ModelUtils
{
    public static <T> T getModelFromResponse(Object model, Class<T> klass)
    {
        T ret = null;
        // An exact class match returns the object as is; any other non-null object is treated as a
        // ListModel, and its first element is returned, or null if the array is null or empty.
        if (model == null)
        {
            ret = null;
        }
        else if (model.getClass() == klass)
        {
            ret = (T)model;
        }
        else
        {
            ListModel<T> list = (ListModel<T>)model;
            T[] models = list.getList();
            ret = (models != null && models.length > 0) ? models[0] : null;
        }

        return ret;
    }

    public static <T> T[] getModelListFromResponse(Object model, Class<T> klass)
    {
        T[] ret = null;
        if (model == null)
        {
            ret = null;
        }
        else
        {
            @SuppressWarnings("unchecked")
            ListModel<T> list = (ListModel<T>)model;
            // The wrapper's array is returned unchanged and may be null; klass is not used.
            ret = list.getList();
        }

        return ret;
    }

}
