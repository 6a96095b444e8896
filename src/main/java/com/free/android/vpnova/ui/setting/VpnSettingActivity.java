/*
 * Runs the settings screen. It loads saved choices from ConfigPrefs into switches and labels, and
 * writes every change back with a commit; notification changes are also posted on EventBus. From
 * API 29, enabling a Wi-Fi notification switch needs fine-location permission and the system
 * location service. When either is missing, the switch flips back, a pending flag is set, and a
 * dialog leads to the permission request or location settings; onResume finishes the work on
 * return. Trusted Wi-Fi entries live as JSON under one key, and updateWifiList rebuilds their rows
 * and the add button from that JSON. Logout and notice loading go through the NoticePresenter
 * built in createLifecycle, which answers through the listener methods at the end.
 */
package com.free.android.vpnova.ui.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.free.android.vpnova.feedback.VpnHelper;
import com.free.android.vpnova.ui.main.dialog.WifiPermissionDialog;
import com.free.android.vpnova.ui.setting.contract.NoticeView;
import com.free.android.vpnova.ui.setting.presenter.NoticePresenter;
import com.free.android.vpnova.ui.setting.presenter.NoticeLogoutCallback;
import com.free.android.vpnova.ui.setting.model.ConnectWifiInfo;
import com.free.android.vpnova.ui.widget.ToastHelper;
import com.free.vpn.core.CoreHolder;
import com.free.vpn.core.dao.model.AccountInfo;
import com.free.vpn.core.event.ClickReport;
import com.free.vpn.core.message.StatusCodes;
import com.free.vpn.core.module.account.AccountRequests;
import com.free.vpn.core.module.system.ConfigPrefs;
import com.free.vpn.core.module.vpnconnect.model.NoticeInfo;
import com.free.vpn.core.util.TimeUtil2;
import com.freevpn.android.nova.R;
import com.syvitia.app.framework.util.DialogUtil;
import com.syvitia.app.framework.util.ToastUtil;
import com.syvitia.app.framework.util.permission.PermissionManager;
import com.syvitia.app.framework.wl.errors.ErrorMessages;
import com.syvitia.app.framework.wl.lifecycle.ActivityLifecycle;
import com.syvitia.app.framework.wl.ui.BaseActivity;
import com.syvitia.libstatistics.StatisticsManager;
import com.syvitia.util.IggIds;
import com.syvitia.util.NetworkUtil;
import com.syvitia.widget.dialog.StringListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/*
 * 设置
 */
