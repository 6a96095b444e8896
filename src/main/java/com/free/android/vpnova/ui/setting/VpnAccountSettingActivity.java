/*
 * Shows the current account's state and offers binding an email, managing linked accounts,
 * upgrading and logging out. The shown state covers the email or a bind prompt, free or paid tier
 * with its expiry date, and the linked-device count. refreshAccountState reads the account from
 * AccountPresenter and sets view visibility. It runs on creation, after a successful bind result
 * and on StatusCodes events from EventBus, so registering in onCreate pairs with unregistering in
 * onDestroy. The presenter built by createLifecycle reports back through the AccountViewListener
 * callbacks: onAccountsLoaded writes the "n/5" count, and the logout callbacks close the screen or
 * show an error.
 */
package com.free.android.vpnova.ui.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.free.android.vpnova.ui.login.RegistActivity;
import com.free.android.vpnova.ui.main.ServerFullActivity;
import com.free.android.vpnova.ui.setting.contract.AccountView;
import com.free.android.vpnova.ui.setting.presenter.AccountPresenter;
import com.free.android.vpnova.ui.setting.presenter.AccountLogoutCallback;
import com.free.android.vpnova.ui.widget.ToastHelper;
import com.free.vpn.core.CoreHolder;
import com.free.vpn.core.dao.model.AccountInfo;
import com.free.vpn.core.event.ClickReport;
import com.free.vpn.core.message.StatusCodes;
import com.free.vpn.core.module.account.AccountRequests;
import com.free.vpn.core.module.account.model.LoginAccountInfos;
import com.free.vpn.core.module.system.ConfigPrefs;
import com.free.vpn.core.util.TimeUtil2;
import com.freevpn.android.nova.R;
import com.syvitia.app.framework.util.DateUtil;
import com.syvitia.app.framework.util.DialogUtil;
import com.syvitia.app.framework.util.ToastUtil;
import com.syvitia.app.framework.wl.errors.ErrorMessages;
import com.syvitia.app.framework.wl.lifecycle.ActivityLifecycle;
import com.syvitia.app.framework.wl.ui.BaseActivity;
import com.syvitia.util.NetworkUtil;
import com.syvitia.libstatistics.StatisticsManager;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VpnAccountSettingActivity extends BaseActivity implements View.OnClickListener, AccountView.AccountViewListener {

	/**
	 * Request codes let onActivityResult tell the bind screen's result from the manage screen's;
	 * they only need to differ from each other.
	 */
	private final  int bindEmailRequestCode = 112;
	private final  int manageRequestCode = 113;

	private TextView bindEmailText ;
	private TextView emailText ;
	private TextView upgradeText;
	private TextView vpnTypeText ;
	private TextView linkedText ;
	private TextView logoutText ;
	private TextView bindMemoText ;
	
	private TextView expireText;
	private RelativeLayout expireLayout ;
	private RelativeLayout manageLayout ;
	private RelativeLayout linkedLayout ;

	public static void start(Activity a) {
		Intent i = new Intent();
		i.setClass(a, VpnAccountSettingActivity.class);
		a.startActivity(i);
	}

	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_setting);
		setTitle(R.string.menu_txt_account);
		titleBar.setTitleBackBtnVisibility(View.GONE);
		titleBar.setTitleUpBtnVisibility(View.VISIBLE);
		titleBar.setUpClickFinish(this);

		bindEmailText = (TextView)findViewById(R.id.tv_bind_email) ;
		emailText = (TextView)findViewById(R.id.tv_email) ;
		vpnTypeText = (TextView)findViewById(R.id.tv_vpn_typename) ;
		upgradeText = (TextView)findViewById(R.id.tv_upgrade) ; 
		manageLayout = (RelativeLayout)findViewById(R.id.rl_manage) ;
		expireLayout = (RelativeLayout)findViewById(R.id.rl_expire) ;
		expireText = (TextView)findViewById(R.id.tv_expire) ;
		linkedText = (TextView)findViewById(R.id.tv_linked) ;
		linkedLayout = (RelativeLayout)findViewById(R.id.rl_linked) ;
		logoutText = (TextView)findViewById(R.id.tv_loginout) ;
		bindMemoText = (TextView)findViewById(R.id.tv_bindmemo) ;
		
		bindEmailText.setOnClickListener(this) ;
		manageLayout.setOnClickListener(this) ;
		upgradeText.setOnClickListener(this) ;
		logoutText.setOnClickListener(this) ;
		refreshAccountState(true);
		EventBus.getDefault().register(this);
	}
	
	/**
	 * When appear is true and an account exists, the presenter also reloads the linked accounts;
	 * with appear false, only the local views are redrawn.
	 */
	private void refreshAccountState(boolean appear){
		AccountInfo accountInfo = AccountPresenter.getAccountInfo();
		if (accountInfo == null) {
			// not login
			bindMemoText.setVisibility(View.VISIBLE) ;
			logoutText.setVisibility(View.GONE) ;
		}else{
			bindMemoText.setVisibility(View.GONE) ;
			logoutText.setVisibility(View.VISIBLE) ;
		}
		updateEmailView();
		updateVipView();
		updateManageView() ;
		// The cast holds because createLifecycle returns an AccountPresenter; with no account
		// there is nothing to load, so the request is skipped.
		if(appear && accountInfo != null) {
			((AccountPresenter) getActivityLifecycle()).loadAccounts();
		}
	}

	private void updateEmailView() {
		if (AccountPresenter.getAccountInfo() != null) {
			bindEmailText.setVisibility(View.GONE) ;
			emailText.setVisibility(View.VISIBLE)  ;
			emailText.setText(AccountPresenter.getAccountInfo().getUserName()) ; 
		}else{
			bindEmailText.setVisibility(View.VISIBLE) ;
			emailText.setVisibility(View.GONE) ;
			emailText.setText("") ;
		}
	}


	private void updateVipView(){
		AccountInfo accountInfo = AccountPresenter.getAccountInfo();
		String user_id = accountInfo != null ? accountInfo.getUserId() : "";
		// Keys are prefixed with the user id, so each user's paid status is read separately; a
		// missing key reads as 0 and shows the free tier.
		int expire = ConfigPrefs.getInstance().getInt(user_id + "_key_svip_expire", 0);
		int tim = ConfigPrefs.getInstance().getInt(user_id + "_key_svip_expire_time", 0);

		// Only a stored flag of exactly 1 counts as paid; the stored time is converted by
		// TimeUtil2 before being formatted for the expiry row.
		if (expire == 1) {
			String dateStr = DateUtil.formatDateTime(TimeUtil2.convertTime(tim));
			vpnTypeText.setText(getResources().getString(R.string.account_txt_svip)) ;
			upgradeText.setVisibility(View.GONE);
			expireLayout.setVisibility(View.VISIBLE);
			expireText.setText(dateStr);
		}else{
			vpnTypeText.setText(getResources().getString(R.string.account_txt_free)) ;
			upgradeText.setVisibility(View.VISIBLE);
			expireLayout.setVisibility(View.GONE);
		}
	}
	
	private void updateManageView(){
		if (AccountPresenter.getAccountInfo() != null) {
			manageLayout.setVisibility(View.VISIBLE);
			linkedLayout.setVisibility(View.VISIBLE);
		}else{
			manageLayout.setVisibility(View.GONE);
			linkedLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_bind_email:
		{
			StatisticsManager.getInstance().onEvent(new ClickReport("account_verify"));
			RegistActivity.startForBind(this, true,bindEmailRequestCode) ;
			break ;
		}
		case R.id.rl_manage:
		{
			StatisticsManager.getInstance().onEvent(new ClickReport("account_manage"));
			VpnAccountInfoListActivity.startForResult(this, manageRequestCode);
			break ;
		}
		case R.id.tv_loginout:
		{
			// Connectivity is checked here and again on confirm, since it can drop while the
			// dialog is open.
			if(!NetworkUtil.isNetworkAvailable(this)){
				ToastHelper.show(this, getResources().getString(R.string.announcement_network_txt));
				return;
			}
			DialogUtil.showTwoButtonDialog(this, getResources().getString(R.string.setting_txt_account), "", R.string.setting_btn_confirm, R.string.setting_btn_cancel, 
					new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int index) {
					if(!NetworkUtil.isNetworkAvailable(VpnAccountSettingActivity.this)){
						ToastHelper.show(VpnAccountSettingActivity.this, getResources().getString(R.string.announcement_network_txt));
						return;
					}
					// The waiting indicator stays up until onLogoutSuccess or onLogoutError calls
					// showProgress to clear it.
					showWaiting(R.string.msg_waiting, false);
					AccountPresenter presenter = (AccountPresenter) getActivityLifecycle();
					// A synchronous failure in getServiceModule or in sending the request goes to
					// onLogoutError with -1. That clears the progress state just as a server error
					// would.
					try {
						CoreHolder.getInstance().getServiceModule();
						AccountRequests.logout(new AccountLogoutCallback(presenter, presenter.getPresenter()));
					} catch (Exception e) {
						if (presenter.listener != null) {
							presenter.listener.onLogoutError(-1);
						}
					}
					// The dialog is dismissed whether the request was sent or the catch block
					// reported an error.
					arg0.dismiss() ;
				}
			}, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					// Cancelling only records the click; no account state changes.
					StatisticsManager.getInstance().onEvent(new ClickReport("F00000002"));
					arg0.dismiss() ;
				}
			}).show() ;

			break ;
		}
		case R.id.tv_upgrade:
			ServerFullActivity.startFromActivity(this);
			break ;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK leaves the screen as it is.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		if (requestCode == bindEmailRequestCode) {
			refreshAccountState(true);
		} else if (requestCode == manageRequestCode) {
			// A missing extra falls back to 1; for example, an extra of 3 shows "3/5".
			int count = data.getIntExtra("key_account_count", 1);
			linkedText.setText(count + "/5");
		}
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(StatusCodes core) {
		// Code 705 redraws without reloading accounts; the other handled actions redraw and, when
		// signed in, reload the linked accounts, and unlisted actions are ignored.
		if (core.action == StatusCodes.code705) {
			refreshAccountState(false);
		} else if (core.action == StatusCodes.codeLogout || core.action == StatusCodes.code702 || core.action == StatusCodes.code703) {
			refreshAccountState(true);
		} else if (core.action == StatusCodes.ACTION_ACCOUNT_REFRESH) {
			refreshAccountState(true);
		} else if (core.action == StatusCodes.ACTION_DEVICE_ADDED) {
			refreshAccountState(true);
		} else if (core.action == StatusCodes.ACTION_DEVICE_REMOVED) {
			refreshAccountState(true);
		}
	}

	@Override
	public final ActivityLifecycle createLifecycle() {
		return new AccountPresenter(this);
	}

	/**
	 * This screen takes no action on name updates, unlinking or binding results.
	 */
	@Override
	public final void onNameUpdated(int retcode, String name, String deviceid) {
	}

	@Override
	public final void onAccountUnlinked(int retcode, String deviceid) {
	}

	@Override
	public final void onAccountBound(int retcode, String name, String account) {
	}

	/**
	 * The codeLogout post lets other subscribers react to the logout before this screen finishes.
	 */
	@Override
	public final void onLogoutSuccess() {
		StatisticsManager.getInstance().onEvent(new ClickReport("F00000001"));
		showProgress("", false, true);
		StatusCodes e = new StatusCodes();
		e.action = StatusCodes.codeLogout;
		EventBus.getDefault().post(e);
		finish();
	}

	@Override
	public final void onLogoutError(int retcode) {
		showProgress("", false, true);
		// Code -5 is handled like a logout: it posts codeLogoutExpired and closes the screen.
		// Every other code only shows its error message.
		if (-5 == retcode) {
			StatisticsManager.getInstance().onEvent(new ClickReport("F00000001"));
			StatusCodes e = new StatusCodes();
			e.action = StatusCodes.codeLogoutExpired;
			EventBus.getDefault().post(e);
			finish();
		} else {
			ToastUtil.showShort(ErrorMessages.getErrorMessage(retcode));
		}
	}

	@Override
	public final void onAccountsLoaded(int retcode, List<LoginAccountInfos> accountInfos) {
		// Only retcode 0 with a non-empty list uses the list size, e.g. 3 entries give "3/5" and
		// also report account_device; an empty list or any error shows "1/5".
		if (retcode == 0) {
			if (accountInfos != null && accountInfos.size() > 0) {
				if (accountInfos.size() > 1) {
					StatisticsManager.getInstance().onEvent(new ClickReport("account_device"));
				}
				linkedText.setText(accountInfos.size() + "/5");
			} else {
				linkedText.setText("1/5");
			}
		} else {
			linkedText.setText("1/5");
		}
	}

}
