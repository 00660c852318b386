/*
 * Shows two QR code images, one for each mobile platform, loaded from fixed remote paths through
 * the shared image loader, and leaves with a sideways transition on back.
 */
package com.jallario.campusstory.views;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.jallario.campusstory.BaseActivity;
import com.jallario.campusstory.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class QRCodeActivity extends BaseActivity {
	
	private ImageView ivAndroidQRCode;
	
	private ImageView ivIOSQRCode;
	
	private DisplayImageOptions options;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_qrcode);
		super.onCreate(savedInstanceState);
		// Caching is off in both memory and disk, so every visit fetches the images again. The
		// logo is shown while loading, on failure and for an empty URI, and decoding is
		// downsampled by powers of two.
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(false)  
				.cacheOnDisc(false)  
				.showImageForEmptyUri(R.drawable.logo)
				.showImageOnFail(R.drawable.logo)  
				.showImageOnLoading(R.drawable.logo)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
        		.build();
		
		ivAndroidQRCode = (ImageView) findViewById(R.id.ivAndroidQRCode);
		ivIOSQRCode = (ImageView) findViewById(R.id.ivIOSQRCode);
		ImageLoader.getInstance().displayImage("http://" + System.getProperty("campusstory.host", "203.0.113.10") + ":5566/app/qrcode/qrcode_android.png", ivAndroidQRCode, options);
		ImageLoader.getInstance().displayImage("http://" + System.getProperty("campusstory.host", "203.0.113.10") + ":5566/app/qrcode/qrcode_ios.png", ivIOSQRCode, options);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here and finishes the activity with a left-in, right-out transition.
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.left_in, R.anim.right_out);
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
