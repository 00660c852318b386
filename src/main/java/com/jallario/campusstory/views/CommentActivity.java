/*
 * Shows a paged list of comments for one item, identified by the id and type extras of the
 * launching intent, and lets a logged-in user post a new one. onStart runs LoadCommentTask, which
 * fetches the first page at offset 0 and replaces the shared comments list. A pull on the list
 * runs LoadNextPageCommentTask at offset comments.size() and appends, and a successful publish
 * starts that same next-page load. All three tasks call CommentService off the UI thread and
 * return either data or an AppException, touching the list and adapter only in onPostExecute.
 * onStop cancels whichever tasks are still running.
 */
package com.jallario.campusstory.views;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jallario.campusstory.BaseActivity;
import com.jallario.campusstory.R;
import com.jallario.campusstory.SettingsManager;
import com.jallario.campusstory.domain.Comment;
import com.jallario.campusstory.domain.PageDataWrapper;
import com.jallario.campusstory.exception.AppException;
import com.jallario.campusstory.service.CommentService;
import com.jallario.campusstory.views.adapter.ListViewCommentAdapter;
import com.jallario.campusstory.views.utils.UIHelper;

import java.util.ArrayList;
import java.util.List;

public class CommentActivity extends BaseActivity
{
	/**
	 * Intent extra keys set by callers; onCreate reads both as strings.
	 */
	public static final String EXTRA_KEY_ITEM_TYPE = "itemType";
	public static final String EXTRA_KEY_ITEM_ID = "itemId";

	/**
	 * Values for setUIState, which picks which of the list, the spinner and the reload panel are
	 * visible.
	 */
	private final static int STATE_LOADING = 1;
	private final static int STATE_RELOAD = 2;
	private final static int STATE_LOADED = 3;
	/**
	 * Number of comments asked for per fetch; both load tasks pass it as the limit alongside their
	 * own start offset.
	 */
	private final static int PAGE_SIZE = 10;

	private PullToRefreshListView pullListView;
	private ProgressBar progressBar;
	private View pnlReload;

	private View vPublish;
	private EditText vContent;

	private CommentService commentService;
	/**
	 * Backing list shared with the adapter: the first-page load clears and refills it, the
	 * next-page load appends to it, and its size is the offset for the next page.
	 */
	private List<Comment> comments;
	private ListViewCommentAdapter adapter;

	private String id;
	private String type;

	/**
	 * Latest instance of each task, kept so onStop can cancel it and loadNextPageComment can tell
	 * whether the first-page load is still running.
	 */
	private LoadCommentTask loadCommentTask;
	private LoadNextPageCommentTask loadNextPageCommentTask;
	private PublishCommentTask publishCommentTask;

