/*
 * Started service that checks for new notices every five minutes on its own background thread and
 * shows each one as a system notification. onCreate sets the starting time, registers the
 * notification channel where needed and queues the first poll one interval later. Each run of
 * poller calls poll and then requeues itself. poll asks NoticeService for up to ten notices after
 * lastDate and moves lastDate forward. onDestroy stops the queue and the thread. onBind returns
 * null, so the service is only started, never bound.
 */
package com.jallario.campusstory;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import com.jallario.campusstory.domain.Notice;
import com.jallario.campusstory.domain.PageDataWrapper;
import com.jallario.campusstory.exception.AppException;
import com.jallario.campusstory.service.NoticeService;

import java.util.Date;

/**
 * 后台服务：定时获取最新通知，并为每条通知发出一个系统通知
 */
public class MainService extends Service {

	/** 轮询间隔（毫秒） */
	private static final long INTERVAL = 5 * 60 * 1000;
	/** 每次最多获取的通知数 */
	private static final int COUNT = 10;
	private static final String CHANNEL_ID = "notice";

	private HandlerThread thread;
	private Handler handler;
	/** 上一次询问的时间，下一次从此时间之后获取 */
	private Date lastDate;
	private int notificationId;
	private Uri sound;

	/**
	 * Requeues after poll returns, so each poll starts one INTERVAL after the previous one
	 * finished rather than on a fixed clock.
	 */
	private final Runnable poller = new Runnable() {
		@Override
		public void run() {
			poll();
			handler.postDelayed(this, INTERVAL);
		}
	};

	public static Intent getIntent(Context context) {
		return new Intent(context, MainService.class);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The first poll therefore asks only for notices after the moment the service was created.
		lastDate = new Date();
		sound = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.notificationsound);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "校园通知",
					NotificationManager.IMPORTANCE_DEFAULT);
			channel.setSound(sound, new AudioAttributes.Builder()
					.setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
			getSystemService(NotificationManager.class).createNotificationChannel(channel);
		}
		// Every poll runs on this thread's looper, which keeps the network call off the main
		// thread; lastDate and notificationId are only touched from here.
		thread = new HandlerThread("MainService");
		thread.start();
		handler = new Handler(thread.getLooper());
		handler.postDelayed(poller, INTERVAL);
	}

	@Override
	public void onDestroy() {
		// Drops any pending poll before quitting the looper, so no callback stays queued for a
		// thread that has ended.
		handler.removeCallbacks(poller);
		thread.quit();
		super.onDestroy();
	}

	private void poll() {
		try {
			Date askDate = new Date();
			PageDataWrapper<Notice> data = NoticeService.getInstance()
					.getLastestNotification(this, lastDate, COUNT);
			// Prefers the time reported by the server for the next window. askDate, taken before
			// the request was sent, is the fallback, so the window never starts later than that
			// request.
			lastDate = data.getSearchTime() != null ? data.getSearchTime() : askDate;
			for (Notice notice : data.getData()) {
				notify(notice);
			}
		} catch (AppException e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("deprecation")
	private void notify(Notice notice) {
		Intent intent = NoticeService.createIntent(this, notice);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The new id is used both as the notification id and as the PendingIntent request code. As
		// a result notifications don't replace each other, and FLAG_UPDATE_CURRENT does not
		// overwrite another notice's intent extras.
		int id = ++notificationId;
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		// FLAG_IMMUTABLE exists only from API 23, so older systems get FLAG_UPDATE_CURRENT alone.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			flags |= PendingIntent.FLAG_IMMUTABLE;
		}
		// From API 26 the channel's sound and importance apply. Below that the deprecated
		// constructor is used, and setSound on the builder takes effect.
		Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
				? new Notification.Builder(this, CHANNEL_ID) : new Notification.Builder(this);
		builder.setSmallIcon(R.drawable.icon_app)
				.setContentTitle(notice.getTitle())
				.setContentText(notice.getDescription())
				.setSound(sound)
				.setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(this, id, intent, flags));
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(id, builder.build());
	}
}
