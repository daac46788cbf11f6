/*
 * Adds or edits a contact address made of a recipient name, mobile number, region and detail line.
 * Mode and type arrive as intent extras, and update mode prefills the fields from a serialized
 * AddressModel. Each creation copies the province, city and district data from assets to a file on
 * external storage, which AddressUtil then reads to fill the three wheel columns of the region
 * dialog. Picking a province reloads the cities and districts, and picking a city reloads the
 * districts. Saving validates the fields, posts them to the server, and closes the screen once the
 * response decodes.
 */
package com.briravia.ispritis.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.briravia.ispritis.MyConfig;
import com.briravia.ispritis.R;
import com.briravia.ispritis.base.BaseActivity;
import com.briravia.ispritis.model.AddressModel;
import com.briravia.ispritis.myutils.AddressUtil;
import com.briravia.ispritis.myutils.ToastUtil;
import com.briravia.ispritis.network.MyNetworkRequestHelper;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.BaseRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class ManageAddressActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The mode chooses the title, whether fields are prefilled and whether an id is sent; the type
     * is passed to the server as it is.
     */
    public static final int MODE_ADD = 1;
    public static final int MODE_UPDATE = 2;
    public static final int TYPE_ORDINARY = 0;
    public static final int TYPE_VIP = 1;
    int mode;
    int type;
    private EditText nameEdit;
    private EditText mobileEdit;
    private EditText areaDetailEdit;
    private TextView areaTextView;

    /**
     * oldModel may be null when adding; it is read back with getSerializableExtra in onCreate.
     */
    public static void lunch(Context mContex, int mode, int type, AddressModel oldModel) {
        Intent i = new Intent(mContex, ManageAddressActivity.class);
        i.putExtra("TYPE", type);
        i.putExtra("MODE", mode);
        i.putExtra("ADDRESSMODEL", oldModel);
        mContex.startActivity(i);
    }

    AddressModel oldModel;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_address);
        Intent from = getIntent();
        // A missing extra gives -1, which is neither mode, so the screen shows the update title
        // but prefills nothing.
        mode = from.getIntExtra("MODE", -1);
        type = from.getIntExtra("TYPE", -1);
        // initView reads mode for the title and assigns the views that setOldData fills, so mode
        // must be read first and setOldData must come after.
        initView();
        if (mode == MODE_UPDATE) {
            oldModel = (AddressModel) from.getSerializableExtra("ADDRESSMODEL");
            setOldData();
        }
        // 将省市区数据从 assets 复制到外部存储
        AssetManager am = getAssets();
        areaFile = new File(Environment.getExternalStorageDirectory(), "/ispirits/area.db");
        // The parent directory must exist before FileOutputStream can create the file.
        if (!areaFile.getParentFile().exists()) {
            areaFile.getParentFile().mkdirs();
        }
        InputStream is = null;
        OutputStream os = null;
        try {
            is = am.open("china_province_city_zone");
            // The file is rewritten from the asset on every creation of this activity.
            os = new FileOutputStream(areaFile);
            byte[] buffer = new byte[8192];
            int length = 0;
            // read returns -1 at end of stream, and only the bytes actually read are written each
            // pass.
            while ((length = is.read(buffer, 0, 8192)) != -1) {
                os.write(buffer, 0, length);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    private void setOldData() {
        if (oldModel != null) {
            nameEdit.setText(oldModel.getName());
            // The mobile field is prefilled from getMobile_show rather than from a separate mobile
            // value.
            mobileEdit.setText(oldModel.getMobile_show());
            areaTextView.setText(oldModel.getRegion());
            areaDetailEdit.setText(oldModel.getAddress());
        }
    }

    private void initView() {
        showTitleBackButton();
        setTitleContent(mode == MODE_ADD ? getString(R.string.add_address_add_title) : getString(R.string.add_address_update_title));
        setTitleRightText(getString(R.string.title_save), this);
        nameEdit = (EditText) findViewById(R.id.add_address_et_name);
        mobileEdit = (EditText) findViewById(R.id.add_address_et_mobile);
        areaDetailEdit = (EditText) findViewById(R.id.add_address_et_area_detail);
        areaTextView = (TextView) findViewById(R.id.add_address_tv_area);
        areaTextView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The save text in the title bar runs validation first and sends the request only if
            // every check passes.
            case R.id.title_right_text:
                if (checkInfo()) {
                    doManageAddress();
                }
                break;
            case R.id.add_address_tv_area:
                showChooseAreaDialog();
                break;
        }
    }

    private void doManageAddress() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", type);
        params.put("mode", mode);
        params.put("name", nameEdit.getText().toString().trim());
        params.put("mobile", mobileEdit.getText().toString().trim());
        params.put("region", areaTextView.getText().toString().trim());
        params.put("address", areaDetailEdit.getText().toString().trim());
        // is_default is sent as 1 only when the address being edited is already the default;
        // otherwise the key is left out.
        if (oldModel != null && oldModel.getIs_default() == 1) {
            params.put("is_default", 1);
        }
        if (mode == MODE_UPDATE) {
            // In update mode oldModel must be non-null, since its id is read here.
            params.put("id", oldModel.getId());
        }
        MyNetworkRequestHelper.postRequestO(this, MyConfig.NetWorkRequest.METHOD_MANAGEADDRESS, params, new StringCallback() {
            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
                showWaitingDialog();
            }

            @Override
            public void onSuccess(String s, Call call, Response response) {
                if (!isFinishing()) {
                    hideWaitingDialog();
                    JSONObject dataJson = MyNetworkRequestHelper.decodeData(ManageAddressActivity.this, s);
                    // The screen closes only when decodeData returns a result; otherwise it stays
                    // open with the entered data.
                    if (dataJson != null) {
                        finish();
                    }
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                hideWaitingDialog();
                MyNetworkRequestHelper.noticeErro(getApplicationContext(), e);
            }
        });
    }

    /**
     * Checks run in order, and the first failure shows its toast and returns false. The mobile
     * check sets only a minimum length, so 10 characters are rejected and 12 are accepted.
     */
    private boolean checkInfo() {
        boolean valid = false;
        if (TextUtils.isEmpty(nameEdit.getText().toString().trim())) {
            ToastUtil.showShortToast(this, "请填写收件人");
        } else if (TextUtils.isEmpty(mobileEdit.getText().toString().trim())) {
            ToastUtil.showShortToast(this, "请填写联系电话");
        } else if (mobileEdit.getText().toString().trim().length() < 11) {
            ToastUtil.showShortToast(this, "手机号码格式不正确");
        } else if (TextUtils.isEmpty(areaTextView.getText().toString().trim())) {
            ToastUtil.showShortToast(this, "请选择所在地区");
        } else if (TextUtils.isEmpty(areaDetailEdit.getText().toString().trim())) {
            ToastUtil.showShortToast(this, "请填写详细地址");
        } else {
            valid = true;
        }
        return valid;
    }

    AlertDialog chooseAreaDialog;

    File areaFile;
    /**
     * Parallel lists: element i of province maps the label at element i of provinceList to that
     * province's integer id.
     */
    ArrayList<HashMap> province;
    ArrayList provinceList;

    private void showChooseAreaDialog() {
        // getProvince returns key 0 for the list of id maps and key 1 for the list of labels.
        Map<Integer, List> proviceMap = AddressUtil.getProvince(areaFile);
        province = (ArrayList<HashMap>) proviceMap.get(0);
        provinceList = (ArrayList) proviceMap.get(1);
        if (province != null && provinceList != null) {
            // Preloads the cities and districts of the first province so all three wheels start
            // filled.
            refreshCity((int) province.get(0).get(provinceList.get(0)));
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View v = View.inflate(this, R.layout.dialog_choose_province_city_area, null);
        final WheelPicker leftPicker = (WheelPicker) v.findViewById(R.id.wheel_left);
        final WheelPicker centerPicker = (WheelPicker) v.findViewById(R.id.wheel_center);
        final WheelPicker rightPicker = (WheelPicker) v.findViewById(R.id.wheel_right);
        leftPicker.setData(provinceList);
        centerPicker.setData(cityList);
        rightPicker.setData(areaList);
        leftPicker.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                // A new province resets both lower wheels to that province's first city and its
                // districts.
                refreshCity((int) province.get(position).get(provinceList.get(position)));
                centerPicker.setData(cityList);
                rightPicker.setData(areaList);
            }
        });
        centerPicker.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                // Looks up the chosen city's id the same parallel way and refills only the
                // district wheel.
                refreshArea((int) city.get(position).get(cityList.get(position)));
                rightPicker.setData(areaList);
            }
        });
        builder.setView(v);
        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The negative button commits the choice by reading each wheel's current position
                // from the lists it was last given.
                String proviceT = (String) provinceList.get(leftPicker.getCurrentItemPosition());
                String cityT = (String) cityList.get(centerPicker.getCurrentItemPosition());
                String areaT = "";
                // The district part stays empty when the chosen city has no districts.
                if (areaList != null && areaList.size() > 0) {
                    areaT = (String) areaList.get(rightPicker.getCurrentItemPosition());
                }
                // When the province and city labels are equal, the city part is blanked, so the
                // text becomes the province, two spaces, then the district.
                if (proviceT.equals(cityT)) {
                    cityT = "";
                }
                areaTextView.setText(proviceT + " " + cityT + " " + areaT);
                chooseAreaDialog.dismiss();
            }
        });
        // The positive button only closes the dialog, leaving the region text unchanged.
        builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                chooseAreaDialog.dismiss();
            }
        });
        chooseAreaDialog = builder.create();
        chooseAreaDialog.show();
    }

    ArrayList cityList;
    ArrayList areaList;
    ArrayList<HashMap> city;

    private void refreshCity(int provinceID) {
        Map<Integer, List> cityMap = AddressUtil.getCityByPid(provinceID, areaFile);
        cityList = (ArrayList) cityMap.get(1);
        city = (ArrayList<HashMap>) cityMap.get(0);
        // Takes the first city's id, so after a province change areaList always holds the
        // districts of that province's first city.
        int cityCode = (int) city.get(0).get(cityList.get(0));
        refreshArea(cityCode);
    }

    private void refreshArea(int cityID) {
        // areaList may come back empty, which the confirm handler checks before reading a
        // district.
        areaList = AddressUtil.getAreaByPid(cityID, areaFile);
    }
}
