/*
 * Password-reset screen that collects an email address, a new password and an emailed verification
 * code. The send-code button validates the email, starts a 60-second countdown driven by delayed
 * Handler messages, and posts an encrypted verification-code request. The OK button validates the
 * email and password length, hashes the trimmed password and posts an encrypted reset request. The
 * replies come back through the LoginPresenter made in createLifecycle into the LoginViewCallback
 * methods. Text watchers and focus listeners share the countingDown, emailValid and screenHeight
 * fields to keep button states and auto-scrolling consistent.
 */
package com.free.android.vpnova.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import com.free.android.vpnova.ui.login.view.LoginView;
import com.free.android.vpnova.ui.login.presenter.LoginPresenter;
import com.free.android.vpnova.ui.login.presenter.VerificationCodeCallback;
import com.free.android.vpnova.ui.login.presenter.ResetPasswordCallback;
import com.free.android.vpnova.ui.widget.ToastHelper;
import com.free.vpn.core.CoreHolder;
import com.free.vpn.core.api.ApiRepository;
import com.free.vpn.core.httprequest.client.RequestDispatcher;
import com.free.vpn.core.httprequest.model.HttpSubscriber;
import com.free.vpn.core.httprequest.model.TypeTokenTransform;
import com.free.vpn.core.module.account.AccountRequests;
import com.free.vpn.core.module.account.ModuleLocator;
import com.free.vpn.core.util.EncryptUtil;
import com.free.vpn.core.util.JsonUtil;
import com.freevpn.android.nova.R;
import com.syvitia.app.framework.util.StringUtil;
import com.syvitia.app.framework.util.ToastUtil;
import com.syvitia.app.framework.wl.errors.ErrorMessages;
import com.syvitia.app.framework.wl.lifecycle.ActivityLifecycle;
import com.syvitia.app.framework.wl.ui.BaseActivity;
import com.syvitia.util.KeyboardUtil;
import com.syvitia.util.NetworkUtil;
import com.syvitia.widget.PressedImageButton;
import com.syvitia.widget.ResizeRelativeLayout;

import java.util.LinkedHashMap;
import java.util.Map;

public class ForGetPwdActivity extends BaseActivity implements View.OnClickListener, LoginView.LoginViewCallback, ResizeRelativeLayout.OnResizeListener {
    private final String TAG = ForGetPwdActivity.class.getSimpleName();
    private ResizeRelativeLayout rootLayout;
    private ScrollView scrollView;
    private EditText emailEdit;
    EditText passwordEdit;
    private EditText codeEdit;
    private TextView okButton;
    /**
     * Tallest height seen so far by onResize; a later, smaller height means the root layout has
     * shrunk, for example under the soft keyboard.
     */
    private int maxHeight;
    /**
     * Display height in pixels, filled in onCreate; the focus listeners auto-scroll only when it
     * is 800 or less.
     */
    int screenHeight = 0;
    private CheckBox showPwdCheckBox;

    /**
     * Written by the email watcher and read only by the password focus listener to decide whether
     * to scroll; the click handlers repeat their own email check.
     */
    boolean emailValid = false;

