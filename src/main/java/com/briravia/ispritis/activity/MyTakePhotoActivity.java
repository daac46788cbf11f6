/*
 * Runs one image flow of the TakePhoto library and hands the resulting file path back to the
 * activity that started it. The flow is chosen by the integer "STYLE" extra that lunch puts on the
 * intent: camera capture, gallery pick, multi-pick, or a crop of a fixed temp file. onCreate
 * prepares a fresh output file and the crop options, then dispatches on style. TakePhoto then
 * calls takeSuccess, takeCancel or takeFail, and each of these finishes the activity. The style
 * field links the two phases, because takeSuccess reads it to send either one path under "PATH"
 * with result code 1 or a list under "PATHS" with result code 0.
 */
package com.briravia.ispritis.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import com.jph.takephoto.app.TakePhotoActivity;
import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.TException;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;

import java.io.File;
import java.util.ArrayList;

public class MyTakePhotoActivity extends TakePhotoActivity {

    /**
     * CROP
     * camera crop
     * 0 拍照带裁剪
     * 1 拍照
     * CROP Uri
     * gallery
     * 2 单选图
     * 3 单选裁剪
     */
    public static final int STYLE_CAMERA_CROP = 0;
    public static final int STYLE_CAMERA = 1;
    public static final int STYLE_GALLERY = 2;
    public static final int STYLE_GALLERY_CROP = 3;
    public static final int STYLE_GALLERY_MULTI = 4;
    public static final int STYLE_CROPIMG = 5;
    public static final int STYLE_GALLERY_CROP_1_1 = 6;
    public static final int STYLE_CAMERA_CROP_1_1 = 7;

