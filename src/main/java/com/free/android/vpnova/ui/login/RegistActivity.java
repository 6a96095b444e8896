/*
 * Runs an email-and-password registration screen. The register button is enabled only while both
 * fields hold text. The form scrolls on short displays and when the keyboard shrinks the layout.
 * On a valid submit, the hashed password and the email are stored in ConfigPrefs and an encrypted
 * registration request is dispatched. The activity implements SocialLoginCallback and passes
 * itself to the SocialLoginPresenter built in createLifecycle. The isBind flag, read from the
 * launching intent, chooses between the bind endpoint, which hands a result back to the caller,
 * and the plain one.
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

import com.free.android.vpnova.ui.login.view.SocialLoginView;
import com.free.android.vpnova.ui.login.presenter.SocialLoginPresenter;
import com.free.android.vpnova.ui.login.presenter.BindRegisterCallback;
import com.free.android.vpnova.ui.login.presenter.RegisterCallback;
import com.free.android.vpnova.ui.widget.ToastHelper;
import com.free.vpn.core.CoreHolder;
import com.free.vpn.core.api.ApiRepository;
import com.free.vpn.core.event.ClickReport;
import com.free.vpn.core.httprequest.client.RequestDispatcher;
import com.free.vpn.core.httprequest.model.HttpSubscriber;
import com.free.vpn.core.httprequest.model.TypeTokenTransform;
import com.free.vpn.core.message.StatusCodes;
import com.free.vpn.core.module.account.AccountRequests;
import com.free.vpn.core.module.account.ModuleLocator;
import com.free.vpn.core.module.system.ConfigPrefs;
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
import com.syvitia.libstatistics.StatisticsManager;
import com.syvitia.widget.ResizeRelativeLayout;

import org.greenrobot.eventbus.EventBus;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Acts as its own click listener, social-login callback and resize listener, so button taps,
 * registration outcomes and layout height changes all land in methods of this class.
 */
