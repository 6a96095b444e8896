/*
 * Shows a four-page onboarding pager that ends in a subscription trial offer, and runs the Google
 * Play in-app billing flow for that offer. onCreate builds the pages and indicator dots, asks the
 * server for trial terms, and starts the asynchronous IabHelper setup; the pay button launches the
 * subscription flow only once that setup has finished. Purchase results come back through
 * onActivityResult into purchaseListener, which submits a receipt through the PurchasePresenter.
 * The presenter answers through the PayContract.Callback methods, and onPayStateB or a code713
 * event sends the user home. A red dot slides over the gray dots as pages scroll, and the dot
 * margins are reshuffled on each page change.
 */
package com.free.android.vpnova.ui.guide;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.vending.billing.utils.IabHelper;
import com.android.vending.billing.utils.IabResult;
import com.android.vending.billing.utils.Purchase;
import com.free.android.vpnova.AppController;
import com.free.android.vpnova.feedback.VpnHelper;
import com.free.android.vpnova.ui.main.MainHomeLauncher;
import com.free.android.vpnova.ui.main.contract.PayContract;
import com.free.android.vpnova.ui.main.connect.PayPresenterListener;
import com.free.android.vpnova.ui.main.connect.PurchasePresenter;
import com.free.android.vpnova.ui.main.dialog.VerifySvipDialog;
import com.free.vpn.core.CoreHolder;
import com.free.vpn.core.event.ClickReport;
import com.free.vpn.core.event.PayExceptionReport;
import com.free.vpn.core.message.StatusCodes;
import com.free.vpn.core.module.system.ConfigPrefs;
import com.free.vpn.core.module.vpnconnect.VipApi;
import com.free.vpn.core.module.vpnconnect.model.NewUserPriceInfo;
import com.free.vpn.core.module.vpnconnect.model.Receipt;
import com.free.vpn.core.module.vpnconnect.model.SVipPayInfo;
import com.freevpn.android.nova.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.syvitia.util.DisplayUtil;
import com.syvitia.util.IggIds;
import com.syvitia.util.Logger;
import com.syvitia.app.framework.util.DialogUtil;
import com.syvitia.app.framework.util.ToastUtil;
import com.syvitia.app.framework.wl.errors.ErrorMessages;
import com.syvitia.app.framework.wl.lifecycle.ActivityLifecycle;
import com.syvitia.app.framework.wl.ui.BaseActivity;
import com.syvitia.libstatistics.StatisticsManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the PayContract.Callback for the PurchasePresenter it creates in createLifecycle, so
 * server-side receipt results arrive on the callback methods below.
 */
public class PreGuideActivity extends BaseActivity implements View.OnClickListener, PayContract.Callback {
	final String TAG = PreGuideActivity.class.getSimpleName();
	
	/**
	 * Holds the four inflated page views; the adapter adds and removes these same instances, so
	 * each page is inflated only once.
	 */
	private ArrayList<View> pageViews;
	private ViewPager guideViewPager;
	LinearLayout pointLayout;
	/**
	 * Red indicator dot, moved by PageChangeListener through its left margin inside a
	 * RelativeLayout.
	 */
	private View redPoint;
	
	// 保存购买信息
	private Purchase pendingPurchase;
	
	// 标记支付是否正在前台进行
	private boolean purchasing = false;
	
	private ImageView closeButton;
	private TextView payButton;
	private VerifySvipDialog loadingDialog;

	/**
	 * Dot metrics in pixels: 6dp dots, a 7dp normal gap, and an 11dp gap placed before the dot
	 * that follows the current page.
	 */
	private int dotSize;
	private int dotMargin;
	private int activeDotMargin;
	/**
	 * Distance in pixels between the left edges of the first two dots, refreshed by the global
	 * layout listener; being static, it is shared by every instance of this activity.
	 */
	static int dotSpacing;
	private boolean loading = false;
	/**
	 * Last page seen by onPageSelected, used to tell forward moves from backward ones.
	 */
	private int currentPage = 0;
	
