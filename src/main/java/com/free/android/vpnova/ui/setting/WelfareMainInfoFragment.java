/*
 * Shows a vertical list of welfare entries and routes taps on them. Each reload asks the
 * WelfarePresenter returned by createLifecycle for the compensation list and then the welfare
 * list, and their results come back through the listener callbacks in any order. Compensation
 * records are wrapped as OPERTYPE_COM entries and kept at the front of the adapter's list. If
 * compensation data lands before the welfare list, it waits in welfareInfos until onWelfareLoaded
 * merges it. Reloads start after onViewCreated, on refresh(), and on a StatusCodes event delivered
 * through the EventBus registration made in onViewCreated.
 */
package com.free.android.vpnova.ui.setting;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.free.android.vpnova.ui.browser.BrowserWebPayActivity;
import com.free.android.vpnova.ui.main.DailyGiftActivity;
import com.free.android.vpnova.ui.main.dialog.NoticeDialog;
import com.free.android.vpnova.ui.setting.adapter.WelfareAdapter;
import com.free.android.vpnova.ui.setting.contract.CompensateView;
import com.free.android.vpnova.ui.setting.presenter.WelfarePresenter;
import com.free.android.vpnova.ui.widget.ToastHelper;
import com.free.vpn.core.event.ClickReport;
import com.free.vpn.core.event.WellClickEvent;
import com.free.vpn.core.message.StatusCodes;
import com.free.vpn.core.module.system.ConfigPrefs;
import com.free.vpn.core.module.vpnconnect.model.CompensateInfo;
import com.free.vpn.core.module.vpnconnect.model.CompensateInfoRs;
import com.free.vpn.core.module.vpnconnect.model.WelfareInfo;
import com.freevpn.android.nova.R;
import com.syvitia.util.DisplayUtil;
import com.syvitia.util.NetworkUtil;
import com.syvitia.app.framework.util.ToastUtil;
import com.syvitia.app.framework.wl.errors.ErrorMessages;
import com.syvitia.app.framework.wl.lifecycle.ActivityLifecycle;
import com.syvitia.app.framework.wl.ui.BaseFragment;
import com.syvitia.libstatistics.StatisticsManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WelfareMainInfoFragment extends BaseFragment implements View.OnClickListener {
    private final String TAG = WelfareMainInfoFragment.class.getSimpleName();

    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    /**
     * The adapter's items list is changed in place by the presenter callbacks below, and each
     * change is followed by notifyDataSetChanged.
     */
    WelfareAdapter adapter;
    /**
     * Compensation entries waiting for the first welfare list. They are replaced by each buffered
     * result and cleared when a successful compensation result has no data.
     */
    List<WelfareInfo> welfareInfos;
    /**
     * Set once the server's welfare list is on screen; a compensation list arriving later is merged
     * straight in.
     */
    boolean welfareLoaded;
    public WelfareMainInfoFragment() {
        // Required empty public constructor
    }


    /**
     * Only inflates layout_welfare without attaching it to the container. All list wiring waits
     * for onViewCreated.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);
        View view = inflater.inflate(R.layout.layout_welfare,container,false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.recycler_view);
        // Overrides the default child layout params so each row spans the full width and wraps its
        // height.
        layoutManager = new LinearLayoutManager(getSafeActivity()) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            }
        };
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new WelfareAdapter(getSafeActivity());
        recyclerView.setAdapter(adapter);
        // Every row, the first included, gets a 14dp top gap from ItemSpacingDecoration.
        recyclerView.addItemDecoration(new ItemSpacingDecoration(DisplayUtil.dp2px(14)));
        // Both callbacks route taps the same way: fixed types first, then the entry's URL.
        adapter.listener = new WelfareAdapter.WelfareListener() {
            @Override
            public void onBannerClick(WelfareInfo welfareInfo) {
                // The new-user, sign and invite types are checked before the URL, so a URL on
                // those entries is never used.
                if (welfareInfo.getType() == WelfareInfo.TYPE_NEWUSER){
                    if (!NetworkUtil.isNetworkAvailable(getSafeActivity())){
                        ToastHelper.show(getSafeActivity(), getResources().getString(R.string.announcement_network_txt));
                        return;
                    }
                    StatisticsManager.getInstance().onEvent(new WellClickEvent("newuser",0,1));
                    WelfareNewUserActivity.start(WelfareMainInfoFragment.this);
                    return;
                }
                if (welfareInfo.getType() == WelfareInfo.TYPE_SIGN){
                    if (!NetworkUtil.isNetworkAvailable(getSafeActivity())){
                        ToastHelper.show(getSafeActivity(), getResources().getString(R.string.announcement_network_txt));
                        return;
                    }
                    StatisticsManager.getInstance().onEvent(new WellClickEvent("sign",0,1));
                    // The stored sign value is divided by 60 with integer division before it is
                    // passed, so 150 becomes 2 and 59 becomes 0.
                    final ConfigPrefs configPref = ConfigPrefs.getInstance();
                    int signCount = configPref.getInt("key_vpn_sign_day_time", 0);
                    DailyGiftActivity.start(getSafeActivity(), 4, signCount / 60);
                    return;
                }
                if (welfareInfo.getType() == WelfareInfo.TYPE_INVITE){
                    if (!NetworkUtil.isNetworkAvailable(getSafeActivity())){
                        ToastHelper.show(getSafeActivity(), getResources().getString(R.string.announcement_network_txt));
                        return;
                    }
                    StatisticsManager.getInstance().onEvent(new WellClickEvent("invite",0,1));
                    VipInviteActivity.startFromFragment(WelfareMainInfoFragment.this);
                    return;
                }

                // Compensation entries take their URL from the wrapped CompensateInfo and send no
                // click statistic. Every other entry reports its title.
                String url = welfareInfo.getUrl();
                if (welfareInfo.getOperType() == WelfareInfo.OPERTYPE_COM) {
                    url = welfareInfo.getCompensateInfo().getUrl();
                }else {
                    StatisticsManager.getInstance().onEvent(new WellClickEvent(welfareInfo.getTitle(),0,1));
                }
                if (!TextUtils.isEmpty(url)) {
                    if (!(url.contains("http:") || url.contains("https:"))){
                        String[] protocols = url.split("//");
                        // With no "//" or a non-numeric id, nothing happens and the tap is dropped
                        // without any message.
                        if (protocols.length > 1 && protocols[1] != null && NoticeDialog.isNumeric(protocols[1])){
                            int typeId = Integer.parseInt(protocols[1]);
                            if (!NetworkUtil.isNetworkAvailable(getSafeActivity())){
                                ToastHelper.show(getSafeActivity(), getResources().getString(R.string.announcement_network_txt));
                                return;
                            }
                            // Ids 1 and 3 both open the invite screen, ids 2 and 4 both post
                            // code444, and id 5 posts code447. Any other id does nothing.
                            if (typeId == 1){
                                VipInviteActivity.startFromFragment(WelfareMainInfoFragment.this);
                                return;
                            }else if (typeId == 2){
                                StatusCodes stat = new StatusCodes();
                                stat.action = StatusCodes.code444;
                                EventBus.getDefault().post(stat);
                                return;
                            }else if (typeId == 3){
                                VipInviteActivity.startFromFragment(WelfareMainInfoFragment.this);
                                return;
                            }else if (typeId == 4){
                                StatusCodes stat = new StatusCodes();
                                stat.action = StatusCodes.code444;
                                EventBus.getDefault().post(stat);
                                return;
                            }else if (typeId == 5) {
                                StatusCodes stat = new StatusCodes();
                                stat.action = StatusCodes.code447;
                                EventBus.getDefault().post(stat);
                            }
                        }
                    }else {
                        // JUMP_TYPE_OUT opens the URL in the app's BrowserWebPayActivity. Any
                        // other jump type hands it to whatever activity handles ACTION_VIEW for
                        // that Uri.
                        if (welfareInfo.getJump_type() == WelfareInfo.JUMP_TYPE_OUT){
                            BrowserWebPayActivity.start(getSafeActivity(),"",url,false,true);
                        }else {
                            Uri uri = Uri.parse(url);
                            startActivity(new Intent(Intent.ACTION_VIEW, uri));
                        }
                    }
                }
            }

            @Override
            public void onActionClick(WelfareInfo welfareInfo) {
                if (!NetworkUtil.isNetworkAvailable(getSafeActivity())){
                    ToastHelper.show(getSafeActivity(), getResources().getString(R.string.announcement_network_txt));
                    return;
                }
                // Claim the compensation before handling the item like a normal click
                CompensateInfo compensateInfo = welfareInfo.getCompensateInfo();
                // Only records with a positive id are claimed. The presenter reports the outcome
                // through onCompensateLoaded, which removes the claimed row.
                if (compensateInfo != null && compensateInfo.getId() > 0) {
                    ((WelfarePresenter)getActivityLifecycle()).receiveCompensate(compensateInfo);
                }
                if (welfareInfo.getType() == WelfareInfo.TYPE_NEWUSER){
                    if (!NetworkUtil.isNetworkAvailable(getSafeActivity())){
                        ToastHelper.show(getSafeActivity(), getResources().getString(R.string.announcement_network_txt));
                        return;
                    }
                    StatisticsManager.getInstance().onEvent(new WellClickEvent("newuser",0,1));
                    WelfareNewUserActivity.start(WelfareMainInfoFragment.this);
                    return;
                }
                if (welfareInfo.getType() == WelfareInfo.TYPE_SIGN){
                    if (!NetworkUtil.isNetworkAvailable(getSafeActivity())){
                        ToastHelper.show(getSafeActivity(), getResources().getString(R.string.announcement_network_txt));
                        return;
                    }
                    StatisticsManager.getInstance().onEvent(new WellClickEvent("sign",0,1));
                    final ConfigPrefs configPref = ConfigPrefs.getInstance();
                    int signCount = configPref.getInt("key_vpn_sign_day_time", 0);
                    DailyGiftActivity.start(getSafeActivity(), 4, signCount / 60);
                    return;
                }
                if (welfareInfo.getType() == WelfareInfo.TYPE_INVITE){
                    if (!NetworkUtil.isNetworkAvailable(getSafeActivity())){
                        ToastHelper.show(getSafeActivity(), getResources().getString(R.string.announcement_network_txt));
                        return;
                    }
                    StatisticsManager.getInstance().onEvent(new WellClickEvent("invite",0,1));
                    VipInviteActivity.startFromFragment(WelfareMainInfoFragment.this);
                    return;
                }

                String url = welfareInfo.getUrl();
                if (welfareInfo.getOperType() == WelfareInfo.OPERTYPE_COM) {
                    url = welfareInfo.getCompensateInfo().getUrl();
                }else {
                    StatisticsManager.getInstance().onEvent(new WellClickEvent(welfareInfo.getTitle(),0,1));
                }
                if (!TextUtils.isEmpty(url)) {
                    if (!(url.contains("http:") || url.contains("https:"))){
                        String[] protocols = url.split("//");
                        if (protocols.length > 1 && protocols[1] != null && NoticeDialog.isNumeric(protocols[1])){
                            int typeId = Integer.parseInt(protocols[1]);
                            if (!NetworkUtil.isNetworkAvailable(getSafeActivity())){
                                ToastHelper.show(getSafeActivity(), getResources().getString(R.string.announcement_network_txt));
                                return;
                            }
                            if (typeId == 1){
                                VipInviteActivity.startFromFragment(WelfareMainInfoFragment.this);
                                return;
                            }else if (typeId == 2){
                                StatusCodes stat = new StatusCodes();
                                stat.action = StatusCodes.code444;
                                EventBus.getDefault().post(stat);
                                return;
                            }else if (typeId == 3){
                                VipInviteActivity.startFromFragment(WelfareMainInfoFragment.this);
                                return;
                            }else if (typeId == 4){
                                StatusCodes stat = new StatusCodes();
                                stat.action = StatusCodes.code444;
                                EventBus.getDefault().post(stat);
                                return;
                            }else if (typeId == 5) {
                                StatusCodes stat = new StatusCodes();
                                stat.action = StatusCodes.code447;
                                EventBus.getDefault().post(stat);
                            }
                        }
                    }else {
                        if (welfareInfo.getJump_type() == WelfareInfo.JUMP_TYPE_OUT){
                            BrowserWebPayActivity.start(getSafeActivity(),"",url,false,true);
                        }else {
                            Uri uri = Uri.parse(url);
                            startActivity(new Intent(Intent.ACTION_VIEW, uri));
                        }
                    }
                }
            }
        };
        recyclerView.setFocusable(false);
        // Deferred with post so the first load runs after the view is in place. Without a network
        // this first load is skipped, and only refresh or a code619 event loads later.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (!NetworkUtil.isNetworkAvailable(getSafeActivity())){
                    return;
                }
                ((WelfarePresenter)getActivityLifecycle()).loadCompensate();
                ((WelfarePresenter)getActivityLifecycle()).loadWelfare();
            }
        });
        // onViewCreated runs again each time the view is recreated, so the check keeps this
        // fragment from being registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }
    /**
     * Does nothing before onViewCreated has set recyclerView. Otherwise it reloads like the first
     * load and may also send a statistic.
     */
    public final void refresh(){
        if(recyclerView != null){
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    if (!NetworkUtil.isNetworkAvailable(getSafeActivity())){
                        return;
                    }
                    // The statistic is sent only while VipAndSVipMainFragment.mPosition is 0.
                    if (VipAndSVipMainFragment.mPosition == 0) {
                        StatisticsManager.getInstance().onEvent(new ClickReport("A00000085"));
                    }
                    ((WelfarePresenter)getActivityLifecycle()).loadCompensate();
                    ((WelfarePresenter)getActivityLifecycle()).loadWelfare();
                }
            });
        }

    }
    @Override
    public void onDestroy() {
        // Unregisters in onDestroy, the fragment's end, even though registration happens per view
        // creation.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            default:
                break;
        }
    }

    /**
     * Delivered on the main thread, so the adapter can be touched directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(StatusCodes povent) {
        // Reloads only on code619, and only while mPosition is 0, the host's one tab.
        if (povent.action == StatusCodes.code619 && VipAndSVipMainFragment.mPosition == 0) {
            ((WelfarePresenter)getActivityLifecycle()).loadCompensate();
            ((WelfarePresenter)getActivityLifecycle()).loadWelfare();
        }
    }
    /**
     * Every getActivityLifecycle call in this class casts to WelfarePresenter, so the object
     * returned here must stay a WelfarePresenter.
     */
    @Override
    public final ActivityLifecycle createLifecycle() {
        return new WelfarePresenter(new CompensateView.CompensateViewListener() {
            @Override
            public void onCompensateResult(int errorCode, CompensateInfoRs compensateRs){
                showProgressDialog("",false);
                // Error code 0 means success. Any other code shows its mapped message as a short
                // toast, and the list is left as it was.
                if (errorCode == 0) {
                    if(compensateRs.getData() != null && compensateRs.getData().size() > 0 ){
                        if (adapter != null){
                            // This local list hides the welfareInfos field. Each CompensateInfo is
                            // wrapped in a new WelfareInfo marked OPERTYPE_COM.
                            List<WelfareInfo> welfareInfos = new ArrayList<>();
                            for(CompensateInfo info : compensateRs.getData()){
                                WelfareInfo welfareInfo = new WelfareInfo();
                                welfareInfo.setOperType(WelfareInfo.OPERTYPE_COM);
                                welfareInfo.setCompensateInfo(info);
                                welfareInfos.add(welfareInfo);
                            }
                            // Compensation entries sit at the front, so checking item 0 shows
                            // whether any are already on screen. If some are, only new ids are
                            // prepended, as after the server's welfare list. Otherwise the list is
                            // held for onWelfareLoaded.
                            if (adapter.items != null && adapter.items.size() > 0 && (adapter.items.get(0).getOperType() == WelfareInfo.OPERTYPE_COM || welfareLoaded)){
                                // Drops incoming records already on screen, removing at most one
                                // match per shown entry. With ids 7 and 9 shown and 7 and 8
                                // arriving, only 8 is prepended, giving 8, 7, 9 at the front.
                                for (WelfareInfo welfareInfo1: adapter.items) {
                                    if (welfareInfo1.getOperType() == WelfareInfo.OPERTYPE_COM) {
                                        for (int i = 0; i < welfareInfos.size(); i++) {
                                            if (welfareInfo1.getCompensateInfo().getId() == welfareInfos.get(i).getCompensateInfo().getId()) {
                                                welfareInfos.remove(i);
                                                break;
                                            }
                                        }
                                    }
                                }
                                adapter.items.addAll(0, welfareInfos);
                                adapter.notifyDataSetChanged();
                            }else {
                                // The welfare list is not on screen yet, so the wrapped records
                                // wait here for onWelfareLoaded.
                                WelfareMainInfoFragment.this.welfareInfos = welfareInfos;
                            }
                        }
                    }else if (welfareInfos != null) {
                        welfareInfos.clear();
                    }

                } else {
                    ToastUtil.showShort(ErrorMessages.getErrorMessage(errorCode));
                }
            }

            @Override
            public void onWelfareLoaded(List<WelfareInfo> items,boolean isFirst) {
                // Once a first-page result has arrived, welfareLoaded stays true for the rest of
                // the fragment's life.
                welfareLoaded |= isFirst;
                // The buffer is merged only into a first-page result. Any record already shown as
                // a compensation row is removed from the buffer first.
                if ((welfareInfos != null && welfareInfos.size() > 0)&&isFirst) {
                    for (WelfareInfo welfareInfo1: adapter.items) {
                        if (welfareInfo1.getOperType() == WelfareInfo.OPERTYPE_COM) {
                            for (int i = 0; i < welfareInfos.size(); i++) {
                                if (welfareInfo1.getCompensateInfo().getId() == welfareInfos.get(i).getCompensateInfo().getId()) {
                                    welfareInfos.remove(i);
                                    break;
                                }
                            }
                        }
                    }
                    // Inserts the pending records at the front of the items list the presenter
                    // passed in, so that list itself is extended.
                    items.addAll( 0,welfareInfos);
                }
                // Whatever the adapter showed is replaced wholly by items, so compensation rows
                // survive only through the buffer prepended above.
                adapter.items.clear();
                adapter.items.addAll(items);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onCompensateLoaded(int errorCode, CompensateInfo compensateInfo) {
                showProgressDialog("",false);
                if (errorCode == 0) {
                    if (compensateInfo != null && adapter != null){
                        if (adapter != null){
                            if (adapter.items.size() > 0) {
                                // Falls back to the first item when no matching compensation is found
                                int position = 0;
                                // Finds the compensation row with the claimed id. With rows [id 5,
                                // id 8, welfare], claiming id 8 removes index 1, but an unmatched
                                // id removes index 0 whatever its type.
                                for (int i = 0; i < adapter.items.size(); i++) {
                                    if (adapter.items.get(i).getOperType() == WelfareInfo.OPERTYPE_COM
                                            && adapter.items.get(i).getCompensateInfo().getId() == compensateInfo.getId()) {
                                        position = i;
                                        break;
                                    }
                                }
                                adapter.items.remove(position);
                            }
                            adapter.notifyDataSetChanged();
                        }
                        // A positive day count opens DailyGiftActivity in mode 3 with that count,
                        // while a sign tap uses mode 4.
                        if(compensateInfo.getDay() > 0){
                            DailyGiftActivity.start(getSafeActivity(), 3, compensateInfo.getDay());
                        }
                    }
                } else {
                    ToastUtil.showShort(ErrorMessages.getErrorMessage(errorCode));
                }
            }
        }, getSafeActivity());
    }

    /**
     * Inner decoration that sets only the top offset of each item view and leaves the other sides
     * of outRect as they are.
     */
    public final class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
        private int topSpacing;
        public ItemSpacingDecoration(int topSpacing) {
            this.topSpacing = topSpacing;
        }

        @Override
        public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.top = this.topSpacing;
        }
    }
}
