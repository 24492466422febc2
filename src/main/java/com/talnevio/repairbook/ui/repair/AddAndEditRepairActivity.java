/*
 * Screen for creating a new repair record or editing an existing one, chosen by the boolean "add"
 * intent extra. onCreate fills the vehicle header and form from a Serializable Vehicle or Repair
 * extra, then posts requests for vehicle details and the repair type list. Every reply comes back
 * through onRequestDataFinished, which switches on the request constant. The type picker is built
 * only when the type list arrives, and in edit mode it maps the stored type name back to an id. A
 * photo picked through Matisse sets imagePath, and btnClickSubmit checks the form, posts it to the
 * add or update endpoint and closes the screen on success.
 */
package com.talnevio.repairbook.ui.repair;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.qqtheme.framework.picker.SinglePicker;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.Utils;
import com.talnevio.repairbook.data.API;
import com.talnevio.repairbook.R;
import com.talnevio.repairbook.base.HttpRequestActivity;
import com.talnevio.repairbook.data.entity.Repair;
import com.talnevio.repairbook.data.entity.RepairPro;
import com.talnevio.repairbook.data.entity.Vehicle;
import com.talnevio.repairbook.util.CheckUtils;
import com.talnevio.repairbook.util.ConstantUtils;
import com.talnevio.repairbook.util.EventBusUtil;
import com.talnevio.repairbook.util.Glide4Engine;
import com.talnevio.repairbook.util.HttpUtils;
import com.talnevio.repairbook.util.MyHttpRequestCallBack;
import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.zhihu.matisse.listener.OnCheckedListener;
import com.zhihu.matisse.listener.OnSelectedListener;

import java.io.File;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_edit_repair)
public class AddAndEditRepairActivity extends HttpRequestActivity {
	/**
	 * Request code given to Matisse.forResult and matched again in onActivityResult; the two uses
	 * must stay equal or picked photos are ignored.
	 */
	private final static int IMAGE_PICKER=0x002;

	@ViewInject(R.id.titleBar_normal)
	TitleBar titleBar_normal;

	@ViewInject(R.id.tv_repair_type)
	TextView tv_repair_type;
	@ViewInject(R.id.et_repair_spend)
	EditText et_repair_spend;
	@ViewInject(R.id.et_repair_result)
	EditText et_repair_result;
	@ViewInject(R.id.et_repair_remarks)
	EditText et_repair_remarks;
	@ViewInject(R.id.iv_add_photo)
	ImageView iv_add_photo;
	@ViewInject(R.id.iv_real_img)
	ImageView iv_real_img;
	@ViewInject(R.id.et_repair_reason)
	EditText et_repair_reason;
	@ViewInject(R.id.layout_vehicle_info)
	LinearLayout layout_vehicle_info;
	@ViewInject(R.id.tv_vehicle_number)
	TextView tv_vehicle_number;
	@ViewInject(R.id.tv_vehicle_color_brand)
	TextView tv_vehicle_color_brand;
	@ViewInject(R.id.tv_vehicle_Wash_number)
	TextView tv_vehicle_Wash_number;

	/** true:添加  false:修改 */
	boolean isAdd=true;
	/** 修改的记录 */
	Repair repair=null;
	/**
	 * Set only in add mode; btnClickSubmit reads its id when isAdd is true, so add mode needs the
	 * "vehicle" extra before submitting.
	 */
	Vehicle vehicle=null;
	/**
	 * Type name; in edit mode it holds the stored name that initRepairTypeSelector searches for to
	 * find the picker index.
	 */
	String repairType="";
	/**
	 * Stays -1 until a type is picked or matched by name; submit then sends "2" as the Type value.
	 */
	int repairTypeId=-1;
	/**
	 * Empty, a full remote URL built from API.HOST for an existing image, or a local file path
	 * from the picker; only a local path is uploaded.
	 */
	String imagePath="";
	/**
	 * Passed to the record list screen when the right title is tapped; stays empty in add mode
	 * without a vehicle extra.
	 */
	String VehicleNumber="";

