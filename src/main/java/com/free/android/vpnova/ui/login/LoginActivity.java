/*
 * Login screen that checks an email and password, keeps the login button enabled only while both
 * fields hold text, and sends a login request built from them. The password goes through
 * AccountRequests.hash, and that value and the email are stored in ConfigPrefs before the request
 * goes out. The request header is built from the parameters and the body carries them as encrypted
 * JSON. The reply goes to a callback made from the presenter that createLifecycle supplies. Focus,
 * text and resize listeners share screenHeight, emailValid and maxLayoutHeight to scroll the form
 * on short or shrunken layouts.
 */
package com.free.android.vpnova.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.free.android.vpnova.ui.login.view.AccountLoginView;
import com.free.android.vpnova.ui.login.presenter.AccountLoginPresenter;
import com.free.android.vpnova.ui.login.presenter.AccountLoginCallback;
import com.free.android.vpnova.ui.widget.ToastHelper;
import com.free.vpn.core.api.ApiRepository;
import com.free.vpn.core.event.ClickReport;
import com.free.vpn.core.CoreHolder;
import com.free.vpn.core.util.EncryptUtil;
import com.free.vpn.core.util.JsonUtil;
import com.free.vpn.core.httprequest.client.RequestDispatcher;
import com.free.vpn.core.httprequest.model.HttpSubscriber;
import com.free.vpn.core.httprequest.model.TypeTokenTransform;
import com.free.vpn.core.message.StatusCodes;
import com.free.vpn.core.module.account.AccountRequests;
import com.free.vpn.core.module.system.ConfigPrefs;
import com.freevpn.android.nova.R;
import com.syvitia.util.KeyboardUtil;
import com.syvitia.util.NetworkUtil;
import com.syvitia.app.framework.util.StringUtil;
import com.syvitia.app.framework.util.ToastUtil;
import com.syvitia.app.framework.wl.errors.ErrorMessages;
import com.syvitia.app.framework.wl.lifecycle.ActivityLifecycle;
import com.syvitia.app.framework.wl.ui.BaseActivity;
import com.syvitia.libstatistics.StatisticsManager;
import com.syvitia.widget.ResizeRelativeLayout;

import org.greenrobot.eventbus.EventBus;

import java.util.LinkedHashMap;
import java.util.Map;

