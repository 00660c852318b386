/*
 * Shows a paged list of jobs for the campus saved in SettingsManager. Pages are fetched on a
 * background thread pool, and the results are applied on the main thread through a Handler. The
 * first load runs from onResume while the list is empty, and setVisibleByState switches between a
 * progress bar, the list and a reload panel. A failed first load shows the reload panel, and
 * clicking it repeats loadJobs. Pulling the list appends the next page at the current list size,
 * and tapping a row opens JobActivity with that job's id and title.
 */
package com.jallario.campusstory.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jallario.campusstory.BaseActivity;
import com.jallario.campusstory.R;
import com.jallario.campusstory.SettingsManager;
import com.jallario.campusstory.domain.Job;
import com.jallario.campusstory.domain.JobQueryArgs;
import com.jallario.campusstory.domain.PageDataWrapper;
import com.jallario.campusstory.exception.AppException;
import com.jallario.campusstory.service.JobService;
import com.jallario.campusstory.views.adapter.ListViewJobListAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class JobListActivity extends BaseActivity {
    /**
     * View states passed to setVisibleByState; each one picks which of the list, the progress bar
     * and the reload panel is visible.
     */
    private static final int STATE_LOADING = 1;
    private static final int STATE_RELOAD = 2;
    private static final int STATE_LOADED = 3;
    private static final int STATE_RELOADING = 4;

    /**
     * Number of jobs asked for in each request, both for the first load and for each pull.
     */
    private static final int PAGE_SIZE = 10;

    private Context context;
    private JobService jobService;
    private ExecutorService executor;

    /**
     * Backing list shared with jobAdapter. It is changed only inside Runnables posted to handler,
     * so only on the main thread, and each change is followed by notifyDataSetChanged.
     */
    private List<Job> jobList;
    private ListViewJobListAdapter jobAdapter;

    private JobQueryArgs queryArgs;
    private List<Map<String, Boolean>> sortColumns;
    /**
     * Offset that loadJobs sends for its page; pulled pages use jobList.size() instead.
     */
    private int start = 0;
    /**
     * True while loadJobs runs, so a resume meanwhile does not start a second load.
     */
    private boolean isLoading;
    /**
     * Created with the activity on the main thread, so posted Runnables run there and may touch
     * views and jobList.
     */
    private Handler handler = new Handler();

    private PullToRefreshListView listview;
    private ProgressBar progressBar;
    private View pnlReload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_list);
        jobList = new ArrayList<Job>();
        // Widgets are looked up before listeners are attached, because initListeners uses listview
        // and pnlReload.
        initWidgets();
        initListeners();
        context = this;
        jobService = JobService.getInstance();
        executor = Executors.newCachedThreadPool();

        queryArgs = new JobQueryArgs();
        queryArgs.setCampusId(SettingsManager.getCampusId());
        sortColumns = new ArrayList<Map<String, Boolean>>();
        // The adapter is handed jobList itself, so rows appear by adding to jobList and then
        // calling notifyDataSetChanged.
        jobAdapter = new ListViewJobListAdapter(context, jobList);

        listview.setAdapter(jobAdapter);

    }

    @Override
    protected void onResume() {
        // A list that already has rows is simply shown again, as when coming back from
        // JobActivity. Only an empty list triggers a load, and isLoading blocks a second request
        // while one is still pending.
        if (jobList.size() == 0) {
            if (!isLoading) {
                loadJobs();
            }
        } else {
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

    /**
     * Shows the progress state, then fetches the page at start on the executor. On success the
     * rows are appended and the list is shown; an AppException shows the reload panel and the
     * exception's toast instead. In both cases isLoading is cleared on the main thread, so a later
     * resume or reload click can load again.
     */
    private void loadJobs() {
        setVisibleByState(STATE_LOADING);
        isLoading = true;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final PageDataWrapper<Job> data = jobService.getJobs(context, queryArgs, sortColumns, start,
                            PAGE_SIZE);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            isLoading = false;
                            jobList.addAll(data.getData());
                            jobAdapter.notifyDataSetChanged();
                            setVisibleByState(STATE_LOADED);
                        }
                    });
                } catch (final AppException e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            isLoading = false;
                            setVisibleByState(STATE_RELOAD);
                            e.makeToast(context.getApplicationContext());
                        }
                    });
                }
            }
        });
    }

    private void initWidgets() {
        listview = (PullToRefreshListView) findViewById(R.id.listview);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        pnlReload = findViewById(R.id.pnlReload);
    }

    private void initListeners() {
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions from the pull-to-refresh list count the header views of its inner
                // ListView, so those are subtracted to index the adapter; with one header,
                // position 3 maps to job 2.
                int i = position - (listview.getRefreshableView().getHeaderViewsCount());
                Job data = (Job) jobAdapter.getItem(i);
                Intent intent = new Intent(context, JobActivity.class);
                intent.putExtra("id", data.getId());
                intent.putExtra("title", data.getTitle());
                startActivity(intent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });
        listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Appends the next page: with 10 jobs loaded, the request starts at offset 10 and
                // asks for up to 10 more. onRefreshComplete runs on both paths so the pull
                // indicator always closes, and on failure the rows already shown stay in place.
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            final PageDataWrapper<Job> data = jobService.getJobs(context, queryArgs, sortColumns,
                                    jobList.size(), PAGE_SIZE);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    jobList.addAll(data.getData());
                                    jobAdapter.notifyDataSetChanged();
                                    listview.onRefreshComplete();
                                }
                            });
                        } catch (final AppException e) {
                            e.printStackTrace();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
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
                loadJobs();
            }
        });
    }

    /**
     * Each state sets all three views explicitly; a value that matches no case leaves visibility
     * unchanged.
     */
    private void setVisibleByState(int state) {
        switch (state) {
            case STATE_LOADING:
                listview.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                pnlReload.setVisibility(View.GONE);
                break;
            case STATE_LOADED:
                listview.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                pnlReload.setVisibility(View.GONE);
                break;
            case STATE_RELOAD:
                listview.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                pnlReload.setVisibility(View.VISIBLE);
                break;
            case STATE_RELOADING:
                listview.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                pnlReload.setVisibility(View.GONE);
                break;
        }
    }
}