	/**
	 * Asks for storage management and camera together and opens the gallery only when both are
	 * granted. It is also the click handler of the shown photo, so tapping an image lets the user
	 * pick a replacement.
	 */
	public void actionSelectPic(View view) {
		XXPermissions.with(this)
				.permission(Permission.MANAGE_EXTERNAL_STORAGE)
				.permission(Permission.CAMERA)
				.request(new OnPermissionCallback() {
					@Override
					public void onGranted(List<String> permissions, boolean all) {
						// all is true only when every requested permission was granted; otherwise
						// permissions holds just the granted ones, so each missing one gets its
						// own toast.
						if (all) {
							openGallery();
						} else {
							if (!permissions.contains(Permission.MANAGE_EXTERNAL_STORAGE)) {
								ToastUtils.showShort("请开启存储权限");
							}
							if (!permissions.contains(Permission.CAMERA)) {
								ToastUtils.showShort("请开启相机权限");
							}
						}
					}

					@Override
					public void onDenied(List<String> permissions, boolean never) {
						// never means a permanent denial, so no system prompt will appear again
						// and the user is sent to the app's permission settings instead.
						if (never) {
							ToastUtils.showShort("被永久拒绝授权，请手动授予存储和相机权限");
							// 如果是被永久拒绝就跳转到应用权限系统设置页面
							XXPermissions.startPermissionActivity(Utils.getApp(), permissions);
						} else {
							ToastUtils.showShort("获取存储和相机权限失败");
						}
					}
				});
	}

