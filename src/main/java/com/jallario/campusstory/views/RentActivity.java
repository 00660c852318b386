/*
 * Shows one rent item's detail page in a WebView and lets a logged-in user toggle a praise mark on
 * it. onCreate binds the widgets and reads the item id and title from the launching Intent.
 * onResume fetches the details once on a pooled thread and loads their URL; when the user is
 * logged in, it also asks the service whether the user has already praised the item. Worker
 * threads never touch widgets directly: each result is posted through the shared Handler. The
 * praise click calls praiseRent or cancelPraiseRent depending on the isPraised flag, which those
 * posted callbacks keep current.
 */
package com.jallario.campusstory.views;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jallario.campusstory.BaseActivity;
import com.jallario.campusstory.R;
import com.jallario.campusstory.SettingsManager;
import com.jallario.campusstory.domain.RentDetails;
import com.jallario.campusstory.exception.AlreadyPraiseException;
import com.jallario.campusstory.exception.AppException;
import com.jallario.campusstory.service.RentService;
import com.jallario.campusstory.utils.FileUtils;
import com.jallario.campusstory.views.utils.UIHelper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RentActivity extends BaseActivity {

	public static final int MSG_LOAD_RENT_DETAILS=1;
	
	/**
	 * Intent extra keys the caller must fill; RentListActivity puts the rent id and name under
	 * them.
	 */
	public static final String EXTRA_KEY_ID="id";
	public static final String EXTRA_KEY_TITLE="title";
	
	private String id;
	private String title;

	private TextView tvTitle;
	private LinearLayout llPraise;	
	/**
	 * Stays null until a fetch returns details, so onResume fetches only while it is null and
	 * otherwise reloads the cached URL.
	 */
	private RentDetails rentDetails;
	
	private ExecutorService executor;
	private RentService rentService;
	private Context context;
	
	private ProgressBar progressBar;
	private WebView webView;
	private ImageView ivPraiseIcon;

	/**
	 * Written by the status check in onResume and by the click handler's success callbacks, and
	 * read by the click handler to choose between praising and cancelling.
	 */
	private boolean isPraised=false;
	
	/**
	 * Created during construction on the main thread, so posted runnables run on the UI thread,
	 * where widget updates are allowed.
	 */
	private Handler handler=new Handler();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_rent);
		super.onCreate(savedInstanceState);
			
		initWidgets();
		initWebView();
		initListners();
		
		context=this;
		rentService=RentService.getInstance();
		// A cached pool gives each fetch or praise request its own thread when none is idle, so
		// requests can overlap.
		executor=Executors.newCachedThreadPool();
		
		Intent intent=getIntent();
		id=intent.getStringExtra(EXTRA_KEY_ID);
		title=intent.getStringExtra(EXTRA_KEY_TITLE);
		
		tvTitle.setText(title);
		// The spinner stays up until the WebChromeClient reports the page at 100%.
		progressBar.setVisibility(View.VISIBLE);
	}

	private void initWebView() {

		WebSettings settings=webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setPluginState(WebSettings.PluginState.ON);	
		// LOAD_NO_CACHE sends each load to the network instead of the WebView cache.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		
		webView.setWebChromeClient(new WebChromeClient() {
			
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if(newProgress>=100){
					progressBar.setVisibility(View.GONE);
				}			
				super.onProgressChanged(view, newProgress);
			}		  
		});
		
		webView.setWebViewClient(new WebViewClient(){

			@Override
			public boolean shouldOverrideUrlLoading(WebView view,
					String url) {
				
				// Media links go to an external app through ACTION_VIEW with a MIME type worked
				// out from the URL; any other link loads inside this WebView.
				if(FileUtils.isAudioOrVideoFile(url)){
					
					Uri uri = Uri.parse(url);  
					Intent intent = new Intent(Intent.ACTION_VIEW); 
					String mimeType=FileUtils.getMIMEType(url);
					intent.setDataAndType(uri, mimeType);
					  
					// resolveActivity returns null when no installed app handles the type, and
					// startActivity would then throw ActivityNotFoundException, so a toast is
					// shown instead.
					if(intent.resolveActivity(getPackageManager())!=null)
						  startActivity(intent);    
					else
						Toast.makeText(context, R.string.err_can_not_open_the_format_file, Toast.LENGTH_SHORT).show();
				}
				else{
					view.loadUrl(url);
				}
				
				// Returning true marks the URL as handled here in both branches.
				return true;
			}
			
		});
		
		webView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// While the WebView has focus, Back first walks back through the page history;
				// only when there is none does the key reach onKeyDown, which closes the screen.
				if(keyCode==KeyEvent.KEYCODE_BACK && webView!=null && webView.canGoBack()){
					webView.goBack();
					return true;
				}else{
					return false;
				}
			}
		});
	}
	
	@Override
	protected void onResume() {
		
		if(rentDetails==null){			
			executor.execute(new Runnable() {

				@Override
				public void run() {				
					try {
						rentDetails=rentService.getRentDetails(context, id);
						
						handler.post(new Runnable() {

							@Override
							public void run() {			
								// A null result from the service closes the screen with a
								// not-found message.
								if(rentDetails!=null)
									loadRentInfo(rentDetails);
								else{
									Toast.makeText(context, R.string.message_not_found_item_details, Toast.LENGTH_SHORT).show();
									finish();	
								}
							}
						});
						
					} catch (final AppException e) {
						// On failure the error is toasted on the main thread, and the screen stays
						// open with nothing loaded.
						handler.post(new Runnable() {
							@Override
							public void run() {	
								e.makeToast(context.getApplicationContext());
							}
						});	
						e.printStackTrace();
					}
				}
			});
		}else{
			loadRentInfo(rentDetails);
		}
		
		if(SettingsManager.isLogin(context)){	
			executor.execute(new Runnable() {
				
				@Override
				public void run() {

					try {
						isPraised=rentService.isPraiseRent(context,
								SettingsManager.getUserId(context),id);
						
						// Only a positive answer changes the icon; otherwise the icon is left as
						// it is.
						if(isPraised==true)
							handler.post(new Runnable() {
								
								@Override
								public void run() {
									ivPraiseIcon.setBackgroundResource(isPraised?R.drawable.icon_like:R.drawable.icon_like_disable);
								}
							});
					} catch (AppException e) {
						e.printStackTrace();
					}
				}
			});
		}
		super.onResume();
	}
	
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
	  
	    if (keyCode == KeyEvent.KEYCODE_BACK ) {   
	    	finish();
	    	// overridePendingTransition must come right after finish so the slide animation
	    	// applies to this exit.
	    	overridePendingTransition(R.anim.left_in,R.anim.right_out);
	        return true;   
	    }   
	  
	    return super.onKeyDown(keyCode, event);  
	} 
	
	private void loadRentInfo(RentDetails rentDetails) {
		
		// Called only on the main thread, from the posted callback and from the cached path in
		// onResume, because WebView must be used from the UI thread.
		webView.loadUrl(rentDetails.getUrl());
	}

	private void initListners() {
		
		llPraise.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(SettingsManager.isLogin(context)){		
					
					executor.execute(new Runnable() {
						
						@Override
						public void run() {
							
							// A failed request posts no state change, so isPraised and the icon
							// keep their old values.
							if(isPraised==true){
								try {
									rentService.cancelPraiseRent(context, 
											SettingsManager.getUserId(context), id);
									
									handler.post(new Runnable() {
										
										@Override
										public void run() {
											isPraised=false;
											ivPraiseIcon.setBackgroundResource(R.drawable.icon_like_disable);
											Toast.makeText(context, R.string.message_cancel_success, Toast.LENGTH_SHORT).show();
										}
									});
								} catch (final AppException e) {
									handler.post(new Runnable() {
										
										@Override
										public void run() {
											e.makeToast(context.getApplicationContext());									
										}
									});							
								}
							}else{						
								try {
									rentService.praiseRent(context, 
											SettingsManager.getUserId(context), id);
									
									handler.post(new Runnable() {
										
										@Override
										public void run() {
											isPraised=true;
											ivPraiseIcon.setBackgroundResource(R.drawable.icon_like);
											Toast.makeText(context, R.string.message_praise_success, Toast.LENGTH_SHORT).show();
										}
									});
								} catch (AlreadyPraiseException e) {
									// An AlreadyPraiseException gets its own message, and
									// isPraised is left unchanged.
									handler.post(new Runnable() {
										
										@Override
										public void run() {
											Toast.makeText(context, R.string.err_already_praise, Toast.LENGTH_SHORT).show();									
										}
									});
									e.printStackTrace();	
								} catch (final AppException e) {
									handler.post(new Runnable() {
										
										@Override
										public void run() {
											e.makeToast(context.getApplicationContext());									
										}
									});
								}
							}
						}
					});
				}else{					
					UIHelper.showLoginOrRegistrateDialog(context,getString(R.string.message_login_before_praise));
				}
			}
		});
	}

	/**
	 * findViewById needs the layout in place, and onCreate sets it before calling this.
	 */
	private void initWidgets() {
		
		tvTitle=(TextView) findViewById(R.id.tvTitle);
		llPraise=(LinearLayout) findViewById(R.id.llPraise);
		webView=(WebView) findViewById(R.id.webView);
		progressBar=(ProgressBar) findViewById(R.id.progressBar);
		ivPraiseIcon=(ImageView) findViewById(R.id.ivPraiseIcon);
	}
}
