/*
 * Lets the user compose an article from a title, a paper line and an ordered list of text, image
 * and wine blocks, then publish it to the server. Each block is a view in contentBox paired, in
 * paramContents, with a map holding its type and content, and that map order is the order the
 * blocks are sent. Images come from the camera and crop screen or from the gallery; each file is
 * uploaded to Qiniu storage with a token fetched first, and its storage key becomes the block
 * content. Wine blocks store the id of a wine picked on a separate list screen. clickedImgView and
 * clickedWineView decide whether a returned result replaces a tapped block or appends a new one.
 */
package com.briravia.ispritis.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.briravia.ispritis.MyConfig;
import com.briravia.ispritis.R;
import com.briravia.ispritis.base.BaseActivity;
import com.briravia.ispritis.base.MyApplication;
import com.briravia.ispritis.db.UserInfoDBUtils;
import com.briravia.ispritis.model.ArticleModel;
import com.briravia.ispritis.model.UserInfoModel;
import com.briravia.ispritis.model.WineModel;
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
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Editor screen for a new article; it is its own click listener for the four toolbar buttons and
 * the title back button.
 */
public class EditArticleActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Holds the block views in screen order; every add or remove here is paired with the same
     * change in paramContents.
     */
    private LinearLayout contentBox;
    private ImageButton editTextIB, editPhotoIB, editImageIB, editWineIB;
    private ScrollView scrollView;

    private EditText titleEt;
    private EditText paperEt;

    /**
     * The context must be a BaseActivity, because it is cast to one to play the slide-up entry
     * animation.
     */
    public static void lunch(Context mContext) {
        Intent i = new Intent(mContext, EditArticleActivity.class);
        mContext.startActivity(i);
        ((BaseActivity) mContext).overridePendingTransition(R.anim.anim_activity_up, R.anim.anim_alpha_out);
    }

    /**
     * Maps each block view to its {"type", "content"} map: type "1" is text, "2" an uploaded image
     * key, "3" a wine id. Being a LinkedHashMap, iteration follows insertion order, and put on a
     * view already present keeps its place, so an edited block stays where it was.
     */
    private LinkedHashMap<View, HashMap<String, String>> paramContents = new LinkedHashMap<>();
    /**
     * Image block being replaced, set when a block is tapped; null means the next finished upload
     * appends a new block.
     */
    private View clickedImgView = null;
    /**
     * Wine block being replaced, set when a block is tapped; null means the next chosen wine
     * appends a new block.
     */
    private View clickedWineView = null;
    /**
     * Created with the activity on the main thread, so posted scrolls run there after the current
     * layout pass.
     */
    private Handler handler = new Handler();
    /**
     * Count of image blocks on screen; raised only when an upload appends a block and lowered when
     * one is deleted, so replacing an image leaves it unchanged. Publishing needs it above zero.
     */
    private int imgNum = 0;

    /**
     * Article returned by the publish call; stays null when the reply has no info object.
     */
    private ArticleModel articlModel = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_article);
        // Taken from the application before any upload can start; uploadImgToQiniu depends on it
        // being set.
        uploadManager = ((MyApplication) getApplication()).getUploadManager();
        initView();
    }

    private void initView() {
        setTitleContent(getString(R.string.edit_article_page_title));
        showTitleBackButton();
        // Publishing is attempted only after checkPulish accepts the title and image count.
        setTitleRightText(getString(R.string.title_publish), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkPulish()) {
                    publishArticle();
                }
            }
        });
        // The inherited title back button is routed to onClick, whose title_back case closes with
        // the same slide-down exit as the Back key.
        titleBack.setOnClickListener(this);
        editTextIB = (ImageButton) findViewById(R.id.edit_article_image_button_text);
        editPhotoIB = (ImageButton) findViewById(R.id.edit_article_image_button_photo);
        editImageIB = (ImageButton) findViewById(R.id.edit_article_image_button_img);
        editWineIB = (ImageButton) findViewById(R.id.edit_article_image_button_wine);

        editWineIB.setOnClickListener(this);
        editImageIB.setOnClickListener(this);
        editPhotoIB.setOnClickListener(this);
        editTextIB.setOnClickListener(this);

        contentBox = (LinearLayout) findViewById(R.id.edit_article_content_box);
        scrollView = (ScrollView) findViewById(R.id.edit_article_scroll_view);
        titleEt = (EditText) findViewById(R.id.edit_article_edit_text_title);
        paperEt = (EditText) findViewById(R.id.edit_article_edit_text_paper);
    }


    /**
     * Sends the title, paper text, cover image key and all blocks as a JSON string in one request;
     * on success it stores the returned user, opens the success screen and closes this editor.
     */
    private void publishArticle() {
        HashMap<String, String> params = new HashMap<>();
        params.put("title", titleEt.getText().toString());
        params.put("paper", paperEt.getText().toString());
        // The cover is the first image block the article still holds.
        String coverImage = null;
        for (HashMap<String, String> h : paramContents.values()) {
            if ("2".equals(h.get("type"))) {
                coverImage = h.get("content");
                break;
            }
        }
        params.put("image", coverImage);
        // The blocks go as one JSON array string, not as separate parameters.
        params.put("contents", getContents());

        MyNetworkRequestHelper.postRequest(this, MyConfig.NetWorkRequest.METHOD_PUBLISHARTICLE, params, new StringCallback() {
            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
                showWaitingDialog();
            }

            @Override
            public void onSuccess(String s, Call call, Response response) {
                hideWaitingDialog();
                JSONObject json = MyNetworkRequestHelper.decodeData(getApplicationContext(), s);
                if (json != null) {
                    JSONObject data = json.optJSONObject("data");

                    // When the decoded reply is null or has no data object, only the waiting
                    // dialog is closed and the editor stays open with its content, so the user can
                    // publish again.
                    if (data != null) {
                        getArticleInfo(data);
                        refreshUserInfo(data);
                        // articlModel may still be null here if the reply carried no info object.
                        ArticlePublishSuccessActivity.lunch(EditArticleActivity.this, articlModel);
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
     * Replaces the locally stored user record with the user object the publish reply carries, if
     * any.
     */
    private void refreshUserInfo(JSONObject data) {
        JSONObject userInfo = data.optJSONObject("user");
        if (userInfo != null) {
            UserInfoModel model = JsonUtils.fromJson(userInfo.toString(), UserInfoModel.class);
            UserInfoDBUtils userDB = new UserInfoDBUtils(this);
            userDB.saveUserInfo(model);
        }
    }

    /**
     * Parses the info object into articlModel; without one the field keeps its previous value.
     */
    private void getArticleInfo(JSONObject data) {
        JSONObject info = data.optJSONObject("info");
        if (info != null) {
            articlModel = JsonUtils.fromJson(info.toString(), ArticleModel.class);
        }
    }

    /**
     * Turns each block map into a JSON object in insertion order. For a text block "Hi" followed
     * by an image, the result is
     * [{"type":"1","content":"Hi"},{"type":"2","content":"Circle/...jpg"}]; field order inside
     * each object is not fixed, since the maps are HashMaps.
     */
    private String getContents() {

        JSONArray array = new JSONArray();
        for (HashMap<String, String> h : paramContents.values()) {
            array.put(new JSONObject(h));
        }
        return array.toString();
    }

    /**
     * A title of only spaces counts as empty because it is trimmed; the title is checked before
     * the image count, so only one toast shows. The paper text is not checked.
     */
    private boolean checkPulish() {
        boolean back = false;
        if (TextUtils.isEmpty(titleEt.getText().toString().trim())) {
            ToastUtil.showShortToast(this, getString(R.string.edit_article_title_null));
        } else {
            if (imgNum <= 0) {
                ToastUtil.showShortToast(this, getString(R.string.edit_article_image_null));
            } else {
                back = true;
            }
        }
        return back;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean back;
        switch (keyCode) {
            // Back is handled here so leaving plays the slide-down exit that pairs with the
            // entry animation in lunch.
            case KeyEvent.KEYCODE_BACK:
                back = true;
                finish();
                overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_activity_down);
                break;
            default:
                back = super.onKeyDown(keyCode, event);
        }
        return back;
    }

    @Override
    public void onClick(View v) {
        // The request codes passed on here are what onActivityResult and
        // onRequestPermissionsResult switch on: 2 for the camera, 1 for the gallery result, 3 for
        // the wine list.
        switch (v.getId()) {
            case R.id.edit_article_image_button_text:
                showEditTextDialog(null, null);
                break;
            case R.id.edit_article_image_button_photo:
                // The toolbar always adds a new image block; only a tap on a block replaces it.
                clickedImgView = null;
                startCamera();
                break;
            case R.id.edit_article_image_button_img:
                clickedImgView = null;
                // The gallery screen needs both camera and storage permission; a missing one asks
                // for both under request code 2, and the grant handler reopens the gallery.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    MyTakePhotoActivity.lunch(this, MyTakePhotoActivity.STYLE_GALLERY_MULTI, 1);
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                }
                break;
            case R.id.edit_article_image_button_wine:
                // The toolbar always adds a new wine block; only a tap on a block replaces it.
                clickedWineView = null;
                // The wine list screen returns its pick under request code 3.
                ArticleEditChooseWineListActivity.lunch(this, 3);
                break;
            case R.id.title_back:
                finish();
                overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_activity_down);
                break;
            default:
                break;
        }
    }

    /**
     * Opens the system camera writing to a fixed file on external storage, or asks for camera and
     * storage permission first under MY_PERMISSIONS_REQUEST.
     */
    private void startCamera() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent();
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // The same file name is used for every capture, so each photo overwrites the previous
            // one; the parent folder is created because the camera app will not make it.
            File file = new File(Environment.getExternalStorageDirectory(), "/temp/" + "temp.jpg");
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            tempImgUri = Uri.fromFile(file);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, tempImgUri);
            // Request code 2 marks a camera result in onActivityResult.
            startActivityForResult(intent, 2);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST);
        }
    }


    private static final int MY_PERMISSIONS_REQUEST = 1;

    /**
     * Code 1 comes from startCamera and retries it; code 2 comes from the gallery button and
     * reopens the gallery; any other code is passed to the base class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == MY_PERMISSIONS_REQUEST) {
            // Both permissions must be granted, else startCamera, which checks both, would ask
            // again at once.
            if (allGranted(grantResults)) {
                startCamera();
            } else {
                Toast.makeText(getApplicationContext(), "Permission Denied", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 2) {
            // Both permissions are asked together, so the gallery opens only when every requested
            // one was granted.
            if (allGranted(grantResults)) {
                MyTakePhotoActivity.lunch(this, MyTakePhotoActivity.STYLE_GALLERY_MULTI, 1);
            } else {
                Toast.makeText(getApplicationContext(), "Permission Denied", Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    /**
     * The most recently created text dialog; the save button reads this field when clicked, which
     * is always after create has assigned it.
     */
    AlertDialog editTextDialog;

    /**
     * With editedView null a new text block is created. With editedView set, that view is updated
     * in place and text seeds the editor. Saving empty text only closes the dialog and never
     * removes an existing block.
     */
    private void showEditTextDialog(final String text, final View editedView) {
        final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        AlertDialog.Builder bulder = new AlertDialog.Builder(this);
        View v = getLayoutInflater().inflate(R.layout.dialog_edit_article_text, null);
        final EditText et = (EditText) v.findViewById(R.id.dialog_edit_article_text_edit_text);
        if (!TextUtils.isEmpty(text)) {
            et.setText(text);
            et.setSelection(text.length()); //将光标设置到最后
        }
        ((InputMethodManager) et.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(et, InputMethodManager.SHOW_FORCED);
        Button bt = (Button) v.findViewById(R.id.dialog_edit_article_text_edit_button);
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This local text shadows the parameter: it is what the user typed, not what the
                // dialog was opened with.
                String text = et.getText().toString();
                // Empty input just closes the dialog, so an edited block keeps its old text and an
                // empty new block is never created.
                if (TextUtils.isEmpty(text)) {
                    if (editTextDialog != null) {
                        imm.hideSoftInputFromWindow(editTextDialog.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        editTextDialog.dismiss();
                    }
                } else {
                    View textView;
                    // Editing reuses the tapped view so it keeps its place on screen and in
                    // paramContents.
                    if (editedView != null) {
                        textView = editedView;
                    } else {
                        textView = getLayoutInflater().inflate(R.layout.item_edit_article_text, null);
                    }
                    final View view = textView;
                    TextView tv = (TextView) textView.findViewById(R.id.item_edit_article_text_textview);
                    tv.setText(text);
                    // The listener is set again on every save so a later tap opens the editor
                    // seeded with the latest saved text rather than the text at creation.
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showModifyTextDialog(text, view);
                        }
                    });

                    // Only a new block is added to the layout; an edited one is already there.
                    if (editedView == null) {
                        contentBox.addView(textView);
                        // Posted so the scroll runs after the new view is laid out; scrolling
                        // right away would stop short of it.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                scrollView.fullScroll(View.FOCUS_DOWN);
                            }
                        });
                    }
                    // For an edited view this overwrites its map in place, keeping its publish
                    // position.
                    paramContents.put(textView, getParamsHashMap("1", text));

                    imm.hideSoftInputFromWindow(editTextDialog.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    editTextDialog.dismiss();
                }
            }
        });
        bulder.setView(v);
        // The save listener above refers to editTextDialog, so it must be assigned here before the
        // dialog can be shown.
        editTextDialog = bulder.create();
        editTextDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                imm.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        editTextDialog.show();

    }

    /**
     * Builds the per-block map that becomes one JSON object of the contents array; content is
     * text, an image key or a wine id as a string.
     */
    private HashMap<String, String> getParamsHashMap(String type, String content) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("type", type);
        hashMap.put("content", content);
        return hashMap;
    }


    /**
     * Kept as a field so the item handler can close the menu it belongs to.
     */
    AlertDialog modifyTextDialog;

    /**
     * Menu for a tapped text block, with items chosen by index: 0 edits, 1 removes, 2 closes. text
     * is the block's last saved text and v its view.
     */
    public void showModifyTextDialog(final String text, final View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String[] items = new String[]{"修改", "删除", "取消"};
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        // Opening the editor with v makes the save replace this block instead of
                        // adding one.
                        showEditTextDialog(text, v);
                        modifyTextDialog.dismiss();
                        break;
                    case 1:
                        // Removing from both the layout and paramContents keeps the shown blocks
                        // and the published ones the same.
                        contentBox.removeView(v);
                        paramContents.remove(v);
                        modifyTextDialog.dismiss();
                        break;
                    case 2:
                        modifyTextDialog.dismiss();
                        break;
                }
            }
        });
        modifyTextDialog = builder.create();
        modifyTextDialog.show();
    }

    AlertDialog modifyImageDialog;

    /**
     * Menu for a tapped image block; v is the block, which the tap already stored in
     * clickedImgView.
     */
    public void showModifyImageDialog(final View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String[] items = new String[]{"修改", "删除", "取消"};
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        // clickedImgView stays set, so the next finished upload replaces this
                        // block's picture.
                        showChooseImageDialog();
                        modifyImageDialog.dismiss();
                        break;
                    case 1:
                        contentBox.removeView(v);
                        paramContents.remove(v);
                        // Keeps the image count in step with the blocks left, so removing the last
                        // image blocks publishing again.
                        imgNum -= 1;
                        clickedImgView = null;
                        modifyImageDialog.dismiss();
                        break;
                    case 2:
                        modifyImageDialog.dismiss();
                        break;
                }
            }
        });
        modifyImageDialog = builder.create();
        modifyImageDialog.show();
    }

    AlertDialog modifyWineDialog;

    /**
     * Menu for a tapped wine block; index 0 picks a new wine for it, 1 removes it, 2 closes.
     */
    public void showModifyWineDialog(final View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String[] items = new String[]{"修改", "删除", "取消"};
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        // clickedWineView is still the tapped block, so the returned wine replaces
                        // it in onActivityResult.
                        ArticleEditChooseWineListActivity.lunch(EditArticleActivity.this, 3);
                        modifyWineDialog.dismiss();
                        break;
                    case 1:
                        contentBox.removeView(v);
                        paramContents.remove(v);
                        clickedWineView = null;
                        modifyWineDialog.dismiss();
                        break;
                    case 2:
                        modifyWineDialog.dismiss();
                        break;
                }
            }
        });
        modifyWineDialog = builder.create();
        modifyWineDialog.show();
    }

    AlertDialog chooseImageDialog;

    /**
     * Offers camera, gallery or cancel when replacing an image; clickedImgView is left as set by
     * the tap, so the picked image replaces that block.
     */
    public void showChooseImageDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String[] items = new String[]{getString(R.string.go_to_camera), getString(R.string.go_to_photo), getString(R.string.cancel)};
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        startCamera();
                        break;
                    case 1:
                        // Launched directly, without the permission check the toolbar gallery
                        // button makes.
                        MyTakePhotoActivity.lunch(EditArticleActivity.this, MyTakePhotoActivity.STYLE_GALLERY_MULTI, 1);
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
     * File Uri handed to the camera as its output location.
     */
    Uri tempImgUri;

    /**
     * Every result that adds a block ends in uploadImage or in a wine block being built here; the
     * request codes are distinct, so at most one branch runs.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 相机拍照
        if (requestCode == 2) {
            // The file is checked as well as the result code, so a camera that returns OK without
            // writing leads nowhere.
            File file = new File(Environment.getExternalStorageDirectory(), "/temp/" + "temp.jpg");
            if (resultCode == RESULT_OK && file.exists()) {
                // The captured photo goes to the crop screen, whose result returns under request
                // code 0 with a single path.
                MyTakePhotoActivity.lunch(this, MyTakePhotoActivity.STYLE_CROPIMG, 0);
            }
        }

        if (requestCode == 0 && data != null) {
            // Path of the cropped image; an empty or missing one is ignored.
            String path = data.getStringExtra("PATH");
            if (!TextUtils.isEmpty(path)) {
                uploadImage(path, null);
            }
        }

        if (requestCode == 1 && data != null) {
            // The gallery returns a list of picked file paths, uploaded one by one.
            ArrayList<String> paths = data.getStringArrayListExtra("PATHS");
            uploadImage(null, paths);
        }

        if (requestCode == 3 && data != null) {
            // A result without a WineModel adds nothing.
            WineModel wineModel = (WineModel) data.getSerializableExtra("WineModel");
            if (wineModel != null) {
                final View wineView;
                // A tapped wine block is refilled in place; otherwise a new block view is made.
                if (clickedWineView != null) {
                    wineView = clickedWineView;
                } else {
                    wineView = View.inflate(this, R.layout.item_edit_article_wine, null);
                }

                ImageView wineImage = (ImageView) wineView.findViewById(R.id.item_wine_list_image);
                TextView title = (TextView) wineView.findViewById(R.id.item_wine_list_title);
                TextView country = (TextView) wineView.findViewById(R.id.item_wine_list_place);
                TextView vol = (TextView) wineView.findViewById(R.id.item_wine_list_dushu);

                // Only the first image of the wine is shown, and only when the wine has an image
                // list.
                if (wineModel.getImage() != null) {
                    GlideUtils.loadImage(this, wineModel.getImage().get(0), wineImage);
                }
                title.setText(wineModel.getTitle());
                country.setText(getString(R.string.wine_detail_country) + wineModel.getCountry());
                vol.setText(getString(R.string.wine_detail_vol) + wineModel.getVol());
                wineView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickedWineView = v;
                        showModifyWineDialog(v);
                    }
                });
                // Only a new view is added to the layout; a replaced one keeps its spot and the
                // scroll still runs.
                if (clickedWineView == null) {
                    contentBox.addView(wineView);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fullScroll(View.FOCUS_DOWN);
                    }
                });
                // The wine id is sent as a string; for a replaced block this overwrites its map
                // without moving it.
                paramContents.put(wineView, getParamsHashMap("3", wineModel.getId() + ""));
            }
        }

    }

    private String saveBitmap(Bitmap bitmap) {
        File file = new File("/sdcard/myImage/");
        file.mkdirs();// 创建文件夹
        String fileName = "/sdcard/myImage/"
                + new SimpleDateFormat("yyyyMMddHHmmss")
                .format(System.currentTimeMillis());
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(fileName);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);

        } catch (FileNotFoundException e) {
            ToastUtil.showShortToast(getApplicationContext(), "图片保存失败：" + e.getMessage());
            return fileName;
        } finally {
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    ToastUtil.showShortToast(getApplicationContext(), "图标保存异常：" + e.getMessage());
                }
            }
        }
        return fileName;
    }

    /**
     * Asks the server for one upload token, then uploads either the single path or every path in
     * the list with that token. The waiting dialog stays until an upload completes or the token
     * request fails.
     */
    private void uploadImage(final String imagePath, final ArrayList<String> imagePaths) {

        MyNetworkRequestHelper.postRequest(this, MyConfig.NetWorkRequest.METHOD_GETPUBLICUPLOADTOKEN, new HashMap<String, String>(), new StringCallback() {
            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
                showWaitingDialog();
            }

            @Override
            public void onSuccess(String s, Call call, Response response) {
                // Results that arrive after the activity is finishing are dropped, so no views are
                // touched on a closing screen.
                if (!isFinishing()) {
                    JSONObject json = MyNetworkRequestHelper.decodeData(getApplicationContext(), s);
                    if (json != null) {
                        Random random = new Random();
                        // The key is "Circle/" followed by the current time to the second, a
                        // random number below 1000000 and ".jpg"; the random part keeps keys made
                        // in the same second apart.
                        String key = "Circle/" + new SimpleDateFormat("yyyyMMddHHmmss").format(System.currentTimeMillis()) + random.nextInt(1000000) + ".jpg";
                        String imageToken = json.optString("data");

                        // A single path comes from the crop screen and uses the key made above.
                        if (imagePath != null) {
                            uploadImgToQiniu(imagePath, key, imageToken);
                        }

                        // Gallery picks each get a fresh key so they are not stored over one
                        // another.
                        if (imagePaths != null && imagePaths.size() > 0) {
                            for (String path : imagePaths) {
                                // each image needs its own storage key
                                String pathKey = "Circle/" + new SimpleDateFormat("yyyyMMddHHmmss").format(System.currentTimeMillis()) + random.nextInt(1000000) + ".jpg";
                                uploadImgToQiniu(path, pathKey, imageToken);
                            }
                        }
                    } else {
                        // Without a usable reply no upload starts, so the dialog is closed here
                        // instead of by an upload completion.
                        hideWaitingDialog();
                    }
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                hideWaitingDialog();
                ToastUtil.showShortToast(getApplicationContext(), "网络异常：" + e.getMessage());
            }
        });
    }


    /**
     * Shared upload client taken from the application in onCreate.
     */
    UploadManager uploadManager;

    /**
     * Uploads one local file to Qiniu under key; when it completes, the image block is built from
     * the local path and the key is stored as its content.
     */
    private void uploadImgToQiniu(final String imagePath, final String key, String imageToken) {

        uploadManager.put(imagePath, key, imageToken, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {

                // Runs once per finished upload, so with several images the first completion
                // closes the dialog while others may still be running.
                hideWaitingDialog();
                if (!isFinishing()) {
                    // A failed upload stored nothing under the key, so no block is made for it.
                    if (!info.isOK()) {
                        ToastUtil.showShortToast(getApplicationContext(), "图片上传失败");
                        clickedImgView = null;
                        return;
                    }

                    final View v;
                    // Only the first upload to complete after a tap replaces the tapped block,
                    // since clickedImgView is cleared below; if several images were picked for a
                    // replacement, the rest are appended as new blocks.
                    if (clickedImgView != null) {
                        v = clickedImgView;
                    } else {
                        v = getLayoutInflater().inflate(R.layout.item_edit_article_image, null);
                    }
                    final ImageView img = (ImageView) v.findViewById(R.id.item_edit_article_image_img);
                    // A tap marks this block for replacement before showing its menu.
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clickedImgView = v;
                            showModifyImageDialog(v);
                        }
                    });

                    // The preview loads from the local file, not from storage.
                    GlideUtils.loadImage(EditArticleActivity.this, imagePath, img);

                    // Put before the view is added; for a reused view it overwrites the old key in
                    // place.
                    paramContents.put(v, getParamsHashMap("2", key));
                    // New blocks alone raise imgNum, so a replacement does not count as an extra
                    // image.
                    if (clickedImgView == null) {
                        contentBox.addView(v);
                        imgNum += 1;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                scrollView.fullScroll(View.FOCUS_DOWN);
                            }
                        });
                    }
                    // Cleared so the next upload or toolbar action appends rather than replacing
                    // this block again.
                    clickedImgView = null;
                }
            }
        }, null);
    }

}
