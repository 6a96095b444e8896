/*
 * Runs the app's main screen, a bottom tab bar whose tabs swap fragments in one container, plus
 * menu entries that each open another screen. onCreate builds the tabs, shows the home tab, and
 * keeps its MainFragment, which the menu, the intent handling, the resume ad and back press all go
 * through. Launch and onNewIntent extras are handled in handleIntent, posted to run after the
 * current callback returns. The update check reports back through onUpdateInfo. The companion
 * flags pendingAdCheck and returningFromScreen are shared by onStop and onRestart to tell a return
 * from the background (maybe show an ad) from a return from one of the app's own screens (no ad).
 */
package com.free.android.vpnova.ui.main

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.free.android.vpnova.feedback.VpnHelper
import com.free.android.vpnova.ui.main.connect.UpdatePresenter
import com.free.android.vpnova.ui.main.contract.UpdateContract
import com.free.android.vpnova.ui.main.tabs.BaseTab
import com.free.android.vpnova.ui.main.tabs.HomeTab
import com.free.android.vpnova.ui.main.tabs.ServerTab
import com.free.android.vpnova.ui.main.tabs.SpeedTab
import com.free.android.vpnova.ui.main.tabs.VipTab
import com.free.android.vpnova.ui.login.LoginActivity
import com.free.android.vpnova.ui.setting.VipAndSVipMainActivity
import com.free.android.vpnova.ui.setting.VipAndSVipMainFragment
import com.free.android.vpnova.ui.setting.VipMainInfoActivity
import com.free.android.vpnova.ui.setting.VpnAboutActivity
import com.free.android.vpnova.ui.setting.VpnAccountSettingActivity
import com.free.android.vpnova.ui.setting.VpnForPcActivity
import com.free.android.vpnova.ui.setting.VpnSettingActivity
import com.free.android.vpnova.ui.speed.SpeedActivity
import com.free.android.vpnova.ui.speed.SpeedFragment
import com.free.android.vpnova.ui.vpnconnect.VpnServerFragment
import com.free.android.vpnova.ui.widget.TabButton
import com.free.vpn.core.module.system.ConfigPrefs
import com.freevpn.android.nova.R
import com.syvitia.app.framework.util.DialogUtil
import com.syvitia.app.framework.util.ToastUtil
import com.syvitia.app.framework.wl.ui.BaseActivity

/**
 * Main screen: the bottom tab bar (home: MainFragment, VIP: VipAndSVipMainFragment, servers:
 * VpnServerFragment, speed: SpeedFragment) and a row of entries to the screens nothing else opens.
 * Launched singleTop, so later starts arrive in onNewIntent. It also checks for a newer app version
 * (/menu/version).
 */
class MainHomeActivity : BaseActivity<UpdatePresenter>(), UpdateContract.Callback {