	public void openGallery() {
		// Images only, with camera capture through the given file provider authority, at most 9
		// picks and originals capped at 10. Results arrive in onActivityResult under IMAGE_PICKER;
		// the two listeners only log.
		Matisse.from(this)
				.choose(MimeType.ofImage(), false)
				.countable(true)
				.capture(true)
				.captureStrategy(
						new CaptureStrategy(true, "com.talnevio.repairbook.fileprovider"))
				.maxSelectable(9)
				.gridExpectedSize(
						getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
				.restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
				.thumbnailScale(0.85f)
				.imageEngine(new Glide4Engine())
				.setOnSelectedListener(new OnSelectedListener() {
					@Override
					public void onSelected(
							List<Uri> uriList, List<String> pathList) {
						Log.e("onSelected", "onSelected: pathList=" + pathList);
					}
				})
				.showSingleMediaType(true)
				.originalEnable(true)
				.maxOriginalSize(10)
				.setOnCheckedListener(new OnCheckedListener() {
					@Override
					public void onCheck(boolean isChecked) {
						Log.e("isChecked", "onCheck: isChecked=" + isChecked);
					}
				})
				.forResult(IMAGE_PICKER);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();

		// Defaults to true, so a missing extra opens add mode.
		isAdd=intent.getBooleanExtra("add",true);

		// 设置字体大小
		tv_vehicle_Wash_number.setTextSize(12);

		if (!isAdd) {
			// Edit mode needs the "repair" extra, since its fields are read right away.
			repair=(Repair) getIntent().getSerializableExtra("repair");
			titleBar_normal.setTitle("修改维修记录");
			VehicleNumber=repair.getVehicleNumber();

			initView(repair);
			// The details reply only refreshes the remark line of the header.
			getVehicleDetail(repair.getVehicleId());
		}else {
			vehicle=(Vehicle)getIntent().getSerializableExtra("vehicle");

			// Without a vehicle extra the header keeps its layout defaults and VehicleNumber stays
			// empty.
			if (null!=vehicle) {
				getVehicleDetail(vehicle.getId());
				VehicleNumber=vehicle.getVehicleNumber();
				initVehicle(vehicle);
			}
			titleBar_normal.setTitle("添加维修记录");
		}
		titleBar_normal.setRightTitle("记录");
		// The type picker stays null until this reply arrives and initRepairTypeSelector runs.
		getRepairType();


		titleBar_normal.setOnTitleBarListener(new OnTitleBarListener() {
			@Override
			public void onLeftClick(View v) {
				finish();
			}

			@Override
			public void onTitleClick(View v) {

			}

			@Override
			public void onRightClick(View v) {
				Intent intent=new Intent(AddAndEditRepairActivity.this,RepairListManageActivity.class);
				intent.putExtra("VehicleNumber",VehicleNumber);
				startActivity(intent);
			}
		});
	}

	/**
	 * Applies the same header styling as the edit branch of initView; colour and brand are joined
	 * with one space, e.g. "White Ford".
	 */
	private void initVehicle(Vehicle vehicle) {
		layout_vehicle_info.setPadding(16,12,16,12);
		tv_vehicle_number.setTextSize(24);
		tv_vehicle_number.setTextColor(0xff000000);
		tv_vehicle_number.setText(vehicle.getVehicleNumber());
		tv_vehicle_Wash_number.setText(vehicle.getRemark());

		tv_vehicle_color_brand.setText(vehicle.getVehicleColorName()+" "+vehicle.getVehicleBrandName());
	}

	private void getRepairType() {
		RequestParams params=HttpUtils.getDefaultRequestParams(API.REPAIR_TYPE);

		sendPost(params, new MyHttpRequestCallBack(this,ConstantUtils.GET_REPAIR_TYPE));
	}

	/**
	 * Copies a stored record into the form; the header part runs only in edit mode.
	 */
	private void initView(Repair repair) {
		if (!isAdd) {
			layout_vehicle_info.setPadding(16,12,16,12);
			tv_vehicle_number.setTextSize(24);
			tv_vehicle_number.setTextColor(0xff000000);

			tv_vehicle_number.setText(repair.getVehicleNumber());
			tv_vehicle_color_brand.setText(repair.getVehicleColorName()+" "+repair.getVehicleBrandName());
		}
		tv_repair_type.setText(repair.getType());
		repairType=repair.getType();

		et_repair_spend.setText(repair.getMoney());
		et_repair_remarks.setText(repair.getRemark());
		et_repair_result.setText(repair.getResult());
		et_repair_reason.setText(repair.getReason());

		// When the record has an image, the add button is hidden and the remote image shown.
		// imagePath becomes the full URL, so submit does not upload it again unless a new pick
		// replaces it.
		if (!TextUtils.isEmpty(repair.getAccess())) {
			iv_add_photo.setVisibility(View.GONE);
			iv_real_img.setVisibility(View.VISIBLE);
			imagePath=API.HOST+repair.getAccess();
			x.image().bind(iv_real_img,imagePath);
			iv_real_img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					actionSelectPic(v);
				}
			});
		}
	}

	/**
	 * Null until the repair type list has loaded.
	 */
	private SinglePicker<RepairPro> pickerRepairType=null;
	@Event(R.id.tv_repair_type)
	private void showRepairType(View view){
		pickerRepairType.show();
	}

	/**
	 * Spend and result are required and stop the submit with a toast; reason and remark are
	 * optional.
	 */
	public void btnClickSubmit(View view){

		String spend=CheckUtils.getEditTextValue(et_repair_spend);
		String remark=CheckUtils.getEditTextValue(et_repair_remarks);
		String result=CheckUtils.getEditTextValue(et_repair_result);
		if (TextUtils.isEmpty(spend)) {
			ToastUtils.showShort("请填写维修费用");
			return;
		}
		if (TextUtils.isEmpty(result)) {
			ToastUtils.showShort("请填写维修内容");
			return;
		}
		RequestParams params=!isAdd ?
				HttpUtils.getDefaultRequestParams(API.UPDATE_REPAIR) :
					HttpUtils.getDefaultRequestParams(API.ADD_REPAIR);


		if (isAdd) {
			// Add mode takes the vehicle id from the vehicle extra; edit mode sends the record id
			// and that record's vehicle id.
			params.addBodyParameter("VehicleId",vehicle.getId()+"");
		}else {
			params.addBodyParameter("Id",repair.getId()+"");
			params.addBodyParameter("VehicleId",repair.getVehicleId());
		}
		// A path starting with "http" is the existing remote image, so the request turns multipart
		// only for a newly picked local file.
		if (!TextUtils.isEmpty(imagePath) && !imagePath.startsWith("http")){
			params.setMultipart(true);
			params.addBodyParameter("Access",new File(imagePath));
		}
		params.addBodyParameter("Type",repairTypeId == -1 ? "2" : String.valueOf(repairTypeId));
		params.addBodyParameter("Reason",CheckUtils.getEditTextValue(et_repair_reason));
		params.addBodyParameter("Money",spend);
		// result was already checked as non-empty above, so Result is always sent.
		if (!TextUtils.isEmpty(result)) {
			params.addBodyParameter("Result",result);
		}
		if (!TextUtils.isEmpty(remark)) {
			params.addBodyParameter("Remark",remark);
		}

		sendPost(params,new MyHttpRequestCallBack(this,ConstantUtils.ADD_OR_EDIT_REPAIR));
	}

	private void getVehicleDetail(String VehicleId){
		RequestParams params=HttpUtils.getDefaultRequestParams(API.GET_VEHICLE_DETAIL);
		params.addBodyParameter("VehicleId",VehicleId);

		sendPost(params, new MyHttpRequestCallBack(this,ConstantUtils.GET_VEHICLE_DETAIL));
	}

	@Override
	public void onRequestDataFinished(boolean isOk, String json, int requestType, String msg) {
		super.onRequestDataFinished(isOk, json, requestType, msg);
		switch (requestType) {
			case ConstantUtils.GET_REPAIR_TYPE:// 获取维修工项目
				// Turns the JSON array into RepairPro items and builds the picker from them.
				List<RepairPro> repairTypes= JSON.parseArray(json, RepairPro.class);
				initRepairTypeSelector(repairTypes);
				break;
			case ConstantUtils.ADD_OR_EDIT_REPAIR:
				if (isOk){
					ToastUtils.showShort(isAdd ? "添加成功" : "修改成功");
					// Broadcasts an event with code 1 and the Repair class before closing, so
					// listening screens can reload.
					EventBusUtil.sendEvent(new com.talnevio.repairbook.util.Event<>(1, Repair.class));
					finish();
				}
				break;
			case ConstantUtils.GET_VEHICLE_DETAIL:
				if (isOk) {
					// Only the first vehicle in the reply is used, and only its remark.
					List<Vehicle> vehicles = JSON.parseArray(json, Vehicle.class);
					if (null != vehicles && vehicles.size() > 0) {
						Vehicle vehicle = vehicles.get(0);
						if (null != vehicle){
							tv_vehicle_Wash_number.setText(vehicle.getRemark());
						}
					}
				}
				break;
		}
	}

	/**
	 * In edit mode the stored name is searched linearly and the first match gives both index and
	 * id. For example, with types [A, B, C] and stored name "B", position becomes 1 and
	 * repairTypeId takes B's id. With no match the picker starts at 0 and the id stays -1.
	 */
	private void initRepairTypeSelector(final List<RepairPro> repairProSet) {
		pickerRepairType = new SinglePicker<>(this, repairProSet);
		pickerRepairType.setCanceledOnTouchOutside(false);

		int position=0;
		if (!isAdd) {
			for (int i = 0; i < repairProSet.size(); i++) {
				if (repairProSet.get(i).getName().equals(repairType)) {
					position=i;
					repairTypeId=repairProSet.get(i).getId();
					break;
				}
			}
		}
		pickerRepairType.setSelectedIndex(position);
		pickerRepairType.setCycleDisable(false);
		pickerRepairType.setTextSize(20);
		// A pick updates the name, the id sent on submit and the label together.
		pickerRepairType.setOnItemPickListener(new SinglePicker.OnItemPickListener<RepairPro>() {
			@Override
			public void onItemPicked(int index, RepairPro item) {
				repairType = item.getName();
				repairTypeId = item.getId();
				tv_repair_type.setText(repairType);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == IMAGE_PICKER && resultCode == Activity.RESULT_OK) {


			iv_add_photo.setVisibility(View.GONE);
			iv_real_img.setVisibility(View.VISIBLE);
			// Only the first selected path is kept, even though up to 9 can be chosen.
			imagePath=Matisse.obtainPathResult(data).get(0);
			x.image().bind(iv_real_img,imagePath);

			// Tapping the shown photo reopens the picker so the image can be replaced.
			iv_real_img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					actionSelectPic(v);
				}
			});
		}
		// 从权限设置页返回
		if (requestCode == 1025) {
			// Reopens the gallery only if the camera and the whole storage group are now granted;
			// otherwise nothing happens.
			if (XXPermissions.isGranted(this, Permission.CAMERA) &&
					XXPermissions.isGranted(this,Permission.Group.STORAGE)) {
				openGallery();
			}
		}
	}
}
