/*
 * Form for adding a contact to the current merchant account. btnClickSubmit reads the fields and
 * requires a name, a phone and a password before calling submit. submit posts them along with the
 * merchant id that BusinessInfoActivity saves in SPUtils. On success the screen broadcasts event
 * code 4 carrying BusinessLinkedMan.class, which BusinessLinkedManListActivity uses to reload, and
 * then closes.
 */
package com.talnevio.repairbook.ui.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.talnevio.repairbook.data.API;
import com.talnevio.repairbook.R;
import com.talnevio.repairbook.base.HttpRequestActivity;
import com.talnevio.repairbook.data.entity.BusinessLinkedMan;
import com.talnevio.repairbook.util.CheckUtils;
import com.talnevio.repairbook.util.ConstantUtils;
import com.talnevio.repairbook.util.Event;
import com.talnevio.repairbook.util.EventBusUtil;
import com.talnevio.repairbook.util.HttpUtils;
import com.talnevio.repairbook.util.MyHttpRequestCallBack;
import com.hjq.bar.TitleBar;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_add_business_link_manan)
public class AddBusinessLinkManActivity extends HttpRequestActivity {

    /*真实姓名
    电话
    密码
    地址
    邮箱
    部门
    职务
    备注
            商户ID*/

    @ViewInject(R.id.et_linked_man_name)
    private EditText et_linked_man_name;
    @ViewInject(R.id.et_linked_man_phone)
    private EditText et_linked_man_phone;
    @ViewInject(R.id.et_linked_man_password)
    private EditText et_linked_man_password;
    @ViewInject(R.id.et_linked_man_address)
    private EditText et_linked_man_address;
    @ViewInject(R.id.et_linked_man_email)
    private EditText et_linked_man_email;
    @ViewInject(R.id.et_linked_man_department)
    private EditText et_linked_man_department;
    @ViewInject(R.id.et_linked_man_position)
    private EditText et_linked_man_position;
    @ViewInject(R.id.et_linked_man_note)
    private EditText et_linked_man_note;

    @ViewInject(R.id.rg_linked_man_sex)
    RadioGroup rg_linked_man_sex;
    @ViewInject(R.id.titleBar_normal)
    TitleBar titleBar;


    /**
     * 1 for R.id.boy and 0 for R.id.girl; the listener only changes it when the checked button
     * changes, so an untouched group submits 1.
     */
    int sex = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titleBar.setTitle("添加联系人");

        rg_linked_man_sex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                switch (checkedId) {
                    case R.id.boy:
                        sex = 1;
                        break;
                    case R.id.girl:
                        sex = 0;
                        break;
                }

            }
        });
    }


    /**
     * The checks run in order (name, phone, password), and the first empty one shows its toast and
     * stops; the address, email, department, position and remark fields are optional and are sent
     * even when empty.
     */
    public void btnClickSubmit(View view) {

        String realName = CheckUtils.getEditTextValue(et_linked_man_name);
        String phone = CheckUtils.getEditTextValue(et_linked_man_phone);
        String password = CheckUtils.getEditTextValue(et_linked_man_password);
        String address = CheckUtils.getEditTextValue(et_linked_man_address);
        String email = CheckUtils.getEditTextValue(et_linked_man_email);
        String department = CheckUtils.getEditTextValue(et_linked_man_department);
        String position = CheckUtils.getEditTextValue(et_linked_man_position);
        String remark = CheckUtils.getEditTextValue(et_linked_man_note);

        if (TextUtils.isEmpty(realName)) {
            ToastUtils.showShort("姓名不能为空");
            return;
        }
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showShort("电话不能为空");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtils.showShort("登录密码不能为空");
            return;
        }
        submit(realName, phone, password, sex, address, email, department, position, remark);
    }

    /**
     * Stops before posting if no merchant id was saved, which happens when the merchant info
     * screen has not yet loaded successfully.
     */
    private void submit(String realName, String phone, String password, int sex, String address, String email, String department, String position, String remark) {
        RequestParams params = HttpUtils.getDefaultRequestParams(API.ADD_LINK_MAN);

        String bussinessId = SPUtils.getInstance().getString("bussinessId");
        if (TextUtils.isEmpty(bussinessId)) {
            ToastUtils.showShort("出错了，商户id没找到");
            return;
        }
        params.addBodyParameter("BusinessId", bussinessId);
        params.addBodyParameter("RealName", realName);
        params.addBodyParameter("Phone", phone);
        params.addBodyParameter("Password", password);
        // The same value fills both the password and confirmation fields, since the form has one
        // password box.
        params.addBodyParameter("RePassword", password);
        params.addBodyParameter("Sex", sex+"");
        params.addBodyParameter("Address", address);
        params.addBodyParameter("Email", email);
        params.addBodyParameter("Department", department);
        params.addBodyParameter("Position", position);
        params.addBodyParameter("Remark", remark);
        sendPost(params, new MyHttpRequestCallBack(this, ConstantUtils.ADD_BUSINESS_LINKED_MAN));
    }

    @Override
    public void onRequestDataFinished(boolean isSuccess, String result, int requestCode, String msg) {
        super.onRequestDataFinished(isSuccess, result, requestCode, msg);
        // Failures are left to the base class; only a successful add notifies the list, shows the
        // server's message and closes the form.
        if (ConstantUtils.ADD_BUSINESS_LINKED_MAN == requestCode && isSuccess) {

            // Code 4 with the class object as data is what the contact list matches in its
            // receiveEvent.
            EventBusUtil.sendEvent(new Event<>(4, BusinessLinkedMan.class));
            ToastUtils.showShort(msg);
            finish();
        }
    }
}
