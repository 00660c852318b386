/*
 * Lets the user write a text post with at most one attached photo and submit it in the background.
 * The field imageStorePath holds the chosen photo's file path. The photo menu, onActivityResult,
 * the delete dialog and the publish button all read or reset it, and it survives activity
 * recreation through the saved-instance Bundle. A camera shot is written to a file created before
 * the camera starts, while a gallery pick is turned into a file afterwards; both then show a
 * resized thumbnail. Publishing builds a Bullshit and hands it to PublishTask, which shows a
 * cancelable progress dialog, calls BullshitService off the UI thread and finishes the activity on
 * success.
 */
package com.jallario.campusstory.views;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jallario.campusstory.BaseActivity;
import com.jallario.campusstory.R;
import com.jallario.campusstory.SettingsManager;
import com.jallario.campusstory.domain.Bullshit;
import com.jallario.campusstory.exception.AppException;
import com.jallario.campusstory.service.BullshitService;
import com.jallario.campusstory.utils.ConvertUtils;
import com.jallario.campusstory.utils.FileUtils;
import com.jallario.campusstory.utils.ImageUtils;
import com.jallario.campusstory.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.Date;

/**
 * 发布吐槽页面
 */
public class PublishBullshitsActivity extends BaseActivity{
	
	private EditText etContent;

	private ImageView ivPhoto;
	
	private TextView tvPublish;
	
	private ImageView ivDelPhoto;
	
	private TextView tvMessage;
	 
	/**
	 * The request codes let onActivityResult tell a camera result from a gallery pick.
	 */
	private final static int REQUEST_CODE_TAKE_PHOTO = 1;

	private final static int REQUEST_CODE_SCAN_LOCAL_IMAGE = 2;
	
	/**
	 * This Bundle key keeps imageStorePath across activity recreation.
	 */
	private final static String KEY_IMAGE_PATH = "imagePath";
	
	private BullshitService bullshitService;
	
	/**
	 * Holds the latest publish task, so that onPause and the progress dialog's cancel listener can
	 * cancel it.
	 */
	private PublishTask publishTask;
	
	private ProgressDialog dlgPublishProgress;
	
	private AlertDialog dlgDelPhoto;

	/**
	 * Absolute path of the attached photo, or null when there is none. The publish check, the
	 * photo menu choice and the delete icon all branch on it.
	 */
	private String imageStorePath;
	