public class LoginActivity extends BaseActivity implements View.OnClickListener,
        AccountLoginView.AccountLoginCallback, ResizeRelativeLayout.OnResizeListener {
    private final String TAG = LoginActivity.class.getSimpleName();

    private EditText emailEdit;

    private ResizeRelativeLayout rootLayout;
    private ScrollView scrollView;
    /**
     * Tallest height onResize has seen; a smaller current height is taken as the layout having
     * shrunk.
     */
    private int maxLayoutHeight;
    private CheckBox showPwdCheck;
    private TextView registerText;
    private TextView loginText;
    private TextView forgetPwdText;
    /**
     * Screen position of the login button, filled in onResize and read later by the posted scroll.
     */
    private int[] loginButtonLocation;
    EditText passwordEdit;

    View accountLayout;
    View pwdLayout;


    /**
     * Opens this screen over the given activity without finishing it.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, LoginActivity.class);
        activity.startActivity(intent);
    }

    /**
     * requestWindowFeature must run before any content is set, so it comes before super.onCreate
     * and setContentView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);
        setTitle("");
        titleBar.setBackClickFinish(this);

        rootLayout = findViewById(R.id.rl_root);
        scrollView = findViewById(R.id.sv_root);
        emailEdit = findViewById(R.id.regist_email_edit);
        passwordEdit = findViewById(R.id.regist_txt_passwd_edit);
        registerText = findViewById(R.id.tv_register);
        loginText = findViewById(R.id.tv_login);
        showPwdCheck = findViewById(R.id.cb_show_pwd);
        forgetPwdText = findViewById(R.id.tv_forget_pwd);
        accountLayout = findViewById(R.id.account_layout);
        pwdLayout = findViewById(R.id.pwd_layout);

        // Sets the button's enabled state for the starting field contents before any watcher is
        // attached.
        updateLoginState();
        showPwdCheck.setChecked(false);
        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordEdit.setTypeface(Typeface.SANS_SERIF);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Height in pixels; the focus listeners below only auto-scroll on screens 800 pixels tall
        // or less.
        screenHeight = dm.heightPixels;
        loginText.setOnClickListener(this);
        registerText.setOnClickListener(this);
        rootLayout.setOnResizeListener(this);
        forgetPwdText.setOnClickListener(this);

        emailEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The surrounding layout's selected state follows focus; on short screens the form
                // scrolls to a fixed offset of 90 pixels.
                accountLayout.setSelected(hasFocus);
                if (hasFocus && screenHeight <= 800) {
                    scrollToPosition(90);
                }
            }
        });

        passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                pwdLayout.setSelected(hasFocus);
                if (hasFocus && screenHeight <= 800) {
                    // The password row is only scrolled to once the email has passed the format
                    // check.
                    if (emailValid) {
                        scrollToPosition(230);
                    }
                }
            }
        });

        emailEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateLoginState();
                // emailValid needs a trimmed value that isEmail accepts and that has at most two
                // '@'; the check runs on every edit, so clearing the field sets it false.
                if (StringUtil.isEmail(s.toString().trim()) && StringUtil.countOf(s.toString().trim(), "@") <= 2) {
                    emailValid = true;
                } else {
                    emailValid = false;
                }
            }
        });

        passwordEdit.addTextChangedListener(new TextWatcher() {
            // lastText holds the text from before each edit; an edit that leaves it unchanged,
            // such as replacing 'a' with 'a', skips the button update.
            private String lastText = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                lastText = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().equals(lastText)) {
                    return;
                }
                updateLoginState();
            }
        });

        showPwdCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only presses by the user switch visibility, so programmatic setChecked calls
                // such as the one in onCreate are ignored.
                if (!buttonView.isPressed()) {
                    return;
                }
                if (isChecked) {
                    passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }

                // Changing the input type can change the font and cursor, so sans-serif is
                // reapplied and the cursor put after the last character.
                passwordEdit.setTypeface(Typeface.SANS_SERIF);
                passwordEdit.setSelection(passwordEdit.getText().toString().length());
            }
        });

        // Reports a click event with a fixed code each time the screen is created.
        StatisticsManager.getInstance().onEvent(new ClickReport("F00000004"));
    }

    /**
     * Set when the activity is constructed, so screenHeight is 0 and emailValid false until
     * onCreate and the email watcher assign them.
     */
    int screenHeight = 0;
    boolean emailValid = false;

    /**
     * Whitespace-only text counts as filled here, so the length checks in onClick are what catch
     * it.
     */
    final void updateLoginState() {
        // if blank, disable login button
        if (TextUtils.isEmpty(emailEdit.getText().toString())
                || TextUtils.isEmpty(passwordEdit.getText().toString())) {
            loginText.setEnabled(false);
        } else {
            loginText.setEnabled(true);
        }
    }

    /**
     * Posting to rootLayout runs the scroll after pending layout work; position is a vertical
     * pixel offset, and nothing happens before rootLayout is found.
     */
    public final void scrollToPosition(final int position) {
        if (rootLayout != null) {
            rootLayout.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.smoothScrollTo(0, position);
                }
            });
        }
    }

    /**
     * Back finishes the screen directly instead of passing the key to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_forget_pwd:
                // Forgot-password opens over this screen, while register replaces it.
                ForGetPwdActivity.start(this);
                break;

            case R.id.tv_register:
                RegistActivity.start(this);
                finish();
                break;
            case R.id.tv_login:
                String userEmail = emailEdit.getText().toString();
                boolean isLoginValid = true;
                // Checks run in order and stop at the first failure: an invalid email, then a
                // trimmed password shorter than 3 or longer than 30 characters. For example '  ab
                // ' trims to length 2 and shows the too-short error.
                if (TextUtils.isEmpty(userEmail) || !StringUtil.isEmail(userEmail) || StringUtil.countOf(userEmail, "@") > 2) {
                    emailEdit.setError(getString(R.string.register_txt_tips1));
                    emailEdit.requestFocus();
                    isLoginValid = false;
                } else if (passwordEdit.getText().toString().trim().length() < 3) {
                    passwordEdit.setError(getString(R.string.register_txt_tips4));
                    passwordEdit.requestFocus();
                    isLoginValid = false;
                } else if (passwordEdit.getText().toString().trim().length() > 30) {
                    passwordEdit.setError(getString(R.string.register_txt_tips5));
                    passwordEdit.requestFocus();
                    isLoginValid = false;
                }
                if (isLoginValid) {
                    // Hiding the keyboard and moving focus to rootLayout takes focus from both
                    // fields, so their listeners drop the selected highlight.
                    KeyboardUtil.hideSoftInput(passwordEdit);
                    rootLayout.setFocusable(true);
                    rootLayout.setFocusableInTouchMode(true);
                    rootLayout.requestFocus();
                    rootLayout.requestFocusFromTouch();
                    if (NetworkUtil.isNetworkAvailable(this)) {
                        showWaiting(R.string.msg_waiting, true);
                        String email = emailEdit.getText().toString();
                        String pwd = passwordEdit.getText().toString();
                        // The lifecycle is the AccountLoginPresenter returned by createLifecycle,
                        // so this cast relies on that method.
                        AccountLoginPresenter presenter = (AccountLoginPresenter) getActivityLifecycle();
                        try {
                            // The trimmed password is passed to AccountRequests.hash, and that
                            // value plus the untrimmed email are committed to ConfigPrefs before
                            // the request is sent.
                            String encodedPwd = AccountRequests.hash(pwd.trim());
                            ConfigPrefs.getInstance().putString("logined_pwd", encodedPwd);
                            ConfigPrefs.getInstance().putString("logined_user", email);
                            ConfigPrefs.getInstance().commit();
                            CoreHolder.getInstance().getServiceModule();
                            AccountLoginCallback callback = new AccountLoginCallback(presenter, presenter.getPresenter());
                            // params feed both the request header and, as JSON, the encrypted
                            // body.
                            Map<String, Object> params = new LinkedHashMap<>();
                            params.put("email", email);
                            params.put("pwd", encodedPwd);
                            // the request body carries the encrypted JSON of the params
                            Map<String, Object> body = new LinkedHashMap<>();
                            // getBytes with a charset name throws a checked exception, which the
                            // surrounding catch also handles.
                            body.put("data", EncryptUtil.getInstance().encrypt(JsonUtil.toJson(params).getBytes("UTF-8")));
                            RequestDispatcher dispatcher = AccountRequests.getNetworkModule().getHttpClient();
                            ApiRepository apiRepository = AccountRequests.getNetworkModule().getStorage();
                            // The reply goes to an HttpSubscriber wrapping callback, created with
                            // the regist transform type.
                            dispatcher.subscribe(apiRepository.httpClient.getApiService().login(apiRepository.buildRequestHead(params), body),
                                    new HttpSubscriber<>(callback, TypeTokenTransform.EnumType.regist));
                        } catch (Exception e) {
                            if (presenter.listener != null) {
                                presenter.listener.onAccountLoginError(-1);
                            }
                        }
                    } else {
                        // Without a network only a toast is shown; no request is sent and nothing
                        // is written to ConfigPrefs.
                        ToastHelper.show(this, getResources().getString(R.string.announcement_network_txt));
                    }
                }
                break;
        }
    }

    /**
     * maxLayoutHeight keeps the tallest height; when the layout is over 800 pixels and shorter
     * than that maximum, the scroll offset becomes the login button's screen y minus the scroll
     * view height, clamped at 0. E.g. a button at 1500 with a view height of 1200 scrolls to 300,
     * while a button at 900 gives -300 and stays at 0.
     */
    @Override
    public final void onResize(int width, int height, int oldw, int oldh) {
        if (maxLayoutHeight < height) {
            maxLayoutHeight = height;
        }

        loginButtonLocation = new int[2];
        if (height > 800) {
            loginText.getLocationOnScreen(loginButtonLocation);
            if (maxLayoutHeight - height > 0) {
                rootLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        int offset = loginButtonLocation[1] - scrollView.getMeasuredHeight();
                        if (offset < 0) {
                            offset = 0;
                        }
                        scrollView.smoothScrollTo(0, offset);
                    }
                });
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onAccountLoginSucceeded() {
        // On success the event is reported, the waiting dialog closed, and an ACTION_ACCOUNT_REFRESH
        // StatusCodes posted on the default EventBus before the screen closes.
        StatisticsManager.getInstance().onEvent(new ClickReport("F00000005"));

        showProgress("", false, true);
        ToastUtil.showShort(getResources().getString(R.string.register_txt_tips6));


        StatusCodes statusCodes = new StatusCodes();
        statusCodes.action = StatusCodes.ACTION_ACCOUNT_REFRESH;
        EventBus.getDefault().post(statusCodes);
        finish();
    }

    /**
     * Makes the same showProgress call as on success and shows the message ErrorMessages gives for
     * errorCode; the screen stays open for another try.
     */
    @Override
    public final void onAccountLoginError(int errorCode) {
        showProgress("", false, true);
        ToastUtil.showShort(ErrorMessages.getErrorMessage(errorCode));
    }

    /**
     * Supplies the presenter that onClick later casts getActivityLifecycle to.
     */
    @Override
    public final ActivityLifecycle createLifecycle() {
        return new AccountLoginPresenter(this);
    }
}
