/*
 * Lists the rent items of one category for the user's campus in a pull-to-refresh list and opens
 * RentActivity for the tapped item. onCreate builds the query from the Intent's category and the
 * stored campus id, then binds an adapter to the shared rentList. LoadRentsTask fetches the first
 * page, and its callbacks switch between a spinner, a reload panel and the list through
 * setVisibleByState. Each pull fetches the page after the items already held on a pooled thread
 * and posts the appended result back through the Handler.
 */
package com.jallario.campusstory.views;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jallario.campusstory.BaseActivity;
import com.jallario.campusstory.R;
import com.jallario.campusstory.SettingsManager;
import com.jallario.campusstory.domain.PageDataWrapper;
import com.jallario.campusstory.domain.Rent;
import com.jallario.campusstory.domain.RentQueryArgs;
import com.jallario.campusstory.exception.AppException;
import com.jallario.campusstory.service.RentService;
import com.jallario.campusstory.views.adapter.ListViewRentListAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RentListActivity extends BaseActivity {

	public static final String EXTRA_KEY_CATEGORY="category";
	public static final String EXTRA_KEY_TITLE="title";
	
	/**
	 * setVisibleByState states: LOADING shows only the spinner, RELOAD only the retry panel,
	 * LOADED only the list, and RELOADING the list together with the spinner.
	 */
	private static final int STATE_LOADING=1;
	private static final int STATE_RELOAD=2;
	private static final int STATE_LOADED=3;
	private static final int STATE_RELOADING=4;
	
	/**
	 * Items asked for per request; with 10 items already held, a pull asks for offset 10 and size
	 * 10.
	 */
	private static final int PAGE_SIZE=10;
	
	private String title;
	private String category;
	
	/**
	 * The same list backs the adapter; it is only appended to on the main thread, each time
	 * followed by notifyDataSetChanged.
	 */
	private List<Rent> rentList;
	private RentQueryArgs queryArgs;
	/**
	 * Passed to every getRents call; nothing in this class adds to it.
	 */
	private List<Map<String, Boolean>> sortColumns;

	/**
	 * Offset used by LoadRentsTask; nothing in this class changes it from 0.
	 */
	private int start=0;
	
	private Context context;	
	private RentService rentService;
	private ExecutorService executor;

	private LoadRentsTask loadRentsTask;
	
	private TextView tvTitle;
	private ProgressBar progressBar;
	private View pnlReload;	
	private PullToRefreshListView listview;
	
	private ListViewRentListAdapter rentAdapter;
	
	private Handler handler=new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rent_list);
		
		initWidgets();
		initListeners();
		
		context=this;		
		rentList=new ArrayList<Rent>();	
		title=getIntent().getStringExtra(EXTRA_KEY_TITLE);
		category=getIntent().getStringExtra(EXTRA_KEY_CATEGORY);
		rentService=RentService.getInstance();
		executor=Executors.newCachedThreadPool();
		queryArgs=new RentQueryArgs();
		queryArgs.setCampusId(SettingsManager.getCampusId());
		queryArgs.setCategoryCode(category);
		sortColumns=new ArrayList<Map<String,Boolean>>();
		rentAdapter=new ListViewRentListAdapter(context, rentList);
		listview.setAdapter(rentAdapter);
		
		tvTitle.setText(title);
	}

	@Override
	protected void onResume() {
		
		// An empty list means nothing has loaded yet, either on first start or after a failed or
		// cancelled load, so the first fetch runs; otherwise the kept items are shown again.
		if (rentList.size() == 0) {
			loadRents();
		}else{
			setVisibleByState(STATE_LOADED);
		}
		
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.no_anim, R.anim.bottom_out);
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
	
	private void loadRents(){
		
		loadRentsTask = new LoadRentsTask();
		loadRentsTask.execute();
	}
	
	@Override
	protected void onStop() {
		// A cancelled AsyncTask skips onPostExecute, so a load cut off here leaves the list empty
		// and the next onResume starts a fresh one.
		if (loadRentsTask != null && !loadRentsTask.isCancelled())
			loadRentsTask.cancel(true);
		super.onStop();
	}
	
	private void initWidgets(){
		
		listview = (PullToRefreshListView) findViewById(R.id.listview);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		pnlReload = findViewById(R.id.pnlReload);		
		tvTitle=(TextView) findViewById(R.id.tvTitle);
	}
	
	private void initListeners(){
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The pull-to-refresh list adds header views, so the adapter index is the clicked
				// position minus the header count; for example, position 1 with one header maps to
				// item 0.
				int listPosition=position-listview.getRefreshableView().getHeaderViewsCount();	
				Rent rent=(Rent)rentAdapter.getItem(listPosition);		
				
				Intent intent=new Intent(context, RentActivity.class);
				intent.putExtra(RentActivity.EXTRA_KEY_ID, rent.getId());
				intent.putExtra(RentActivity.EXTRA_KEY_TITLE, rent.getName());
				startActivity(intent);
				overridePendingTransition(R.anim.right_in,R.anim.left_out);
			}
		});
		
		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {

				executor.execute(new Runnable() {

					@Override
					public void run() {
						
						try {
							// The offset is the number of items already held, so each pull appends
							// the next page rather than reloading the first.
							final PageDataWrapper<Rent> data=rentService.getRents(context, 
									queryArgs, sortColumns,rentList.size(),PAGE_SIZE);	
							
							handler.post(new Runnable() {
								
								@Override
								public void run() {
									rentList.addAll(data.getData());
									rentAdapter.notifyDataSetChanged();
									listview.onRefreshComplete();
								}
							});
						} catch (final AppException e) {
							
							e.printStackTrace();
							handler.post(new Runnable() {
								
								@Override
								public void run() {
									// onRefreshComplete runs on the failure path as well as on
									// success, so the pull indicator is always dismissed.
									listview.onRefreshComplete();
									e.makeToast(context.getApplicationContext());																			
								}
							});						
						}
					}
				});
			}
		});
		
		pnlReload.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Retry from the reload panel runs a new task, which shows the spinner again in
				// onPreExecute.
				loadRents();
			}
		});
	}
	
	private void setVisibleByState(int state){
		
		switch (state) {
		case STATE_LOADING:
			listview.setVisibility(View.GONE);			
			progressBar.setVisibility(View.VISIBLE);			
			pnlReload.setVisibility(View.GONE);				
			break;
		case STATE_RELOAD:
			listview.setVisibility(View.GONE);			
			progressBar.setVisibility(View.GONE);
			pnlReload.setVisibility(View.VISIBLE);
			break;
		case STATE_LOADED:
			listview.setVisibility(View.VISIBLE);				
			progressBar.setVisibility(View.GONE);
			pnlReload.setVisibility(View.GONE);
			break;
		case STATE_RELOADING:
			listview.setVisibility(View.VISIBLE);				
			progressBar.setVisibility(View.VISIBLE);
			pnlReload.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
	
	class LoadRentsTask extends AsyncTask<Void, Void, Object>{
		
		@Override
		protected void onPreExecute() {
		
			setVisibleByState(STATE_LOADING);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Object result) {
			
			// doInBackground returns either the page or the AppException it caught, so the
			// result's type picks the branch.
			if(AppException.class.isInstance(result)){
			
				AppException e=(AppException)result;
				setVisibleByState(STATE_RELOAD);		
				e.makeToast(context.getApplicationContext());
			}else{
				
				PageDataWrapper<Rent> pageData=(PageDataWrapper<Rent>)result;
				rentList.addAll(pageData.getData());
				rentAdapter.notifyDataSetChanged();
				setVisibleByState(STATE_LOADED);			
			}
			
			super.onPostExecute(result);
		}

		@Override
		protected Object doInBackground(Void... params) {
			
			Object result=null;
			
			try {
				result=rentService.getRents(context, queryArgs, sortColumns, start, PAGE_SIZE);
			} catch (AppException e) {
				result=e;
			}
			
			return result;
		}
		
	}
}
