/*
 * A login screen that also holds first use behind a consent dialog. At start, a stored flag that
 * is true, or absent, opens a dialog that cannot be cancelled. Agree stores false and closes the
 * dialog; cancel keeps the flag true and closes the screen, so the dialog comes back next time.
 * Login posts the credentials. On success it saves the account and token, clears any saved
 * password, opens the main screen and finishes. The back key does nothing here.
 */
package com.talnevio.repairbook.ui.user;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.talnevio.repairbook.data.API;
import com.talnevio.repairbook.R;
import com.talnevio.repairbook.base.HttpRequestActivity;
import com.talnevio.repairbook.ui.MainActivity;
import com.talnevio.repairbook.ui.TeamOfServiceActivity;
import com.talnevio.repairbook.ui.UserShouldKnowActivity;
import com.talnevio.repairbook.util.CheckUtils;
import com.talnevio.repairbook.util.ConstantUtils;
import com.talnevio.repairbook.util.HttpUtils;
import com.talnevio.repairbook.util.MyHttpRequestCallBack;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 登录界面
 */
@ContentView(R.layout.activity_login)
public class LoginActivity extends HttpRequestActivity {

    /**
     * Login needs both fields non-empty. Register opens the sign-up screen and closes this one.
     * Reset opens the password screen with the boolean extra fromLogin set to true.
     */
    @Event(value = {R.id.button_login, R.id.tv_register,R.id.tv_reset_password})
    private void btnClick(View view) {
        switch (view.getId()) {
            case R.id.button_login:
                // The account is kept in a field because the success handler saves this field, not
                // the login argument.
                account = CheckUtils.getEditTextValue(et_account);
                password = CheckUtils.getEditTextValue(et_password);
                if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
                    ToastUtils.showShort("账号和密码不能为空");
                    return;
                }
                login(account, password);
                break;
            case R.id.tv_register:
                ActivityUtils.startActivity(BusinessRegisterActivity.class);
                // Finishing here leaves sign-up to run its own login and open the main screen.
                finish();
                break;
            case R.id.tv_reset_password:
                Intent intent = new Intent(this,UpdatePasswordActivity.class);
                intent.putExtra("fromLogin",true);
                startActivity(intent);
                break;

        }
    }

    @ViewInject(R.id.et_account)
    EditText et_account;
    @ViewInject(R.id.et_password)
    EditText et_password;

    String account = "";
    String password = "";
    /**
     * The dialog stays null until showPrivacyDialog runs; enterApp and startFinish use it and are
     * reached only from that dialog's buttons.
     */
    Dialog dialog = null;
    private boolean showDialog = true;

    /**
     * This flag is true while consent is still pending and false once the user agrees.
     */
    private final static String SP_IS_FIRST_ENTER_APP = "SP_IS_FIRST_ENTER_APP";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reading with a default of true shows the dialog on first launch, and on any later launch
        // while the flag is still true.
        if (SPUtils.getInstance().getBoolean(SP_IS_FIRST_ENTER_APP, true)) {
            showPrivacyDialog();
        }
    }

    private void showPrivacyDialog() {
        dialog = new AlertDialog.Builder(this).create();
        // The custom layout is set after show(), because the AlertDialog puts its own content in
        // place when it is first shown; setting it earlier would be overwritten.
        dialog.show();
        dialog.setCancelable(false);

        Window window = dialog.getWindow();

        if (window != null) {
            window.setContentView(R.layout.dialog_intimate);

            window.setGravity(Gravity.CENTER);
            // A transparent window background lets the layout's own shape show; the dialog fills
            // the width and dims what is behind it by half.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            lp.dimAmount = 0.5f;
            window.setAttributes(lp);

            TextView tvMessage = window.findViewById(R.id.tv_1);
            TextView tvCancel = window.findViewById(R.id.tv_cancel);
            TextView tvAgree = window.findViewById(R.id.tv_agree);
            tvCancel.setOnClickListener(v -> startFinish());
            tvAgree.setOnClickListener(v -> enterApp());

            tvMessage.setText("感谢您下载并使用修车本!我们非常重视您的个人信息和隐私保护。为了更好地保障您的个人权益，在您使用我们的产品前，请务必审慎阅读《隐私政策》和《用户协议》内的所有条款，为了保证修车本的正常使用，修车本需要获取您的网络连接、手机存储等权限。您点击\"同意并继续”的行为即表示您已阅读完毕并同意以上协议的全部内容。如您同意以上协议内容，请点击\"同意并继续”，开始使用我们的产品和服务!");
            SpannableStringBuilder spanBuilder = new SpannableStringBuilder();

            spanBuilder.append("感谢您下载并使用修车本!我们非常重视您的个人信息和隐私保护。为了更好地保障您的个人权益，在您使用我们的产品前，请务必审慎阅读《隐私政策》和《用户协议》内的所有条款，为了保证修车本的正常使用，修车本需要获取您的网络连接、手机存储等权限。您点击\"同意并继续”的行为即表示您已阅读完毕并同意以上协议的全部内容。如您同意以上协议内容，请点击\"同意并继续”，开始使用我们的产品和服务!");
            spanBuilder.setSpan(new ClickableSpan() {// 通过点击事件事件打开另一个全新的Activity
                @Override
                public void onClick(@NonNull View widget) {
                    // Opening a link keeps the flag true, so only the agree button records
                    // consent.
                    SPUtils.getInstance().put(SP_IS_FIRST_ENTER_APP, true);
                    Intent intent = new Intent(LoginActivity.this, TeamOfServiceActivity.class);
                    startActivity(intent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(getResources().getColor(R.color.colorAccent));
                    ds.setUnderlineText(false);
                }
            }, 62, 68, 0);
            spanBuilder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    SPUtils.getInstance().put(SP_IS_FIRST_ENTER_APP, true);
                    startActivity(new Intent(LoginActivity.this, UserShouldKnowActivity.class));
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(getResources().getColor(R.color.colorAccent));
                    ds.setUnderlineText(false);
                }
            }, 69, 75, 0);

            // The movement method is needed for taps on the spans to reach their onClick.
            tvMessage.setMovementMethod(LinkMovementMethod.getInstance());
            tvMessage.setText(spanBuilder, TextView.BufferType.SPANNABLE);
        }

    }

    private void enterApp() {
        SPUtils.getInstance().put(SP_IS_FIRST_ENTER_APP, false);
        // Consent is stored before the dialog closes; the login form stays open.
        dialog.cancel();
    }

    private void startFinish() {
        // Cancelling keeps the flag true, so the dialog shows again on the next start.
        SPUtils.getInstance().put(SP_IS_FIRST_ENTER_APP, true);
        dialog.cancel();
        finish();
    }

    @Override
    public void onBackPressed() {//屏蔽掉返回键
    }


    /**
     * 登录
     */
    protected void login(String account, String password) {
        RequestParams requestParams = HttpUtils.getDefaultRequestParams(API.LOGIN);
        requestParams.addBodyParameter("UserName", account);
        requestParams.addBodyParameter("PassWord", password);
        sendPost(requestParams, new MyHttpRequestCallBack(this, ConstantUtils.REQUEST_LOGIN));
    }

    @Override
    public void onRequestDataFinished(boolean isSucceed, String result, int what, String message) {
        super.onRequestDataFinished(isSucceed, result, what, message);
        switch (what) {
            case ConstantUtils.REQUEST_LOGIN:
                if (isSucceed) {
                    //登录
                    SPUtils.getInstance().put("account", this.account);
                    SPUtils.getInstance().remove("password");
                    SPUtils.getInstance().put("token", result);
                    ActivityUtils.startActivity(MainActivity.class);
                    this.finish();
                }

                break;
        }

    }
}
