/*
 * Lets the user set a new password in one of two modes, picked by the "fromLogin" intent extra. In
 * the login mode the user also gives a phone number and an SMS code. onCreate reads the flag and
 * shows or hides the code section. btnGetCode checks the phone, starts a 60-second countdown on
 * the send-code button and posts a code request. btnClickSubmit validates the inputs and passes
 * them to doSubmit, which picks the endpoint and body fields by the same flag. Replies arrive in
 * onRequestDataFinished, keyed by request code, and a successful reset opens the login screen and
 * closes this one.
 */
package com.talnevio.repairbook.ui.user;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.talnevio.repairbook.data.API;
import com.talnevio.repairbook.R;
import com.talnevio.repairbook.base.HttpRequestActivity;
import com.talnevio.repairbook.util.CheckUtils;
import com.talnevio.repairbook.util.ConstantUtils;
import com.talnevio.repairbook.util.HttpUtils;
import com.talnevio.repairbook.util.MyHttpRequestCallBack;
import com.hjq.bar.TitleBar;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_update_password)
public class UpdatePasswordActivity extends HttpRequestActivity {
    @ViewInject(R.id.titleBar_normal)
    TitleBar titleBar;
    @ViewInject(R.id.et_new_password)
    EditText et_new_password;
    @ViewInject(R.id.et_re_new_password)
    EditText et_re_new_password;
    @ViewInject(R.id.et_login_account)
    EditText et_login_account;//手机号
    @ViewInject(R.id.et_phone_code)
    EditText et_phone_code;//手机验证码

    @ViewInject(R.id.layout_message_code)
    LinearLayout layout_message_code;
    @ViewInject(R.id.btn_get_msg_code)
    TextView btn_get_msg_code;

    /**
     * Set once in onCreate and never changed afterwards; it drives section visibility, which
     * checks run, the endpoint and the body fields sent.
     */
    boolean isFromLogin = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isFromLogin = getIntent().getBooleanExtra("fromLogin", false);
        // When the section is hidden, the phone and code are neither checked in btnClickSubmit nor
        // sent in doSubmit.
        layout_message_code.setVisibility(isFromLogin ? View.VISIBLE : View.GONE);
        titleBar.setTitle("重置密码");
    }


    public void btnGetCode(View view) {
        String phone = CheckUtils.getEditTextValue(et_login_account);
        if (TextUtils.isEmpty(phone) || !RegexUtils.isMobileExact(phone)) {
            ToastUtils.showShort("手机号格式错误");
            return;
        } else {
            // The countdown starts before the request is sent, so the button stays disabled for
            // the full minute even if the request fails.
            timer.start();
            RequestParams params = HttpUtils.getDefaultRequestParams(API.GET_VERIFICATION_CODE);
            params.addBodyParameter("PhoneNumber", phone);
            // The GET_VERIFICATION_CODE tag lets onRequestDataFinished tell this reply apart from
            // the reset reply.
            sendPost(params,new MyHttpRequestCallBack(this, ConstantUtils.GET_VERIFICATION_CODE));
        }
    }

    public void btnClickSubmit(View view) {
        String newPassword = CheckUtils.getEditTextValue(et_new_password);
        String rePassword = CheckUtils.getEditTextValue(et_re_new_password);
        String phone = CheckUtils.getEditTextValue(et_login_account);
        String phoneCode = CheckUtils.getEditTextValue(et_phone_code);

        if (isFromLogin) {
            if (TextUtils.isEmpty(phone) || !RegexUtils.isMobileExact(phone)) {
                ToastUtils.showShort("手机号格式错误");
                return;
            }
            if (TextUtils.isEmpty(phoneCode)) {
                ToastUtils.showShort("请输入收到的验证码");
                return;
            }
        }

        // Length bounds are inclusive, so "12345" (5 chars) is rejected and "123456" (6 chars)
        // passes; the same rule is applied to the confirmation below.
        if (TextUtils.isEmpty(newPassword) || newPassword.length() < 6 || newPassword.length() > 16) {
            ToastUtils.showShort("请输入6到16位密码");
            return;
        }
        if (TextUtils.isEmpty(rePassword) || rePassword.length() < 6 || rePassword.length() > 16) {
            ToastUtils.showShort("请输入6到16位密码");
            return;
        }
        // The comparison is exact and case-sensitive, and it runs only after both values have
        // passed the length check.
        if (newPassword.equals(rePassword)) {
            doSubmit(phone, newPassword, phoneCode);
        } else {
            ToastUtils.showShort("两次输入密码不一致，重新输入");
        }
    }

    private void doSubmit(String phone, String password, String phoneCode) {
        RequestParams params = HttpUtils.getDefaultRequestParams(isFromLogin
                ? API.UPDATE_PASSWORD_FROM_LOGIN
                : API.UPDATE_PASSWORD);
        if (isFromLogin) {
            params.addBodyParameter("AuthCode", phoneCode);
            params.addBodyParameter("PhoneNumber", phone);
            params.addBodyParameter("Password", password);
        } else {
            params.addBodyParameter("Password", password);
            params.addBodyParameter("RePassword", password);
        }
        HttpUtils.post(params, new MyHttpRequestCallBack(this, ConstantUtils.UPDATE_OR_REGISTER));
    }

    @Override
    public void onRequestDataFinished(boolean isSuccess, String result, int requestCode, String msg) {
        // On failure neither case shows anything of its own, and any other request code is ignored
        // here.
        super.onRequestDataFinished(isSuccess, result, requestCode, msg);
        switch (requestCode) {
            case ConstantUtils.UPDATE_OR_REGISTER:
                if (isSuccess) {
                    ToastUtils.showShort("密码重置完成，请重新登录");
                    ActivityUtils.startActivity(LoginActivity.class);
                    finish();
                }
                break;
            case ConstantUtils.GET_VERIFICATION_CODE:
                if (isSuccess) {
                    ToastUtils.showShort("验证码已发送！");
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops later ticks from writing to the button after the activity is destroyed.
        timer.cancel();
    }

    /**
     * Runs for 60000 ms with a tick every 1000 ms. The label uses integer division, so 59999 ms
     * remaining shows "59秒". onFinish restores the label and re-enables the button. As a field
     * initialiser, the timer exists before any click handler can call start().
     */
    private CountDownTimer timer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            btn_get_msg_code.setText(millisUntilFinished / 1000 + "秒");
            btn_get_msg_code.setEnabled(false);

        }

        @Override
        public void onFinish() {
            btn_get_msg_code.setText("发送验证码");
            btn_get_msg_code.setEnabled(true);
        }
    };

}
