/*
 * Collects a wine comment (text, star rating and up to three images) and posts it for the wine
 * whose id arrives as the "ID" extra, then returns the server's saved comment to the caller.
 * Images come from the camera, after a runtime permission check and a crop step, or from a gallery
 * pick. Each picked path gets an upload key in uploadImgPreParam, is shown as a thumbnail and is
 * counted in imgNum. Tapping the title's complete text checks the text, starts the image uploads
 * with a fetched token and posts the comment carrying those keys.
 */
package com.briravia.ispritis.activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.briravia.ispritis.MyConfig;
import com.briravia.ispritis.R;
import com.briravia.ispritis.base.BaseActivity;
import com.briravia.ispritis.base.MyApplication;
import com.briravia.ispritis.model.CommentModel;
import com.briravia.ispritis.myutils.DpPxUtils;
import com.briravia.ispritis.myutils.GlideUtils;
import com.briravia.ispritis.myutils.JsonUtils;
import com.briravia.ispritis.myutils.ToastUtil;
import com.briravia.ispritis.network.MyNetworkRequestHelper;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.BaseRequest;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddWineCommentActivity extends BaseActivity {
    private EditText edit;
    private RatingBar ratingBar;
    private LinearLayout imgBox;
    private ArrayList<String> imgList;
    private RelativeLayout addImgButton;
    /**
     * File Uri of the camera's output file, set in startCamera just before the capture intent is
     * sent.
     */
    Uri tempImgUri;

    /**
     * Permission request code, answered in onRequestPermissionsResult; the other three are
     * activity request codes that onActivityResult tells apart.
     */
    private static final int MY_PERMISSIONS_REQUEST = 1;
    private final static int MY_INTENT_REQUEST_GALLERY = 2;
    private static final int MY_INTENT_REQUEST_CAMERA = 3;
    private final static int MY_INTENT_REQUEST_CAMERA_CROP = 4;

    /**
     * Starts the screen for a result; on success the caller gets result code 1 and a CommentModel
     * under "COMMENTMODEL", and wineID becomes the post's "id" field.
     */
    public static void lunch(Activity activity, String wineID, int requestCode) {
        Intent i = new Intent(activity, AddWineCommentActivity.class);
        i.putExtra("ID", wineID);
        activity.startActivityForResult(i, requestCode);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_wine_comment);
        initView();
        imgList = new ArrayList<>();
    }

    private void initView() {
        setTitleContent(getString(R.string.add_wine_comment_title));
        showTitleBackButton();
        setTitleRightText(getString(R.string.title_complete), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent while the text is blank; checkAdd shows the toast itself.
                if (checkAdd()) {
                    // When images were picked, uploadImage only starts an asynchronous token
                    // request, and the post below goes out right after it.
                    uploadImage();
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("id", getIntent().getStringExtra("ID"));
                    // pid is always 0 here, and the rating is sent as the RatingBar's float value.
                    params.put("pid", 0);
                    params.put("star", ratingBar.getRating());
                    params.put("content", edit.getText().toString().trim());
                    // The image field holds the upload keys made in uploadImagePre, not local
                    // paths, and is left out when nothing was picked; key order follows HashMap
                    // iteration, not pick order.
                    if (!uploadImgPreParam.isEmpty()){
                        JSONArray jsonArray = new JSONArray();
                        for (String img : uploadImgPreParam.keySet()) {
                            jsonArray.put(img);
                        }
                        params.put("image", jsonArray);
                    }
                    MyNetworkRequestHelper.postRequestO(AddWineCommentActivity.this, MyConfig.NetWorkRequest.METHOD_ADDWINECOMMENT, params, new StringCallback() {
                        @Override
                        public void onBefore(BaseRequest request) {
                            super.onBefore(request);
                            showWaitingDialog();
                        }

                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            // A reply that arrives after the screen began closing is dropped
                            // before any dialog or result is touched.
                            if (isFinishing()) return;
                            hideWaitingDialog();
                            JSONObject json = MyNetworkRequestHelper.decodeData(AddWineCommentActivity.this, s);
                            if (null != json) {
                                JSONObject data = json.optJSONObject("data");
                                if (null != data) {
                                    JSONObject comment = data.optJSONObject("comment");
                                    // Only a reply with data.comment ends the screen; any other
                                    // decoded reply just hides the dialog and leaves the form open
                                    // for another try.
                                    if (null != comment) {
                                        CommentModel model = JsonUtils.fromJson(comment.toString(), CommentModel.class);
                                        Intent backIntent = new Intent();
                                        backIntent.putExtra("COMMENTMODEL", model);
                                        // Result code 1 with the parsed model tells the caller a
                                        // comment was added.
                                        setResult(1, backIntent);
                                        finish();
                                    }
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
            }
        });
        ratingBar = (RatingBar) findViewById(R.id.add_wine_comment_ratingbar);
        edit = (EditText) findViewById(R.id.add_wine_comment_edit);
        addImgButton = (RelativeLayout) findViewById(R.id.add_wine_comment_img_add);
        imgBox = (LinearLayout) findViewById(R.id.add_wine_comment_img_box);
        addImgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChooseImageDialog();
            }
        });
    }

    /**
     * True only when the trimmed text has at least one character; rating and images are optional.
     */
    private boolean checkAdd() {
        if (TextUtils.isEmpty(edit.getText().toString().trim())) {
            ToastUtil.showShortToast(this, getString(R.string.add_wine_comment_content_null));
            return false;
        }
        return true;
    }

    AlertDialog chooseImageDialog;
    public void showChooseImageDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The switch below relies on this order: 0 opens the camera, 1 the gallery crop, 2
        // cancels.
        final String[] items = {getString(R.string.go_to_camera), getString(R.string.go_to_photo), getString(R.string.cancel)};
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        startCamera();
                        break;
                    case 1:
                        // The gallery flow returns the cropped file's path as "PATH" under request
                        // code 2.
                        MyTakePhotoActivity.lunch(AddWineCommentActivity.this, MyTakePhotoActivity.STYLE_GALLERY_CROP_1_1, MY_INTENT_REQUEST_GALLERY);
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

    private void startCamera() {
        // Both permissions are needed, camera to shoot and external storage to write the output
        // file; if either is missing, both are requested together.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent();
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // The photo always goes to the same file, so each shot overwrites the previous one.
            File file = new File(Environment.getExternalStorageDirectory(), "/temp/temp.jpg");
            // Creates the temp folder on first use so the output file has a parent directory to be
            // written into.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            tempImgUri = Uri.fromFile(file);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, tempImgUri);
            startActivityForResult(intent, MY_INTENT_REQUEST_CAMERA);
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_REQUEST);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST:
                // an interrupted request delivers empty result arrays
                if (allGranted(grantResults)) {
                    // Every requested permission was granted, so startCamera opens the camera
                    // rather than asking again.
                    startCamera();
                } else {
                    Toast.makeText(getApplicationContext(), "Permission Denied", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                // Any other request code is left to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case MY_INTENT_REQUEST_GALLERY:
                // A result without an intent adds no image.
                if (null != data) {
                    uploadImagePre(data.getStringExtra("PATH"));
                }
                break;
            case MY_INTENT_REQUEST_CAMERA:
                // The crop step runs only for a taken photo: a cancelled camera leaves the last
                // photo's file behind.
                File file = new File(Environment.getExternalStorageDirectory(),"/temp/temp.jpg");
                if (resultCode == RESULT_OK && file.exists()) {
                    // The crop screen opens in camera style, and its result comes back under
                    // request code 4 with the cropped "PATH".
                    MyTakePhotoActivity.lunch(AddWineCommentActivity.this, MyTakePhotoActivity.STYLE_CAMERA_CROP_1_1, MY_INTENT_REQUEST_CAMERA_CROP);
                }
                break;
            case MY_INTENT_REQUEST_CAMERA_CROP:
                if (null != data) {
                    uploadImagePre(data.getStringExtra("PATH"));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Maps each remote upload key to its local file path; uploadImgToQiniu uploads every entry and
     * the post sends the key set.
     */
    HashMap<String, String> uploadImgPreParam = new HashMap<>();
    private void uploadImagePre(String path) {
        Random random = new Random();
        // The key is "Comment/" plus a 14-digit local timestamp plus a random number from 0 to
        // 999999 with no padding, so a draw of 42 gives the timestamp followed by "42.jpg".
        String key = "Comment/" + new SimpleDateFormat("yyyyMMddHHmmss").format(System.currentTimeMillis()) + random.nextInt(1000000) + ".jpg";
        uploadImgPreParam.put(key, path);
        addImgToBox(path);
        // imgNum counts picks: after the first and second the add button stays visible, and at
        // imgNum 3 it is hidden, capping the form at three images.
        imgNum ++;
        addImgButton.setVisibility(imgNum < 3 ? View.VISIBLE : View.GONE);
    }

    /**
     * Thumbnails are appended to imgBox in pick order, after any earlier ones.
     */
    private void addImgToBox(String path) {
        ImageView iv = getImageView();
        GlideUtils.loadImage(AddWineCommentActivity.this, path, iv);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        imgBox.addView(iv);
    }

    int imgNum = 0;
    private void uploadImage() {
        // With no picked images, no token is requested.
        if (!uploadImgPreParam.isEmpty()) {
            // An empty parameter map is sent, and the token comes back as the "data" string of the
            // decoded reply.
            MyNetworkRequestHelper.postRequest(this, MyConfig.NetWorkRequest.METHOD_GETPUBLICUPLOADTOKEN, new HashMap<String, String>(), new StringCallback() {
                @Override
                public void onBefore(BaseRequest request) {
                    super.onBefore(request);
                }

                @Override
                public void onSuccess(String s, Call call, Response response) {
                    JSONObject json = MyNetworkRequestHelper.decodeData(getApplicationContext(), s);
                    if (null != json) {
                        String imageToken = json.optString("data");
                        if (null != imageToken){
                            uploadImgToQiniu(imageToken);
                        }
                    }
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    super.onError(call, response, e);
                    // A token failure only shows a toast; the comment post is not held back by it.
                    ToastUtil.showShortToast(getApplicationContext(), "网络异常：" + e.getMessage());
                }
            });
        }
    }

    /**
     * Each entry starts its own upload with the same token, the map key as remote name and the
     * value as local file; the completion callback does nothing with the result.
     */
    private void uploadImgToQiniu(String imageToken) {
        UploadManager uploadManager = ((MyApplication)getApplication()).getUploadManager();
        for (Map.Entry<String, String> entry : uploadImgPreParam.entrySet()) {
            uploadManager.put(entry.getValue(),
                    entry.getKey(), imageToken,
                    new UpCompletionHandler() {
                        @Override
                        public void complete(String key, ResponseInfo info, JSONObject response) {
                            if (isFinishing()) return;

                        }
                    }, null);
        }
    }

    private ImageView getImageView() {
        // Thumbnails are 58dp squares with a 13dp left gap, converted to pixels for this screen's
        // density; CENTER_CROP fills the square without distortion.
        LinearLayout.LayoutParams imgLayoutParams = new LinearLayout.LayoutParams(DpPxUtils.Dp2Px(this, 58), DpPxUtils.Dp2Px(this, 58));
        ImageView iv = new ImageView(this);
        imgLayoutParams.leftMargin = DpPxUtils.Dp2Px(this, 13);
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        iv.setLayoutParams(imgLayoutParams);
        return iv;
    }
}