	// to set-up IAB
	IabHelper iabHelper;
	// True if billing setup is done.
	boolean setupFinished = false;
	
	/**
	 * Sku bought by the pay button; it starts as the yearly trial id and is replaced whenever
	 * onPayConfig is called.
	 */
	private String productId;
	/**
	 * Built on each pay click and read again by the purchase listener and onPayDone; onPayDone
	 * sets it back to null.
	 */
	private SVipPayInfo payInfo;

	/**
	 * Starts this screen from the given activity with an explicit intent that carries no extras.
	 */
	public static void launch(Activity activity) {
		Intent intent = new Intent();
		intent.setClass(activity, PreGuideActivity.class);
		activity.startActivity(intent);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_pre_guide);
		StatisticsManager.getInstance().onEvent(new ClickReport("userguide"));
		StatisticsManager.getInstance().onEvent(new ClickReport("A00000099"));
		
		guideViewPager = (ViewPager) findViewById(R.id.vp_guild);
		pointLayout = (LinearLayout) findViewById(R.id.ll_point);
		redPoint = (View) findViewById(R.id.red_point);
		payButton = (TextView) findViewById(R.id.tv_svip_pay);
		closeButton = (ImageView) findViewById(R.id.iv_close);
		closeButton.setVisibility(View.GONE);
		closeButton.setOnClickListener(this);
		payButton.setOnClickListener(this);
		
		dotSize = DisplayUtil.dp2px(6.0f); // dot大小
		dotMargin = DisplayUtil.dp2px(7.0f); // 非第一个dot的左边距
		activeDotMargin = DisplayUtil.dp2px(11.0f); // 移动到第二个dot的左边距
		//实例化ViewPager的数据源
		pageViews = new ArrayList<>();
		// Page 0 is text only, with the memo block shown; pages 1 to 3 hide the memo and show an
		// image. The count of 4 matches the dot loop below, since the indicator assumes one dot
		// per page.
		for (int i = 0; i < 4; i++) {
			View view = View.inflate(PreGuideActivity.this, R.layout.item_pre_guide, null);
			ImageView guideImage = (ImageView) view.findViewById(R.id.iv_guide);
			TextView titleView = (TextView) view.findViewById(R.id.tv_title);
			TextView contentView = (TextView) view.findViewById(R.id.tv_content);
			LinearLayout memoLayout = (LinearLayout) view.findViewById(R.id.ll_txt_memo);
			
			if (i == 0) {
				guideImage.setVisibility(View.GONE);
				titleView.setText(getResources().getString(R.string.guide_title_trial));
				contentView.setText(getResources().getString(R.string.guide_txt_trial));
			} else if (i == 1) {
				memoLayout.setVisibility(View.GONE);
				guideImage.setImageResource(R.drawable.vpn_guide_1);
				titleView.setText(getResources().getString(R.string.guide_title_block));
				contentView.setText(getResources().getString(R.string.guide_txt_block));
			} else if (i == 2) {
				memoLayout.setVisibility(View.GONE);
				guideImage.setImageResource(R.drawable.vpn_guide_2);
				titleView.setText(getResources().getString(R.string.guide_title_encrypt));
				contentView.setText(getResources().getString(R.string.guide_txt_encrypt));
			} else {
				memoLayout.setVisibility(View.GONE);
				guideImage.setImageResource(R.drawable.vpn_guide_3);
				titleView.setText(getResources().getString(R.string.guide_title_optimization));
				contentView.setText(getResources().getString(R.string.guide_txt_optimization));
			}
			
			pageViews.add(view);
		}
		
