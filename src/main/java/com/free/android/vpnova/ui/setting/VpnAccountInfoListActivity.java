/*
 * Lists the accounts tied to the user's account binding, lets the user rename or unlink each one,
 * and on leaving returns the number of accounts still logged in. The AccountPresenter made in
 * createLifecycle loads the list and reports back through the AccountViewListener methods, which
 * change the adapter's list in place and refresh it. Both a rename and an unlink show a progress
 * dialog, put their fields into an ordered map, encrypt its UTF-8 JSON as the "data" body, and
 * send it with a callback that reports the outcome back to this screen. The up button and the back
 * key both leave through returnAccountCount, so the caller always gets a result.
 */
package com.free.android.vpnova.ui.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.free.android.vpnova.ui.main.dialog.NameEditDialog;
import com.free.android.vpnova.ui.setting.adapter.AccountAdapter;
import com.free.android.vpnova.ui.setting.contract.AccountView;
import com.free.android.vpnova.ui.setting.presenter.AccountPresenter;
import com.free.android.vpnova.ui.setting.presenter.NameUpdateCallback;
import com.free.android.vpnova.ui.setting.presenter.UnlinkCallback;
import com.free.vpn.core.CoreHolder;
import com.free.vpn.core.api.ApiRepository;
import com.free.vpn.core.event.ClickReport;
import com.free.vpn.core.util.EncryptUtil;
import com.free.vpn.core.util.JsonUtil;
import com.free.vpn.core.httprequest.client.RequestDispatcher;
import com.free.vpn.core.httprequest.model.HttpSubscriber;
import com.free.vpn.core.httprequest.model.TypeTokenTransform;
import com.free.vpn.core.module.account.AccountRequests;
import com.free.vpn.core.module.account.model.LoginAccountInfos;
import com.freevpn.android.nova.R;
import com.syvitia.util.NetworkUtil;
import com.syvitia.app.framework.util.DialogUtil;
import com.syvitia.app.framework.util.ToastUtil;
import com.syvitia.app.framework.wl.errors.ErrorMessages;
import com.syvitia.app.framework.wl.lifecycle.ActivityLifecycle;
import com.syvitia.app.framework.wl.ui.BaseActivity;
import com.syvitia.libstatistics.StatisticsManager;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 账号绑定用户信息设置
 */
public class VpnAccountInfoListActivity extends BaseActivity implements View.OnClickListener, AccountView.AccountViewListener {

    /**
     * Owns the account list that the callbacks below change directly before calling
     * notifyDataSetChanged.
     */
    private AccountAdapter adapter;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    
    private String currentDeviceId;
    
