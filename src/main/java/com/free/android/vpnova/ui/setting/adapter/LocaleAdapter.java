/*
 * Fills a list view with locale choices: each row shows the item's name and shows a check mark
 * only when the item is flagged as selected. The inflater and getItem come from BaseListAdapter,
 * and rows are reused through convertView.
 */
package com.free.android.vpnova.ui.setting.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.free.android.vpnova.model.LocaleBean;
import com.freevpn.android.nova.R;
import com.syvitia.app.framework.wl.adpater.BaseListAdapter;
import com.syvitia.app.framework.wl.adpater.ViewHolderUtil;

/**
 * 功能/接口:适配器
 */

public final class LocaleAdapter extends BaseListAdapter<LocaleBean> {

    public LocaleAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A reused row keeps its old contents, so both the text and the check mark visibility are
        // set again below for every position.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_language_select, parent, false);
        }
        final LocaleBean item = this.getItem(position);
        final TextView localeInfoView = (TextView) ViewHolderUtil.findView(convertView, R.id.tv_locale);
        final ImageView isSelect = (ImageView) ViewHolderUtil.findView(convertView, R.id.iv_isSelect);
        localeInfoView.setText(item.name);
        // Selection is read from the item itself, so after a flag changes the list must be
        // refreshed before the mark moves.
        if (item.isSelect) {
            isSelect.setVisibility(View.VISIBLE);
        } else {
            isSelect.setVisibility(View.GONE);
        }
        return convertView;
    }
}
