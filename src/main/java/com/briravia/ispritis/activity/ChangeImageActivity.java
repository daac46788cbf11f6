/*
 * Lets the user view the current avatar, save it to the system gallery, or replace it with a new
 * picture. initData reads head_image from the local user database, and showImage loads it through
 * Glide, keeping the bitmap for saving. The change dialog leads either to the camera, which writes
 * to a fixed temp file that is then cropped in MyTakePhotoActivity, or straight to
 * MyTakePhotoActivity in gallery-crop mode. Both are launched with code 0, and the PATH extra they
 * return becomes imageUrl, which is shown and then uploaded by changeImage in three chained
 * asynchronous steps: get a token, upload the file, report the key to the server.
 */
package com.briravia.ispritis.activity;

import android.Manifest;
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
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.briravia.ispritis.MyConfig;
import com.briravia.ispritis.R;
import com.briravia.ispritis.base.BaseActivity;
import com.briravia.ispritis.base.MyApplication;
import com.briravia.ispritis.db.UserInfoDBUtils;
import com.briravia.ispritis.model.UserInfoModel;
import com.briravia.ispritis.myutils.JsonUtils;
import com.briravia.ispritis.myutils.SharedPreferenceUtil;
import com.briravia.ispritis.myutils.ToastUtil;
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
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 更换头像
 */