    public static void startForResult(Activity activity, int requestCode) {
        Intent starter = new Intent();
        starter.setClass(activity, VpnAccountInfoListActivity.class);
        // The request code sent is the constant 113; the requestCode argument is not read, so the
        // caller's result handling has to match 113.
        activity.startActivityForResult(starter, 113);
    }

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// Pans the window instead of resizing it when the keyboard opens, for example while the
    	// rename dialog is shown.
    	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_manage);
        setTitle(R.string.account_txt_manage);
        titleBar.setTitleBackBtnVisibility(View.GONE);
        titleBar.setTitleUpBtnVisibility(View.VISIBLE);
        // The up button goes through returnAccountCount rather than a plain finish, so the caller
        // still receives the account count.
        titleBar.setUpClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				returnAccountCount();
			}
		});
        
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        
        // This phone's device ID is handed to the adapter with the list.
        currentDeviceId = NetworkUtil.getDeviceId(this);
        
        adapter = new AccountAdapter(this);
        adapter.deviceId = currentDeviceId;
        recyclerView.setAdapter(adapter);
        adapter.listener = new AccountAdapter.OnAccountClickListener() {

			@Override
			public final void onEditAccount(final LoginAccountInfos infos) {
				// The dialog opens with the account's current name; confirming it sends the rename
				// request.
				NameEditDialog dialog = new NameEditDialog(VpnAccountInfoListActivity.this, infos.getName(), new NameEditDialog.OnNameConfirmListener() {
					@Override
					public final void onNameConfirmed(String name) {
						showProgress(getResources().getString(R.string.msg_waiting), true, true);
						// The cast holds because createLifecycle returns an AccountPresenter.
						AccountPresenter presenter = (AccountPresenter) getActivityLifecycle();
						String deviceid = infos.getDeviceid();
						try {
							CoreHolder.getInstance().getServiceModule();
							// The callback keeps the name and device ID so that onNameUpdated can
							// find and update the right row.
							NameUpdateCallback callback = new NameUpdateCallback(presenter, presenter.getPresenter(), name, deviceid);
							// LinkedHashMap keeps insertion order, so the JSON and the request
							// head built from this same map list name before deviceid.
							Map<String, Object> params = new LinkedHashMap<>();
							params.put("name", name);
							params.put("deviceid", deviceid);
							Map<String, Object> body = new LinkedHashMap<>();
							// The body's "data" field is the encrypted UTF-8 bytes of the JSON
							// form of params.
							body.put("data", EncryptUtil.getInstance().encrypt(JsonUtil.toJson(params).getBytes("UTF-8")));
							RequestDispatcher dispatcher = AccountRequests.getNetworkModule().getHttpClient();
							ApiRepository repository = AccountRequests.getNetworkModule().getStorage();
							dispatcher.subscribe(repository.httpClient.getApiService().editAccountName(repository.buildRequestHead(params), body),
									new HttpSubscriber<>(callback, TypeTokenTransform.EnumType.regist));
						} catch (Exception e) {
							// If building or sending the request throws, code -1 is reported;
							// onNameUpdated then closes the progress dialog and shows the error
							// text without touching the list.
							if (presenter.listener != null) {
								presenter.listener.onNameUpdated(-1, "", "");
							}
						}
					}
				});
				// Creates the dialog window here if NameEditDialog has not already done so.
				if (dialog.dialog == null) {
					dialog.dialog = DialogUtil.createViewDialog(dialog.getContext(), dialog, false);
				}
				dialog.dialog.getWindow().setGravity(87);
				dialog.dialog.getWindow().clearFlags(131080);
				dialog.dialog.getWindow().setSoftInputMode(18);
				dialog.dialog.show();
			}

			@Override
			public final void onUnlinkAccount(LoginAccountInfos infos) {
				showProgress(getResources().getString(R.string.msg_waiting), true, true);
				AccountPresenter presenter = (AccountPresenter) getActivityLifecycle();
				String deviceid = infos.getDeviceid();
				try {
					CoreHolder.getInstance().getServiceModule();
					UnlinkCallback callback = new UnlinkCallback(presenter, presenter.getPresenter(), deviceid);
					Map<String, Object> params = new LinkedHashMap<>();
					params.put("deviceid", deviceid);
					Map<String, Object> body = new LinkedHashMap<>();
					body.put("data", EncryptUtil.getInstance().encrypt(JsonUtil.toJson(params).getBytes("UTF-8")));
					RequestDispatcher dispatcher = AccountRequests.getNetworkModule().getHttpClient();
					ApiRepository repository = AccountRequests.getNetworkModule().getStorage();
					dispatcher.subscribe(repository.httpClient.getApiService().accountDel(repository.buildRequestHead(params), body),
							new HttpSubscriber<>(callback, TypeTokenTransform.EnumType.regist));
				} catch (Exception e) {
					if (presenter.listener != null) {
						// A failure while building the request reports code -1, which leads to an
						// error toast and no change to the list.
						presenter.listener.onAccountUnlinked(-1, "");
					}
				}
			}
        	
        };
        
        AccountPresenter presenter = (AccountPresenter) getActivityLifecycle();
        // Starts the first load; the accounts arrive later in onAccountsLoaded.
        presenter.loadAccounts();
    }

    /**
     * Counts the accounts not marked as logged out, returns that count as "key_account_count" with
     * RESULT_OK, and finishes. With three accounts of which one was unlinked, the result is 2; an
     * empty list gives 0.
     */
    final void returnAccountCount() {
    	int count = 0;
        Iterator<LoginAccountInfos> itr = adapter.accounts.iterator();
        LoginAccountInfos accountInfos;
        while (itr.hasNext()) {
        	accountInfos = itr.next();
        	if(!accountInfos.isIsloginOut()) {
        		count ++;
        	}
        }
    	
    	Intent intent = new Intent();
		intent.putExtra("key_account_count", count);
    	setResult(RESULT_OK, intent);
		finish();
    }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key so that leaving the screen always returns the count.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			returnAccountCount();
            return true;
        }
		
		return super.onKeyDown(keyCode, event);
	}
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            
        }
    }

	@Override
	public final ActivityLifecycle createLifecycle() {
		// The presenter gets this activity as its view, and the casts above depend on this type.
		return new AccountPresenter(this);
	}

	@Override
	public final void onAccountsLoaded(int code, List<LoginAccountInfos> accounts) {
		// A nonzero code leaves the current list as it is, with no message.
		if (code == 0) {
			adapter.accounts.clear();
			adapter.accounts.addAll(accounts);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public final void onNameUpdated(int code, String name, String deviceid) {
		// Closes the progress dialog for both success and failure.
		showProgress("", false, true);
		if (code == 0) {
			for (LoginAccountInfos infos : adapter.accounts) {
				// Renames only the first account whose device ID matches.
				if (infos.getDeviceid().equals(deviceid)) {
					infos.setName(name);
					break;
				}
			}
			adapter.notifyDataSetChanged();
		} else {
			ToastUtil.showShort(ErrorMessages.getErrorMessage(code));
		}
	}

	@Override
	public final void onAccountUnlinked(int code, String deviceid) {
		showProgress("", false, true);
		// On success it records an event and marks the matching account as logged out instead of
		// removing it. The row stays in the list, but returnAccountCount no longer counts it.
		if (code == 0) {
			StatisticsManager.getInstance().onEvent(new ClickReport("account_unlink"));
			for (LoginAccountInfos infos : adapter.accounts) {
				if (infos.getDeviceid().equals(deviceid)) {
					infos.setIsloginOut(true);
					break;
				}
			}
			adapter.notifyDataSetChanged();
		} else {
			ToastUtil.showShort(ErrorMessages.getErrorMessage(code));
		}
	}

	@Override
	public final void onAccountBound(int retcode, String name, String account) {
	}

	@Override
	public final void onLogoutError(int errno) {
	}

	@Override
	public final void onLogoutSuccess() {
		
	}

}
