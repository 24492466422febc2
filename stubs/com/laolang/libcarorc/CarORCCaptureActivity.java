// Stand-in for the plate/VIN recognition library (com.laolang.libcarorc): these machines have no
// camera, so the screen (built in code) has a text field where the text the camera would have
// read is typed, and a button 识别 in place of the shutter.
package com.laolang.libcarorc;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hjq.permissions.XXPermissions;

public class CarORCCaptureActivity extends Activity {

    private boolean apiReady;
    private EditText plateInput;
    private Button scanButton;

    /** Prepares the recogniser; call before onCreate. Needs no Context. */
    public void initCarORCAPI() {
        apiReady = true;
    }

    /** The XML layout of the screen; 0 means the screen is built in code. */
    public int getLayoutId() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layoutId = getLayoutId();
        if (layoutId != 0) {
            setContentView(layoutId);
        } else {
            setContentView(buildScreen());
        }
    }

    private View buildScreen() {
        int pad = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics()));
        LinearLayout screen = new LinearLayout(this);
        screen.setOrientation(LinearLayout.VERTICAL);
        screen.setPadding(pad, pad, pad, pad);

        TextView hint = new TextView(this);
        hint.setText("请输入识别到的车牌号或车架号");
        screen.addView(hint);

        plateInput = new EditText(this);
        plateInput.setHint("车牌号/车架号");
        plateInput.setSingleLine(true);
        screen.addView(plateInput, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        scanButton = new Button(this);
        scanButton.setText("识别");
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recognise();
            }
        });
        screen.addView(scanButton, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return screen;
    }

    private void recognise() {
        // No picture is taken, so there is no image path to hand over.
        StartScaning("");
        if (!apiReady) {
            Scanfinished(false, "识别引擎未初始化", null);
            return;
        }
        String text = plateInput.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            Scanfinished(false, "未识别到车牌", null);
        } else {
            Scanfinished(true, "", text);
        }
    }

    /** A scan starts; the picture would be saved at returnbmppath. */
    protected void StartScaning(String returnbmppath) {
        if (scanButton != null) {
            scanButton.setEnabled(false);
        }
    }

    /** A scan ended: VIN holds the text read on success, ErrorInfo says why it failed. */
    protected void Scanfinished(boolean isSuc, String ErrorInfo, String VIN) {
        if (scanButton != null) {
            scanButton.setEnabled(true);
        }
        if (!isSuc && !TextUtils.isEmpty(ErrorInfo)) {
            Toast.makeText(this, ErrorInfo, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A plain Activity has no other route for the answer to a request made with XXPermissions.
        if (!XXPermissions.deliverResult(this, requestCode, permissions, grantResults)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
