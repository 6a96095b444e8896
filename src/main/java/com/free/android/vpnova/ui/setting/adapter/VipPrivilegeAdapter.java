/*
 * Shows VipPrivilegeBean entries as fixed-width cards, each with an image and a memo text. The
 * caller fills items and sets itemWidth and, optionally, listener. onCreateViewHolder inflates the
 * card layout, and onBindViewHolder sizes the card, asks ImageShow to draw the bean's image and
 * sets the memo. A tap on a card passes its bean to the listener.
 */
package com.free.android.vpnova.ui.setting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.free.android.vpnova.model.VipPrivilegeBean;
import com.free.android.vpnova.ui.vpnconnect.adapter.holder.BaseServerHolder;
import com.freevpn.android.nova.R;
import com.syvitia.imageshow.ImageShow;

import java.util.ArrayList;
import java.util.List;

public final class VipPrivilegeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context               mContext;

    public  List<VipPrivilegeBean>          items;

    /**
     * Written into each card's layout params on bind; if never set, cards get a width of 0.
     */
    public  int itemWidth;

    /**
     * Read when a tap happens rather than at bind time, so it can be set after rows are shown;
     * null makes taps do nothing.
     */
    public VipPrivilegeListener listener;

    public interface VipPrivilegeListener {
        void onPrivilegeClick(VipPrivilegeBean item);
    }

    /**
     * Holds the card root, image and memo views found in item_vip_privilege_list.
     */
    final class VipPrivilegeViewHolder extends BaseServerHolder {
        Context mContext;
        View mainView;
        ImageView imageView;
        TextView memoView;

        public VipPrivilegeViewHolder(View itemView, Context context) {
            super(itemView);
            mContext = context;
            mainView = itemView.findViewById(R.id.id_main);
            imageView = (ImageView)itemView.findViewById(R.id.iv_showimg);
            memoView = (TextView)itemView.findViewById(R.id.tv_showmemo);
        }
    }

    public VipPrivilegeAdapter(Context context) {
        mContext = context;
        items = new ArrayList<>();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        VipPrivilegeViewHolder viewHolder = (VipPrivilegeViewHolder)holder;
        final VipPrivilegeBean bean = items.get(position);

        // The cast requires id_main's parent in the row layout to be a LinearLayout; setting the
        // params back makes the new width take effect on recycled rows too.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewHolder.mainView.getLayoutParams();
        layoutParams.width = itemWidth;
        viewHolder.mainView.setLayoutParams(layoutParams);

        // Image loading is handed to the ImageShow singleton with the bean's getShowImg value and
        // this row's ImageView.
        ImageShow.getInstance().displayImage(viewHolder.mContext, bean.getShowImg(),
                                        viewHolder.imageView, -1);
        viewHolder.memoView.setText(bean.getShowMemo());

        // A new listener object is set on every bind so the closure always holds the bean of the
        // row currently shown.
        viewHolder.mainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onPrivilegeClick(bean);
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed so the row gets layout params from the RecyclerView, and
        // attachToRoot is false because the RecyclerView adds the view itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_vip_privilege_list, parent, false);
        return new VipPrivilegeViewHolder(view, mContext);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
