/*
 * Application object that stores itself for getInstance, sets up the global ImageLoader with
 * memory and disk caching by default, and runs background tasks on one cached thread pool shared
 * by the whole app.
 */
package com.jallario.campusstory;

import android.app.Application;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 应用入口：初始化图片加载器，并提供后台执行任务的线程池
 */
public class MyApplication extends Application {

	private static MyApplication instance;

	private final ExecutorService executor = Executors.newCachedThreadPool();

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// getInstance returns null until this assignment runs.
		instance = this;

		// 默认缓存到内存和磁盘（磁盘缓存位于应用的缓存目录）
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
				.defaultDisplayImageOptions(options)
				.build());
	}

	/**
	 * 在后台线程中执行任务
	 */
	public void runOnAsync(Runnable runnable) {
		// The cached pool creates threads on demand and reuses idle ones, so submitted tasks run
		// at once and in parallel, with no queue limit.
		executor.execute(runnable);
	}
}
