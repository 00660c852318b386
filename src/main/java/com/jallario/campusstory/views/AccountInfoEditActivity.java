/*
 * Lets the user edit their profile, including a head photo, and saves it through UserService. The
 * User comes from the saved instance state after a recreation, otherwise from the launching
 * Intent, and is shown in the form. The photo goes from the camera or gallery through the system
 * crop screen back into onActivityResult, where it is compressed and kept in photo. Saving copies
 * the form into the same user object and runs SaveTask. Its background call returns either the
 * updated User, which is shown before the screen closes, or an AppException, which is toasted.
 */
package com.jallario.campusstory.views;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.jallario.campusstory.BaseActivity;
import com.jallario.campusstory.R;
import com.jallario.campusstory.SettingsManager;
import com.jallario.campusstory.domain.User;
import com.jallario.campusstory.exception.AppException;
import com.jallario.campusstory.service.UserService;
import com.jallario.campusstory.utils.ConvertUtils;
import com.jallario.campusstory.utils.ImageUtils;

import java.io.File;
import java.io.IOException;
import java.util.Date;

/**
 * 用户信息编辑Activity
 */
public class AccountInfoEditActivity extends BaseActivity {
	public static final String EXTRA_KEY_USER = "user";
	public static final String KEY_USER = "user";
	/**
	 * Bundle key for the camera output path, which must survive recreation because the camera
	 * result arrives without it.
	 */
	public static final String KEY_IMAGE_STORE_PATH = "imageStroePath";
	private User user;
	private String imageStorePath;// 拍摄照片保存路径
	private EditText etNickName, etName, etPhone, etRemark, etEmail,
			etZhiFuBao;
	private ImageView ivPhoto;
	private RadioGroup rgGender;
	private Button btnSave, btnCancel;
	private SaveTask saveTask;
	private Bitmap photo;
	private UserService userService;// 用户服务对象
	/**
	 * Request codes that onActivityResult uses to tell the camera, gallery and crop results apart.
	 */
	private static final int REQUEST_CODE_TAKE_PHOTO = 1;
	private static final int REQUEST_CODE_SCAN_LOCAL_IMAGE = 2;
	private static final int REQUEST_CODE_IMAGE_CROP = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_account_info);
		// 获取用户信息
		if (savedInstanceState != null) {
			// Restoring from the bundle keeps unsaved edits and the pending photo path, because
			// onSaveInstanceState stores the form contents rather than the original User.
			imageStorePath = savedInstanceState
					.getString(KEY_IMAGE_STORE_PATH);
			user = (User) savedInstanceState.getSerializable(KEY_USER);
		} else {
			user = (User) getIntent().getSerializableExtra(EXTRA_KEY_USER);
		}

		userService = UserService.getInstance();

		// 初始化控件
		initWidgets();

		// 初始化监听器
		initListeners();

		// 将个人信息展现到UI上
		setUserInfoToUI(user);

	};

	// 保存状态
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString(KEY_IMAGE_STORE_PATH, imageStorePath);
		// getUserInfoFromUI also writes the form into the user field, so the saved copy holds the
		// current edits.
		outState.putSerializable(KEY_USER, getUserInfoFromUI());
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStop() {
		// Any running save is cancelled when the screen stops; onCancelled then closes its
		// progress dialog and onPostExecute is not run.
		if (saveTask != null && !saveTask.isCancelled()) {
			saveTask.cancel(true);
		}
		super.onStop();
	}

	// 结果回调
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CODE_TAKE_PHOTO:
			// The camera wrote the picture to imageStorePath, which was set before the capture
			// started, so that file is the one cropped.
			if (resultCode == RESULT_OK) {
				// 对照片进行裁剪
				cropImage(Uri.fromFile(new File(imageStorePath)));
			}
			break;
		case REQUEST_CODE_SCAN_LOCAL_IMAGE:
			if (resultCode == RESULT_OK) {
				cropImage(data.getData());
			}
			break;
		case REQUEST_CODE_IMAGE_CROP:
			// Only a non-null Intent with extras is used; the bitmap comes back in the "data"
			// extra because cropImage asks for return-data.
			if (data != null) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					photo = extras.getParcelable("data");
					// Compression quality comes from the compress_quality_head integer resource;
					// the compressed bitmap stays in photo until a save encodes it.
					photo = ImageUtils
							.compressImage(
									photo,
									this.getResources()
											.getInteger(
													R.integer.compress_quality_head));
					if (photo != null) {
						ivPhoto.setImageBitmap(photo); // 用ImageView显示出来
					}
				}
			}

			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 手机按键监听事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 按下键盘上返回按钮
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.left_in, R.anim.right_out);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	/**
	 * 初始化监听器
	 */
	private void initListeners() {
		ivPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog dlg = new AlertDialog.Builder(context)
						.setTitle(
								context.getString(R.string.label_select_source_of_image))
						.setItems(R.array.source_of_image,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										// which is the index into the source_of_image array: 0
										// takes a picture, 1 picks a local image and any other
										// index does nothing.
										switch (which) {
										case 0:

											try {// 拍照
												Intent takePictureIntent = new Intent(
														MediaStore.ACTION_IMAGE_CAPTURE);
												// Ensure that there's a
												// camera activity to handle the
												// intent
												if (takePictureIntent
														.resolveActivity(getPackageManager()) != null) {
													// A new file is created for each capture and its
													// path kept for onActivityResult; if creating it
													// throws IOException, the camera is not started.
													imageStorePath = createImageFile();
													takePictureIntent
															.putExtra(
																	MediaStore.EXTRA_OUTPUT,
																	Uri.fromFile(new File(
																			imageStorePath)));
													startActivityForResult(
															takePictureIntent,
															REQUEST_CODE_TAKE_PHOTO);
												} else {
													Toast.makeText(
															context,
															R.string.err_not_found_take_photo_app,
															Toast.LENGTH_SHORT)
															.show();
												}
											} catch (IOException e) {
												e.printStackTrace();
											}
											break;
										case 1:// 选择本地图片
											Intent intent = new Intent(
													Intent.ACTION_GET_CONTENT);
											intent.setType("image/*");
											startActivityForResult(intent,
													REQUEST_CODE_SCAN_LOCAL_IMAGE);
											break;
										default:
											break;
										}
									}
								}).create();
				dlg.show();
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.left_in, R.anim.right_out);
			}
		});

		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the nickname is required; a blank or spaces-only nickname shows a toast and
				// nothing is saved.
				if ("".equals(etNickName.getText().toString().trim())) {
					Toast.makeText(context,
							R.string.message_nickname_can_not_empty,
							Toast.LENGTH_SHORT).show();
				} else {
					User u = getUserInfoFromUI();
					saveTask = new SaveTask(context);
					saveTask.execute(u);
				}
			}
		});
	}

	/**
	 * 初始化控件
	 */
	private void initWidgets() {
		ivPhoto = (ImageView) findViewById(R.id.ivPhoto);
		etNickName = (EditText) findViewById(R.id.etNickName);
		etName = (EditText) findViewById(R.id.etName);
		etPhone = (EditText) findViewById(R.id.etPhone);
		etRemark = (EditText) findViewById(R.id.etRemark);
		etEmail = (EditText) findViewById(R.id.etEmail);
		etZhiFuBao = (EditText) findViewById(R.id.etZhiFuBao);
		rgGender = (RadioGroup) findViewById(R.id.rgGender);
		btnSave = (Button) findViewById(R.id.btnSave);
		btnCancel = (Button) findViewById(R.id.btnCancel);
	}

	/**
	 * 图片裁剪
	 * 
	 * @param uri
	 *            图片uri
	 */
	public void cropImage(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// Asks for a square 1:1 crop scaled to 150 by 150 pixels and returned inline as a bitmap
		// rather than written to a file.
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, REQUEST_CODE_IMAGE_CROP);
	}

	private String createImageFile() throws IOException {
		// Create an image file name
		String timeStamp = ConvertUtils.formatDate(new Date(),
				"yyyyMMdd_HHmmss");
		String imageFileName = "JPEG_" + timeStamp;
		File storageDir = ImageUtils.getAlbumDir(context,
				SettingsManager.getAppName(context));
		// createTempFile adds generated characters between prefix and suffix, so names look like
		// JPEG_<timestamp><digits>.jpeg and two captures in the same second do not collide.
		File image = File.createTempFile(imageFileName, /* prefix */
				".jpeg", /* suffix */
				storageDir /* directory */
		);
		return image.getAbsolutePath();
	}

	/**
	 * 将个人资料设置到UI上
	 */
	private void setUserInfoToUI(User user) {
		// 设置头像
		Bitmap head = ImageUtils.base64ToBitmap(user.getHeadPortrait());
		// When the stored head portrait does not decode to a bitmap, the default photo is shown
		// instead.
		if (head != null) {
			ivPhoto.setImageBitmap(head);
		} else {
			ivPhoto.setImageResource(R.drawable.def_me_photo);
		}
		// 设置UI
		etNickName.setText(user.getNickName());
		etEmail.setText(user.getEmail());
		etPhone.setText(user.getPhone());
		etName.setText(user.getName());
		etRemark.setText(user.getRemark());
		etZhiFuBao.setText(user.getZhiFuBao());
		rgGender.check(user.getGender() > 0 ? R.id.rbMale
				: (user.getGender() < 0 ? R.id.rbFemale : R.id.rbSecret));
	}

	/**
	 * 从UI上取得个人信息
	 */
	private User getUserInfoFromUI() {
		// Mutates and returns the user field itself, so every call also changes the object this
		// screen holds.
		user.setId(SettingsManager.getUserId(context));// 设置用户ID
		// The head portrait is replaced only when a new photo was cropped; otherwise the value
		// loaded earlier is kept.
		if (photo != null)
			user.setHeadPortrait(ImageUtils.bitmapToBase64(photo));// 设置头像
		user.setNickName(etNickName.getText().toString());// 设置昵称
		user.setEmail(etEmail.getText().toString());// 设置邮箱
		user.setPhone(etPhone.getText().toString());// 设置电话
		user.setName(etName.getText().toString());// 设置真实姓名
		user.setZhiFuBao(etZhiFuBao.getText().toString());
		user.setRemark(etRemark.getText().toString());// 设置备注
		// Gender is stored as 1 for rbMale, -1 for rbFemale and 0 for anything else, matching the
		// sign test in setUserInfoToUI.
		user.setGender(rgGender.getCheckedRadioButtonId() == R.id.rbMale ? 1
				: rgGender.getCheckedRadioButtonId() == R.id.rbFemale ? -1 : 0);// 设置性别
		return user;
	}

	/**
	 * 保存任务类
	 */
	class SaveTask extends AsyncTask<User, Void, Object> {
		private ProgressDialog dlgProgress;

		public SaveTask(Context context) {
			dlgProgress = new ProgressDialog(context);
			dlgProgress.setMessage(context.getString(R.string.message_saving));
			dlgProgress.setCanceledOnTouchOutside(false);
			// Cancelling the progress dialog, e.g. with the back key, also cancels the task.
			dlgProgress
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							if (!SaveTask.this.isCancelled()) {
								SaveTask.this.cancel(true);
							}
						}
					});
		}

		@Override
		protected void onPreExecute() {
			dlgProgress.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Object result) {
			if (AppException.class.isInstance(result)) {
				AppException e = (AppException) result;
				// On failure the form stays open with the user's edits so the save can be retried.
				e.makeToast(context);
			} else {
				// The User returned by updateAccountInfo replaces the field before it is shown and
				// the screen closes.
				user = (User) result;
				setUserInfoToUI(user);// 将最新的个人资料设置到UI上
				Toast.makeText(context, R.string.message_update_success,
						Toast.LENGTH_SHORT).show();
				finish();
				overridePendingTransition(R.anim.no_anim, R.anim.top_out);
			}
			dlgProgress.dismiss();
			super.onPostExecute(result);
		}

		@Override
		protected Object doInBackground(User... params) {
			Object result = null;
			try {
				User user = params[0];
				// Runs off the UI thread with the application context; a thrown AppException is
				// returned as the result so onPostExecute can report it.
				result = userService.updateAccountInfo(context
						.getApplicationContext(), user);
			} catch (AppException e) {
				result = e;
			}
			return result;
		}

		@Override
		protected void onCancelled() {
			if (dlgProgress != null) {
				dlgProgress.dismiss();
				dlgProgress = null;
			}
			super.onCancelled();
		}

	}

}