    /**
     * Starts this activity for a result, so the caller receives the chosen path or paths in
     * onActivityResult under the given requestCode.
     */
    public static void lunch(Activity activity, int style, int requestCode) {
        Intent intent = new Intent(activity, MyTakePhotoActivity.class);
        intent.putExtra("STYLE", style);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Stays -1 when the intent carries no "STYLE" extra, which sends onCreate to its default
     * branch and closes the screen at once.
     */
    int style = -1;
    /**
     * Shared by every crop flow; each branch sets its own aspect ratio on this one object before
     * the crop starts.
     */
    CropOptions cropOptions;
    /**
     * Destination that capture and crop write into; it is the same file for the whole life of this
     * activity instance.
     */
    Uri imageUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The millisecond timestamp in the name gives each launch its own output file under the
        // external storage "/temp/" folder.
        File file = new File(Environment.getExternalStorageDirectory(), "/temp/" + System.currentTimeMillis() + ".jpg");
        // The folder is created first because the camera and cropper write into imageUri and
        // cannot create missing parent directories for it.
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        imageUri = Uri.fromFile(file);
        // The aspect ratio is not set here; the branches below set it.
        cropOptions = new CropOptions.Builder().setWithOwnCrop(false).create();
        Intent intent = getIntent();
        if (intent != null) {
            style = intent.getIntExtra("STYLE", -1);
        }
        // Limits images to 800 pixels, but only the branches that pass it to onEnableCompress use
        // it; the camera-only and camera-with-crop flows do not use this instance.
        CompressConfig config = new CompressConfig.Builder().setMaxPixel(800).create();
        // Recreated while the camera, gallery or cropper is open (rotation, process death): the
        // flow started before is still under way and TakePhoto has restored its state, so it is
        // not started again.
        if (savedInstanceState != null) {
            return;
        }
        // Each case starts exactly one TakePhoto flow, and its result arrives later in
        // takeSuccess, takeCancel or takeFail.
        switch (style) {
            case STYLE_CAMERA_CROP:
                getImgFromCameraWithCrop();
                break;
            case STYLE_CAMERA:
                getImgFromCamera();
                break;
            case STYLE_GALLERY:
                getTakePhoto().onEnableCompress(config, false);
                getTakePhoto().onPickFromGallery();
                break;
            case STYLE_GALLERY_CROP:
                getImgFromGalleryWithCrop();
                break;
            case STYLE_GALLERY_MULTI:
                getMultiImgFromGallery();
                break;
            case STYLE_CROPIMG:
                // Crops the existing file /temp/temp.jpg into imageUri at a 3:2 aspect without
                // opening the camera or gallery; if onCrop throws, the exception is only printed.
                cropOptions.setAspectX(3);
                cropOptions.setAspectY(2);
                getTakePhoto().onEnableCompress(config, false);
                try {
                    getTakePhoto().onCrop(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "/temp/temp.jpg")), imageUri, cropOptions);
                } catch (TException e) {
                    e.printStackTrace();
                }
                break;
            case STYLE_CAMERA_CROP_1_1:
                // Like STYLE_CROPIMG, but with a 1:1 aspect: it crops the fixed file
                // /temp/temp.jpg and does not open the camera.
                cropOptions.setAspectX(1);
                cropOptions.setAspectY(1);
                getTakePhoto().onEnableCompress(config, false);
                try {
                    getTakePhoto().onCrop(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "/temp/temp.jpg")), imageUri, cropOptions);
                } catch (TException e) {
                    e.printStackTrace();
                }
                break;
            case STYLE_GALLERY_CROP_1_1:
                cropOptions.setAspectX(1);
                cropOptions.setAspectY(1);
                getTakePhoto().onEnableCompress(config, false);
                getTakePhoto().onPickFromGalleryWithCrop(imageUri, cropOptions);
                break;
            // Any unknown style, including -1 from a missing extra, closes the screen without
            // setting a result.
            default:
                finish();
                break;
        }
    }

    @Override
    public void takeSuccess(TResult result) {
        super.takeSuccess(result);
        // /temp/temp.jpg is deleted after every successful flow, whatever the style, so the
        // crop-only styles need that file written anew before each launch.
        File file = new File(Environment.getExternalStorageDirectory(), "/temp/temp.jpg");
        if (file.exists()) {
            file.delete();
        }
        Intent intent = new Intent();
        switch (style) {
            case STYLE_CAMERA_CROP:
            case STYLE_CAMERA:
            case STYLE_GALLERY:
            case STYLE_GALLERY_CROP:
            case STYLE_CROPIMG:
            case STYLE_CAMERA_CROP_1_1:
            case STYLE_GALLERY_CROP_1_1:
                // All single-image styles share this path. If the path is empty, no result is set
                // and the caller gets the default result of a finished activity.
                String path = result.getImage().getPath();
                if (!TextUtils.isEmpty(path)) {
                    intent.putExtra("PATH", path);
                    setResult(1, intent);
                }
                break;
            // Only non-empty paths are kept, and result code 0 is sent even when the list ends up
            // empty.
            case STYLE_GALLERY_MULTI:
                ArrayList<TImage> images = result.getImages();
                ArrayList<String> paths = new ArrayList<>();
                for (TImage image : images) {
                    String imagePath = image.getPath();
                    if (!TextUtils.isEmpty(imagePath)) {
                        paths.add(imagePath);
                    }
                }
                intent.putExtra("PATHS", paths);
                setResult(0, intent);
                break;
            default:
                break;
        }
        finish();
    }


    @Override
    public void takeCancel() {
        // Closes without setting a result, so the caller sees the default cancelled result.
        super.takeCancel();
        finish();
    }

    @Override
    public void takeFail(TResult result, String msg) {
        // A failure is treated like a cancel: the screen closes and no result is set.
        super.takeFail(result, msg);
        finish();
    }

    /**
     * 从相册选择,并且裁剪
     */
    private void getImgFromGalleryWithCrop() {
        // Picks one image from the gallery and crops it at 3:2 into imageUri, with the 800-pixel
        // compression enabled.
        cropOptions.setAspectY(2);
        cropOptions.setAspectX(3);
        /**
         * 压缩参数 可以不设置
         */
        CompressConfig config = new CompressConfig.Builder().setMaxPixel(800).create();
        getTakePhoto().onEnableCompress(config, false);
        getTakePhoto().onPickFromGalleryWithCrop(imageUri, cropOptions);
    }


    /**
     * 拍照,并且裁剪
     */
    private void getImgFromCameraWithCrop() {
        cropOptions.setAspectY(2);
        cropOptions.setAspectX(3);
        /**
         * 压缩参数 可以不设置
         */
        CompressConfig config = new CompressConfig.Builder().setMaxPixel(800).create();
        // This method builds its own 800-pixel config, independent of the one built in onCreate.
        getTakePhoto().onEnableCompress(config, false);
        // The camera writes into imageUri first and the cropper then writes its 3:2 result there.
        getTakePhoto().onPickFromCaptureWithCrop(imageUri, cropOptions);
    }

    /**
     * 只拍照
     */
    private void getImgFromCamera() {
        // The photo is written straight to imageUri with no crop and no compression enabled.
        getTakePhoto().onPickFromCapture(imageUri);
    }

    /**
     * 从相册中获取多张照片
     */
    private void getMultiImgFromGallery() {
        CompressConfig config = new CompressConfig.Builder().setMaxPixel(800).create();
        getTakePhoto().onEnableCompress(config, false);
        // Allows at most 6 images; they come back through result.getImages in takeSuccess.
        getTakePhoto().onPickMultiple(6);
    }

}