public class RegistActivity extends BaseActivity implements View.OnClickListener,
        SocialLoginView.SocialLoginCallback, ResizeRelativeLayout.OnResizeListener {

    private final String TAG = RegistActivity.class.getSimpleName();

    private ResizeRelativeLayout rootLayout;
    private ScrollView scrollView;
    private TextView registButton;
    private TextView accountLink;
    private EditText emailEdit;
    private CheckBox showPwdCheck;
    EditText passwordEdit;
    /**
     * True only when launched through startForBind. It picks registNew over regist in onClick, and
     * it decides whether onSocialLoginSucceeded sets RESULT_OK.
     */
    private boolean isBind;
    View accountLayout;
    View passwordLayout;

    /**
     * Display height in pixels, read once in onCreate. Displays of 800 pixels or less get the
     * fixed focus scroll offsets.
     */
    int screenHeight = 0;
    /**
     * Recomputed after every email edit. It lets the password field's focus scroll to offset 230
     * only once a well-formed email has been typed.
     */
    boolean emailValid = false;

    /**
     * Launches with no extras, so isBind reads its false default.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, RegistActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Starts with key_is_bind set and request code 112, so the caller's onActivityResult gets
     * RESULT_OK after a successful bind registration. A back press gives RESULT_CANCELED instead.
     */
    public static void startForBind(Activity activity, boolean isFreeGoLogin,
            int bindWhat) {
        Intent intent = new Intent();
        intent.setClass(activity, RegistActivity.class);
        intent.putExtra("key_is_bind", true);
        activity.startActivityForResult(intent, 112);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content view is set, so this comes ahead of
        // setContentView.
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_regist);
        isBind = getIntent().getBooleanExtra("key_is_bind", false);

        super.setTitle("");
        super.titleBar.setBackClickFinish(this);

        rootLayout = findViewById(R.id.rl_root);
        scrollView = findViewById(R.id.sv_root);
        emailEdit = findViewById(R.id.regist_email_edit);
        passwordEdit = findViewById(R.id.regist_txt_passwd_edit);
        accountLink = findViewById(R.id.tv_account);
        registButton = findViewById(R.id.tv_register);
        showPwdCheck = findViewById(R.id.cb_show_pwd);
        accountLayout = findViewById(R.id.account_layout);
        passwordLayout = findViewById(R.id.pwd_layout);

        // Disables the button at start when either field is empty.
        updateRegisterButton();
        showPwdCheck.setChecked(false);
        // Password input types can switch the font to monospace, so SANS_SERIF is applied again
        // after every input type change.
        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordEdit.setTypeface(Typeface.SANS_SERIF);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;

        registButton.setOnClickListener(this);
        accountLink.setOnClickListener(this);
        rootLayout.setOnResizeListener(this);

        emailEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public final void onFocusChange(View v, boolean hasFocus) {
                accountLayout.setSelected(hasFocus);
                // On short displays, focusing the email field scrolls the form to y=90 pixels.
                // Losing focus only clears the layout's selected state.
                if (hasFocus && screenHeight <= 800) {
                    scrollToY(90);
                }
            }
        });

        passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public final void onFocusChange(View v, boolean hasFocus) {
                passwordLayout.setSelected(hasFocus);
                if (hasFocus && screenHeight <= 800 && emailValid) {
                    scrollToY(230);
                }
            }
        });

        emailEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public final void onTextChanged(CharSequence s, int start,
                    int before, int count) {
            }

            @Override
            public final void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {
            }

            @Override
            public final void afterTextChanged(Editable s) {
                updateRegisterButton();

                // The trimmed text must pass isEmail and have a countOf "@" of at most two.
                // onClick checks the untrimmed text.
                if(StringUtil.isEmail(s.toString().trim()) && StringUtil.countOf(s.toString().trim(), "@") <= 2) {
                    emailValid = true;
                } else {
                    emailValid = false;
                }
            }
        });
        passwordEdit.addTextChangedListener(new TextWatcher() {
            // Holds the text as it was before each edit. afterTextChanged compares against it.
            private String lastText = "";

            @Override
            public final void onTextChanged(CharSequence s, int start,
                    int before, int count) {
            }

            @Override
            public final void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {
                lastText = s.toString();
            }

            @Override
            public final void afterTextChanged(Editable s) {
                // An edit that leaves the text unchanged, such as replacing a character with the
                // same one, skips the button update.
                if (s.toString().equals(lastText)) {
                    return;
                }
                updateRegisterButton();
            }
        });
        showPwdCheck
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public final void onCheckedChanged(CompoundButton ckeckView,
                            boolean isChecked) {
                        // Ignores changes that do not come from a press, such as programmatic
                        // setChecked calls.
                        if (!ckeckView.isPressed()) {
                            return;
                        }

                        if (isChecked) {
                            passwordEdit
                                    .setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        } else {
                            passwordEdit
                                    .setInputType(InputType.TYPE_CLASS_TEXT
                                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        }
                        passwordEdit.setTypeface(Typeface.SANS_SERIF);
                        // Changing the input type can move the caret, so it is put back at the
                        // end. For "abc" the selection becomes 3.
                        passwordEdit.setSelection(passwordEdit.getText()
                                .toString().length());
                    }
                });

        // Reports a statistics click event with a fixed code each time the screen is created.
        StatisticsManager.getInstance().onEvent(new ClickReport("F00000003"));
    }

    /**
     * Tests only that the raw texts are non-empty, so whitespace alone enables the button. Format
     * and length checks wait for onClick.
     */
    final void updateRegisterButton() {
        final boolean enabled = !TextUtils.isEmpty(emailEdit.getText()
                .toString())
                && !TextUtils
                        .isEmpty(passwordEdit.getText().toString());
        if (enabled) {
            registButton.setEnabled(true);
        } else {
            registButton.setEnabled(false);
        }
    }


    /**
     * Tallest layout height seen by onResize. A current height below it means the keyboard has
     * shrunk the layout.
     */
    private int maxLayoutHeight;
    /**
     * Screen x and y of the register button, filled on each resize taller than 800 pixels.
     */
    private int[] buttonLocation;


    /**
     * Posting defers the scroll until the root layout has finished its pending layout pass. It
     * does nothing before rootLayout is bound in onCreate.
     */
    public final void scrollToY(final int y) {
        if (rootLayout != null) {
            rootLayout.post(new Runnable() {
                @Override
                public final void run() {
                    scrollView.smoothScrollTo(0, y);
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes without setting a result, so a bind caller sees RESULT_CANCELED.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The account link switches to the login screen and removes this one from the back stack.
        if (id == R.id.tv_account) {
            LoginActivity.start(this);
            finish();
        } else if (id == R.id.tv_register) {
            final String email = emailEdit.getText().toString();
            // The email fails if it is empty, is rejected by isEmail, or has a countOf "@" above
            // two.
            final boolean isEmailError = TextUtils.isEmpty(email)
                    || !StringUtil.isEmail(email)
                    || StringUtil.countOf(email, "@") > 2;

            final boolean isPwdError;

            // Email is checked first. When it fails, the password is not checked, so only one
            // field shows an error and takes focus.
            if (isEmailError) {
                isPwdError = false;
                emailEdit.setError(getString(R.string.register_txt_tips1));
                emailEdit.requestFocus();
            } else if (passwordEdit.getText().toString().trim().length() < 3) {
                isPwdError = true;
                passwordEdit.setError(getString(R.string.register_txt_tips4));
                passwordEdit.requestFocus();
            } else if (passwordEdit.getText().toString().trim().length() > 30) {
                isPwdError = true;
                passwordEdit.setError(getString(R.string.register_txt_tips5));
                passwordEdit.requestFocus();
            } else {
                isPwdError = false;
            }

            if (isEmailError || isPwdError) {
                return;
            }

            KeyboardUtil.hideSoftInput(passwordEdit);

            // Moving focus to the root takes it from both edits, so their focus listeners clear
            // the selected state of the field layouts.
            rootLayout.setFocusable(true);
            rootLayout.setFocusableInTouchMode(true);
            rootLayout.requestFocus();
            rootLayout.requestFocusFromTouch();
            // The network check runs only after validation passes, and returns before the waiting
            // dialog is shown.
            if (!NetworkUtil.isNetworkAvailable(this)) {
                ToastHelper.show(this, getResources().getString(R.string.announcement_network_txt));
                return;
            }
            showWaiting(R.string.msg_waiting, true);
            String registEmail = emailEdit.getText().toString();
            String registPwd = passwordEdit.getText().toString();
            // The cast holds because createLifecycle returns a SocialLoginPresenter.
            SocialLoginPresenter presenter = (SocialLoginPresenter) getActivityLifecycle();
            boolean bind = isBind;
            try {
                // Remember the credentials, then send the encrypted registration request
                String encodedPwd = AccountRequests.hash(registPwd.trim());
                // These values are saved before the server answers, so they stay stored even if
                // registration fails. The email is stored untrimmed, and the password only as its
                // hash.
                ConfigPrefs.getInstance().putString("logined_pwd", encodedPwd);
                ConfigPrefs.getInstance().putString("logined_user", registEmail);
                ConfigPrefs.getInstance().save();
                // A bind launch calls registNew with BindRegisterCallback. Otherwise regist is
                // called with RegisterCallback. Both paths build the same params and body.
                if (bind) {
                    CoreHolder.getInstance().getServiceModule();
                    BindRegisterCallback callback = new BindRegisterCallback(presenter, presenter.getPresenter());
                    Map<String, Object> params = new LinkedHashMap<>();
                    params.put("email", registEmail);
                    params.put("pwd", encodedPwd);
                    Map<String, Object> body = new LinkedHashMap<>();
                    // The same params go both through buildRequestHead and, encrypted from their UTF-8
                    // JSON, under "data" in the body.
                    body.put("data",
                            EncryptUtil.getInstance().encrypt(JsonUtil.toJson(params).getBytes("UTF-8")));
                    // The dispatcher subscribes the call with an HttpSubscriber that parses the
                    // response as the regist type and hands it to the bind callback.
                    RequestDispatcher dispatcher = ModuleLocator.getNetworkModule().getHttpClient();
                    ApiRepository repository = ModuleLocator.getNetworkModule().getStorage();
                    dispatcher.subscribe(repository.httpClient.getApiService().registNew(repository.buildRequestHead(params), body),
                            new HttpSubscriber<>(callback, TypeTokenTransform.EnumType.regist));
                    // Returning here keeps a bind launch from also sending the plain regist
                    // request below.
                    return;
                }
                CoreHolder.getInstance().getServiceModule();
                RegisterCallback callback = new RegisterCallback(presenter, presenter.getPresenter());
                Map<String, Object> params = new LinkedHashMap<>();
                params.put("email", registEmail);
                params.put("pwd", encodedPwd);
                Map<String, Object> body = new LinkedHashMap<>();
                body.put("data", EncryptUtil.getInstance().encrypt(JsonUtil.toJson(params).getBytes("UTF-8")));
                RequestDispatcher dispatcher = ModuleLocator.getNetworkModule().getHttpClient();
                ApiRepository repository = ModuleLocator.getNetworkModule().getStorage();
                dispatcher.subscribe(repository.httpClient.getApiService().regist(repository.buildRequestHead(params), body),
                        new HttpSubscriber<>(callback, TypeTokenTransform.EnumType.regist));
            } catch (Exception e) {
                // Any exception while encoding, encrypting or sending is reported as error code
                // -1, and only when the presenter has a listener.
                if (presenter.listener != null) {
                    presenter.listener.onSocialLoginError(-1);
                }
            }
        }
    }

    @Override
    public final void onResize(int w, int h, int oldw, int oldh) {
        // maxLayoutHeight only ever grows, so it keeps the full height measured while no keyboard
        // was showing.
        if (maxLayoutHeight < h) {
            maxLayoutHeight = h;
        }
        buttonLocation = new int[2];
        // Here h is the layout height in pixels, not the display height that the focus listeners
        // test.
        if (h > 800) {
            registButton.getLocationOnScreen(buttonLocation);
            // The layout shrank (keyboard shown): scroll the register button into view
            if (maxLayoutHeight - h > 0) {
                rootLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        // Scrolls so the button's top meets the scroll view's bottom edge. A
                        // button at y=1500 in a view measured at 1000 scrolls to 500. A button at
                        // y=600 gives -400, which is clamped to 0.
                        final int top = buttonLocation[1]
                                - scrollView.getMeasuredHeight();
                        final int y;
                        if (top < 0) {
                            y = 0;
                        } else {
                            y = top;
                        }
                        scrollView.smoothScrollTo(0, y);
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
    public final void onSocialLoginSucceeded() {
        showProgress("", false, true);
        ToastUtil.showShort(getResources().getString(R.string.register_txt_tips6));
        StatusCodes statusCodes = new StatusCodes();
        statusCodes.action = StatusCodes.ACTION_ACCOUNT_REFRESH;
        // Posts an ACTION_ACCOUNT_REFRESH event so EventBus subscribers can reload account data
        // after registering.
        EventBus.getDefault().post(statusCodes);

        // Only bind launches return RESULT_OK, since start() uses startActivity and expects no
        // result.
        if (isBind) {
            setResult(Activity.RESULT_OK, new Intent());
        }
        finish();
    }

    @Override
    public final void onSocialLoginError(final int errorCode) {
        showProgress("", false, true);
        // Maps the code to a message through ErrorMessages, including the -1 that onClick passes
        // when sending the request throws.
        ToastUtil.showShort(ErrorMessages.getErrorMessage(errorCode));
    }

    @Override
    public final ActivityLifecycle createLifecycle() {
        // Gives the presenter this activity. onClick reads it back through getActivityLifecycle
        // and casts it.
        return new SocialLoginPresenter(this);
    }
}
