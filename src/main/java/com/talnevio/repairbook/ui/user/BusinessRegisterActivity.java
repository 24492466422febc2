/*
 * A business sign-up form that checks its inputs, posts a register request, and then logs in with
 * the same phone and password. After login it stores the account and token and opens the main
 * screen. A separate button sends an SMS code request and starts a 60-second countdown on that
 * button. All three requests report back to onRequestDataFinished, told apart by their request
 * constant. The phone and password fields filled at submit are read again when the register
 * response arrives, so they must not change between the two steps.
 */
package com.talnevio.repairbook.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.RegexUtils;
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
import com.hjq.bar.TitleBar;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_regster)
public class BusinessRegisterActivity extends HttpRequestActivity {

    @ViewInject(R.id.titleBar_normal)
    TitleBar titleBar;
    @ViewInject(R.id.et_linked_man_name)
    EditText et_linked_man_name;
    @ViewInject(R.id.et_linked_man_phone)
    EditText et_linked_man_phone;
    @ViewInject(R.id.et_phone_code)
    EditText et_phone_code;
    @ViewInject(R.id.et_linked_man_password)
    EditText et_linked_man_password;
    @ViewInject(R.id.et_reference_id)
    EditText et_reference_id;
    @ViewInject(R.id.btn_get_msg_code)
    TextView btn_get_msg_code;
    @ViewInject(R.id.btn_bottom_button)
    Button btn_bottom_button;
    @ViewInject(R.id.tv_name_tip)
    TextView tv_name_tip;
    @ViewInject(R.id.tv_agree_agreement)
    TextView tv_agree_agreement;
    @ViewInject(R.id.cb_agree)
    CheckBox checkBox;

    /**
     * These fields hold the values from the last submit; the login that follows a successful
     * register reads businessPhone and businessPassword from here.
     */
    String businessName = "";
    String businessPhone = "";
    String messageCode = "";
    String businessPassword = "";
    String referenceId = "";
    /**
     * This mirrors the agreement checkbox through the listener set in onCreate; it starts false,
     * so submit is blocked until the box is ticked.
     */
    boolean isAgree = false;