        // 动态添加图片小圆点
        for (int i = 0; i < 4; i++) {
            // 创建代表图片小圆点的View
            View point = new View(this);
            point.setBackgroundResource(R.drawable.ic_pagefill_point2); // 创建图片需要的shape
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dotSize, dotSize);
            // Dot 0 gets no margin, dot 1 gets the wider 11dp gap and the rest get 7dp, so at
            // start the wide gap sits right after the dot for page 0; onPageSelected moves it
            // later.
            if (i > 0) {
                // 为小圆点设置左边距
            	if (i == 1) {
            		layoutParams.leftMargin = activeDotMargin;
            	} else {
            		layoutParams.leftMargin = dotMargin;
            	}
            }
            // 为小圆点设置布局参数
            point.setLayoutParams(layoutParams);
            // 将小圆点添加到点容器中
            pointLayout.addView(point);
        }
        
		// The default label shows a 3-day trial and the default sku is set; both are overwritten
		// if the presenter later calls onPayConfig.
		payButton.setText(getResources().getString(R.string.index_btn_trial, "3"));
		productId = "new.svip.yeartrial";
		
		// The close button shows only when the stored popup value is 2, which is also the default
		// when the key is missing.
		if (ConfigPrefs.getInstance().getInt("key_is_userguide_popup", 2) == 2) {
			closeButton.setVisibility(View.VISIBLE);
		} else {
			closeButton.setVisibility(View.GONE);
		}


		// 判断是否免费SVip
		guideViewPager.post(new Runnable() {
			@Override
			public void run() {
				// Posting to the pager runs the trial check on the main thread after onCreate
				// returns; its answer comes back through callbacks such as onPayConfig. Any
				// exception is swallowed, so the screen keeps its defaults.
				PurchasePresenter presenter = (PurchasePresenter) getActivityLifecycle();
				try {
					CoreHolder.getInstance().getServiceModule();
					VipApi.checkSvipTrial(new PayPresenterListener(presenter, presenter.getPresenter()));
				} catch (Exception e) {
					//
				}
			}
		});
		
		// 记录指引显示时间
		ConfigPrefs.getInstance().putString("newuser_guide_showtime", IggIds.getToday());
		// Commit persists today's value as the guide show time.
		ConfigPrefs.getInstance().commit();
		
		// 设置Adapter
		guideViewPager.setAdapter(new GuidePagerAdapter());
		guideViewPager.setOnPageChangeListener(new PageChangeListener());
		
        // dot布局的layout tree 观察者，主要目的是为了获取点的间距
        pointLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // This runs on every global layout pass, so the spacing is measured again after
            // onPageSelected changes dot 1's margin: a 6dp dot plus the 11dp gap gives 17dp at
            // start, and 6dp plus 7dp gives 13dp once that gap shrinks.
            @Override
            public void onGlobalLayout() {
                // 获取点的间距
                dotSpacing = pointLayout.getChildAt(1).getLeft() - pointLayout.getChildAt(0).getLeft();
            }
        });
        
        // 判断设备是否支持GBilling
		int responseCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		// Billing is set up only when Play services report SUCCESS; otherwise setupFinished stays
		// false and the pay button shows the failure dialog instead.
		switch (responseCode) {
			case ConnectionResult.SUCCESS: {
				// Set up the Iab;
				String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
				
				// Create the helper, passing it our context and the public key to verify signatures with
				iabHelper = new IabHelper(this, base64EncodedPublicKey);
				
				// enable debug logging (for a production application, you should set this to false).
				iabHelper.enableDebugLogging(true);
				
				// Start setup. This is asynchronous and the specified listener will be called once setup completes.
				Logger.e(TAG, "Purchase Starting setup.");
				// Setup is asynchronous; setupFinished becomes true only when setup succeeds and
				// the helper has not been disposed, and it is the only gate the pay button checks.
				iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
					@Override
					public void onIabSetupFinished(IabResult result) {
						Logger.e(TAG, "Purchase Setup finished.");
						
						if (!result.isSuccess()) {
							// Oh noes, there was a problem.
							return;
						}
						
						// Have we been disposed of in the meantime? If so, quit.
						if (iabHelper == null) return;
						
						setupFinished = true;
						
						// IAB is fully set up.
						Logger.e(TAG, "Purchase Setup successful. Querying inventory.");
					}
				});
				
				break;
			}
			
			default: {
				// Recoverable errors show the Play services dialog, but billing still stays
				// unavailable for this instance.
				if (GooglePlayServicesUtil.isUserRecoverableError(responseCode)) {
					GooglePlayServicesUtil.getErrorDialog(responseCode, this, 0).show();
				}
				
				break;
			}
		}
   
		// Registered here and unregistered in onDestroy, so code713 events reach onEventMainThread
		// only while this screen is alive.
		EventBus.getDefault().register(this);
	}

	// Pass on the activity result to the helper for handling
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The helper sees the result first, so the flow started with request code 10001 can reach
		// purchaseListener; super runs only when a helper exists and declines the result.
		if (iabHelper != null && !iabHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Handles code713 status events on the main thread by showing the success toast and going
	 * home; every other action is ignored.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(StatusCodes event) {
		// 支付完成
		if (event.action == StatusCodes.code713) {
			purchasing = true;
			// 成功提示
			ToastUtil.showShort(getResources().getString(R.string.index_txt_svip2));
			// 跳主页
			StatisticsManager.getInstance().onEvent(new ClickReport("home"));
			MainHomeLauncher.launch(this);
			finish();
			purchasing = false;
		}
	}

	// 重写此方法屏蔽返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With back blocked, the screen is left only through the close button, the code713 event,
		// onPayStateB, or the verify dialog's stop callback.
		if (keyCode == android.view.KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// Returning false without calling super skips the default back handling for the
			// key-down event.
			return false;
		}
		
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		
		// Dispose errors are swallowed so that super.onDestroy still runs.
		try {
			if (iabHelper != null) {
				iabHelper.dispose();
			}
		} catch (Exception e) {
			//
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Close logs analytics, opens the home screen and finishes this one.
			case R.id.iv_close: {
				StatisticsManager.getInstance().onEvent(new ClickReport("A00000040"));
				StatisticsManager.getInstance().onEvent(new ClickReport("userguide_close"));
				AppController.logEvent("userguide_close", "");
				StatisticsManager.getInstance().onEvent(new ClickReport("home"));
				MainHomeLauncher.launch(this);
				finish();
				break;
			}
			case R.id.tv_svip_pay: {
				StatisticsManager.getInstance().onEvent(new ClickReport("A00000040"));
				StatisticsManager.getInstance().onEvent(new ClickReport("H00000001"));
				StatisticsManager.getInstance().onEvent(new ClickReport("userguide_purchase"));
				AppController.logEvent("userguide_purchase", "");
				
				ConfigPrefs.getInstance().getInt("key_is_userguide_popup", 2);
				// Type 12 and the 4.99 prices are fixed here; only the id varies, and it is taken
				// from productId.
				payInfo = new SVipPayInfo();
				payInfo.setType(12);
				payInfo.setId(productId);
				// The trial is a subscription, bought through the subscription flow.
				payInfo.setSubscribe(1);
				payInfo.setAfter_price(4.99f);
				payInfo.setA_month_price(4.99f);
				// Without finished billing setup, the click only shows a failure dialog and
				// launches nothing.
				if (!setupFinished) {
					StatisticsManager.getInstance().onEvent(new ClickReport("google_faild"));
					AppController.logEvent("google_faild", "");
					DialogUtil.showBuyFailedDialog(this, R.string.svip_txt_buy_faild, R.string.svip_title_buy_faild, R.string.common_btn_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
					break;
				}
				purchasing = true;
				String sku = payInfo.getId();
				try {
					StatisticsManager.getInstance().onEvent(new ClickReport("google_success"));
					AppController.logEvent("google_success", "");
					if (payInfo.getSubscribe() == 1) {
						// Request code 10001 ties the result in onActivityResult to this flow. If
						// another async operation is already running, IabAsyncInProgressException
						// is logged and the click ends.
						iabHelper.launchSubscriptionPurchaseFlow(this, sku, 10001, purchaseListener, "");
					} else {
						iabHelper.launchPurchaseFlow(this, sku, 10001, purchaseListener, "");
					}
				} catch (IabHelper.IabAsyncInProgressException e) {
					StatisticsManager.getInstance().onEvent(new ClickReport("google_faild"));
					AppController.logEvent("google_faild", "");
					Logger.e(TAG, "Purchase pay IabAsyncInProgressException \uff1a" + e.getMessage());
				}
				break;
			}
		}
	}
	
	// 观察consume成功与否(非必要)
	IabHelper.OnConsumeFinishedListener consumeListener = new IabHelper.OnConsumeFinishedListener() {
		// Only logs the consume outcome; no state changes either way.
		@Override
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Logger.e(TAG, "Purchase Consumption finished. Purchase: " + purchase + ", result: " + result);
			
			if (result.isSuccess()) {
				Logger.e(TAG, "Purchase Consumption successful. Provisioning.");
			}
			else {
				Logger.e(TAG, "Purchase Error while consuming: " + result);
			}
		}
	};
	
	// 观察支付回调(涵盖订阅与购买)
	private IabHelper.OnIabPurchaseFinishedListener purchaseListener = new IabHelper.OnIabPurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			// Called by the helper from handleActivityResult. Response -1005 is logged as a cancel
			// and other failures as purchase failures, and each returns early; after that, success
			// goes on only for subscription items.
			Logger.e(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
			// 用户取消支付
			if (result.mResponse == -1005) {
				StatisticsManager.getInstance().onEvent(new ClickReport("google_cancel"));
				AppController.logEvent("google_cancel", "");
				return;
			}
			if (result.isFailure()) {
				StatisticsManager.getInstance().onEvent(new PayExceptionReport(PreGuideActivity.this, "userguide_purchase_faild", result.mResponse + " - " + result.mMessage));
				StatisticsManager.getInstance().onEvent(new ClickReport("userguide_purchase_faild"));
				AppController.logEvent("userguide_purchase_faild", "");
				Logger.e(TAG, "Purchase Error purchasing: " + result);
				return;
			}
			
			Logger.e(TAG, "Purchase successful.");
			// 订阅类需要只需要向服务器提交收据
			if (!TextUtils.isEmpty(purchase.mItemType) && purchase.mItemType.toLowerCase().equals("subs")) {
				// The dialog's stop callback is another exit to the home screen.
				loadingDialog = new VerifySvipDialog(PreGuideActivity.this, new VerifySvipDialog.OnStopListener() {
					@Override
					public void stop() {
						StatisticsManager.getInstance().onEvent(new ClickReport("home"));
						MainHomeLauncher.launch(PreGuideActivity.this);
						finish();
					}
				});
				loadingDialog.show();
				
				int payType = payInfo.getType();
				PurchasePresenter presenter = (PurchasePresenter)getActivityLifecycle();
				// An order the presenter has already recorded is not submitted again, but the
				// dialog still shows and success is still logged.
				if (presenter.isOrderNotRecorded(purchase.mOrderId)) {
					// Stored before submitting so that onPayStateA and onPayDone can save or
					// consume this purchase later.
					pendingPurchase = purchase;
					
					Receipt receipt = new Receipt();
					receipt.setOrderId(purchase.mOrderId);
					receipt.setPackageName(purchase.mPackageName);
					receipt.setProductId(purchase.mSku);
					receipt.setPurchaseTime(purchase.mPurchaseTime);
					receipt.setPurchaseState(purchase.mPurchaseState);
					receipt.setDeveloperPayload(purchase.mDeveloperPayload);
					receipt.setPurchaseToken(purchase.mToken);
					boolean isSubscription = !TextUtils.isEmpty(purchase.mItemType) && purchase.mItemType.toLowerCase().equals("subs");
					PurchasePresenter mPresenter = (PurchasePresenter)getActivityLifecycle();
					// The presenter submits the receipt with payType from payInfo and reports back
					// through the PayContract.Callback methods of this class.
					mPresenter.submitReceipt(payType, isSubscription ? 1 : 0, receipt);
				}
				StatisticsManager.getInstance().onEvent(new ClickReport("userguide_purchase_success"));
				AppController.logEvent("userguide_purchase_success", "");
			}
		}
	};

	@Override
	public final void onPayConfig(int from, String contentId, int template, boolean newPurchaseEnable, boolean isFirstPurchase, boolean contentIdChanged, String url) {
		// Example: a template of 7 relabels the button with 7 in the trial string, and contentId
		// becomes the sku used on the next pay click.
		payButton.setText(getResources().getString(R.string.index_btn_trial, String.valueOf(template)));
		productId = contentId;
	}

	@Override
	public final void onPayStateA(int error) {
		// Only -300 saves the pending purchase; any other code shows its error message and the
		// contact dialog. Either way the verify dialog is dismissed and the user stays on this
		// screen.
		if (error != -300) {
			ToastUtil.showShort(ErrorMessages.getErrorMessage(error));
			VpnHelper.showContactDialog(this);
		} else {
			PurchasePresenter mPresenter = (PurchasePresenter)getActivityLifecycle();
			mPresenter.saveGooglePurchase(pendingPurchase);
		}
		purchasing = false;
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	@Override
	public final void onNewUserPrice(NewUserPriceInfo info) {
	}

	@Override
	public final void onPayDone() {
		StatisticsManager.getInstance().onEvent(new ClickReport("H00000002"));
		
		// These flags mark that the new-user offer has been bought.
		ConfigPrefs.getInstance().putBoolean("key_vpn_new_user_price", true);
		ConfigPrefs.getInstance().putBoolean("key_vpn_pay_new_user_item", true);
		ConfigPrefs.getInstance().commit();
		
		// 只有购买才需要清除未消耗的junk/item才允许再次购买
		if (payInfo.getSubscribe() == 0) {
			// Consume runs only for one-time items (subscribe 0), since Play billing refuses
			// another purchase of an item that has not been consumed; subscriptions skip this
			// step.
			Purchase purchase = pendingPurchase;
			try {
				iabHelper.consumeAsync(purchase, consumeListener);
			} catch (IabHelper.IabAsyncInProgressException e) {
				Logger.e(TAG, "Purchase consume IabAsyncInProgressException \uff1a" + e.getMessage());
			}
		}

		//保存google支付凭证
		PurchasePresenter mPresenter = (PurchasePresenter)getActivityLifecycle();
		// The purchase saved here is pendingPurchase, the one stored by purchaseListener before
		// the receipt was submitted.
		mPresenter.saveGooglePurchase(pendingPurchase);

		// 支付完成的通知
		try {
			// Posts code449 to other subscribers and refreshes wealth info; any failure here is
			// swallowed.
			StatusCodes message = new StatusCodes();
			message.action = StatusCodes.code449;
			EventBus.getDefault().post(message);
			((PurchasePresenter)getActivityLifecycle()).loadWealthInfo();
		} catch (Exception e) {
			//
		}
		
		// Cleared last because the consume check above reads it.
		payInfo = null;
	}

	@Override
	public final void onPayStateB(int code) {
		// Ends the purchase by closing the verify dialog, showing the success toast and leaving
		// for the home screen.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		ToastUtil.showShort(getResources().getString(R.string.index_txt_svip2));
		//导航
		StatisticsManager.getInstance().onEvent(new ClickReport("home"));
		MainHomeLauncher.launch(PreGuideActivity.this);
		finish();
		purchasing = false;
	}

	@Override
	public final void onSVipPayList(List<SVipPayInfo> list) {
	}

	@Override
	public final ActivityLifecycle createLifecycle() {
		// The rest of the class gets this presenter back by casting getActivityLifecycle().
		return new PurchasePresenter(this);
	}

	/**
	 * Serves the prebuilt page views; each view is its own key object, which isViewFromObject
	 * checks by identity.
	 */
	final class GuidePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(pageViews.get(position));
			return pageViews.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(pageViews.get(position));
		}
	}
	
	/**
	 * Moves the red dot while the pager scrolls and reshuffles the dot margins when a page is
	 * chosen.
	 */
	final class PageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * The offset is dotSpacing times the fractional page position: with 17dp spacing, halfway
		 * from page 0 to page 1 gives 8.5dp of left margin, measured from the start of the row.
		 */
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // 计算红点需要偏移的距离
            float offset = dotSpacing * (position + positionOffset);
            // 获取红点的布局参数
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) redPoint.getLayoutParams();
            // 因为是相对于最开始的位置，所以直接使用offset
            layoutParams.leftMargin = Math.round(offset);
            
            // 将布局保存一下
            redPoint.setLayoutParams(layoutParams);
		}

		@Override
		public void onPageSelected(final int position) {
			if (currentPage != position) {
				// A forward move gives the dot after the new page the 11dp gap and the new page's
				// own dot 7dp; for example, going from 0 to 1 sets dot 2 to 11dp and dot 1 to 7dp.
				// The last page has no next dot, so this step is skipped there.
				if (position + 1 < pointLayout.getChildCount() && currentPage < position) { // 伸展
	                View mPointView_2 = pointLayout.getChildAt(position + 1);
	                LinearLayout.LayoutParams layoutParams_2 = (LinearLayout.LayoutParams) mPointView_2.getLayoutParams();
	                layoutParams_2.leftMargin = activeDotMargin;
	                mPointView_2.setLayoutParams(layoutParams_2);
	
			        View mPointView_1 = pointLayout.getChildAt(position);
			        LinearLayout.LayoutParams layoutParams_1 = (LinearLayout.LayoutParams) mPointView_1.getLayoutParams();
			        layoutParams_1.leftMargin = dotMargin;
			        mPointView_1.setLayoutParams(layoutParams_1);
		        }
			}
			
			// A backward move first resets every dot except dot 0 to 7dp, then gives the dot after
			// the new page 11dp; for example, going from 2 to 1 leaves only dot 2 wide.
			if (currentPage != position && currentPage > position) { // 缩小
				for (int i = 0; i < pointLayout.getChildCount(); i++) {
					if (i == 0)
						continue;
					
					View mPointView = pointLayout.getChildAt(i);
					LinearLayout.LayoutParams layoutParams_1 = (LinearLayout.LayoutParams) mPointView.getLayoutParams();
					layoutParams_1.leftMargin = dotMargin;
					mPointView.setLayoutParams(layoutParams_1);
				}
				
				if (position + 1 < pointLayout.getChildCount()) { // 伸展
	                View mPointView_2 = pointLayout.getChildAt(position + 1);
	                LinearLayout.LayoutParams layoutParams_2 = (LinearLayout.LayoutParams) mPointView_2.getLayoutParams();
	                layoutParams_2.leftMargin = activeDotMargin;
	                mPointView_2.setLayoutParams(layoutParams_2);
		        }
			} else if (currentPage != position && position == pointLayout.getChildCount() - 1) { // 缩小
                // Reaching the last page sets its dot to 7dp, so after paging through 0 to 3 in
                // order, all gaps are 7dp.
                View mPointView_1 = pointLayout.getChildAt(position);
                LinearLayout.LayoutParams layoutParams_1 = (LinearLayout.LayoutParams) mPointView_1.getLayoutParams();
                layoutParams_1.leftMargin = dotMargin;
                mPointView_1.setLayoutParams(layoutParams_1);
			}
			
			// Recorded after both branches so that each of them compares against the previous
			// page.
			currentPage = position;
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}
}
