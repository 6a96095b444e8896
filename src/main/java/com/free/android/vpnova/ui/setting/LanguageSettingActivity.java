/*
 * Lets the user pick an app language from three parallel resource arrays, and applies the choice
 * only when they leave the screen. onCreate builds the list, checks the row that matches the
 * stored language code and remembers that row's position as originalIndex. onItemClick moves the
 * single check mark and records selectedLocale, currentLanguage and selectedIndex. On up or back,
 * goBack compares selectedIndex with originalIndex: if they are equal it just finishes; otherwise
 * it saves the choice in ConfigPrefs, sets the language up again for app-wide helpers and starts
 * the main screen.
 */
package com.free.android.vpnova.ui.setting;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.free.android.vpnova.AppController;
import com.free.android.vpnova.tracking.Tracker;
import com.free.android.vpnova.model.LocaleBean;
import com.free.android.vpnova.ui.setting.adapter.LocaleAdapter;
import com.free.vpn.core.util.LocaleUtil;
import com.free.vpn.core.module.system.ConfigPrefs;
import com.freevpn.android.nova.R;
import com.syvitia.app.framework.util.LanguageUtil;
import com.syvitia.app.framework.util.ToastUtil;
import com.syvitia.app.framework.wl.errors.ErrorMessages;
import com.syvitia.app.framework.wl.ui.BaseActivity;
import com.syvitia.app.framework.wl.ui.widget.TitleBarView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class LanguageSettingActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    /**
     * Starts as the stored language code and is replaced by the clicked row's key;
     * applySelectedLanguage saves this value.
     */
    private String currentLanguage;
    private LocaleAdapter localeAdapter;
    private ArrayList<LocaleBean> localeList;
    private LocaleBean selectedLocale;
    // Index of the language in effect when the screen was opened
    private int originalIndex;
    /**
     * Position of the checked row. It equals originalIndex until a different row is clicked, and
     * goBack tests exactly that.
     */
    private int selectedIndex;
    /**
     * Parallel arrays: index i of names, keys and types describes one language. When saving,
     * localeTypes is indexed by selectedIndex.
     */
    String[] localeNames;
    String[] localeKeys;
    int[] localeTypes;

    /**
     * Always uses request code 2; requestType is not put into the intent.
     */
    public static void launch(Activity activity, int requestType) {
        Intent startIntent = new Intent(activity, LanguageSettingActivity.class);
        activity.startActivityForResult(startIntent, 2);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_setting);

        setTitle(R.string.setting_tiitle_language);
        titleBar.setTitleBackBtnVisibility(View.GONE);
        titleBar.setTitleUpBtnVisibility(View.VISIBLE);
        titleBar.setUpClickListener(this);
        ListView listView = findViewById(R.id.lv_locale);
        localeAdapter = new LocaleAdapter(this);
        listView.setAdapter(localeAdapter);
        listView.setOnItemClickListener(this);
        Resources resources = getResources();
        localeNames = resources.getStringArray(R.array.language_value);
        localeKeys = resources.getStringArray(R.array.language_key);
        localeTypes = resources.getIntArray(R.array.language_type);
        currentLanguage = ConfigPrefs.getLanguageCode();
        boolean isFirst = false;
        localeList = new ArrayList<>();
        // Keyed by language key in resource order, so a repeated key keeps its first position but
        // holds the later bean.
        LinkedHashMap<String, LocaleBean> linkedHashMap = new LinkedHashMap<>();
        // If there are fewer keys than names, the index exception ends the loop and only the beans
        // built so far are listed.
        try {
            for (int i = 0; i < localeNames.length; i++) {
                LocaleBean localeBean = new LocaleBean();
                localeBean.name = localeNames[i];
                localeBean.language = localeKeys[i];
                localeBean.locale = new Locale(localeKeys[i]);
                linkedHashMap.put(localeKeys[i], localeBean);
            }
        } catch (Exception e) {
        }
        for (Map.Entry<String, LocaleBean> entry : linkedHashMap.entrySet()) {
            LocaleBean bean = entry.getValue();
            // Case is ignored, so a stored "EN" matches the key "en"; a null stored code matches
            // no row.
            if (bean.language.equalsIgnoreCase(currentLanguage)) {
                isFirst = true;
                bean.isSelect = true;
            } else {
                bean.isSelect = false;
            }
            localeList.add(bean);
        }
        // No row matched: the entry keyed "en" is checked and position 0 is taken as the original.
        if (!isFirst) {
            originalIndex = 0;
            linkedHashMap.get("en").isSelect = true;
        } else {
            int size = localeList.size();
            for (int i = 0; i < size; i++) {
                if (localeList.get(i).isSelect) {
                    originalIndex = i;
                    break;
                }
            }
        }
        selectedIndex = originalIndex;
        localeAdapter.setItems(localeList);
    }

    /**
     * Apply the selected language
     */
    private void applySelectedLanguage() {
        // selectedLocale is set only in onItemClick, which also changes selectedIndex, so this
        // guard passes whenever goBack gets here after a change.
        if (selectedLocale != null && currentLanguage != null) {
            LocaleUtil.applyLocale(this, selectedLocale.locale);
            ConfigPrefs config = ConfigPrefs.getInstance();
            // The code is saved under both language_config and language, together with the row's
            // type as lan_type.
            config.putString("language_config", currentLanguage);
            config.save();
            config.putString("language", currentLanguage);

            config.putInt("lan_type", localeTypes[selectedIndex]);
            config.save();

            // Re-reads the saved prefs so that the framework language setup and the app-context
            // holders for error messages and toasts use the new locale before the main screen is
            // started.
            ConfigPrefs configPrefs = ConfigPrefs.getInstance();
            LanguageUtil.setupLanguage(getApplicationContext(), configPrefs);
            ErrorMessages.appContext = getApplicationContext();
            ToastUtil.setContext(getApplicationContext());
            AppController.reportStatistics(this);
            AppController.startMainScreen(this);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clicking the row that is already checked does nothing. Example: the original row is 2,
        // the user clicks 5 and then 2; selectedIndex ends at 2, so goBack only finishes.
        if (selectedIndex != position) {
            localeList.get(position).isSelect = true;
            int size = localeList.size();
            for (int i = 0; i < size; i++) {
                if (i != position) {
                    localeList.get(i).isSelect = false;
                }
            }
            localeAdapter.setItems(localeList);
            selectedLocale = localeList.get(position);
            currentLanguage = selectedLocale.language;

            selectedIndex = position;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == TitleBarView.upButtonId) {
            goBack();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Repeat events are skipped, so holding back calls goBack once; false is returned and
        // super is not called.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            goBack();
        }
        return false;
    }

    /**
     * Go back
     */
    private void goBack() {
        if (originalIndex == selectedIndex) {
            finish();
        } else {
            // The key_ref_now_server flag is saved before the language is applied; Tracker.init
            // runs after the main screen has been started.
            ConfigPrefs.getInstance().putBoolean("key_ref_now_server", true);
            ConfigPrefs.getInstance().save();
            applySelectedLanguage();
            Tracker.init(this);
        }
    }
}