    @Event(value = R.id.tv_agree_agreement)
    private void clickAgreement(View view) {
        // A negative selection start means no link span holds the selection, so the tap landed
        // outside both links.
        if (tv_agree_agreement.getSelectionStart() < 0) {// a tap on a link opens the link's page alone
            ActivityUtils.startActivity(TeamOfServiceActivity.class);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder();
        // Span offsets below are char indices into this text with an exclusive end: 5–11 covers
        // 《用户协议》 and 12–18 covers 《隐私政策》, so any wording change needs new offsets.
        spanBuilder.append("同意修车本《用户协议》与《隐私政策》");
        spanBuilder.setSpan(new ClickableSpan() {// 通过点击事件事件打开另一个全新的Activity
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(BusinessRegisterActivity.this,
                        UserShouldKnowActivity.class);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // The link is drawn in the accent colour with no underline, so it reads as
                // highlighted text rather than a default link.
                ds.setColor(getResources().getColor(R.color.colorAccent));
                ds.setUnderlineText(false);
            }
        }, 5, 11, 0);
        spanBuilder.setSpan(new ClickableSpan(){

            @Override
            public void onClick(@NonNull View widget) {
                startActivity(new Intent(BusinessRegisterActivity.this,TeamOfServiceActivity
                        .class));
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.colorAccent));
                ds.setUnderlineText(false);
            }
        },12,18,0);
        // Without LinkMovementMethod a ClickableSpan's onClick is never called.
        tv_agree_agreement.setMovementMethod(LinkMovementMethod.getInstance());
        tv_agree_agreement.setText(spanBuilder, TextView.BufferType.SPANNABLE);

        titleBar.setTitle("商户注册");
        btn_bottom_button.setText("注册");
        // The shared form is relabelled so its name field asks for the business name instead of a
        // contact name.
        tv_name_tip.setText("商户名称");
        et_linked_man_name.setHint("请输入商户名称");

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                isAgree = isChecked;
            }
        });
    }

    /**
     * All five inputs are read, then checked in order: name, phone, code, password, agreement; the
     * first failure shows a toast and stops. The reference id is optional. For example, if
     * everything is filled but the code, the toast is "验证码不能为空" and no request is sent.
     */
    public void btnClickSubmit(View view) {
        if (view.getId() == R.id.btn_bottom_button) {
            businessName = CheckUtils.getEditTextValue(et_linked_man_name);
            businessPhone = CheckUtils.getEditTextValue(et_linked_man_phone);
            messageCode = CheckUtils.getEditTextValue(et_phone_code);
            businessPassword = CheckUtils.getEditTextValue(et_linked_man_password);
            referenceId = CheckUtils.getEditTextValue(et_reference_id);
            if (TextUtils.isEmpty(businessName)) {
                ToastUtils.showShort("商户名称不能为空");
                return;
            }
            if (TextUtils.isEmpty(businessPhone)) {
                ToastUtils.showShort("电话不能为空");
                return;
            }
            if (TextUtils.isEmpty(messageCode)) {
                ToastUtils.showShort("验证码不能为空");
                return;
            }
            if (TextUtils.isEmpty(businessPassword)) {
                ToastUtils.showShort("密码不能为空");
                return;
            }
            if (!isAgree){
                ToastUtils.showShort("请同意用户协议");
                return;
            }
            // Only the fifth argument may be empty here; register drops it from the request in
            // that case.
            register(businessName, businessPhone, messageCode,
                    businessPassword, referenceId);
        }
    }

    /**
     * 注册商户
     */
    protected void register(String businessName, String businessPhone, String verificationCode,
                            String businessPassword, String referrerName) {
        RequestParams requestParams = HttpUtils.getDefaultRequestParams(
                API.REGISTER);
        // These body keys are the names the register endpoint reads; renaming one changes what the
        // server receives.
        requestParams.addBodyParameter("BusinessName", businessName);
        requestParams.addBodyParameter("PhoneNumber", businessPhone);
        requestParams.addBodyParameter("VerificationCode", verificationCode);
        requestParams.addBodyParameter("PassWord", businessPassword);
        // SalesmanName is sent only when a reference id was typed, so an empty value never goes to
        // the server.
        if (!TextUtils.isEmpty(referrerName))
            requestParams.addBodyParameter("SalesmanName", referrerName);

        // The reply comes back through onRequestDataFinished under REQUEST_REGISTER.
        sendPost(requestParams, new MyHttpRequestCallBack(this, ConstantUtils.REQUEST_REGISTER));
    }

    @Override
    public void onRequestDataFinished(boolean isSucceed, String result, int what, String message) {
        // The base class handles the response first; the cases below act only on success, and a
        // failure leaves the form as it was.
        super.onRequestDataFinished(isSucceed, result, what, message);
        switch (what) {
            case ConstantUtils.REQUEST_LOGIN:
                if (isSucceed) {
                    // The account saved is the phone from the last submit, any stored password is
                    // cleared, and the response body itself is kept as the token.
                    SPUtils.getInstance().put("account", businessPhone);
                    SPUtils.getInstance().remove("password");
                    SPUtils.getInstance().put("token", result);
                    ActivityUtils.startActivity(MainActivity.class);
                    // The main screen is opened before this one finishes.
                    this.finish();
                }
                break;
            case ConstantUtils.REQUEST_REGISTER:
                //注册
                if (isSucceed) {
                    ToastUtils.showShort("注册成功");
                    // Login reuses the phone and password captured at submit, not the current text
                    // in the fields.
                    login(businessPhone, businessPassword);
                }
                break;
            case ConstantUtils.GET_VERIFICATION_CODE:
                //发送短信
                if (isSucceed) {
                    ToastUtils.showShort("验证码已发送！");
                }
                break;
        }
    }

    /**
     * 登录
     */
    protected void login(String phone, String password) {
        RequestParams requestParams = HttpUtils.getDefaultRequestParams(
                API.LOGIN);
        requestParams.addBodyParameter("UserName", phone);
        requestParams.addBodyParameter("PassWord", password);
        sendPost(requestParams, new MyHttpRequestCallBack(this, ConstantUtils.REQUEST_LOGIN));
    }

    /**
     * The timer runs 60000 ms with one tick each 1000 ms. Each tick shows whole seconds left by
     * integer division (59400 ms gives "59秒") and keeps the button disabled. onFinish restores the
     * label and enables the button again.
     */
    private CountDownTimer timer = new CountDownTimer(60000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            btn_get_msg_code.setText((millisUntilFinished / 1000) + "秒");
            btn_get_msg_code.setEnabled(false);
        }

        @Override
        public void onFinish() {
            btn_get_msg_code.setText("发送验证码");
            btn_get_msg_code.setEnabled(true);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops ticks from reaching the button after the screen is destroyed.
        timer.cancel();
    }

    public void btnGetCode(View view) {
        String phone = CheckUtils.getEditTextValue(et_linked_man_phone);
        // The phone must be non-empty and pass RegexUtils.isMobileExact; anything else only shows
        // the format toast.
        if (!TextUtils.isEmpty(phone) && RegexUtils.isMobileExact(phone)) {
            // The countdown starts before the request is sent, so it runs even if the SMS request
            // later fails.
            timer.start();
            RequestParams requestParams = HttpUtils.getDefaultRequestParams(
                    API.GET_VERIFICATION_CODE);
            requestParams.addBodyParameter("PhoneNumber", phone);
            sendPost(requestParams, new MyHttpRequestCallBack(this, ConstantUtils.GET_VERIFICATION_CODE));
        } else {
            ToastUtils.showShort("手机号格式错误");
        }
    }
}