    /**
     * Filled in tab order by onCreate; selectTab walks it and matches each tab by its own index
     * and tag, not by its position here.
     */
    private val tabs = ArrayList<BaseTab>()
    /**
     * Stays null when no fragment carries the home tag; then the server menu entry, connect
     * requests and the resume ad do nothing, and back press falls through to the default.
     */
    private var mainFragment: MainFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_home)

        val homeTab = HomeTab(findViewById<TabButton>(R.id.tab_vpn), this)
        homeTab.tabButton.setTitle(getString(R.string.main_tab_vpn))
        tabs.add(homeTab)
        val vipTab = VipTab(findViewById<TabButton>(R.id.tab_vip), this)
        vipTab.tabButton.setTitle(getString(R.string.main_tab_vip))
        tabs.add(vipTab)
        val serverTab = ServerTab(findViewById<TabButton>(R.id.tab_server), this)
        serverTab.tabButton.setTitle(getString(R.string.main_tab_servers))
        tabs.add(serverTab)
        val speedTab = SpeedTab(findViewById<TabButton>(R.id.tab_speed), this)
        speedTab.tabButton.setTitle(getString(R.string.main_tab_speed))
        tabs.add(speedTab)
        for (tab in tabs) {
            // The index comes from the button itself, so the same lambda serves all four tabs.
            tab.tabButton.listener = TabButton.TabSelectListener { index, _ -> selectTab(index) }
        }
        // selectTab commits synchronously, so the lookup on the next line already finds the home
        // fragment; after recreation the fragment manager has restored it by tag and selectTab
        // shows it instead of adding a second one.
        selectTab(MainTabConstants.tabIndexes[0])
        mainFragment = supportFragmentManager.findFragmentByTag(MainTabConstants.tabTags[0]) as MainFragment?

        findViewById<View>(R.id.tv_menu_servers)?.setOnClickListener { mainFragment?.openServerList() }
        findViewById<View>(R.id.tv_menu_protocol)?.setOnClickListener {
            // Each entry sets the flag before leaving, so the coming onStop doesn't arm the ad
            // check and onRestart only clears the flag.
            setBackFromAd(true)
            ProtocolActivity.start(this)
        }
        findViewById<View>(R.id.tv_menu_svip)?.setOnClickListener {
            setBackFromAd(true)
            LoadingSubActivity.start(this, false)
        }
        findViewById<View>(R.id.tv_menu_speed)?.setOnClickListener {
            setBackFromAd(true)
            SpeedActivity.start(this)
        }
        findViewById<View>(R.id.tv_menu_settings)?.setOnClickListener {
            setBackFromAd(true)
            VpnSettingActivity.launch(this)
        }
        findViewById<View>(R.id.tv_menu_vip)?.setOnClickListener {
            setBackFromAd(true)
            VipAndSVipMainActivity.start(this, false, 0)
        }
        findViewById<View>(R.id.tv_menu_vipinfo)?.setOnClickListener {
            setBackFromAd(true)
            VipMainInfoActivity.start(this)
        }
        findViewById<View>(R.id.tv_menu_account)?.setOnClickListener {
            setBackFromAd(true)
            VpnAccountSettingActivity.start(this)
        }
        findViewById<View>(R.id.tv_menu_login)?.setOnClickListener {
            setBackFromAd(true)
            LoginActivity.start(this)
        }
        findViewById<View>(R.id.tv_menu_pc)?.setOnClickListener {
            setBackFromAd(true)
            VpnForPcActivity.launch(this)
        }
        findViewById<View>(R.id.tv_menu_about)?.setOnClickListener {
            setBackFromAd(true)
            VpnAboutActivity.start(this)
        }

        // The consent screen comes once, before the main screen is used; it can only be left by
        // agreeing.
        if (!ConfigPrefs.getInstance().getBoolean("is_show_welcome", false)) {
            setBackFromAd(true)
            // Any result but RESULT_OK, including a cancel by back press, ends this activity in
            // onActivityResult.
            startActivityForResult(Intent(this, WelComeActivity::class.java), REQUEST_WELCOME)
        }

        // Captured now so the posted block handles this launch's intent; the post defers it until
        // after onCreate returns.
        val startIntent = intent
        window.decorView.post { handleIntent(startIntent) }
        activityLifecycle.checkUpdate(false)
    }

    override fun createLifecycle(): UpdatePresenter {
        return UpdatePresenter(this)
    }

    /**
     * A newer version offers its download page; a forced update can't be dismissed and closing
     * it closes the app.
     */
    override fun onUpdateInfo(manual: Boolean, needUpdate: Boolean, forceUpdate: Boolean, comment: String?, url: String?) {
        // With no newer version, only a manual check gives feedback; an automatic one stays
        // silent.
        if (!needUpdate) {
            if (manual) {
                ToastUtil.showShort(getString(R.string.main_txt_latest_version))
            }
            return
        }
        val dialog = DialogUtil.showTwoButtonDialog(this, comment, getString(R.string.main_title_update),
            R.string.main_btn_update, R.string.index_btn_close,
            DialogInterface.OnClickListener { dialog, _ ->
                dialog.dismiss()
                // A null or empty url just closes the dialog, and a forced update still finishes
                // the activity.
                if (!url.isNullOrEmpty()) {
                    setBackFromAd(true)
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                }
                if (forceUpdate) {
                    finish()
                }
            },
            DialogInterface.OnClickListener { dialog, _ ->
                dialog.dismiss()
                if (forceUpdate) {
                    finish()
                }
            })
        // Forced updates can't be cancelled by back or an outside touch, so the user must press a
        // button, and both buttons finish.
        dialog.setCancelable(!forceUpdate)
        dialog.show()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so later getIntent calls see the newest one.
        setIntent(intent)
        window.decorView.post { handleIntent(intent) }
    }

    /**
     * Tab and connect requests (start), the SVIP page after the splash (goto-sub) and the network
     * tips notification (vpn_notifi_key), which offers to connect.
     */
    private fun handleIntent(intent: Intent?) {
        if (intent == null) {
            return
        }
        if (intent.hasExtra(TAB_INDEX_KEY)) {
            val tabIndex = intent.getIntExtra(TAB_INDEX_KEY, 0)
            val startVpn = intent.getBooleanExtra(START_VPN_KEY, false)
            // Removed once handled so a second pass over the same stored Intent doesn't switch
            // tabs again.
            intent.removeExtra(TAB_INDEX_KEY)
            selectTab(tabIndex)
            // Connects only when the target is the home tab: start(activity, 2, true) opens the
            // servers tab and doesn't connect.
            if (startVpn && tabIndex == MainTabConstants.tabIndexes[0]) {
                mainFragment?.startConnect()
            }
        }
        if (intent.getBooleanExtra(GOTO_SUB_KEY, false)) {
            intent.removeExtra(GOTO_SUB_KEY)
            setBackFromAd(true)
            LoadingSubActivity.start(this, true)
        }
        // Absent means 0; any positive value triggers the offer, and the extra is removed so it
        // triggers once.
        val tipsState = intent.getIntExtra("vpn_notifi_key", 0)
        if (tipsState > 0) {
            intent.removeExtra("vpn_notifi_key")
            // No offer while the VPN already runs or a connection is in progress.
            if (!MainFragment.isVpnRunning() && !MainFragment.connectingState) {
                DialogUtil.showTwoButtonDialog(this, getString(R.string.main_txt_protect_network),
                    getString(R.string.main_title_protect_network), R.string.main_btn_connect, R.string.index_btn_close,
                    DialogInterface.OnClickListener { dialog, _ ->
                        dialog.dismiss()
                        mainFragment?.startConnect()
                    },
                    DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() }).show()
            }
        }
    }

    /**
     * Shows the fragment of tab index and hides the others; a tab's fragment is made the first
     * time it is shown.
     */
    fun selectTab(index: Int) {
        val transaction = supportFragmentManager.beginTransaction()
        for (tab in tabs) {
            // Every tab's button state is updated, so exactly the tab with a matching index looks
            // selected; an index no tab has deselects them all and hides every fragment.
            tab.setSelected(tab.index == index)
            val fragment = supportFragmentManager.findFragmentByTag(tab.tag)
            if (tab.index == index) {
                if (fragment == null) {
                    // Added under the tab's tag so later passes find it; hidden fragments are
                    // kept, not removed, so they keep their state between switches.
                    transaction.add(R.id.fl_main_content, createTabFragment(tab.index), tab.tag)
                } else {
                    transaction.show(fragment)
                }
            } else if (fragment != null) {
                transaction.hide(fragment)
            }
        }
        // Runs now, not queued, so callers can look the fragment up right after; allowing state
        // loss keeps it from throwing when the state is already saved.
        transaction.commitNowAllowingStateLoss()
    }

    private fun createTabFragment(index: Int): Fragment {
        // 1 is VIP, 2 servers, 3 speed; 0 and any other value give the home MainFragment.
        return when (index) {
            1 -> VipAndSVipMainFragment()
            2 -> VpnServerFragment().apply {
                arguments = Bundle().apply {
                    // Read only when the fragment is first made; since it is then reused, a later
                    // change of VPN type doesn't reach these arguments.
                    putInt("select_vpn_server_type", MainFragment.currentVpnType())
                    putBoolean("select_vpn_is_select", true)
                }
            }
            3 -> SpeedFragment()
            else -> MainFragment()
        }
    }

    override fun onStop() {
        super.onStop()
        // Leaving for the background arms the ad check; leaving for one of this app's screens
        // (setBackFromAd) does not.
        if (!returningFromScreen) {
            // Example: pressing Home leaves returningFromScreen false, so this sets pendingAdCheck
            // true.
            pendingAdCheck = true
        }
    }

    override fun onRestart() {
        super.onRestart()
        // Example: opening settings set returningFromScreen, so this branch only clears it and no
        // ad shows; after Home, the ad shows only when key_ad_cut is on and
        // VpnHelper.isSvipExpired() is true.
        if (returningFromScreen) {
            returningFromScreen = false
        } else if (pendingAdCheck && ConfigPrefs.getInstance().getBoolean("key_ad_cut", false)
            && VpnHelper.isSvipExpired()) {
            mainFragment?.showResumeAd()
        }
        // Cleared on every restart, so one trip to the background allows at most one ad.
        pendingAdCheck = false
    }

    override fun onBackPressed() {
        val fragment = mainFragment
        // Without a home fragment back press behaves as normal; otherwise it asks before exiting.
        if (fragment == null) {
            super.onBackPressed()
            return
        }
        DialogUtil.showTwoButtonDialog(this, getString(R.string.main_txt_exit), getString(R.string.main_title_exit),
            R.string.common_btn_ok, R.string.index_btn_close, ExitDialogClickListener(fragment),
            DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() }).show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the welcome request is checked; a declined or cancelled consent closes the app's
        // main screen.
        if (requestCode == REQUEST_WELCOME && resultCode != Activity.RESULT_OK) {
            finish()
        }
    }

    companion object {
        private const val GOTO_SUB_KEY = "key_goto_sub"
        private const val TAB_INDEX_KEY = "key_tab_index"
        private const val START_VPN_KEY = "key_start_vpn"
        private const val REQUEST_WELCOME = 1100

        /**
         * Kept in the companion, so both flags outlive this activity instance and are shared with
         * every caller of clearPendingAdCheck and setBackFromAd.
         */
        private var pendingAdCheck = false
        private var returningFromScreen = false

        fun start(activity: Activity, tabIndex: Int, startVpn: Boolean) {
            val intent = Intent(activity, MainHomeActivity::class.java)
            // CLEAR_TOP with SINGLE_TOP drops screens above an existing instance and delivers the
            // intent to its onNewIntent instead of creating a new one.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            intent.putExtra(TAB_INDEX_KEY, tabIndex)
            intent.putExtra(START_VPN_KEY, startVpn)
            activity.startActivity(intent)
        }

        /**
         * Lets Java code call it as a static method; the key it returns is the one handleIntent
         * reads to open the SVIP page.
         */
        @JvmStatic
        fun getGotoSubKey(): String {
            return GOTO_SUB_KEY
        }

        /**
         * Sets pendingAdCheck to the given value: true arms the ad check for the next onRestart,
         * false disarms it.
         */
        fun clearPendingAdCheck(pending: Boolean) {
            pendingAdCheck = pending
        }

        /**
         * Set before opening another screen of the app, so coming back shows no resume ad.
         */
        fun setBackFromAd(back: Boolean) {
            returningFromScreen = back
        }
    }
}
