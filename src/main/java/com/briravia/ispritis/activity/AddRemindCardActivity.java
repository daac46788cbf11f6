/*
 * Builds a form screen that creates or edits a remind card; an optional serialized model in the
 * intent pre-fills the fields and its images. The user can add images from the camera or a gallery
 * crop screen until three are shown. Each picked image gets a generated remote key in
 * uploadImgPreParam, which both the upload and the form post read. Pressing complete validates the
 * form, requests an upload token and sends each picked file under its key, then posts the form
 * with those keys to the add or update method. On success, or on back, it reopens
 * RemindCardActivity and finishes with a slide-down animation.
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
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.briravia.ispritis.MyConfig;
import com.briravia.ispritis.R;
import com.briravia.ispritis.base.BaseActivity;
import com.briravia.ispritis.base.MyApplication;
import com.briravia.ispritis.model.RemindCardModel;
import com.briravia.ispritis.myutils.DpPxUtils;
import com.briravia.ispritis.myutils.GlideUtils;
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

public class AddRemindCardActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
	/**
	 * Request codes: 1 tags the camera and storage permission request, and 2 to 4 tell apart
	 * results from the gallery crop screen, the camera, and the crop screen that follows the
	 * camera.
	 */
	private static final int MY_PERMISSIONS_REQUEST = 1;
	private static final int MY_INTENT_REQUEST_GALLERY = 2;
	private static final int MY_INTENT_REQUEST_CAMERA = 3;
	private static final int MY_INTENT_REQUEST_CAMERA_CROP = 4;

	/**
	 * Read from the "TYPE" extra. Only TYPE_UPDATE adds the model id to the post, and any value
	 * other than TYPE_ADD picks the update method and title.
	 */
	public static final int TYPE_UPDATE = 2;
	public static final int TYPE_ADD = 1;

	int type;
	EditText etBar;
	EditText etWineName;
	EditText etWineID;
	EditText etTime;
	EditText etBeizhu;
	SeekBar timeSeekBar;
	LinearLayout imgBox;
	RelativeLayout imgAdd;
	RelativeLayout locationAdd;
	TextView location;

	RemindCardModel model;
	AlertDialog chooseImageDialog;
	Uri tempImgUri;
	/**
	 * Counts thumbnails in imgBox, from both the model and this session. At 3 or more the add tile
	 * is hidden, so no further image can be picked.
	 */
	int imgNum = 0;
	/**
	 * Maps generated remote key to local file path. Only images picked on this screen are entered.
	 * Being a HashMap, its key order is not the order of picking.
	 */
	HashMap<String, String> uploadImgPreParam = new HashMap<>();

	/**
	 * Passes the type and the Serializable model as extras and plays the slide-up animation. The
	 * screen is opened with startActivity, so nothing comes back to the caller through
	 * onActivityResult.
	 */
	public static void lunch(Activity mContext, int Type, RemindCardModel model, int requestCode) {
		Intent intent = new Intent(mContext, AddRemindCardActivity.class);
		intent.putExtra("TYPE", Type);
		intent.putExtra("MODEL", model);
		mContext.startActivity(intent);
		mContext.overridePendingTransition(R.anim.anim_activity_up, R.anim.anim_alpha_out);
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_remind_card);
		// initView must run first because initData writes into the views. setListener runs last,
		// so the setProgress call in initData does not fire onProgressChanged, which is why
		// initData fills etTime directly.
		initView();
		initData();
		setListener();
	}

	private void setListener() {
		timeSeekBar.setOnSeekBarChangeListener(this);
		titleBack.setOnClickListener(this);
	}

	private void initData() {
		// A missing extra means add mode.
		type = getIntent().getIntExtra("TYPE", TYPE_ADD);
		model = (RemindCardModel) getIntent().getSerializableExtra("MODEL");
		// Without a model the fields stay empty, and a blank model gives update mode a null id.
		if (model == null) {
			model = new RemindCardModel();
		} else {
			etBar.setText(model.getAddress());
			etBeizhu.setText(model.getNote());
			etTime.setText(model.getDay() + getString(R.string.add_remind_card_notice_day));
			etWineID.setText(model.getNumber());
			etWineName.setText(model.getTitle());
			// The stored day is parsed as an int, so a non-numeric day throws
			// NumberFormatException here.
			timeSeekBar.setProgress(Integer.parseInt(model.getDay()));
			ArrayList<String> imgs = model.getImage();
			if (imgs != null && imgs.size() > 0) {
				imgNum = imgs.size();
				// For example, 2 stored images keep the add tile visible, while 3 hide it.
				imgAdd.setVisibility(imgNum < 3 ? View.VISIBLE : View.GONE);
				for (String path : imgs) {
					addImgToBox(path);
				}
			}
		}
		setTitleContent(type==TYPE_ADD?getString(R.string.add_remind_card_title_add):getString(R.string.add_remind_card_title_update));
		showTitleBackButton();
		setTitleRightText(getString(R.string.title_complete), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkAdd()) {
					// This only queues the token request and returns. The post below is sent
					// without waiting for the files to upload.
					uploadImage();
					HashMap<String, Object> params = new HashMap<>();
					if (type == TYPE_UPDATE) {
						params.put("id", model.getId());
					}
					params.put("address", etBar.getText().toString().trim());
					// The day value is the seek bar progress as an int, not the text shown in
					// etTime.
					params.put("day", timeSeekBar.getProgress());
					params.put("note", etBeizhu.getText().toString().trim());
					params.put("title", etWineName.getText().toString().trim());
					if (!uploadImgPreParam.isEmpty()) {
						JSONArray jsonArray = new JSONArray();
						// The array holds the generated remote keys, not the local paths.
						for (String img : uploadImgPreParam.keySet()) {
							jsonArray.put(img);
						}
						params.put("image", jsonArray);
					}
					params.put("number", etWineID.getText().toString().trim());
					MyNetworkRequestHelper.postRequestO(AddRemindCardActivity.this, type == TYPE_ADD ? MyConfig.NetWorkRequest.METHOD_ADDREMIND : MyConfig.NetWorkRequest.METHOD_UPDATEREMIND, params, new StringCallback() {
						@Override
						public void onBefore(BaseRequest request) {
							super.onBefore(request);
							showWaitingDialog();
						}

						@Override
						public void onSuccess(String body, Call call, Response response) {
							// Responses that arrive after the screen started finishing are
							// dropped.
							if (isFinishing()) return;
							hideWaitingDialog();
							// A null result leaves the form open, with the dialog already hidden,
							// so the user can try again.
							JSONObject json = MyNetworkRequestHelper.decodeData(AddRemindCardActivity.this, body);
							if (json != null) {
								RemindCardActivity.lunch(AddRemindCardActivity.this);
								AddRemindCardActivity.this.finish();
								AddRemindCardActivity.this.overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_activity_down);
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
	}

	/**
	 * Builds a 52dp square, center-cropped thumbnail with an 18dp left margin, converted to pixels
	 * for this screen's density.
	 */
	private ImageView getImageView() {
		LinearLayout.LayoutParams imgLayoutParams = new LinearLayout.LayoutParams(DpPxUtils.Dp2Px(this, 52), DpPxUtils.Dp2Px(this, 52));
		ImageView iv = new ImageView(this);
		imgLayoutParams.leftMargin = DpPxUtils.Dp2Px(this, 18);
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		iv.setLayoutParams(imgLayoutParams);
		return iv;
	}

	private void initView() {
		etBar = (EditText) findViewById(R.id.add_remind_card_et_bar);
		etWineName = (EditText) findViewById(R.id.add_remind_card_et_wine);
		etWineID = (EditText) findViewById(R.id.add_remind_card_et_id);
		etTime = (EditText) findViewById(R.id.add_remind_card_et_time);
		etBeizhu = (EditText) findViewById(R.id.add_remind_card_et_beizhu);
		timeSeekBar = (SeekBar) findViewById(R.id.add_remind_card_time_seek_bar);
		imgBox = (LinearLayout) findViewById(R.id.add_remind_card_img_box);
		imgAdd = (RelativeLayout) findViewById(R.id.add_remind_card_img_add);
		locationAdd = (RelativeLayout) findViewById(R.id.add_remind_card_add_location);
		location = (TextView) findViewById(R.id.add_remind_card_add_location_text);

		// titleBack gets its listener in setListener, but both routes end in onClick.
		imgAdd.setOnClickListener(this);
		locationAdd.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.add_remind_card_img_add:
				showChooseImageDialog();
				break;
			// Behaves the same as the hardware back key in onKeyDown.
			case R.id.title_back:
				RemindCardActivity.lunch(this);
				AddRemindCardActivity.this.finish();
				this.overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_activity_down);
				break;
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// The label never shows less than 3 days. For example, progress 1 shows "3" plus the
		// suffix, and progress 7 shows "7".
		if (progress < 3) {
			etTime.setText("3" + getString(R.string.add_remind_card_notice_day));
		} else {
			etTime.setText(String.valueOf(progress) + getString(R.string.add_remind_card_notice_day));
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	/**
	 * Shows a toast for the first rule that fails: the bar or wine name being empty after
	 * trimming, then a progress of 0. A progress of 1 or 2 passes.
	 */
	private boolean checkAdd() {
		boolean result = false;
		if (TextUtils.isEmpty(etBar.getText().toString().trim()) || TextUtils.isEmpty(etWineName.getText().toString().trim())) {
			ToastUtil.showShortToast(this, getString(R.string.add_remind_card_check_bar_null));
		} else if (timeSeekBar.getProgress() == 0) {
			ToastUtil.showShortToast(this, getString(R.string.add_remind_card_check_time_null));
		} else {
			result = true;
		}
		return result;
	}

	public void showChooseImageDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The item index chooses the action: 0 opens the camera, 1 opens the gallery crop screen,
		// 2 cancels. A new dialog is built on each call and kept in the field so that cancel can
		// dismiss it.
		String[] items = new String[]{getString(R.string.go_to_camera), getString(R.string.go_to_photo), getString(R.string.cancel)};
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case 0:
						startCamera();
						break;
					case 1:
						MyTakePhotoActivity.lunch(AddRemindCardActivity.this, MyTakePhotoActivity.STYLE_GALLERY_CROP_1_1, MY_INTENT_REQUEST_GALLERY);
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
		// Both permissions are needed. If either is missing, both are requested, and
		// onRequestPermissionsResult calls this again once they are granted.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
				ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
			Intent intent = new Intent();
			intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// The camera writes the full photo to this fixed file through EXTRA_OUTPUT instead of
			// returning it in the result intent.
			File file = new File(Environment.getExternalStorageDirectory(), "/temp/temp.jpg");
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			tempImgUri = Uri.fromFile(file);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, tempImgUri);
			startActivityForResult(intent, MY_INTENT_REQUEST_CAMERA);
		} else {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		if (requestCode == MY_PERMISSIONS_REQUEST) {
			// If the request is cancelled, the result arrays are empty. The camera needs every
			// permission asked for, else startCamera would ask again at once.
			if (allGranted(grantResults)) {
				startCamera();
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
		// Both crop screens return the local path of the cropped image in the "PATH" extra. A null
		// intent means no image was chosen.
		switch (requestCode) {
			case MY_INTENT_REQUEST_GALLERY:
				if (data != null) {
					uploadImagePre(data.getStringExtra("PATH"));
				}
				break;
			case MY_INTENT_REQUEST_CAMERA:
				// This must be the same path startCamera passes as EXTRA_OUTPUT. It goes ahead
				// only for a taken photo: a cancelled camera leaves the last photo's file behind.
				// Each capture overwrites the previous one.
				File file = new File(Environment.getExternalStorageDirectory(), "/temp/temp.jpg");
				if (resultCode == RESULT_OK && file.exists()) {
					// Hands the captured photo to the crop screen in camera style. Its result
					// comes back under MY_INTENT_REQUEST_CAMERA_CROP.
					MyTakePhotoActivity.lunch(this, MyTakePhotoActivity.STYLE_CAMERA_CROP_1_1, MY_INTENT_REQUEST_CAMERA_CROP);
				}
				break;
			case MY_INTENT_REQUEST_CAMERA_CROP:
				if (data != null) {
					uploadImagePre(data.getStringExtra("PATH"));
				}
				break;
		}
	}

	private void uploadImagePre(String path) {
		Random random = new Random();
		// The key is "Remind/", then a 14-digit timestamp, then a random number from 0 to 999999
		// without padding, then ".jpg". A random value of 4213 therefore ends the key in
		// "4213.jpg". A repeated key replaces the earlier path in the map.
		String key = "Remind/" + new SimpleDateFormat("yyyyMMddHHmmss").format(System.currentTimeMillis()) + random.nextInt(1000000) + ".jpg";
		uploadImgPreParam.put(key, path);
		addImgToBox(path);
		imgNum++;
		// Keeps the tile rule from initData: the third image hides the add tile.
		imgAdd.setVisibility(imgNum < 3 ? View.VISIBLE : View.GONE);
	}

	private void addImgToBox(String path) {
		final ImageView imgView = getImageView();
		// Glide loads the image from the given path, whether a remote address from the model or a
		// local crop result.
		GlideUtils.loadImage(this, path, imgView);
		imgView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		imgBox.addView(imgView);
	}

	private void uploadImage() {
		// 上传图片
		if (!uploadImgPreParam.isEmpty()) {
			MyNetworkRequestHelper.postRequestO(this, MyConfig.NetWorkRequest.METHOD_GETPUBLICUPLOADTOKEN, new HashMap<String, Object>(), new StringCallback() {

				@Override
				public void onBefore(BaseRequest request) {
					super.onBefore(request);
				}

				@Override
				public void onSuccess(String body, Call call, Response response) {
					JSONObject json = MyNetworkRequestHelper.decodeData(getApplicationContext(), body);
					if (json != null) {
						// The token comes from the "data" field of the decoded response and is
						// passed on to the upload.
						String imageToken = json.optString("data");
						if (imageToken != null) {
							uploadImgToQiniu(imageToken);
						}
					}
				}

				@Override
				public void onError(Call call, Response response, Exception e) {
					super.onError(call, response, e);
					ToastUtil.showShortToast(getApplicationContext(), "网络异常：" + e.getMessage());
				}
			});
		}
	}

	private void uploadImgToQiniu(String imageToken) {
		// Uses the UploadManager held by MyApplication and makes one put per pending image, all
		// with the same token. Each file is stored under its generated key, and the map is left
		// unchanged afterwards.
		UploadManager uploadManager = ((MyApplication) getApplication()).getUploadManager();
		for (Map.Entry<String, String> entry : uploadImgPreParam.entrySet()) {
			uploadManager.put(entry.getValue(), entry.getKey(), imageToken,
					new UpCompletionHandler() {
						@Override
						public void complete(String key, ResponseInfo info, JSONObject response) {
							// The completion handler only checks whether the screen is finishing
							// and does nothing else with the result.
							if (isFinishing()) return;
						}
					}, null);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean stopDefault;
		// Back reopens the list screen and finishes with the same animation as the title back
		// button. Returning true consumes the key, and all other keys fall through to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			RemindCardActivity.lunch(this);
			AddRemindCardActivity.this.finish();
			this.overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_activity_down);
			stopDefault = true;
		} else {
			stopDefault = super.onKeyDown(keyCode, event);
		}
		return stopDefault;
	}
}
