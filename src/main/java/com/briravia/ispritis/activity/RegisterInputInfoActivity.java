/*
 * Collects the profile for a new account, after the mobile number and password chosen earlier
 * arrive as intent extras. The user picks an avatar by camera or gallery, and both routes end in a
 * crop screen that returns a local file path. The user also types a nickname and picks a birthday
 * in a date picker. Tapping the title's right text validates the three fields, fetches an upload
 * token, uploads the avatar to Qiniu storage under a generated key, and then posts the
 * registration with that key. A successful reply is stored locally as the logged-in user and
 * replaces this screen with the main one, while a static helper separately writes a bitmap out as
 * a JPEG file.
 */
package com.briravia.ispritis.activity;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.briravia.ispritis.MyConfig;
import com.briravia.ispritis.R;
import com.briravia.ispritis.base.BaseActivity;
import com.briravia.ispritis.base.MyApplication;
import com.briravia.ispritis.db.UserInfoDBUtils;
import com.briravia.ispritis.model.UserInfoModel;
import com.briravia.ispritis.myutils.JsonUtils;
import com.briravia.ispritis.myutils.SharedPreferenceUtil;
import com.briravia.ispritis.myutils.ToastUtil;
import com.briravia.ispritis.myview.GlideCircleTransform;
import com.briravia.ispritis.network.MyNetworkRequestHelper;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.BaseRequest;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 注册输入个人信息界面
 */

public class RegisterInputInfoActivity extends BaseActivity implements View.OnClickListener{

    private RelativeLayout imageRelative;
    private ImageView userImage;
    private EditText nickNameEditText;
    private TextView birthdayTextView;

    /**
     * Read from the "mobile" extra in initData and sent unchanged in the registration request; it
     * is null when the launching intent lacks that extra, and the same holds for pwd.
     */
    private String mobile;
    private String pwd;

