/*
 * Builds two alert dialogs. One sends the user to the login or registration screen. The other asks
 * whether to update the app. On confirmation it downloads the package from the VersionInfo URL
 * through WebServiceClient and shows a horizontal progress dialog. It then writes the bytes to a
 * file under the app's external files directory and hands that file to Utils.updateApp. The
 * download handler's callbacks share one ProgressDialog that is created in onStart and dismissed
 * in onFinish.
 */
package com.jallario.campusstory.views.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.jallario.campusstory.R;
import com.jallario.campusstory.domain.VersionInfo;
import com.jallario.campusstory.utils.Utils;
import com.jallario.campusstory.views.LoginActivity;
import com.jallario.campusstory.views.RegistrateActivity;
import com.jallario.campusstory.webservice.WebServiceClient;
import com.loopj.android.http.BinaryHttpResponseHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.Header;

public class UIHelper {

	/**
	 * The context must be an Activity: after startActivity, each button casts it to Activity to
	 * set the slide-in transition. The negative button has no listener, so it only closes the
	 * dialog.
	 */
	public static void showLoginOrRegistrateDialog(final Context context,
			String msg) {

		new AlertDialog.Builder(context)
				.setTitle(context.getString(R.string.label_prompt))
				.setMessage(msg)
				.setPositiveButton(
						context.getString(R.string.label_login),
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent(context,
										LoginActivity.class);
								context.startActivity(intent);
								((Activity) context)
										.overridePendingTransition(
												R.anim.bottom_in,
												R.anim.no_anim);
							}
						})
				.setNeutralButton(
						R.string.label_registration,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent(context,
										RegistrateActivity.class);
								context.startActivity(intent);
								((Activity) context)
										.overridePendingTransition(
												R.anim.bottom_in,
												R.anim.no_anim);
							}
						})
				.setNegativeButton(
						context.getString(R.string.label_cancel), null)
				.create().show();
	}

	/**
	 * Returns the dialog without showing it, so the caller decides when to display it. The
	 * VersionInfo remark becomes the message.
	 */
	public static AlertDialog createAskIfUpdateAppDialog(
			final Context context, final VersionInfo versionInfo) {
		return new AlertDialog.Builder(context)
				.setTitle(context.getString(R.string.message_if_update_app))
				.setMessage(versionInfo.getRemark())
				.setPositiveButton(
						context.getString(R.string.label_ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// BinaryHttpResponseHandler accepts only responses whose content
								// type is in this array, here the Android package type; any other
								// type goes to onFailure.
								WebServiceClient.download(
										context,
										versionInfo.getDownLoadUrl(),
										new BinaryHttpResponseHandler(
												new String[] { "application/vnd.android.package-archive" }) {
											// Created in onStart and used by onProgress and
											// onFinish, so those callbacks rely on onStart having
											// run first.
											private ProgressDialog dlg;

											@Override
											public void onStart() {
												dlg = new ProgressDialog(context);
												dlg.setTitle(context
														.getString(R.string.message_updating_app));
												dlg.setIcon(R.drawable.icon_app);
												dlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
												// Touching outside does not close the dialog; it
												// closes in onFinish.
												dlg.setCanceledOnTouchOutside(false);
												dlg.setMax(100);
												dlg.setProgress(0);
												dlg.setButton(
														DialogInterface.BUTTON_NEGATIVE,
														context.getString(R.string.label_cancel),
														new DialogInterface.OnClickListener() {

															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
															}
														});
												dlg.show();
											}

											@Override
											public void onProgress(
													int bytesWritten,
													int totalSize) {
												// Converts bytes to a 0–100 percentage to match
												// setMax(100); for example, 512 of 2048 bytes gives
												// 0.25 × 100 = 25.
												int progress = (int) (((float) bytesWritten / (float) totalSize) * 100.0f);
												dlg.setProgress(progress);
											}

											@Override
											public void onSuccess(
													byte[] binaryData) {
												// The fixed file name means each update overwrites
												// the previous download in the "app" folder.
												File file = new File(
														context.getExternalFilesDir("app"),
														"CampusStory.apk");
												FileOutputStream os = null;
												try {
													os = new FileOutputStream(
															file);
													os.write(binaryData);
													os.flush();

													// Runs only after the whole byte array has been
													// written and flushed. Any exception from writing or
													// from updateApp falls to the failure toast below.
													Utils.updateApp(context,
															file);
												} catch (Exception e) {
													e.printStackTrace();
													Toast.makeText(
															context,
															R.string.message_update_app_failed,
															Toast.LENGTH_SHORT)
															.show();
												} finally {
													// os stays null if opening the file failed, so only
													// a stream that was opened gets closed.
													if (os != null) {
														try {
															os.close();
														} catch (IOException e) {
															e.printStackTrace();
														}
													}
												}
											}

											@Override
											public void onFailure(
													int statusCode,
													Header[] headers,
													byte[] binaryData,
													Throwable error) {
												Toast.makeText(
														context,
														R.string.message_update_app_failed,
														Toast.LENGTH_SHORT)
														.show();
											}

											@Override
											public void onFinish() {
												// The handler calls onFinish after both success and
												// failure, so the progress dialog closes in either
												// case.
												dlg.dismiss();
											}
										});
							}
						})
				.setNegativeButton(context.getString(R.string.label_cancel),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create();
	}

}
