/*
 * Shows each stadium as one line of text holding its name, reusing a row inflated once from
 * simple_list_item_1.
 */
package cn.ralravan.manager.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ralravan.lib.adapter.BaseBeanAdapter;
import cn.ralravan.manager.net.model.Stadium;

/**
 * List of stadiums by name.
 */
public class ItemFiledAdapter extends BaseBeanAdapter<Stadium> {

    public ItemFiledAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // simple_list_item_1's root is a TextView, which is why the cast below works.
            convertView = mInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(getItem(position).getName());
        return convertView;
    }
}
