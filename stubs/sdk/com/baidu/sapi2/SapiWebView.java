package com.baidu.sapi2;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.sapi2.shell.listener.AuthorizationListener;
import com.baidu.sapi2.utils.L;
import com.baidu.sapi2.utils.SapiUtils;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

import java.util.List;

/**
 * Stand-in for the outside sign-in SDK: the web view that shows the sign-in service's pages. The
 * pages here are plain forms of native views laid over the web view as its child (a WebView is an
 * AbsoluteLayout), so they can be used where web content cannot run. The views carry tags (and
 * content descriptions) {@code sapi_title}, {@code sapi_username}, {@code sapi_password},
 * {@code sapi_error}, {@code sapi_login}, {@code sapi_forget_pwd}, {@code sapi_reset},
 * {@code sapi_back} and {@code sapi_close}.
 * <p>
 * Signing in posts the user name and password to the sign-in service (the stub server's
 * {@code stub/login}) on a background thread; the reply is handled on the main thread: on success
 * the session is stored in {@link SapiAccountManager} and the {@link AuthorizationListener} hears
 * {@code onSuccess()}, otherwise the form shows the error and the listener hears
 * {@code onFailed(errno, message)}.
 */
public class SapiWebView extends WebView {

    /**
     * The page's back button.
     */
    public interface OnBackCallback {
        void onBack();
    }

    /**
     * The page flow is over (its close button, or {@link #finish()}).
     */
    public interface OnFinishCallback {
        void onFinish();
    }

    /**
     * The password form was sent.
     */
    public interface ChangePwdCallback {
        void onSuccess();
    }

    private static final int PAGE_LOGIN = 0;
    private static final int PAGE_QUICK_REG = 1;
    private static final int PAGE_FORGET_PWD = 2;

    /**
     * errno given to the listener when the sign-in service cannot be reached.
     */
    private static final int ERRNO_NETWORK = -1;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private OnBackCallback onBackCallback;
    private OnFinishCallback onFinishCallback;
    private ChangePwdCallback changePwdCallback;
    private AuthorizationListener authorizationListener;
    private ProgressBar progressBar;

    private LinearLayout form;
    private EditText usernameEdit;
    private EditText passwordEdit;
    private TextView errorText;
    private Button loginButton;

    /**
     * Counts the pages shown, so a sign-in reply for a page that has gone is dropped.
     */
    private int pageSerial;