public class ChangeImageActivity extends BaseActivity implements View.OnClickListener {
    private ImageView imageView;
    private Button changeButton, saveButton, cancelButton;
    /**
     * Holds the remote URL read from the database at first, and after a pick holds the local file
     * path that changeImage passes to the upload.
     */
    private String imageUrl = null;
    /**
     * Stays null until Glide delivers a bitmap, so pressing save before then does nothing.
     */
    private Bitmap mBitmap = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_image);
        initView();
        initData();
    }

    private void initData() {
        UserInfoDBUtils userDB = new UserInfoDBUtils(this);
        UserInfoModel model = userDB.getUserInfo();
        if (model != null) {
            imageUrl = model.getHead_image();
        }
        Log.d("Image", "" + imageUrl);
        showImage();
    }

    private void showImage() {
        // Loading is asynchronous; mBitmap and the image view change only when the bitmap arrives,
        // which can be after the user has already pressed save.
        Glide.with(this).load(imageUrl).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                mBitmap = resource;
                imageView.setImageBitmap(resource);
            }
        });
    }

    private void initView() {
        setTitleContent(getString(R.string.change_image_title));
        showTitleBackButton();
        imageView = (ImageView) findViewById(R.id.change_image_image);
        changeButton = (Button) findViewById(R.id.change_image_button_change);
        saveButton = (Button) findViewById(R.id.change_image_button_save);
        cancelButton = (Button) findViewById(R.id.change_image_button_cancel);
        changeButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    /**
     * Kept as a field so the dialog's own cancel item can dismiss it.
     */
    AlertDialog chooseImageDialog = null;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.change_image_button_change:
                showChooseImageDialog();
                break;
            case R.id.change_image_button_save:
                saveImageToLocal();
                break;
            case R.id.change_image_button_cancel:
                finish();
                break;
        }
    }

    private void saveImageToLocal() {
        if (mBitmap != null) {
            // Passes null for title and description, so the gallery entry gets no caption.
            MediaStore.Images.Media.insertImage(getContentResolver(), mBitmap, null, null);
            ToastUtil.showShortToast(getApplicationContext(), getString(R.string.change_image_save_success));
        }
    }

    private void showChooseImageDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String[] items = {getString(R.string.go_to_camera), getString(R.string.go_to_photo), getString(R.string.cancel)};
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The indexes follow the order of the items array above: 0 camera, 1 photo, 2
                // cancel.
                switch (which) {
                    case 0:
                        startCamera();
                        break;
                    case 1:
                        // Asks for the same permission pair as the camera path, but with request
                        // code 2, so onRequestPermissionsResult knows to open the gallery crop
                        // instead of retrying the camera.
                        if (ContextCompat.checkSelfPermission(ChangeImageActivity.this,
                                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                                && ContextCompat.checkSelfPermission(ChangeImageActivity.this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            MyTakePhotoActivity.lunch(ChangeImageActivity.this, MyTakePhotoActivity.STYLE_GALLERY_CROP, 0);
                        } else {
                            ActivityCompat.requestPermissions(ChangeImageActivity.this,
                                    new String[]{Manifest.permission.CAMERA, Manifest.permission.
                                            WRITE_EXTERNAL_STORAGE}, 2);
                        }
                        break;
                    case 2:
                        chooseImageDialog.dismiss();
                        break;
                }
            }
        });
        chooseImageDialog = builder.create();
        chooseImageDialog.show();
    }

    /**
     * Set by startCamera and passed as the camera's output location; onActivityResult rebuilds the
     * same path from a File instead of reading this field.
     */
    Uri tempImgUri;

    private void startCamera() {
        if (ContextCompat.checkSelfPermission(ChangeImageActivity.this,
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(ChangeImageActivity.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent();
            //打开相机 结果处理返回照片
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // One fixed path, so every capture overwrites the previous photo, and it must match
            // the path checked in onActivityResult.
            File file = new File(Environment.getExternalStorageDirectory(), "/temp/temp.jpg");
            // The camera app writes straight to EXTRA_OUTPUT, so the directory has to exist before
            // it starts.
            if (!file.getParentFile().exists()) {//如果父目录不存在，创建父目录
                file.getParentFile().mkdirs();
            }

            tempImgUri = Uri.fromFile(file);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, tempImgUri);
            //有返回结果的开启
            startActivityForResult(intent, 2);
        } else {
            // Request code 1 makes onRequestPermissionsResult call startCamera again once both
            // permissions are granted.
            ActivityCompat.requestPermissions(ChangeImageActivity.this,
                    new String[]{Manifest.permission.CAMERA, Manifest.permission.
                            WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 under a timestamp name and returns that name even
     * when opening the file failed, since the catch only shows a toast.
     */
    private String saveBitmap(Bitmap bitmap) {
        File file = new File("/sdcard/myImage/");
        file.mkdirs();// 创建文件夹
        // The pattern gives fourteen digits down to the second and no extension, so two saves
        // within the same second use the same name and the second overwrites the first.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String fileName = "/sdcard/myImage/" + sdf.format(System.currentTimeMillis());
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(fileName);
            if (null != fos) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            }
        } catch (FileNotFoundException e) {
            ToastUtil.showShortToast(this.getApplicationContext(), "图片保存失败：" + e.getMessage());
        } finally {
            try {
                if (fos != null) {
                    fos.flush();
                    fos.close();
                }
            } catch (IOException e) {
                ToastUtil.showShortToast(this.getApplicationContext(), "图标保存异常：" + e.getMessage());
            }
        }
        return fileName;
    }

    /**
     * Permission request codes: 1 comes from startCamera and retries it, 2 comes from the photo
     * item and opens MyTakePhotoActivity directly, each only when both permissions came back
     * granted. Activity result codes are a separate numbering.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 1) {
            if (allGranted(grantResults)) {
                startCamera();
            } else {
                Toast.makeText(getApplicationContext(), "Permission Denied", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 2) {
            if (allGranted(grantResults)) {
                MyTakePhotoActivity.lunch(ChangeImageActivity.this, MyTakePhotoActivity.STYLE_GALLERY_CROP, 0);
            } else {
                Toast.makeText(getApplicationContext(), "Permission Denied", Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the camera returns with a taken photo, the temp file is handed on to
        // MyTakePhotoActivity; a cancelled camera leaves the last photo's file behind.
        if (requestCode == 2) {
            File file = new File(Environment.getExternalStorageDirectory(), "/temp/temp.jpg");
            if (resultCode == RESULT_OK && file.exists()) {
                // The crop screen is launched with code 0 as well, so its result comes back
                // through the PATH branch below.
                MyTakePhotoActivity.lunch(this, MyTakePhotoActivity.STYLE_CROPIMG, 0);
            }
        }
        // Code 0 is the result of MyTakePhotoActivity, whether it was reached from the camera or
        // from the gallery.
        if (requestCode == 0 && data != null) {
            String path = data.getStringExtra("PATH");
            if (!TextUtils.isEmpty(path)) {
                imageUrl = path;
                // The new picture is shown locally before any upload starts, so it stays on screen
                // even if a later step fails.
                showImage();
                changeImage();
            }
        }
    }

    private void changeImage() {
        if (!TextUtils.isEmpty(imageUrl)) {
            // The token request sends no parameters; its data field is used as the upload token.
            MyNetworkRequestHelper.postRequest(this, MyConfig.NetWorkRequest.METHOD_GETPUBLICUPLOADTOKEN, new HashMap<String, String>(), new StringCallback() {
                @Override
                public void onBefore(BaseRequest request) {
                    super.onBefore(request);
                    // The dialog stays up across all three asynchronous steps; every path that
                    // ends the chain hides it.
                    showWaitingDialog();
                }

                @Override
                public void onSuccess(String s, Call call, Response response) {
                    JSONObject json = MyNetworkRequestHelper.decodeData(getApplicationContext(), s);
                    if (json != null) {
                        Random random = new Random();
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                        // The key is the prefix, fourteen timestamp digits and a random number
                        // from 0 to 999999 with no padding, then .jpg; a random value of 42 simply
                        // appends 42, so key lengths vary.
                        String key = "Customer/" + sdf.format(System.currentTimeMillis()) + random.nextInt(1000000) + ".jpg";
                        String imageToken = json.optString("data");
                        // The UploadManager is shared from the application object rather than
                        // created for each upload.
                        UploadManager uploadManager = ((MyApplication) getApplication()).getUploadManager();
                        // The final null means the upload runs with default options.
                        uploadManager.put(imageUrl, key, imageToken, new UpCompletionHandler() {
                            @Override
                            public void complete(String key, ResponseInfo info, JSONObject response) {
                                // A failed upload stored no file under the key, so the server is not told to use it.
                                if (!info.isOK()) {
                                    hideWaitingDialog();
                                    ToastUtil.showShortToast(getApplicationContext(), "图片上传失败");
                                    return;
                                }
                                HashMap<String, String> params = new HashMap<String, String>();
                                // Only the storage key is sent, not a URL; the server answers with
                                // the updated user record.
                                params.put("head_image", key);
                                MyNetworkRequestHelper.postRequest(ChangeImageActivity.this, MyConfig.NetWorkRequest.METHOD_CHANGEHEADIMAGE, params, new StringCallback() {
                                    @Override
                                    public void onSuccess(String s, Call call, Response response) {
                                        hideWaitingDialog();
                                        JSONObject json = MyNetworkRequestHelper.decodeData(ChangeImageActivity.this, s);
                                        if (json != null) {
                                            ToastUtil.showShortToast(getApplicationContext(), getString(R.string.change_image_success));
                                            JSONObject data = json.optJSONObject("data");
                                            if (data != null) {
                                                UserInfoModel model = JsonUtils.fromJson(data.toString(), UserInfoModel.class);
                                                if (model != null) {
                                                    UserInfoDBUtils userDB = new UserInfoDBUtils(ChangeImageActivity.this);
                                                    userDB.saveUserInfo(model);
                                                    // The returned record carries a token, which is
                                                    // stored so later requests use the refreshed value.
                                                    SharedPreferenceUtil.putString(ChangeImageActivity.this, MyConfig.SPConfigKey.token, model.getToken());
                                                }
                                            }
                                        }
                                    }

                                    @Override
                                    public void onError(Call call, Response response, Exception e) {
                                        super.onError(call, response, e);
                                        hideWaitingDialog();
                                        MyNetworkRequestHelper.noticeErro(ChangeImageActivity.this, e);
                                    }
                                });
                            }
                        }, null);
                    } else {
                        // A body that decodes to null ends the chain here with no toast from this
                        // activity.
                        hideWaitingDialog();
                    }
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    super.onError(call, response, e);
                    hideWaitingDialog();
                    // A failed token request stops before any upload is tried.
                    ToastUtil.showShortToast(getApplicationContext(), "网络异常：" + e.getMessage());
                }
            });
        }
    }
}