	public CommentActivity()
	{
		super();
		// Created here so the adapter built in onCreate wraps this same list instance.
		comments = new ArrayList<Comment>();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		id = getIntent().getStringExtra(EXTRA_KEY_ITEM_ID);
		type = getIntent().getStringExtra(EXTRA_KEY_ITEM_TYPE);
		commentService = CommentService.getInstance();
		// initListeners and initListView use the views that initWidgets looks up, so this order
		// must hold.
		initWidgets();
		initListeners();
		initListView();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result;
		// Back closes the activity with a slide-out animation and consumes the event; other keys
		// get default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			this.finish();
			overridePendingTransition(R.anim.left_in, R.anim.right_out);
			result = true;
		}
		else
		{
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	private void initListView()
	{
		adapter = new ListViewCommentAdapter(context, comments);
		pullListView.setAdapter(adapter);
		// A pull-to-refresh gesture here loads more comments rather than reloading the first page.
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
		{
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView)
			{
				loadNextPageComment();
			}
		});
	}

	private void initListeners()
	{
		vPublish.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Publishing needs a logged-in user; otherwise a dialog asks the user to log in or
				// register.
				if (SettingsManager.isLogin(context))
				{
					publishComment();
				}
				else
				{
					UIHelper.showLoginOrRegistrateDialog(context,
						getString(R.string.message_login_before_comment));
				}
			}
		});
		// The reload panel is visible only after a failed first-page load, so tapping it retries
		// that load.
		pnlReload.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				loadComment();
			}
		});
	}

	private void initWidgets()
	{
		pullListView = (PullToRefreshListView) findViewById(R.id.listview);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		pnlReload = findViewById(R.id.pnlReload);
		vPublish = findViewById(R.id.vPublish);
		vContent = (EditText) findViewById(R.id.vContent);
	}

	@Override
	protected void onStart()
	{
		// onStart runs every time the activity becomes visible again, so returning to it refetches
		// the first page and replaces the list.
		loadComment();
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		// A cancelled AsyncTask runs onCancelled instead of onPostExecute, so cancelling here
		// keeps finished fetches from touching the list or views after the activity stops.
		if (this.loadCommentTask != null && !loadCommentTask.isCancelled())
		{
			this.loadCommentTask.cancel(true);
			loadCommentTask = null;
		}
		if (this.loadNextPageCommentTask != null && !loadNextPageCommentTask.isCancelled())
		{
			this.loadNextPageCommentTask.cancel(true);
			loadNextPageCommentTask = null;
		}
		if (this.publishCommentTask != null && !publishCommentTask.isCancelled())
		{
			this.publishCommentTask.cancel(true);
			publishCommentTask = null;
		}
		super.onStop();
	}

	private void loadComment()
	{
		loadCommentTask = new LoadCommentTask(context);
		// Offset 0 requests the first page; the item id is read from the field inside the task.
		loadCommentTask.execute(0, type);
	}

	private void loadNextPageComment()
	{
		// While the first page is loading, a pull would ask for it again at offset 0
		if (loadCommentTask != null && loadCommentTask.getStatus() != AsyncTask.Status.FINISHED)
		{
			// No task will release the pull indicator in this case, so it is released here.
			pullListView.onRefreshComplete();
			return;
		}
		// The offset is the number of comments already held: with 20 loaded, this asks for up to
		// 10 comments starting at 20.
		loadNextPageCommentTask = new LoadNextPageCommentTask(context);
		loadNextPageCommentTask.execute(comments.size(), type);
	}

	private void publishComment()
	{
		String content = vContent.getText().toString();
		// Whitespace-only input only shows a message; otherwise the untrimmed text is sent.
		if ("".equals(content.trim()))
		{
			Toast.makeText(context, R.string.message_comment_content_not_empty, Toast.LENGTH_SHORT)
				.show();
		}
		else
		{
			Comment comment = new Comment();
			comment.setContent(content);
			comment.setItemId(id);
			comment.setItemType(type);
			// The click handler has already checked login before this point is reached.
			comment.setUserId(SettingsManager.getUserId(context));
			publishCommentTask = new PublishCommentTask(context);
			publishCommentTask.execute(comment);
		}
	}

	private void setUIState(int state)
	{
		// STATE_LOADING shows the spinner over the visible list, STATE_RELOAD hides the list
		// behind the retry panel, and STATE_LOADED shows only the list; any other value changes
		// nothing.
		switch (state)
		{
		case STATE_LOADING:
			pullListView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			pnlReload.setVisibility(View.GONE);
			break;
		case STATE_RELOAD:
			pullListView.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
			pnlReload.setVisibility(View.VISIBLE);
			break;
		case STATE_LOADED:
			pullListView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			pnlReload.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Fetches the first page and replaces the list. Parameters are the start offset and the item
	 * type; the result is either a page wrapper or the AppException the service threw.
	 */
	class LoadCommentTask extends AsyncTask<Object, Void, Object>
	{
		private Context context;

		public LoadCommentTask(Context context)
		{
			super();
			this.context = context;
		}

		@Override
		protected void onPreExecute()
		{
			setUIState(STATE_LOADING);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Object result)
		{
			// On failure the list is hidden and the reload panel shown so the user can retry; the
			// exception shows its own toast.
			if (AppException.class.isInstance(result))
			{
				setUIState(STATE_RELOAD);
				AppException e = (AppException) result;
				e.makeToast(context);
			}
			else
			{
				// Any result that is not an AppException is handled as a page of comments.
				PageDataWrapper<Comment> pageData = (PageDataWrapper<Comment>) result;
				// The first page replaces whatever was loaded before
				comments.clear();
				if (pageData.hasData())
				{
					comments.addAll(pageData.getData());
				}
				adapter.notifyDataSetChanged();
				setUIState(STATE_LOADED);
			}
			super.onPostExecute(result);
		}

		@Override
		protected Object doInBackground(Object... params)
		{
			Object result;
			// The caller passes the offset as an Integer, unboxed here, and the type string.
			int start = (int) params[0];
			String type = params[1].toString();
			try
			{
				result = commentService.getComments(context, type, id, start, PAGE_SIZE);
			}
			catch (AppException e)
			{
				// Exceptions are returned instead of thrown so onPostExecute, on the UI thread,
				// can report them.
				result = e;
			}
			return result;
		}
	}

	/**
	 * Same fetch as LoadCommentTask but appends to the list. It has no onPreExecute, so the
	 * spinner and reload panel are not shown, and on failure the loaded comments stay and only a
	 * toast appears.
	 */
	class LoadNextPageCommentTask extends AsyncTask<Object, Void, Object>
	{
		private Context context;

		public LoadNextPageCommentTask(Context context)
		{
			super();
			this.context = context;
		}

		@Override
		protected void onPostExecute(Object result)
		{
			if (AppException.class.isInstance(result))
			{
				AppException e = (AppException) result;
				e.makeToast(context);
			}
			else
			{
				PageDataWrapper<Comment> pageData = (PageDataWrapper<Comment>) result;
				// An empty page leaves the list and adapter untouched, so pulling at the end of
				// the comments changes nothing.
				if (pageData.hasData())
				{
					comments.addAll(pageData.getData());
					adapter.notifyDataSetChanged();
				}
			}
			// Runs on both success and failure so the pull-to-refresh header is always released.
			pullListView.onRefreshComplete();
			super.onPostExecute(result);
		}

		@Override
		protected Object doInBackground(Object... params)
		{
			Object result;
			int start = (int) params[0];
			String type = params[1].toString();
			try
			{
				result = commentService.getComments(context, type, id, start, PAGE_SIZE);
			}
			catch (AppException e)
			{
				result = e;
			}
			return result;
		}
	}

	/**
	 * Sends one comment while a progress dialog is shown; the result is null on success or the
	 * AppException on failure.
	 */
	class PublishCommentTask extends AsyncTask<Comment, Void, Object>
	{
		private ProgressDialog dlgProgress;

		public PublishCommentTask(Context context)
		{
			super();
			dlgProgress = new ProgressDialog(context);
			dlgProgress.setMessage(context.getString(R.string.message_publishing_comment));
			// Outside touches do not dismiss the dialog; it is closed in onPostExecute or
			// onCancelled.
			dlgProgress.setCanceledOnTouchOutside(false);
		}

		@Override
		protected void onPreExecute()
		{
			dlgProgress.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Object result)
		{
			if (AppException.class.isInstance(result))
			{
				AppException e = (AppException) result;
				e.makeToast(context);
			}
			else
			{
				// Fetches comments from the current count onward so newly stored ones can be
				// appended; this does nothing if the first-page load is still running. The input
				// box is cleared only on success, so failed text stays for another try.
				loadNextPageComment();
				vContent.setText("");
				Toast.makeText(context, R.string.message_publish_success, Toast.LENGTH_SHORT).show();
			}
			dlgProgress.dismiss();
			super.onPostExecute(result);
		}

		@Override
		protected Object doInBackground(Comment... params)
		{
			// Starting at null makes a successful publish return null, which onPostExecute treats
			// as success.
			Object result = null;
			Comment comment = params[0];
			try
			{
				commentService.publishComment(context, comment);
			}
			catch (AppException e)
			{
				result = e;
			}
			return result;
		}

		@Override
		protected void onCancelled()
		{
			// onPostExecute does not run after a cancel, so the dialog is dismissed here; nulling
			// it makes a repeated call a no-op.
			if (dlgProgress != null)
			{
				dlgProgress.dismiss();
				dlgProgress = null;
			}
			super.onCancelled();
		}
	}
}