    private int screenLocation[];
    TextView sendCodeButton;
    /**
     * True while countdown messages are pending, so the email watcher does not re-enable or grey
     * out the send-code button mid-countdown.
     */
    boolean countingDown = false;
    /**
     * Runs the send-code countdown: each message 8888 carries the remaining milliseconds, shows
     * the whole seconds left and reposts itself one second later with 1000 less.
     */
    Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message message) {
            super.handleMessage(message);

            if (message.what == 8888) {
                int second = Integer.parseInt(String.valueOf(message.obj));
                // Example: obj 60000 shows "60s", and obj 1000 shows "1s"; obj 0 skips this branch
                // and falls through to the reset below.
                if (second / 1000 > 0) {
                    sendCodeButton.setTextColor(getResources().getColor(R.color.text_color_t8));
                    sendCodeButton.setText(getResources().getString(R.string.password_btn_again) + " " + (second / 1000) + "s");
                }

                Message msg = Message.obtain();
                msg.what = 8888;
                msg.obj = second - 1000;
                // The message built above is only sent while seconds remain, so the chain stops
                // after the message with obj 0, about 61 seconds after the click.
                if ((second / 1000) > 0) {
                    countingDown = true;
                    this.sendMessageDelayed(msg, 1000);
                } else {
                    countingDown = false;
                    sendCodeButton.setEnabled(true);
                    sendCodeButton.setTextColor(getResources().getColor(R.color.text_color_t4));
                    sendCodeButton.setText(getResources().getString(R.string.password_btn_code));
                }

            }

        }
    };
    PressedImageButton clearButton;
    View accountLayout, pwdLayout;

    public static void start(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, ForGetPwdActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before any content view is set, so it comes ahead of
        // super.onCreate and setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd);
        setTitle(R.string.login_btn_password);
        titleBar.setTitleBackBtnVisibility(View.GONE);
        titleBar.setTitleUpBtnVisibility(View.VISIBLE);
        titleBar.setUpClickFinish(this);

        rootLayout = (ResizeRelativeLayout) findViewById(R.id.rl_root);
        scrollView = (ScrollView) findViewById(R.id.sv_root);
        emailEdit = (EditText) findViewById(R.id.regist_email_edit);
        passwordEdit = (EditText) findViewById(R.id.regist_txt_passwd_edit);
        codeEdit = (EditText) findViewById(R.id.regist_txt_code_edit);
        okButton = (TextView) findViewById(R.id.tv_ok);
        showPwdCheckBox = (CheckBox) findViewById(R.id.cb_show_pwd);
        sendCodeButton = (TextView) findViewById(R.id.tv_send_code);
        clearButton = (PressedImageButton) findViewById(R.id.pib_cl);
        clearButton.setVisibility(View.GONE);


        accountLayout = (View) findViewById(R.id.account_layout);
        pwdLayout = (View) findViewById(R.id.pwd_layout);
        // Called only after okButton and all three edit fields are found; with empty fields it
        // leaves OK disabled.
        updateSubmitState();
        showPwdCheckBox.setChecked(false);
        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordEdit.setTypeface(Typeface.SANS_SERIF);
        // The send-code button stays disabled and greyed until the email watcher sees non-blank
        // text.
        sendCodeButton.setEnabled(false);
        sendCodeButton.setTextColor(getResources().getColor(R.color.text_color_t8));
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenHeight = dm.heightPixels;
        okButton.setOnClickListener(this);
        rootLayout.setOnResizeListener(this);
        clearButton.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
        emailEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                accountLayout.setSelected(hasFocus);
                if (hasFocus) {
                    // On short screens the form is scrolled down 90 pixels so the focused email
                    // field stays visible.
                    if (screenHeight <= 800) {
                        scrollToOffset(90);
                    }
                }
            }
        });
        passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                pwdLayout.setSelected(hasFocus);
                if (hasFocus) {
                    // The larger 230-pixel scroll for the password field only happens once the
                    // email already passes validation.
                    if (screenHeight <= 800 && emailValid) {
                        scrollToOffset(230);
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
                // Runs first, so OK's enabled state tracks every email edit, even one that leaves
                // the email invalid.
                updateSubmitState();
                boolean isEmail = StringUtil.isEmail(s.toString().trim());

                // An address counts as valid when StringUtil accepts the trimmed text and it holds
                // at most two '@' characters.
                if (isEmail && StringUtil.countOf(s.toString().trim(), "@") <= 2) {
                    emailValid = true;
                } else {
                    emailValid = false;
                }

                // The clear and send-code buttons follow only whether the trimmed text is
                // non-empty; the full email check waits for the send-code click.
                if (s.toString().trim().length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                    if (!countingDown) {
                        sendCodeButton.setEnabled(true);
                        sendCodeButton.setTextColor(getResources().getColor(R.color.text_color_t4));
                    }
                } else {
                    clearButton.setVisibility(View.GONE);
                    if (!countingDown) {
                        sendCodeButton.setEnabled(false);
                        sendCodeButton.setTextColor(getResources().getColor(R.color.text_color_t8));
                    }
                }

            }
        });

        passwordEdit.addTextChangedListener(new TextWatcher() {
            // Snapshot of the password text taken before each change; afterTextChanged skips the
            // submit update when the content ends up identical.
            String textBefore;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                textBefore = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().equals(textBefore)) {
                    return;
                }
                updateSubmitState();
            }
        });

        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitState();
            }
        });


        showPwdCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // only react to the user's own taps
                if (!buttonView.isPressed()) {
                    return;
                }
                // The visible variant is set without TYPE_CLASS_TEXT, and unchecking restores the
                // class-text password type also used in onCreate.
                if (isChecked) {
                    passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                // The SANS_SERIF typeface is set again after each input-type change, as in
                // onCreate, so both modes use the same font.
                passwordEdit.setTypeface(Typeface.SANS_SERIF);
                // Moves the cursor to the end of the text after the input-type switch.
                passwordEdit.setSelection(passwordEdit.getText().toString().length());
            }
        });
    }

    /**
     * Enables OK only when all three fields are non-empty; the text is not trimmed, so whitespace
     * alone counts as filled.
     */
    final void updateSubmitState() {
        boolean filled = !TextUtils.isEmpty(emailEdit.getText().toString()) && !TextUtils
                .isEmpty(passwordEdit.getText().toString()) && !TextUtils.isEmpty(codeEdit.getText().toString());
        if (filled) {
            okButton.setEnabled(true);
        } else {
            okButton.setEnabled(false);
        }
    }

    /**
     * Posting to rootLayout delays the scroll until the view's pending work has run; before
     * rootLayout is found in onCreate the call does nothing.
     */
    public final void scrollToOffset(final int offset) {
        if (rootLayout != null) {
            rootLayout.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.smoothScrollTo(0, offset);
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes this screen directly instead of going through the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_ok: {
                // The email is checked first; only a valid email leads to the password length
                // check, so at most one field gets an error per click.
                boolean isEmail = true;
                boolean isPwdVlid = true;
                String email = emailEdit.getText().toString();
                if (!TextUtils.isEmpty(email) && StringUtil.isEmail(email) && StringUtil.countOf(email, "@") <= 2) {
                    // The trimmed password must be 3 to 30 characters: "ab" gets tips4, and 31
                    // characters get tips5.
                    if (passwordEdit.getText().toString().trim().length() < 3) {
                        passwordEdit.setError(getString(R.string.register_txt_tips4));
                        passwordEdit.requestFocus();
                        isPwdVlid = false;
                    } else if (passwordEdit.getText().toString().trim().length() > 30) {
                        passwordEdit.setError(getString(R.string.register_txt_tips5));
                        passwordEdit.requestFocus();
                        isPwdVlid = false;
                    }
                } else {
                    emailEdit.setError(getString(R.string.register_txt_tips1));
                    emailEdit.requestFocus();
                    isEmail = false;
                }


                if (isEmail && isPwdVlid) {
                    // Hides the keyboard and moves focus to the root layout, so the edit fields
                    // lose focus and their listeners clear the selected look of both layouts.
                    KeyboardUtil.hideSoftInput(passwordEdit);
                    rootLayout.setFocusable(true);
                    rootLayout.setFocusableInTouchMode(true);
                    rootLayout.requestFocus();
                    rootLayout.requestFocusFromTouch();

                    // Checked before showWaiting, so no waiting indicator is shown while offline.
                    if (!NetworkUtil.isNetworkAvailable(ForGetPwdActivity.this)) {
                        ToastHelper.show(ForGetPwdActivity.this, ForGetPwdActivity.this.getResources().getString(R.string.announcement_network_txt));
                        return;
                    }
                    showWaiting(R.string.msg_waiting, true);
                    String userName = emailEdit.getText().toString();
                    String passwd = passwordEdit.getText().toString();
                    String code = codeEdit.getText().toString();
                    // createLifecycle returns a LoginPresenter, which this cast depends on.
                    LoginPresenter presenter = (LoginPresenter) getActivityLifecycle();
                    try {
                        // The trimmed password is hashed, matching the trimmed length check above.
                        String encodedPwd = AccountRequests.hash(passwd.trim());
                        CoreHolder.getInstance().getServiceModule();
                        ResetPasswordCallback listener = new ResetPasswordCallback(presenter, presenter.getPresenter());
                        // LinkedHashMap keeps insertion order, so the JSON lists email, pwd, code
                        // in that order; the same map also feeds buildRequestHead.
                        Map<String, Object> params = new LinkedHashMap<>();
                        params.put("email", userName);
                        params.put("pwd", encodedPwd);
                        params.put("code", code);
                        // the request body carries the encrypted JSON of the parameters
                        Map<String, Object> body = new LinkedHashMap<>();
                        body.put("data", EncryptUtil.getInstance().encrypt(JsonUtil.toJson(params).getBytes("UTF-8")));
                        RequestDispatcher dispatcher = ModuleLocator.getNetworkModule().getHttpClient();
                        ApiRepository repository = ModuleLocator.getNetworkModule().getStorage();
                        dispatcher.subscribe(repository.httpClient.getApiService().resetpwd(repository.buildRequestHead(params), body),
                                new HttpSubscriber<>(listener, TypeTokenTransform.EnumType.regist));
                    } catch (Exception e) {
                        if (presenter.listener != null) {
                            presenter.listener.onLoginFailed(-1);
                        }
                    }
                }
                break;
            }
            // Emptying the email fires its watcher, which hides this button and, outside a
            // countdown, disables send-code.
            case R.id.pib_cl:
                emailEdit.setText("");
                break;
            case R.id.tv_send_code: {
                String email2 = emailEdit.getText().toString();
                // Same email rule as OK: non-empty, accepted by StringUtil and at most two '@'.
                if (!TextUtils.isEmpty(email2) && StringUtil.isEmail(email2) && StringUtil.countOf(email2, "@") <= 2) {
                    if (!NetworkUtil.isNetworkAvailable(ForGetPwdActivity.this)) {
                        ToastHelper.show(ForGetPwdActivity.this, ForGetPwdActivity.this.getResources().getString(R.string.announcement_network_txt));
                        return;
                    }
                    // Re-enabled either by the handler when the countdown ends or by onLoginError.
                    sendCodeButton.setEnabled(false);
                    try {
                        Message msg = handler.obtainMessage();
                        msg.what = 8888;
                        // Starts the countdown at 60000 ms; the first tick shows "60s" one second
                        // after the click.
                        msg.obj = 60000;
                        handler.sendMessageDelayed(msg, 1000);
                    } catch (IllegalStateException e) {

                    }

                    LoginPresenter presenter = (LoginPresenter) getActivityLifecycle();
                    try {
                        CoreHolder.getInstance().getServiceModule();
                        VerificationCodeCallback listener = new VerificationCodeCallback(presenter, presenter.getPresenter());
                        Map<String, Object> params = new LinkedHashMap<>();
                        params.put("email", email2);
                        Map<String, Object> body = new LinkedHashMap<>();
                        body.put("data", EncryptUtil.getInstance().encrypt(JsonUtil.toJson(params).getBytes("UTF-8")));
                        RequestDispatcher dispatcher = ModuleLocator.getNetworkModule().getHttpClient();
                        ApiRepository repository = ModuleLocator.getNetworkModule().getStorage();
                        dispatcher.subscribe(repository.httpClient.getApiService().sendVerificationCode(repository.buildRequestHead(params), body),
                                new HttpSubscriber<>(listener, TypeTokenTransform.EnumType.regist));
                    } catch (Exception e) {
                        // A failure to build or send the request goes to onLoginError(-1) if the
                        // presenter has a listener.
                        if (presenter.listener != null) {
                            presenter.listener.onLoginError(-1);
                        }
                    }
                } else {
                    emailEdit.setError(getString(R.string.register_txt_tips1));
                    emailEdit.requestFocus();
                }
                break;
            }
        }
    }

    @Override
    public final void onResize(final int w, int h, int oldw,
                               int oldh) {
        // Only grows, so after the keyboard opens maxHeight still holds the full height to compare
        // against.
        if (maxHeight < h) {
            maxHeight = h;
        }
        // A new array on each call; the posted runnable reads the one captured here.
        screenLocation = new int[2];

        // Only layouts taller than 800 pixels are auto-scrolled here; shorter screens rely on the
        // focus listeners' fixed offsets.
        if (h > 800) {
            okButton.getLocationOnScreen(screenLocation);
            if (this.maxHeight - h > 0) {
                rootLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        // Scrolls so OK's top sits about one scroll-view height above: OK at y
                        // 1500 with a 1000-pixel scroll view gives 500, and y 900 gives -100,
                        // clamped to 0.
                        int offset = screenLocation[1] - scrollView.getMeasuredHeight();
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
        try {
            // Drops pending countdown messages so the handler no longer updates the send-code
            // button after the activity is destroyed.
            handler.removeCallbacksAndMessages(null);
        } catch (Exception e) {

        }
    }

    @Override
    public final void onLoginError(int error) {
        // Shows the error, then stops the countdown and restores the send-code button so the user
        // can ask for a new code.
        ToastUtil.showShort(ErrorMessages.getErrorMessage(error));
        try {
            handler.removeCallbacksAndMessages(null);
            countingDown = false;
            sendCodeButton.setEnabled(true);
            sendCodeButton.setTextColor(getResources().getColor(R.color.text_color_t4));
            sendCodeButton.setText(getResources().getString(R.string.password_btn_code));
        } catch (IllegalStateException e) {

        }
    }

    @Override
    public final void onLoginSucceeded() {
        // A successful reset closes this screen.
        showProgress("", false, true);
        finish();
    }

    @Override
    public final void onLoginFailed(int error) {
        // On failure the screen stays open with the fields intact, so the user can correct them
        // and resubmit.
        showProgress("", false, true);
        ToastUtil.showShort(ErrorMessages.getErrorMessage(error));
    }

    @Override
    public final ActivityLifecycle createLifecycle() {
        // The presenter is built around this activity.
        return new LoginPresenter(this);
    }
}