	/**
	 * The path held before the camera was launched; it comes back when the camera returns no
	 * photo.
	 */
	private String lastImageStorePath;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_publish_bullshits);
		initWidgets();
		initListeners();
		bullshitService = BullshitService.getInstance();
		
		// On recreation the path is read back and the thumbnail is rebuilt from the file.
		if (savedInstanceState != null) {
			imageStorePath = savedInstanceState.getString(KEY_IMAGE_PATH);
			if (imageStorePath != null) {
				Bitmap bitmap = getThumb(imageStorePath);
				ivPhoto.setImageBitmap(bitmap);
			}
		}
		// Runs on every create so the delete icon and hint match whether a path is set.
		ivDelPhoto.setVisibility(imageStorePath == null ? View.GONE : View.VISIBLE);
		tvMessage.setText(imageStorePath == null ? R.string.label_click_add_image : R.string.label_click_change_image);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// A null path is saved as well, so onCreate reads null and shows the add-photo hint.
		outState.putSerializable(KEY_IMAGE_PATH, imageStorePath);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onPause() {
		// The dialogs and any running publish are torn down whenever the activity leaves the
		// foreground.
		if (dlgDelPhoto != null) {
			dlgDelPhoto.dismiss();
		}
		
		if (dlgPublishProgress != null) {
			dlgPublishProgress.dismiss();
		}
		
		if (publishTask != null && !publishTask.isCancelled()) {
			publishTask.cancel(true);
		}
		super.onPause();
	}

	/**
	 * 创建存储图片的对象
	 * @throws IOException
	 */
	private String createImageFile() throws IOException {
        // Create an image file name
		String timeStamp = ConvertUtils.formatDate(new Date(), "yyyyMMdd_HHmmss");
		// The name prefix carries a second-resolution timestamp. createTempFile adds its own
		// unique part and the .jpeg suffix, so two shots taken in the same second still get
		// distinct files.
		String imageFileName = "JPEG_" + timeStamp;
		File storageDir = ImageUtils.getAlbumDir(context, SettingsManager.getAppName(context));
		File image = File.createTempFile(imageFileName, ".jpeg", storageDir);
		return image.getAbsolutePath();
	}
	
	private void initListeners() {
		tvPublish.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String content = etContent.getText().toString();
				// Publishing is refused only when the text is blank after trimming and no photo is
				// attached, so text alone or a photo alone is enough. The untrimmed text is what
				// gets sent.
				if ("".equals(content.trim()) && (imageStorePath == null)) {
					Toast.makeText(context, R.string.message_content_not_empty, Toast.LENGTH_SHORT).show();
				} else {
					Bullshit bullshit = new Bullshit();
					bullshit.setCampusId(SettingsManager.getCampusId());
					bullshit.setTuCaoUserId(SettingsManager.getUserId(context));
					bullshit.setContent(content);
					// At most one image path is ever added.
					if (imageStorePath != null) {
						bullshit.getImages().add(imageStorePath);
					}
					
					// A new task is made on every click because an AsyncTask can be executed only
					// once.
					publishTask = new PublishTask();
					publishTask.execute(bullshit);
				}
			}
		});
		
		ivPhoto.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialog dlg = new AlertDialog.Builder(context)
				.setTitle(context.getString(R.string.label_select_source_of_image))
				.setItems(imageStorePath != null ? R.array.source_of_image_2 : R.array.source_of_image, 
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
								// 拍照
								case 0:
									try {
										Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
										// The camera is launched only if some app can handle
										// ACTION_IMAGE_CAPTURE.
										if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
											// The path is set before launch so the camera writes
											// its image to this file, and onActivityResult then
											// builds the thumbnail from that same path.
											lastImageStorePath = imageStorePath;
											imageStorePath = createImageFile();
											takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(imageStorePath)));
											startActivityForResult(takePictureIntent, REQUEST_CODE_TAKE_PHOTO);
										} else {
											Toast.makeText(context, R.string.err_not_found_take_photo_app, Toast.LENGTH_SHORT).show();
										}
									} catch (IOException e) {
										e.printStackTrace();
									}
									break;
								// 选择本地图片
								case 1:
									// The gallery result comes back as a content Uri, and
									// onActivityResult turns it into a file path.
									Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
									intent.setType("image/*");
									startActivityForResult(intent, REQUEST_CODE_SCAN_LOCAL_IMAGE);
									break;
								// 查看图片
								case 2:
									Intent viewIntent = new Intent(Intent.ACTION_VIEW);
									// The MIME type taken from the path lets the system choose a
									// viewer for the file.
									String mimeType = FileUtils.getMIMEType(imageStorePath);
									viewIntent.setDataAndType(Uri.fromFile(new File(imageStorePath)), mimeType);
									if (viewIntent.resolveActivity(getPackageManager()) != null) {
										startActivity(viewIntent);
									} else {
										Toast.makeText(context, R.string.err_can_not_open_the_format_file, Toast.LENGTH_SHORT).show();
									}
									break;
								default:
									break;
							}
						}
					}).create();
				dlg.show();
			}
		});
		
		ivDelPhoto.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Kept in a field so that onPause and the negative button can dismiss it.
				dlgDelPhoto = new AlertDialog.Builder(context)
				.setMessage(R.string.label_if_del_photo)
				.setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Confirming resets the preview and clears the path, so the next publish
						// no longer attaches the photo.
						doForClearImage();
					}
				})
				.setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dlgDelPhoto.dismiss();
					}
				})
				.create();
				dlgDelPhoto.show();
			}
		});
	}

	private void showProgress() {
		dlgPublishProgress = new ProgressDialog(context);
		dlgPublishProgress.setMessage(getString(R.string.message_publishing));
		dlgPublishProgress.setCanceledOnTouchOutside(false);
		// Pressing back cancels the dialog, and its cancel listener then cancels the task with
		// interruption.
		dlgPublishProgress.setCancelable(true);
		dlgPublishProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if (publishTask != null) {
					publishTask.cancel(true);
				}
				
			}
		});
		dlgPublishProgress.show();
	}

	private void hideProgress() {
		dlgPublishProgress.dismiss();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CODE_TAKE_PHOTO:
			// imageStorePath was set before the camera launched, so the thumbnail is read from
			// that file; without a photo the earlier path is kept.
			if (resultCode == RESULT_OK) {
				Bitmap bitmap = getThumb(imageStorePath);
				doForAddImage(bitmap);
			} else {
				imageStorePath = lastImageStorePath;
			}
			break;
		case REQUEST_CODE_SCAN_LOCAL_IMAGE:
			if (resultCode == RESULT_OK) {
				Uri selectedImageUri = data.getData();
				// The picked content is turned into a local file, and its path replaces any
				// earlier photo.
				imageStorePath = ImageUtils.convertContentUriToFile(this, selectedImageUri).getAbsolutePath();
				Bitmap bitmap = getThumb(imageStorePath);
				doForAddImage(bitmap);
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private Bitmap getThumb(String imagePath) {
		// The thumbnail is sized to the width and height dimension resources of the photo box.
		return ImageUtils.resizeAndAdjustDegreeBitmap(imagePath, 
				getResources().getDimensionPixelSize(R.dimen.width_bullshits_photo), 
				getResources().getDimensionPixelSize(R.dimen.height_bullshits_photo));
	}

	private void doForClearImage() {
		// Undoes doForAddImage by restoring the placeholder, hiding the delete icon and showing
		// the add hint. The image file is not deleted here.
		ivPhoto.setImageResource(R.drawable.add_photo);
		ivDelPhoto.setVisibility(View.GONE);
		tvMessage.setText(R.string.label_click_add_image);
		imageStorePath = null;
	}

	private void doForAddImage(Bitmap bitmap) {
		ivPhoto.setImageBitmap(bitmap);
		// Visibility and hint follow imageStorePath, which every caller sets before calling this.
		ivDelPhoto.setVisibility(imageStorePath == null ? View.GONE : View.VISIBLE);
		tvMessage.setText(imageStorePath == null ? R.string.label_click_add_image : R.string.label_click_change_image);
	}

	private void initWidgets() {
		etContent = (EditText) this.findViewById(R.id.etContent);
		
		ivPhoto = (ImageView) this.findViewById(R.id.ivPhoto);
		
		tvPublish = (TextView) this.findViewById(R.id.tvPublish);
		
		ivDelPhoto = (ImageView) this.findViewById(R.id.ivDelPhoto);
		
		tvMessage = (TextView) this.findViewById(R.id.tvMessage);
	}
	
	/**
	 * 监听退出键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity with a slide-out animation and consumes the key. Other keys
		// get the default handling.
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(0, R.anim.bottom_out);
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	/**
	 * The result is null on success, or the AppException thrown by the service, which
	 * onPostExecute tells apart on the UI thread.
	 */
	class PublishTask extends AsyncTask<Bullshit, Void, Object> {

		@Override
		protected void onPreExecute() {
			showProgress();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Object result) {
			
			// isInstance is false for null, so a null result falls into the success branch.
			if (AppException.class.isInstance(result)) {
				AppException exception = (AppException) result;
				exception.makeToast(context.getApplicationContext());
			} else {
				Toast.makeText(context, R.string.message_publish_success, Toast.LENGTH_SHORT).show();
				Utils.hideSoftInputFromWindow(PublishBullshitsActivity.this);
				finish();
				overridePendingTransition(R.anim.no_anim, R.anim.top_out);
			}
			// Runs on both branches, including after finish(), so the progress dialog never
			// outlives the result.
			hideProgress();
			super.onPostExecute(result);
		}

		@Override
		protected Object doInBackground(Bullshit... params) {
			Object result = null;
			try {
				// Only the first argument is submitted.
				bullshitService.submitOrUpdateTuCaoByByte(context, params[0]);
			} catch (AppException e) {
				result = e;
			}
			return result;
		}
	}
}
