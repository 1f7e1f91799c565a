/*
 * Adapts people to the lettered list from LetterAdapter, supplying only child rows and a search
 * rule. Each child row shows the person's mobile number, nickname and a member badge. No group key
 * view is built here. Search matches by phone-number prefix.
 */
package cn.ralravan.manager.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ralravan.lib.adapter.LetterAdapter;
import cn.ralravan.manager.net.model.People;

import com.ralravan.manager.R;

public class ItemPeopleAdapter extends LetterAdapter<People> {

    private LayoutInflater mInflater;

    public ItemPeopleAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    @Override
    protected View getKeyView(int groupposition, View convertView, ViewGroup parent) {
        // Always returns null; this adapter builds no view for letter groups.
        return null;
    }

    @Override
    protected View getChildView(People item, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The holder is created only when inflating. Recycled views reuse the tag, and
            // initializeViews rebinds all three fields.
            convertView = mInflater.inflate(R.layout.item_people, null);
            ViewHolder holder = new ViewHolder();
            holder.txtMobile = (TextView) convertView.findViewById(R.id.txt_mobile);
            holder.txtName = (TextView) convertView.findViewById(R.id.txt_name);
            holder.txtVip = (TextView) convertView.findViewById(R.id.txt_vip);
            convertView.setTag(holder);
        }
        initializeViews(item, (ViewHolder) convertView.getTag());
        return convertView;
    }

    @Override
    protected boolean matchSearch(People people, String key) {
        // Matching is a case-sensitive prefix test on the mobile number. For example, key "138"
        // matches "13800000000" but not "01380000000".
        return people.getMobile().startsWith(key);
    }

    protected class ViewHolder {
        private TextView txtName;
        private TextView txtMobile;
        private TextView txtVip;
    }

    private void initializeViews(People object, ViewHolder holder) {
        holder.txtMobile.setText(object.getMobile());
        holder.txtName.setText(object.getNickname());
        // INVISIBLE, not GONE, keeps the badge's space for non-members, so the rows stay aligned
        // whether or not the badge shows.
        holder.txtVip.setVisibility(object.getIs_member() == 1 ? View.VISIBLE : View.INVISIBLE);
    }
}