public class VpnSettingActivity extends BaseActivity implements
        View.OnClickListener, NoticeView.NoticeViewListener
{
    private LinearLayout wifiManagerLayout;

    // notification
    TextView notificationTypeText;
    /**
     * Mirrors the "app_notification_flag" preference. Its listener also shows or hides the
     * notification type row.
     */
    private Switch notificationSwitch;
    /**
     * Row holding the notification type choice. It is visible only while notifications are
     * enabled, and clicking it opens the type chooser in onClick.
     */
    RelativeLayout notificationTypeLayout;
    /**
     * languageText shows the display name of the current language. It is filled by
     * updateLanguageText and replaced by onActivityResult after the language screen returns.
     */
    private TextView logoutText, languageText;
    /**
     * Passed to requestPermissions in the dialog's close handler. onRequestPermissionsResult
     * reacts only to this code.
     */
    private final int locationPermissionRequestCode = 0x314;
    /**
     * A final int set from a literal is a compile-time constant, which is what lets it serve as a
     * case label in onActivityResult.
     */
    private final int languageRequestCode = 0x02;

    /**
     * Starts the screen with a plain explicit intent and no extras. The caller must be an Activity
     * because startActivity is called on it directly.
     */
    public static void launch(Activity context)
    {
        Intent intent = new Intent();
        intent.setClass(context, VpnSettingActivity.class);
        context.startActivity(intent);
    }

    /**
     * Binds views and installs listeners first, then calls refreshSettings for the real initial
     * state, then registers for EventBus events. onDestroy undoes the registration.
     */
    @SuppressLint("NewApi")
    @Override public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Asks the system to dismiss a non-secure keyguard while this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        setContentView(R.layout.activity_vpnsetting);
        setTitle(R.string.menu_txt_setting);
        // The back button is hidden and the up button shown; setUpClickFinish makes the up button
        // finish this activity.
        titleBar.setTitleBackBtnVisibility(View.GONE);
        titleBar.setTitleUpBtnVisibility(View.VISIBLE);
        titleBar.setUpClickFinish(this);
        wifiManagerLayout = findViewById(R.id.ll_wifimanager);
        notificationTypeText = findViewById(R.id.tv_type_name);
        notificationSwitch = findViewById(R.id.sw_notification);

        notificationTypeLayout = findViewById(R.id.ll_select_type);
        logoutText = findViewById(R.id.tv_loginout);
        languageText = findViewById(R.id.tv_lan);

        // This runs before the listener is attached, so it writes nothing. refreshSettings later
        // sets the stored value.
        notificationSwitch.setChecked(true);
        // This listener has no isPressed check, unlike the Wi-Fi switches. Any state change from
        // setChecked, such as refreshSettings turning the switch off, therefore also writes the
        // preference and posts the event.
        notificationSwitch
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                {

                    @Override public void onCheckedChanged(CompoundButton buttonView,
                                                           boolean isChecked)
                    {
                        if (isChecked)
                        {
                            ConfigPrefs.getInstance().putBoolean("app_notification_flag", true);
                            notificationTypeLayout.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            ConfigPrefs.getInstance().putBoolean("app_notification_flag", false);
                            notificationTypeLayout.setVisibility(View.GONE);

                            // The disable event is reported at most once per day. The value from
                            // IggIds.getToday() is compared with the date saved on the last
                            // report, and the new date is stored after reporting.
                            if (!IggIds.getToday().equals(
                                    ConfigPrefs.getInstance().getString("app_notification_flag_rp_date", "")))
                            {
                                StatisticsManager.getInstance().onEvent(new ClickReport("E00000002"));
                                ConfigPrefs.getInstance().putString("app_notification_flag_rp_date", IggIds.getToday());
                                ConfigPrefs.getInstance().commit();
                            }
                        }
                        // Runs in both branches so the on/off write is always persisted before
                        // subscribers are told.
                        ConfigPrefs.getInstance().commit();
                        // Posts codeNotificationChanged so other EventBus subscribers can react to
                        // the new notification setting.
                        StatusCodes event = new StatusCodes();
                        event.action = StatusCodes.codeNotificationChanged;
                        EventBus.getDefault().post(event);
                    }
                });
        notificationTypeLayout.setOnClickListener(this);
        logoutText.setOnClickListener(this);
        findViewById(R.id.ll_select_lan).setOnClickListener(this);
        unsecureWifiSwitch = findViewById(R.id.sw_unsecuritywifi_notification);
        unsecureWifiSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {

            @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Ignores changes that are not user taps, such as the setChecked calls in
                // refreshSettings and the revert below. Only a real tap can write the flag or open
                // the permission dialog.
                if (!buttonView.isPressed())
                    return;

                // Enabling from API 29 needs both the fine-location permission and the system
                // location service. Disabling is never blocked.
                if (Build.VERSION.SDK_INT >= 29 && isChecked)    // Android 10 (Q)
                {
                    boolean locationEnabled = PermissionManager.getInstance().checkPermissions(VpnSettingActivity.this, locationPermissions)
                            && VpnHelper.isLocationEnabled(VpnSettingActivity.this);
                    if (!locationEnabled)
                    {
                        // Flips the switch back off and marks the enable as pending; onResume
                        // completes it after the user returns from the permission flow.
                        unsecureWifiSwitch.setChecked(!isChecked);
                        pendingUnsecureWifiEnable = true;
                        showPermissionDialog();
                        return;
                    }
                }

                // Writes the flag; turning the switch off also reports a click event first.
                if (isChecked)
                {
                    ConfigPrefs.getInstance().putBoolean("app_unsecuritywifi_flag", true);
                }
                else
                {
                    StatisticsManager.getInstance().onEvent(
                            new ClickReport("setting_unsecuritywifi_close"));
                    ConfigPrefs.getInstance().putBoolean("app_unsecuritywifi_flag", false);
                }
                ConfigPrefs.getInstance().commit();
            }
        });


        // Works like the unsecure Wi-Fi switch but stores "app_securitywifi_flag" and has its own
        // pending flag.
        secureWifiSwitch = findViewById(R.id.sw_securitywifi_notification);
        secureWifiSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {

            @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (!buttonView.isPressed())
                    return;

                // Same check as the unsecure switch: from API 29, enabling requires permission
                // plus the location service.
                if (Build.VERSION.SDK_INT >= 29 && isChecked)    // Android 10 (Q)
                {
                    boolean locationEnabled = PermissionManager.getInstance().checkPermissions(VpnSettingActivity.this, locationPermissions)
                            && VpnHelper.isLocationEnabled(VpnSettingActivity.this);
                    if (!locationEnabled)
                    {
                        // Reverts the tap and records a pending enable for onResume.
                        secureWifiSwitch.setChecked(!isChecked);
                        pendingSecureWifiEnable = true;
                        showPermissionDialog();
                        return;
                    }
                }

                if (isChecked)
                {
                    ConfigPrefs.getInstance().putBoolean("app_securitywifi_flag", true);
                }
                else
                {
                    StatisticsManager.getInstance().onEvent(
                            new ClickReport("setting_securitywifi_close"));
                    ConfigPrefs.getInstance().putBoolean("app_securitywifi_flag", false);
                }
                ConfigPrefs.getInstance().commit();
            }
        });


        // Stores "app_network_flag" with no permission check. It also has no isPressed check, so
        // refreshSettings' setChecked calls that change the state write the preference too.
        networkSwitch = findViewById(R.id.sw_network_notification);
        networkSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {

            @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                {
                    ConfigPrefs.getInstance().putBoolean("app_network_flag", true);
                }
                else
                {
                    StatisticsManager.getInstance().onEvent(
                            new ClickReport("setting_network_close"));
                    ConfigPrefs.getInstance().putBoolean("app_network_flag", false);
                }
                ConfigPrefs.getInstance().commit();
            }
        });
        // Opens ProtectionBackstageActivity through onClick.
        protectionLayout = findViewById(R.id.rl_set_protection);
        protectionLayout.setOnClickListener(this);

        // The add button for the current Wi-Fi. Its label text also decides what a click does in
        // onClick.
        addWifiText = findViewById(R.id.tv_addwifi);
        addWifiText.setOnClickListener(this);
        // Holds one inflated row per saved trusted Wi-Fi; updateWifiList clears and refills it.
        addWifiLayout = findViewById(R.id.ll_addwifi);
        // Must run after every view above is bound, because refreshSettings dereferences all of
        // them.
        refreshSettings();
        EventBus.getDefault().register(this);
    }

    //  handle user opt settings and default value
    private void refreshSettings()
    {
        // Rebuilds the whole screen from stored preferences: language label, notification switch
        // and type, the three notification switches, user id, the Wi-Fi list, and then a notice
        // load. onCreate and onResume both call it.
        updateLanguageText();

        // notification
        if (ConfigPrefs.getInstance().getBoolean("app_notification_flag", true))
        {
            notificationSwitch.setChecked(true);
            notificationTypeLayout.setVisibility(View.VISIBLE);

            // Type 1 shows the "open" label and type 2 the "open later" label, with 1 as the
            // default. Any other stored value leaves the label unchanged.
            int type = ConfigPrefs.getInstance().getInt("app_notification_type", 1);
            switch (type)
            {
                case 1:
                    notificationTypeText.setText(getResources().getString(
                            R.string.setting_notification_txt_open));
                    break;
                case 2:
                    notificationTypeText.setText(getResources().getString(
                            R.string.setting_notification_txt_open_later));
                    break;
                default:
                    break;
            }
        }
        else
        {
            notificationSwitch.setChecked(false);
            notificationTypeLayout.setVisibility(View.GONE);
        }

        // Default for both Wi-Fi flags when nothing is stored: true below API 29, false from API
        // 29 on, whether or not permission is held.
        boolean value = true;
        if (Build.VERSION.SDK_INT >= 29)    // Android 10 (Q)
        {
            boolean locationEnabled = PermissionManager.getInstance().checkPermissions(this, locationPermissions)
                    && VpnHelper.isLocationEnabled(this);
            // Without permission or location service, both Wi-Fi flags are forced off and
            // committed, so the switches below come up off.
            if (!locationEnabled)
            {
                ConfigPrefs.getInstance().putBoolean("app_unsecuritywifi_flag", false);
                ConfigPrefs.getInstance().putBoolean("app_securitywifi_flag", false);
                ConfigPrefs.getInstance().commit();
            }
            value = false;
        }

        if (ConfigPrefs.getInstance().getBoolean("app_unsecuritywifi_flag", value))
        {
            unsecureWifiSwitch.setChecked(true);
        }
        else
        {
            unsecureWifiSwitch.setChecked(false);
        }

        // secureWifiSwitch
        if (ConfigPrefs.getInstance().getBoolean("app_securitywifi_flag", value))
        {
            secureWifiSwitch.setChecked(true);
        }
        else
        {
            secureWifiSwitch.setChecked(false);
        }

        // network
        if (ConfigPrefs.getInstance().getBoolean("app_network_flag", true)) //默认开启
        {
            networkSwitch.setChecked(true);
        }
        else
        {
            networkSwitch.setChecked(false);
        }

        // getActivityLifecycle returns the object made by createLifecycle, which is a
        // NoticePresenter, and that is why this cast holds.
        NoticePresenter presenter = (NoticePresenter) getActivityLifecycle();
        // The user id comes from the account info when present. Otherwise a saved uid is used only
        // if TimeUtil2.toLong gives a positive number: the default "0" gives 0, so userId keeps
        // its previous value, initially "". onNoticeLoaded uses userId to prefix per-user keys.
        AccountInfo accountInfo = NoticePresenter.getAccountInfo();
        if(accountInfo != null){
            userId = accountInfo.getUserId();
        }else{
            String savedUid = ConfigPrefs.getInstance().getString("app_useruid", "0");
            if(TimeUtil2.toLong(savedUid) > 0){
                userId = savedUid;
            }
        }
        // Runs after userId is settled. The order between the two calls is not required by
        // updateWifiList itself.
        updateWifiList();
        // Starts the notice load; onNoticeLoaded is the listener method that stores its result.
        presenter.loadNotice();
    }

    /**
     * The single permission checked and requested for every Wi-Fi feature on API 29 and above.
     */
    String[] locationPermissions = new String[] {android.Manifest.permission.ACCESS_FINE_LOCATION};

    /**
     * The pending flags mark an enable or add attempt blocked by location state. onResume acts on
     * them and clears them.
     */
    boolean pendingUnsecureWifiEnable = false;
    boolean pendingSecureWifiEnable = false;
    private boolean pendingWifiPermission = false;
    Switch unsecureWifiSwitch;
    Switch secureWifiSwitch;
    private Switch networkSwitch;
    private RelativeLayout protectionLayout;

    /**
     * Set only when updateWifiList finds a non-empty SSID while connected. It is stored only when
     * currentWifiAddable is true at click time.
     */
    private ConnectWifiInfo currentWifi;
    /**
     * True after the connected path finds a non-empty SSID; false when not connected or the SSID
     * is empty. When the SSID is already saved the button is hidden instead.
     */
    private boolean currentWifiAddable;
    private TextView addWifiText;
    private LinearLayout addWifiLayout;
    /**
     * Prefix for per-user notice keys; stays empty when no account or saved uid supplies one.
     */
    private String userId = "";

    /**
     * Shows the explanation dialog. On close it requests the permission if missing, or opens
     * location settings if the permission is held but the service is off; if both are fine it does
     * nothing more.
     */
    void showPermissionDialog()
    {
        WifiPermissionDialog dialog = new WifiPermissionDialog(this, new WifiPermissionDialog.OnCloseListener()
        {
            @Override public void onClose()
            {
                if (!PermissionManager.getInstance().checkPermissions(VpnSettingActivity.this, locationPermissions))
                    ActivityCompat.requestPermissions(VpnSettingActivity.this, locationPermissions, locationPermissionRequestCode);
                else
                {
                    if (!VpnHelper.isLocationEnabled(VpnSettingActivity.this))
                    {
                        openLocationSettings();
                    }
                }
            }
        });
        // the dialog window is created lazily on first show
        if (dialog.dialog == null)
        {
            // The dialog window is built with DialogUtil only once per WifiPermissionDialog
            // instance. Every call here creates a new instance.
            dialog.dialog = DialogUtil.createViewDialog(dialog.getContext(), dialog, true);
        }
        dialog.dialog.show();
    }

    /**
     * Opens the location source settings screen and falls back to the general settings screen if
     * that throws. If the fallback also fails the error is ignored and nothing opens.
     */
    private void openLocationSettings()
    {
        // ACTION_LOCATION_SOURCE_SETTINGS
        Intent i = new Intent();
        // SINGLE_TOP keeps repeated requests from stacking copies of the settings screen when it
        // is already on top.
        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        i.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        try
        {
            startActivity(i);
        }
        catch (Exception e)
        {
            try
            {
                i.setAction(Settings.ACTION_SETTINGS);
                startActivity(i);
            }
            catch (Exception e2)
            {
            }
        }
    }

    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Handles only this screen's request code with the first result granted. After a grant,
        // the location service is checked next, because both are needed. A denial does nothing
        // here, and onResume still clears the pending flags.
        if (requestCode == locationPermissionRequestCode && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
            if (!VpnHelper.isLocationEnabled(this))
            {
                openLocationSettings();
            }
        }
    }

    @Override public void onResume()
    {
        super.onResume();

        // Work happens only while an attempt is pending, that is, after returning from the
        // permission dialog, request or settings screen. refreshSettings then rebuilds all
        // switches and the Wi-Fi list from the stored flags.
        if (pendingUnsecureWifiEnable || pendingSecureWifiEnable || pendingWifiPermission)
        {
            boolean locationEnabled = VpnHelper.isLocationEnabled(this);
            if (locationEnabled)
            {
                // Because of the else-if, only the unsecure flag is written when both pending
                // flags are set.
                if (pendingUnsecureWifiEnable)
                {
                    ConfigPrefs.getInstance().putBoolean("app_unsecuritywifi_flag", true);
                    ConfigPrefs.getInstance().commit();
                }
                else if (pendingSecureWifiEnable)
                {
                    ConfigPrefs.getInstance().putBoolean("app_securitywifi_flag", true);
                    ConfigPrefs.getInstance().commit();
                }
            }
            else
            {
                ConfigPrefs.getInstance().putBoolean("app_unsecuritywifi_flag", true);
                ConfigPrefs.getInstance().putBoolean("app_securitywifi_flag", true);
                ConfigPrefs.getInstance().commit();
            }
            refreshSettings();
        }

        // Cleared on every resume, so a pending attempt lasts only until the next time the screen
        // resumes.
        pendingWifiPermission = false;
        pendingUnsecureWifiEnable = false;
        pendingSecureWifiEnable = false;
    }

    /**
     * Finds the current language code in the language_key array and shows the entry at the same
     * index of language_value, so both arrays must be in the same order. For example, a code at
     * key index 2 shows value 2.
     */
    private void updateLanguageText()
    {
        String language = ConfigPrefs.getLanguageCode();
        final Resources resources = getResources();
        String[] languageText = resources.getStringArray(R.array.language_value);
        String[] keyLanguage = resources.getStringArray(R.array.language_key);
        for(int i=0; i<keyLanguage.length; i++)
        {
            if(keyLanguage[i].equals(language))
            {
                this.languageText.setText(languageText[i]);
                break;
            }
        }
        // When no key matches and the label is still empty, the first display value is used. A
        // label that already holds text keeps it.
        if(TextUtils.isEmpty(this.languageText.getText()))
            this.languageText.setText(languageText[0]);
    }

    /**
     * Has two paths. When not connected, it shows a grey add label and lists the saved entries.
     * When connected, it resolves the SSID, decides whether it can be added, then lists the saved
     * entries. Every add or remove ends by calling this again.
     */
    private void updateWifiList()
    {
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // Connection counts as complete only when the supplicant state name is "COMPLETED" and
        // NetworkUtil reports a network.
        if (wifiInfo == null || !wifiInfo.getSupplicantState().name().equals("COMPLETED") || !NetworkUtil.isNetworkAvailable(this))
        {
            currentWifi = null;
            currentWifiAddable = false;
            addWifiText.setVisibility(View.VISIBLE);
            // The t8 colour goes with a non-addable label, as on the connected path when the SSID
            // is empty.
            addWifiText.setTextColor(getResources().getColor(R.color.text_color_t8));
            // From API 29, missing permission or location shows the permission label. onClick
            // compares the label text with this exact string to decide whether to open the
            // permission dialog.
            if (Build.VERSION.SDK_INT >= 29)
            {
                boolean locationEnabled = PermissionManager.getInstance().checkPermissions(this, locationPermissions)
                        && VpnHelper.isLocationEnabled(this);
                if (!locationEnabled)
                    addWifiText.setText("+ " + getResources().getString(R.string.setting_txt_permission));
                else
                    addWifiText.setText("+ " + getResources().getString(R.string.setting_txt_trust));
            }
            else
                addWifiText.setText("+ " + getResources().getString(R.string.setting_txt_trust));

            // Saved entries are JSON under "app_savewifi_data"; a null parse result becomes an
            // empty list, so no rows are shown.
            List<ConnectWifiInfo> list = VpnHelper.parseWifiInfoList(ConfigPrefs.getInstance().getString("app_savewifi_data", ""));
            if (list == null)
                list = new ArrayList<>();
            // Clearing first keeps repeated calls from duplicating rows.
            addWifiLayout.removeAllViews();
            for (ConnectWifiInfo info : list)
            {
                final View item = View.inflate(this, R.layout.item_vpn_addwifi_list, null);
                TextView textView = item.findViewById(R.id.tv_wifiname);
                String wifiName = info.getWifiName();
                textView.setText(wifiName);
                // Every row's remove handler shares this one list, so each removal changes it,
                // saves it as JSON and rebuilds the rows.
                final List<ConnectWifiInfo> savedList = list;
                RelativeLayout rlWifiTitle = item.findViewById(R.id.rl_close);
                // The tag holds the entry's name, and removal matches it against the stored bssid.
                // The add path stores the same SSID in both fields, so these compare equal.
                rlWifiTitle.setTag(wifiName);
                rlWifiTitle.setOnClickListener(new View.OnClickListener()
                {
                    @Override public void onClick(View v)
                    {
                        addWifiLayout.removeView(item);
                        int i = 0;
                        for (ConnectWifiInfo connectWifiInfo : savedList)
                        {
                            // Removes the first match by index and breaks at once. Going on
                            // iterating after the remove would throw
                            // ConcurrentModificationException.
                            if (connectWifiInfo.getBssid().equals(rlWifiTitle.getTag().toString()))
                            {
                                savedList.remove(i);
                                break;
                            }
                            i++;
                        }
                        ConfigPrefs.getInstance().putString("app_savewifi_data", VpnHelper.toJson(savedList));
                        ConfigPrefs.getInstance().commit();
                        // Rebuilds from the newly saved JSON, so the rows and the add button
                        // reflect the removal.
                        updateWifiList();
                    }
                });
                addWifiLayout.addView(item);
            }
            return;
        }

        // Android reports "<unknown ssid>" when the app may not read the SSID, which the "unknown"
        // check catches. Above API 26 the name is then taken from the active network's extra info,
        // and failing that from the configured network with the same network id. At API 26 and
        // below it becomes empty.
        String ssid = wifiInfo.getSSID();
        if (TextUtils.isEmpty(ssid) || ssid.indexOf("unknown") >= 0)
        {
            if (Build.VERSION.SDK_INT > 26)
            {
                ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = manager.getActiveNetworkInfo();
                ssid = info.getExtraInfo();
                if (TextUtils.isEmpty(ssid))
                {
                    // Matches the connection's network id against each configured network and
                    // takes that network's SSID.
                    List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
                    for (WifiConfiguration conf : configs)
                    {
                        if (wifiInfo.getNetworkId() == conf.networkId)
                        {
                            ssid = conf.SSID;
                            break;
                        }
                    }
                }
            }
            else
            {
                ssid = "";
            }
        }

        // The SSID is stored as both the bssid and the name, unchanged, including any surrounding
        // double quotes that getSSID adds to UTF-8 names.
        if(!TextUtils.isEmpty(ssid))
        {
            ConnectWifiInfo connectWifiInfo = new ConnectWifiInfo();
            connectWifiInfo.setBssid(ssid);
            connectWifiInfo.setWifiName(ssid);

            currentWifi = connectWifiInfo;
        }

        // Starts as addable; cleared below when no SSID was resolved.
        currentWifiAddable = true;
        String currentBssid = ssid;
        List<ConnectWifiInfo> list = VpnHelper.parseWifiInfoList(ConfigPrefs.getInstance().getString("app_savewifi_data", ""));
        if (list == null)
            list = new ArrayList<>();
        boolean exist = false;
        // Exact string comparison, so a saved quoted name matches only the same quoted SSID.
        for (ConnectWifiInfo info : list)
        {
            if (info.getBssid().equals(currentBssid))
            {
                exist = true;
                break;
            }
        }
        // An already saved network hides the add button.
        if (exist)
            addWifiText.setVisibility(View.GONE);
        else
        {
            addWifiText.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(currentBssid))
            {
                currentWifiAddable = false;
                addWifiText.setTextColor(getResources().getColor(R.color.text_color_t8));
                if (Build.VERSION.SDK_INT >= 29)
                {
                    boolean locationEnabled = PermissionManager.getInstance().checkPermissions(this, locationPermissions)
                            && VpnHelper.isLocationEnabled(this);
                    if (!locationEnabled)
                        addWifiText.setText("+ " + getResources().getString(R.string.setting_txt_permission));
                    else
                        addWifiText.setText("+ " + getResources().getString(R.string.setting_txt_trust));
                }
                else
                    addWifiText.setText("+ " + getResources().getString(R.string.setting_txt_trust));
            }
            else
            {
                // Strips surrounding quotes only for the label: "\"Home\"" becomes Home in the
                // button text. The stored value keeps its quotes.
                if (currentBssid.startsWith("\"") && currentBssid.endsWith("\""))
                {
                    currentBssid = currentBssid.substring(1, currentBssid.length() - 1);
                }
                // The t9_2 colour marks an active, addable label, unlike the grey t8 used when
                // adding is not possible.
                addWifiText.setTextColor(getResources().getColor(R.color.text_color_t9_2));
                addWifiText.setText("+ " + getResources().getString(R.string.setting_btn_add, currentBssid));
            }
        }

        // Row building and removal are the same as on the not-connected path.
        List<ConnectWifiInfo> savedList = list;
        addWifiLayout.removeAllViews();
        for (ConnectWifiInfo info : savedList)
        {
            final View item = View.inflate(this, R.layout.item_vpn_addwifi_list, null);
            TextView textView = item.findViewById(R.id.tv_wifiname);
            String wifiName = info.getWifiName();
            textView.setText(wifiName);
            final List<ConnectWifiInfo> savedList2 = savedList;
            RelativeLayout rlWifiTitle = item.findViewById(R.id.rl_close);
            rlWifiTitle.setTag(wifiName);
            rlWifiTitle.setOnClickListener(new View.OnClickListener()
            {
                @Override public void onClick(View v)
                {
                    addWifiLayout.removeView(item);
                    int i = 0;
                    for (ConnectWifiInfo connectWifiInfo : savedList2)
                    {
                        if (connectWifiInfo.getBssid().equals(rlWifiTitle.getTag().toString()))
                        {
                            savedList2.remove(i);
                            break;
                        }
                        i++;
                    }
                    ConfigPrefs.getInstance().putString("app_savewifi_data", VpnHelper.toJson(savedList2));
                    ConfigPrefs.getInstance().commit();
                    updateWifiList();
                }
            });
            addWifiLayout.addView(item);
        }
    }

    /**
     * Delivered on the main thread because it touches views. codeDefault and codeInvalid both
     * rebuild the Wi-Fi list; other actions are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(StatusCodes event)
    {
        if (event.action == StatusCodes.codeDefault)
        {
            updateWifiList();
        }
        else if (event.action == StatusCodes.codeInvalid)
        {
            updateWifiList();
        }
    }

    /**
     * Unregisters before super.onDestroy to pair with the registration in onCreate.
     */
    @Override public void onDestroy()
    {
        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled. The language screen's "language_config" extra is
        // shown as is, and data is assumed non-null here.
        if(resultCode != RESULT_OK)
            return;

        switch(requestCode)
        {
            case languageRequestCode:
                final String value = data.getStringExtra("language_config");
                languageText.setText(value);
                break;
        }
    }

    /**
     * Dispatches clicks for the type row, logout, language, protection and add-Wi-Fi views
     * registered in onCreate.
     */
    @Override public void onClick(View v)
    {
        switch (v.getId())
        {

            case R.id.ll_select_type:
                // List order sets the stored type: position 0 saves type 1 and position 1 saves
                // type 2, matching the labels in refreshSettings.
                String[] data = new String[] {getString(R.string.setting_notification_txt_open),
                        getString(R.string.setting_notification_txt_open_later)};
                DialogUtil.showListDialog(this,
                        null,
                        new StringListAdapter(this, data),
                        new AdapterView.OnItemClickListener()
                        {
                            @Override public void onItemClick(AdapterView<?> parent, View view,
                                                              int position, long id)
                            {

                                // Each choice reports its event at most once per day, keyed by its
                                // own stored date, like the disable report in the switch listener.
                                if (position == 0)
                                {
                                    // 直接打开
                                    if (!IggIds.getToday().equals(
                                            ConfigPrefs.getInstance().getString("app_notification_flag_rp_always_date", "")))
                                    {
                                        StatisticsManager.getInstance()
                                                .onEvent(new ClickReport("E00000003"));
                                        ConfigPrefs.getInstance().putString("app_notification_flag_rp_always_date", IggIds.getToday());
                                        ConfigPrefs.getInstance().commit();
                                    }

                                    ConfigPrefs.getInstance().putInt("app_notification_type", 1);
                                    notificationTypeText.setText(getResources().getString(
                                            R.string.setting_notification_txt_open));

                                }
                                else if (position == 1)
                                {
                                    // 连接后打开
                                    if (!IggIds.getToday().equals(
                                            ConfigPrefs.getInstance().getString("app_notification_flag_rp_whenconnected_date", "")))
                                    {
                                        StatisticsManager.getInstance()
                                                .onEvent(new ClickReport("E00000004"));
                                        ConfigPrefs.getInstance().putString("app_notification_flag_rp_whenconnected_date", IggIds.getToday());
                                        ConfigPrefs.getInstance().commit();
                                    }

                                    ConfigPrefs.getInstance().putInt("app_notification_type", 2);
                                    notificationTypeText.setText(getResources().getString(
                                            R.string.setting_notification_txt_open_later));
                                }
                                // Commits the type, then posts codeNotificationChanged as the
                                // notification switch does.
                                ConfigPrefs.getInstance().commit();
                                StatusCodes event = new StatusCodes();
                                event.action = StatusCodes.codeNotificationChanged;
                                EventBus.getDefault().post(event);
                            }
                        }).show();

                break;
            case R.id.tv_loginout:
                // Network is checked before showing the dialog and again on confirm, because it
                // can drop while the dialog is open.
                if (!NetworkUtil.isNetworkAvailable(this))
                {
                    ToastHelper.show(this, getResources().getString(R.string.announcement_network_txt));
                    return;
                }

                DialogUtil.showTwoButtonDialog(this,
                        getResources().getString(R.string.setting_txt_account),
                        "",
                        R.string.setting_btn_confirm,
                        R.string.setting_btn_cancel,
                        new DialogInterface.OnClickListener() //确定
                        {
                            public void onClick(DialogInterface dialog,
                                                int which)
                            {
                                if (!NetworkUtil.isNetworkAvailable(VpnSettingActivity.this))
                                {
                                    ToastHelper.show(VpnSettingActivity.this, getResources().getString(R.string.announcement_network_txt));
                                    return;
                                }
                                // onLogoutSuccess and onLogoutError both call showProgress before
                                // acting.
                                showWaiting(R.string.msg_waiting, false);
                                NoticePresenter presenter = (NoticePresenter) getActivityLifecycle();
                                try
                                {
                                    // The core's network module is made ready before the logout request is sent.
                                    // An exception from either call is reported as error -1
                                    // through the presenter's listener.
                                    CoreHolder.getInstance().getServiceModule();
                                    // Any exception from these calls is reported as error -1
                                    // through the presenter's listener when one is set.
                                    AccountRequests.logout(new NoticeLogoutCallback(presenter, presenter.getPresenter()));
                                }
                                catch (Exception ex)
                                {
                                    if (presenter.listener != null)
                                        presenter.listener.onLogoutError(-1);
                                }
                                // The dialog is dismissed whether the request started or failed,
                                // but not when the network check above returns early.
                                dialog.dismiss();
                            }
                        }, new DialogInterface.OnClickListener() //取消
                        {
                            public void onClick(DialogInterface dialog,
                                                int which)
                            {
                                // Cancel reports a click event and only closes the dialog.
                                StatisticsManager.getInstance()
                                        .onEvent(new ClickReport("F00000002"));
                                dialog.dismiss();
                            }
                        }).show();
                break;
            case R.id.ll_select_lan:
                // Started with languageRequestCode so the chosen language comes back through
                // onActivityResult.
                LanguageSettingActivity.launch(this, languageRequestCode);
                break;
            case R.id.rl_set_protection:
                ProtectionBackstageActivity.start(VpnSettingActivity.this, ProtectionBackstageActivity.JUMP_BACKSTAGE);
                break;
            case R.id.tv_addwifi:
                // Adding puts currentWifi at the front of the saved list. add(0, x) and add(x)
                // both give a one-item list when it was empty. After the save, the rebuild finds
                // the SSID saved and hides the button.
                if (currentWifiAddable)
                {
                    StatisticsManager.getInstance().onEvent(new ClickReport("setting_wifi_add"));
                    List<ConnectWifiInfo> list = VpnHelper.parseWifiInfoList(ConfigPrefs.getInstance().getString("app_savewifi_data", ""));
                    if (list == null)
                        list = new ArrayList<>();
                    if (list.size() > 0)
                        list.add(0, currentWifi);
                    else
                        list.add(currentWifi);
                    ConfigPrefs.getInstance().putString("app_savewifi_data", VpnHelper.toJson(list));
                    ConfigPrefs.getInstance().commit();
                    updateWifiList();
                }
                else
                {
                    // When not addable, only the permission label starts the permission flow. The
                    // grey trust label does nothing when clicked.
                    if (addWifiText.getText().toString().equals("+ " + getResources().getString(R.string.setting_txt_permission)))
                    {
                        // Marks the attempt pending so onResume refreshes the screen after the
                        // permission flow.
                        pendingWifiPermission = true;
                        showPermissionDialog();
                    }
                }
                break;
            default:
                break;
        }

    }

    /**
     * On success, reports the logout, posts codeLogout for other subscribers and closes the
     * screen.
     */
    @Override
    public void onLogoutSuccess()
    {
        StatisticsManager.getInstance().onEvent(new ClickReport("F00000001"));
        showProgress("", false, true);
        StatusCodes codes = new StatusCodes();
        codes.action = StatusCodes.codeLogout;
        EventBus.getDefault().post(codes);
        finish();
    }

    @Override
    public void onLogoutError(int errorCode)
    {
        showProgress("", false, true);
        // Error -5 is handled like a success: it reports the same event, posts codeLogoutExpired
        // and closes the screen. Any other code shows the matching ErrorMessages text in a toast.
        if(-5 == errorCode)
        {
            StatisticsManager.getInstance().onEvent(new ClickReport("F00000001"));
            StatusCodes codes = new StatusCodes();
            codes.action = StatusCodes.codeLogoutExpired;
            EventBus.getDefault().post(codes);
            finish();
        }else{
            ToastUtil.showShort(ErrorMessages.getErrorMessage(errorCode));
        }
    }

    @Override
    public void onNoticeLoaded(NoticeInfo notice)
    {
        // A null notice changes nothing. A negative getNotice value turns the per-user flag off
        // and keeps the timer at 10; otherwise the flag is on and the timer is that value. For
        // example, -1 gives false and 10, and 30 gives true and 30. The keys are prefixed with
        // userId, so they have no prefix when userId is empty.
        if(notice != null){
            String shortflag = userId+"app_time_notification_flag";
            int timerNotice = 10;
            if(notice.getNotice() < 0){
                ConfigPrefs.getInstance().putBoolean(shortflag, false);
            }else{
                ConfigPrefs.getInstance().putBoolean(shortflag, true);
                timerNotice = notice.getNotice();
            }
            ConfigPrefs.getInstance().putInt(userId+"app_time_notification_type", timerNotice);
            ConfigPrefs.getInstance().commit();
        }
    }

    /**
     * The NoticePresenter made here is what getActivityLifecycle returns, and the casts in
     * refreshSettings and the logout handler depend on that.
     */
    @Override
    public ActivityLifecycle createLifecycle()
    {
        return new NoticePresenter(this);
    }
}
