// Replacement for TakePhoto: starts the gallery or camera, turns the answer into JPEG files (cropped to the aspect and compressed as configured) and reports to its TakePhotoActivity; keeps its state across the activity's recreation.
package com.jph.takephoto.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.TException;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class TakePhoto {

    private static final int PICK = 1001, CAPTURE = 1002, MULTIPLE = 1003;
    private final TakePhotoActivity activity;
    private CompressConfig compress;
    private CropOptions crop;
    private Uri outUri, captureUri;
    private int limit;

    TakePhoto(TakePhotoActivity activity) {
        this.activity = activity;
    }

    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState == null) return;
        compress = (CompressConfig) savedInstanceState.getSerializable("compress");
        crop = (CropOptions) savedInstanceState.getSerializable("crop");
        outUri = savedInstanceState.getParcelable("outUri");
        captureUri = savedInstanceState.getParcelable("captureUri");
        limit = savedInstanceState.getInt("limit");
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("compress", compress);
        outState.putSerializable("crop", crop);
        outState.putParcelable("outUri", outUri);
        outState.putParcelable("captureUri", captureUri);
        outState.putInt("limit", limit);
    }

    /**
     * showCompressDialog is ignored, so no progress dialog appears while compressing, unlike the
     * library, which can show one when this flag is true.
     */
    public void onEnableCompress(CompressConfig config, boolean showCompressDialog) {
        compress = config;
    }

    /**
     * No crop screen is shown: the centre of the image is cut to the aspect and saved at once,
     * where the library lets the user choose the area.
     */
    public void onCrop(Uri imageUri, Uri outPutUri, CropOptions options) throws TException {
        deliver(imageUri, outPutUri, options);
    }

    public void onPickFromGalleryWithCrop(Uri outPutUri, CropOptions options) {
        outUri = outPutUri;
        crop = options;
        start(new Intent(Intent.ACTION_PICK).setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*"), PICK);
    }

    public void onPickFromGallery() {
        onPickFromGalleryWithCrop(Uri.fromFile(new File(activity.getExternalCacheDir(), System.currentTimeMillis() + ".jpg")), null);
    }

    public void onPickFromCaptureWithCrop(Uri outPutUri, CropOptions options) {
        File out = new File(outPutUri.getPath());
        capture(outPutUri, Uri.fromFile(new File(out.getParent(), "capture_" + out.getName())), options);
    }

    public void onPickFromCapture(Uri outPutUri) {
        capture(outPutUri, outPutUri, null);
    }

    /**
     * The system picker is used and knows nothing of the limit, so picks past it are dropped later
     * in onActivityResult; the library opens its own album screen capped at the limit instead.
     */
    public void onPickMultiple(int limit) {
        this.limit = limit;
        start(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true), MULTIPLE);
    }

    private void capture(Uri outPutUri, Uri into, CropOptions options) {
        outUri = outPutUri;
        captureUri = into;
        crop = options;
        start(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, into), CAPTURE);
    }

    private void start(Intent intent, int requestCode) {
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            activity.takeFail(new TResult(new ArrayList<TImage>()), e.getMessage());
        }
    }

    void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != PICK && requestCode != CAPTURE && requestCode != MULTIPLE) return;
        if (resultCode != Activity.RESULT_OK) {
            activity.takeCancel();
        } else if (requestCode == PICK) {
            deliver(data == null ? null : data.getData(), outUri, crop);
        } else if (requestCode == CAPTURE) {
            deliver(captureUri, outUri, crop);
            if (!captureUri.equals(outUri)) new File(captureUri.getPath()).delete();
        } else {
            ArrayList<Uri> picked = new ArrayList<>();
            ClipData clip = data == null ? null : data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) picked.add(clip.getItemAt(i).getUri());
            } else if (data != null && data.getData() != null) {
                picked.add(data.getData());
            }
            ArrayList<TImage> images = new ArrayList<>();
            for (int i = 0; i < picked.size() && i < limit; i++) {
                File out = new File(activity.getExternalCacheDir(), System.currentTimeMillis() + "_" + i + ".jpg");
                images.add(new TImage(out.getPath()));
                if (!save(picked.get(i), out, null)) {
                    activity.takeFail(new TResult(images), "image could not be read");
                    return;
                }
            }
            activity.takeSuccess(new TResult(images));
        }
    }

    private void deliver(Uri src, Uri out, CropOptions options) {
        ArrayList<TImage> images = new ArrayList<>();
        images.add(new TImage(out.getPath()));
        if (src != null && save(src, new File(out.getPath()), options)) {
            activity.takeSuccess(new TResult(images));
        } else {
            activity.takeFail(new TResult(images), "image could not be read");
        }
    }

    private boolean save(Uri src, File out, CropOptions options) {
        Bitmap bitmap;
        try (InputStream in = activity.getContentResolver().openInputStream(src)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return false;
        }
        if (bitmap == null) return false;
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        if (options != null && options.getAspectX() > 0 && options.getAspectY() > 0) {
            int cw = Math.min(w, h * options.getAspectX() / options.getAspectY());
            int ch = cw * options.getAspectY() / options.getAspectX();
            bitmap = Bitmap.createBitmap(bitmap, (w - cw) / 2, (h - ch) / 2, cw, ch);
            w = cw;
            h = ch;
        }
        if (compress != null && Math.max(w, h) > compress.getMaxPixel()) {
            float scale = compress.getMaxPixel() / (float) Math.max(w, h);
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(w * scale), Math.round(h * scale), true);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int quality = 100;
        do {
            bytes.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
            quality -= 10;
        } while (compress != null && bytes.size() > compress.getMaxSize() && quality > 0);
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            bytes.writeTo(os);
        } catch (IOException e) {
            return false;
        }
        return true;
    }
}