    public SapiWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        SapiAccountManager.getInstance().setContext(context);
    }

    public void setOnBackCallback(OnBackCallback callback) {
        onBackCallback = callback;
    }

    public void setOnFinishCallback(OnFinishCallback callback) {
        onFinishCallback = callback;
    }

    public void setChangePwdCallback(ChangePwdCallback callback) {
        changePwdCallback = callback;
    }

    public void setAuthorizationListener(AuthorizationListener listener) {
        authorizationListener = listener;
    }

    /**
     * The bar is placed over the page (with the layout params it carries) and shows the page
     * load; it is hidden once a page is shown.
     */
    public void setProgressBar(ProgressBar bar) {
        if (progressBar != null) {
            removeView(progressBar);
        }
        progressBar = bar;
        if (bar != null) {
            bar.setMax(100);
            bar.setProgress(0);
            addView(bar);
        }
    }

    /**
     * Shows the sign-in page. The extra page parameters are not used.
     */
    public void loadLogin(List<NameValuePair> params) {
        showPage(PAGE_LOGIN);
    }

    /**
     * Shows the registration page; the service here registers no one, so it signs in a user it
     * already has.
     */
    public void loadQuickUserReg() {
        showPage(PAGE_QUICK_REG);
    }

    public void loadForgetPwd() {
        showPage(PAGE_FORGET_PWD);
    }

    /**
     * Ends the page flow: a pending sign-in reply is dropped and the finish callback is told.
     */
    public void finish() {
        pageSerial++;
        if (onFinishCallback != null) {
            onFinishCallback.onFinish();
        }
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    /**
     * The web view measures only itself; the page form (and the progress bar) are measured
     * against its size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureChildren(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
    }

    /**
     * A WebView leaves its frame to its web engine; where none takes it (no engine runs, as under
     * a JVM test runtime), the frame is set here so the page form can be seen.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getLeft() != l || getTop() != t || getRight() != r || getBottom() != b) {
            setLeft(l);
            setTop(t);
            setRight(r);
            setBottom(b);
        }
        super.onLayout(changed, l, t, r, b);
    }

    private void showPage(int page) {
        pageSerial++;
        if (form != null) {
            removeView(form);
        }
        form = new LinearLayout(getContext());
        form.setOrientation(LinearLayout.VERTICAL);
        form.setBackgroundColor(Color.WHITE);
        // Touches on the form's empty parts stop at the form.
        form.setClickable(true);
        int pad = SapiUtils.dip2px(getContext(), 16);
        form.setPadding(pad, pad, pad, pad);

        String title;
        if (page == PAGE_LOGIN) {
            title = "Account sign-in";
        } else if (page == PAGE_QUICK_REG) {
            title = "Register an account";
        } else {
            title = "Forgot your password?";
        }
        TextView titleView = new TextView(getContext());
        titleView.setText(title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        titleView.setTextColor(Color.BLACK);
        addToForm(titleView, "sapi_title");

        usernameEdit = new EditText(getContext());
        usernameEdit.setHint("User name");
        usernameEdit.setSingleLine(true);
        usernameEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        addToForm(usernameEdit, "sapi_username");

        errorText = new TextView(getContext());
        errorText.setTextColor(Color.RED);
        errorText.setVisibility(View.GONE);

        if (page == PAGE_FORGET_PWD) {
            passwordEdit = null;
            loginButton = null;
            Button resetButton = new Button(getContext());
            resetButton.setText("Reset password");
            resetButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (changePwdCallback != null) {
                        changePwdCallback.onSuccess();
                    }
                }
            });
            addToForm(resetButton, "sapi_reset");
        } else {
            passwordEdit = new EditText(getContext());
            passwordEdit.setHint("Password");
            passwordEdit.setSingleLine(true);
            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            addToForm(passwordEdit, "sapi_password");
            addToForm(errorText, "sapi_error");

            loginButton = new Button(getContext());
            loginButton.setText("Sign in");
            loginButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitLogin();
                }
            });
            addToForm(loginButton, "sapi_login");

            if (page == PAGE_LOGIN) {
                Button forgetButton = new Button(getContext());
                forgetButton.setText("Forgot password");
                forgetButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (authorizationListener == null || !authorizationListener.onForgetPwd()) {
                            loadForgetPwd();
                        }
                    }
                });
                addToForm(forgetButton, "sapi_forget_pwd");
            }
        }

        Button backButton = new Button(getContext());
        backButton.setText("Back");
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onBackCallback != null) {
                    onBackCallback.onBack();
                }
            }
        });
        addToForm(backButton, "sapi_back");

        Button closeButton = new Button(getContext());
        closeButton.setText("Close");
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        addToForm(closeButton, "sapi_close");

        addView(form, new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 0));
        if (progressBar != null) {
            progressBar.setProgress(100);
            progressBar.setVisibility(View.GONE);
            progressBar.bringToFront();
        }
    }

    private void addToForm(View view, String tag) {
        view.setTag(tag);
        view.setContentDescription(tag);
        form.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void submitLogin() {
        final int serial = pageSerial;
        final String username = usernameEdit.getText().toString().trim();
        final String password = passwordEdit.getText().toString();
        errorText.setVisibility(View.GONE);
        loginButton.setEnabled(false);
        new Thread("sapi-login") {
            @Override
            public void run() {
                JSONObject reply = null;
                try {
                    reply = PassportClient.login(username, password);
                } catch (Exception e) {
                    L.e(e);
                }
                final JSONObject result = reply;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onLoginReply(serial, result);
                    }
                });
            }
        }.start();
    }

    /**
     * On the main thread. A null reply means the service could not be reached.
     */
    private void onLoginReply(int serial, JSONObject reply) {
        if (serial != pageSerial) {
            return;
        }
        loginButton.setEnabled(true);
        int errno = reply == null ? ERRNO_NETWORK : reply.optInt("errno", ERRNO_NETWORK);
        if (errno == 0) {
            SapiAccountManager.getInstance().saveSession(reply.optString("bduss"), reply.optString("uid"),
                    reply.optString("displayname"));
            passwordEdit.setText("");
            if (authorizationListener != null) {
                authorizationListener.onSuccess();
            }
        } else {
            String message;
            if (errno == ERRNO_NETWORK) {
                message = "Cannot reach the sign-in service";
            } else if (errno == 3) {
                message = "Unknown user name";
            } else if (errno == 4) {
                message = "Wrong password";
            } else {
                message = reply.optString("error_msg", "Sign-in failed (" + errno + ")");
            }
            errorText.setText(message);
            errorText.setVisibility(View.VISIBLE);
            if (authorizationListener != null) {
                authorizationListener.onFailed(errno, message);
            }
        }
    }
}