    /**
     * Local path of the cropped avatar, set only in onActivityResult; it stays null until a crop
     * returns a path, and checkNotNull blocks submission while it is empty.
     */
    private String imagePath = null;
    DateFormat dateFormat = DateFormat.getDateInstance();
    /**
     * Formats the picked birthday as yyyy-MM-dd, and that on-screen text is exactly what gets sent
     * as the "born" field.
     */
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    DatePickerDialog datePickerDialog;
    DatePickerDialog.OnDateSetListener onDateSetListener;
    /**
     * Holds the birthday being edited; it starts at the current date, which is where the picker
     * first opens, and onDateSet writes the chosen day back into it.
     */
    Calendar calendar = Calendar.getInstance(Locale.CHINA);



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_input_info);
        // initView must run first because it creates onDateSetListener, and initData passes that
        // field into the DatePickerDialog; swapping the calls would give the dialog a null
        // listener, so a picked date would never reach the text view.
        initView();
        initData();
    }

    private void initData() {
        // The dialog is built once, with its starting year, month and day taken from calendar at
        // this moment.
        datePickerDialog = new DatePickerDialog(RegisterInputInfoActivity.this,onDateSetListener,
                calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH)
                ,calendar.get(Calendar.DAY_OF_MONTH));
        Intent fromIntent = getIntent();
        mobile = fromIntent.getStringExtra("mobile");
        pwd = fromIntent.getStringExtra("pwd");
    }

    private void initView() {
        setTitleContent(getString(R.string.register_input_info_title));
        showTitleBackButton();
        setTitleRightText(getString(R.string.title_complete),this);

        imageRelative = (RelativeLayout) findViewById(R.id.register_input_info_relative_image);
        userImage = (ImageView) findViewById(R.id.register_input_info_image);
        nickNameEditText = (EditText) findViewById(R.id.register_input_info_edit_nickname);
        birthdayTextView = (TextView) findViewById(R.id.register_input_info_tv_birthday);

        userImage.setOnClickListener(this);
        birthdayTextView.setOnClickListener(this);
        onDateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // DatePicker months are zero-based just like Calendar.MONTH, so monthOfYear is
                // stored as is; a monthOfYear of 4 becomes the 05 in the formatted text.
                calendar.set(Calendar.YEAR,year);
                calendar.set(Calendar.MONTH,monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH,dayOfMonth);
                birthdayTextView.setText(simpleDateFormat.format(calendar.getTime()));
            }
        };
    }

    @Override
    public void onClick(View v) {
        // The title's right text reaches this handler because initView registered this activity
        // through setTitleRightText.
        switch (v.getId()){
            case R.id.register_input_info_image:
                showChooseImageDialog();
                break;
            case R.id.register_input_info_tv_birthday:
                datePickerDialog.show();
                break;
            case R.id.title_right_text:
                // Nothing goes over the network until avatar, nickname and birthday are all filled
                // in.
                if (checkNotNull()){
                    // First request, with an empty parameter map, asks for an upload token; the
                    // waiting dialog it opens stays up across the upload and the registration
                    // call, and every exit path below hides it.
                    MyNetworkRequestHelper.postRequest(RegisterInputInfoActivity.this, MyConfig.NetWorkRequest.METHOD_GETPUBLICUPLOADTOKEN,
                            new HashMap<String, String>(), new StringCallback() {
                                @Override
                                public void onBefore(BaseRequest request) {
                                    super.onBefore(request);
                                    showWaitingDialog();
                                }

                                @Override
                                public void onSuccess(String s, Call call, Response response) {
                                    JSONObject data = MyNetworkRequestHelper.decodeData(getApplicationContext(), s);
                                    // When decodeData returns null, the else branch only hides the
                                    // dialog, so neither the upload nor the registration starts.
                                    if (data != null){
                                        Random random = new Random();
                                        // Object key is "Customer/" plus a 14-digit yyyyMMddHHmmss
                                        // stamp plus random.nextInt(1000000) and ".jpg"; the
                                        // random part is not zero-padded, so it adds one to six
                                        // digits, and a draw of 42 simply appends "42" to the
                                        // stamp.
                                        String key = "Customer/"+new SimpleDateFormat("yyyyMMddHHmmss").format(System.currentTimeMillis())+random.nextInt(1000000)+".jpg";
                                        String imageToken = data.optString("data");
                                        UploadManager uploadManager = ((MyApplication)RegisterInputInfoActivity.this.getApplication()).getUploadManager();
                                        // Uploads the local file at imagePath under the generated
                                        // key with the fetched token; the trailing null passes no
                                        // extra upload options, and the handler runs once the
                                        // upload ends.
                                        uploadManager.put(imagePath, key, imageToken, new UpCompletionHandler() {
                                            @Override
                                            public void complete(String key, ResponseInfo info, JSONObject response) {
                                                // A failed upload stored no file under the key, so registration stops here.
                                                if (!info.isOK()){
                                                    hideWaitingDialog();
                                                    ToastUtil.showShortToast(getApplicationContext(),"图片上传失败");
                                                    return;
                                                }
                                                // The uploaded key, not a URL or the local path,
                                                // goes in head_image, and mobile and pwd come from
                                                // the extras read in initData.
                                                HashMap<String,String> map = new HashMap<String,String>();
                                                map.put("type","4");
                                                map.put("nickname",nickNameEditText.getText().toString().trim());
                                                map.put("head_image",key);
                                                map.put("password",pwd);
                                                map.put("born",birthdayTextView.getText().toString());
                                                map.put("way","1");
                                                map.put("mobile",mobile);
                                                MyNetworkRequestHelper.postRequest(RegisterInputInfoActivity.this, MyConfig.NetWorkRequest.METHOD_REGISTER, map, new StringCallback() {
                                                    @Override
                                                    public void onSuccess(String s, Call call, Response response) {
                                                        // The dialog is hidden before parsing, so when the
                                                        // reply, its "data" object or the parsed model is
                                                        // null the user just stays on this screen with the
                                                        // form intact.
                                                        hideWaitingDialog();
                                                        JSONObject data = MyNetworkRequestHelper.decodeData(RegisterInputInfoActivity.this, s);
                                                        if (data != null){
                                                            JSONObject userInfo = data.optJSONObject("data");
                                                            if (userInfo != null){
                                                                UserInfoModel userInfoModel = JsonUtils.fromJson(userInfo.toString(), UserInfoModel.class);
                                                                if (userInfoModel != null){
                                                                    UserInfoDBUtils userInfoDBUtils = new UserInfoDBUtils(RegisterInputInfoActivity.this);
                                                                    // The profile is saved before the login flag and
                                                                    // token, so MainActivity starts with both the stored
                                                                    // user and the session in place.
                                                                    userInfoDBUtils.saveUserInfo(userInfoModel);
                                                                    //保存登录状态
                                                                    SharedPreferenceUtil.putBoolean(RegisterInputInfoActivity.this,
                                                                            MyConfig.SPConfigKey.isLogin,true);
                                                                    SharedPreferenceUtil.putString(RegisterInputInfoActivity.this,
                                                                            MyConfig.SPConfigKey.token,userInfoModel.getToken());
                                                                    // finish removes this screen, so pressing back from
                                                                    // MainActivity does not return to the filled form.
                                                                    startActivity(new Intent(RegisterInputInfoActivity.this,MainActivity.class));
                                                                    finish();
                                                                }
                                                            }
                                                        }
                                                    }

                                                    @Override
                                                    public void onError(Call call, Response response, Exception e) {
                                                        super.onError(call, response, e);
                                                        // A failed registration hides the dialog and shows
                                                        // the exception message; the uploaded image stays
                                                        // stored under its key.
                                                        hideWaitingDialog();
                                                        ToastUtil.showShortToast(getApplicationContext(),"网络错误："+e.getMessage());
                                                    }
                                                });
                                            }
                                        }, null);
                                    }else {
                                        hideWaitingDialog();
                                    }

                                }

                                @Override
                                public void onError(Call call, Response response, Exception e) {
                                    super.onError(call, response, e);
                                    // A failed token request ends the flow here, before any
                                    // upload.
                                    hideWaitingDialog();
                                    ToastUtil.showShortToast(getApplicationContext(),"网络异常："+e.getMessage());
                                }
                            });
                }
                break;
            default:
                break;
        }

    }

    /**
     * Checks the avatar path, the trimmed nickname and the birthday in that order and toasts only
     * the first missing one; returns true only when all three are non-empty, and a nickname of
     * nothing but spaces counts as empty.
     */
    private boolean checkNotNull(){
        boolean noNull = false;
        if (TextUtils.isEmpty(imagePath)){
            ToastUtil.showShortToast(getApplicationContext(),getString(R.string.register_input_info_image_null));
        }else if (TextUtils.isEmpty(nickNameEditText.getText().toString().trim())){
            ToastUtil.showShortToast(getApplicationContext(),getString(R.string.register_input_info_nickname_null));
        }else if (TextUtils.isEmpty(birthdayTextView.getText().toString())){
            ToastUtil.showShortToast(getApplicationContext(),getString(R.string.register_input_info_birthday_null));
        }else {
            noNull = true;
        }
        return noNull;
    }

    /**
     * Built anew on each showChooseImageDialog call and kept in a field so the cancel item can
     * dismiss it; it is assigned before the dialog is shown, so it is set by the time any item is
     * clicked.
     */
    AlertDialog chooseImageDialog = null;
    /**
     * Set in startCamera to the temp file's URI that is handed to the camera app; onActivityResult
     * rebuilds the same path rather than reading this field.
     */
    Uri tempImgUri;
    /**
     * Permission request code for the camera route; the gallery route uses this value plus one,
     * and onRequestPermissionsResult tells the two apart by it. These codes are separate from the
     * startActivityForResult codes 0 and 2.
     */
    private static final int MY_PERMISSIONS_REQUEST = 1;//使用摄像头的权限申请常量
    private void showChooseImageDialog() {
        AlertDialog.Builder builer=new AlertDialog.Builder(RegisterInputInfoActivity.this);
        final String[] strings={"去拍照","从相册选择","取消"};
        builer.setItems(strings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the index into strings: 0 takes a photo, 1 opens the gallery, and 2
                // cancels.
                switch (which){
                    case 0:
                        startCamera();
                        break;
                    case 1:
                        // The gallery route asks for the same two permissions as the camera route,
                        // but under code MY_PERMISSIONS_REQUEST+1, so a grant resumes with the
                        // gallery crop instead of the camera.
                        if (ContextCompat.checkSelfPermission(RegisterInputInfoActivity.this,
                                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                                ContextCompat.checkSelfPermission(RegisterInputInfoActivity.this,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            // Request code 0 sends the returned crop path to the requestCode==0
                            // branch of onActivityResult.
                            MyTakePhotoActivity.lunch(RegisterInputInfoActivity.this, MyTakePhotoActivity.STYLE_GALLERY_CROP, 0);
                        }else {
                            ActivityCompat.requestPermissions(RegisterInputInfoActivity.this,
                                    new String[]{Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    MY_PERMISSIONS_REQUEST+1);
                        }
                        break;
                    case 2:
                        chooseImageDialog.dismiss();
                        break;
                }
            }
        });
        chooseImageDialog=builer.create();
        chooseImageDialog.show();
    }


    private void startCamera(){
        if (ContextCompat.checkSelfPermission(RegisterInputInfoActivity.this,
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(RegisterInputInfoActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            Intent intent=new Intent();
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // The fixed name means each capture overwrites the previous one; onActivityResult
            // rebuilds this exact path to find the photo.
            File file   = new File(Environment.getExternalStorageDirectory(), "/temp/"+"temp.jpg");
            //判断文件夹是否已经存在
            if (!file.getParentFile().exists()){
                // mkdirs creates the temp folder under external storage on first use, so the
                // output file has a directory to be written into.
                file.getParentFile().mkdirs();
            }
            tempImgUri= Uri.fromFile(file);
            intent.putExtra(MediaStore.EXTRA_OUTPUT,tempImgUri);
            // Result code 2 routes the finished capture to onActivityResult.
            startActivityForResult(intent,2);
        }
        else {
            // When the reply grants both, onRequestPermissionsResult calls startCamera again for
            // this request code. It re-checks both permissions before sending the capture intent.
            ActivityCompat.requestPermissions(RegisterInputInfoActivity.this, new String[]{Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Dispatches on the code the request was made with: the camera route, the gallery route,
        // or anything else.
        if (requestCode == MY_PERMISSIONS_REQUEST) {
            if (allGranted(grantResults)) {
                // startCamera checks both permissions again, so if either is still missing it
                // simply asks once more.
                startCamera();
            } else {
                Toast.makeText(getApplicationContext(), "请到设置中找到本应用程序修改允许使用摄像头权限", Toast.LENGTH_SHORT)
                        .show();
            }
        }else if (requestCode == MY_PERMISSIONS_REQUEST+1) {
            if (allGranted(grantResults)) {
                // A grant on the gallery route opens the gallery crop screen directly, with
                // request code 0 as in the dialog.
                MyTakePhotoActivity.lunch(RegisterInputInfoActivity.this, MyTakePhotoActivity.STYLE_GALLERY_CROP, 0);
            } else {
                Toast.makeText(getApplicationContext(), "请到设置中找到本应用程序修改允许使用摄像头权限", Toast.LENGTH_SHORT)
                        .show();
            }
        }else {
            // Request codes not issued by this screen go to the superclass.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 2 is the capture started in startCamera. A taken photo is in the fixed temp file at
        // that path; a cancelled camera leaves the last photo's file behind.
        if (requestCode==2){
            File  file =new File(Environment.getExternalStorageDirectory(), "/temp/"+"temp.jpg");
            if (resultCode == RESULT_OK && file.exists()){
                    // The crop screen is launched with code 0, so its result lands in the branch
                    // below, just as a gallery crop does.
                    MyTakePhotoActivity.lunch(this, MyTakePhotoActivity.STYLE_CROPIMG, 0);
            }
        }
        // Both the gallery crop and the camera crop return here under code 0; resultCode is not
        // checked, so only a null intent or an empty PATH extra leaves the current avatar
        // unchanged.
        if (requestCode==0&&data!=null){
            String path=data.getStringExtra("PATH");
            if (!TextUtils.isEmpty(path)){
                imagePath = path;
                // The new path replaces any earlier choice and is shown through a circular
                // transform in the avatar view.
                Glide.with(RegisterInputInfoActivity.this).load(imagePath).transform(new GlideCircleTransform(RegisterInputInfoActivity.this)).into(userImage);
            }

        }

    }

    /**
     * Writes mBitmap as a JPEG at quality 100 to a file under /ispirits on external storage, named
     * by the current second; two saves within the same second share a name, so the later write
     * replaces the earlier file. Outcomes are reported to the user by toast rather than thrown.
     */
    public static String saveBitmap(Context mContext, Bitmap mBitmap) {
        //保存拍照的图片，写入到磁盘中
        File f = new File(Environment.getExternalStorageDirectory(),"/ispirits/"+new SimpleDateFormat("yyyyMMddHHmmss").format(System.currentTimeMillis())+".jpg");
        //判断文件夹是否已经存在
        if (!f.getParentFile().exists()){
            f.getParentFile().mkdirs();
        }
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(f);
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            ToastUtil.showLongToast(mContext,"保存成功,请使用文件管理器或者相册查看/ispirits文件夹");
        }catch (FileNotFoundException e) {
            ToastUtil.showShortToast(mContext,"图片保存失败："+e.getMessage());
        }finally {
            // Flush, close and recycle run only when the stream opened, so after a successful open
            // the passed bitmap is recycled and the caller must not draw it again.
            try {
                if (fOut != null) {
                    fOut.flush();
                    fOut.close();
                    mBitmap.recycle();
                }
            } catch (IOException e) {
                ToastUtil.showShortToast(mContext,"图标保存异常："+e.getMessage());
            }
        }
        // The planned path is returned in every case, including when the file could not be opened.
        return f.getPath();
    }
}
