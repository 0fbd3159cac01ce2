package com.zalbeza.nationtv.live.connection;

import android.app.ActivityManager;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

/**
 * This helper class download images from the Internet and binds those with the provided ImageView.
 *
 * <p>It requires the INTERNET permission, which should be added to your application's manifest
 * file.</p>
 *
 * <p>A local cache of downloaded images is maintained internally to improve performance.</p>
 */
public class ImageDownloader implements
		ComponentCallbacks {

	/**
	 * All shared state is static and shared by every instance. None of it is synchronized. It is
	 * changed from download and from onPostExecute, which AsyncTask runs on the main thread.
	 */
	private static ImageCache cache;

	/**
	 * At most two tasks run at once; the others wait in queue in first-in, first-out order.
	 */
	private final int MAX_DOWNLOADING = 2;

	/**
	 * Stored as an ImageView tag so a task can check whether the view still belongs to it. The
	 * task is held weakly.
	 */
	static class DownloadTaskTag {
		private final WeakReference<BitmapDownloaderTask> bitmapDownloaderTaskReference;

		public DownloadTaskTag(BitmapDownloaderTask bitmapDownloaderTask) {
			bitmapDownloaderTaskReference = new WeakReference<BitmapDownloaderTask>(
					bitmapDownloaderTask);
		}

		public BitmapDownloaderTask getBitmapDownloaderTask() {
			return bitmapDownloaderTaskReference.get();
		}
	}

	private int requireWidth = 240, requireHeight = 240;

	/**
	 * downloadingURL holds URLs that are queued or running and is used to avoid fetching the same
	 * URL twice. imageWaiting holds views waiting on one of those URLs; each is tagged with the
	 * URL string.
	 */
	private static ArrayList<String> downloadingURL = new ArrayList<String>();
	private static ArrayList<ImageView> imageWaiting = new ArrayList<ImageView>();

	private static ArrayList<BitmapDownloaderTask> queue = new ArrayList<ImageDownloader.BitmapDownloaderTask>();
	private static ArrayList<BitmapDownloaderTask> active = new ArrayList<ImageDownloader.BitmapDownloaderTask>();

	public ImageDownloader(Context context) {
		if (cache == null && context != null) {
			ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
			// The memory class in MB is converted to bytes, and 40% of it is passed to ImageCache.
			// For example, 64 gives 67,108,864, then 26,843,545. The cache is created only once; a
			// null context skips this and relies on an existing cache.
			int memoryBytes = am.getMemoryClass() * 1024 * 1024;

			int cacheSize = (int) (memoryBytes * 0.4);

			cache = new ImageCache(cacheSize);
		}
	}

	/**
	 * Queued tasks are dropped and running ones cancelled. A cancelled AsyncTask gets onCancelled
	 * instead of onPostExecute, so it does not call checkQueue.
	 */
	public static void clearDownloadingAndQueue() {
		queue.clear();
		for (BitmapDownloaderTask i : active)
			i.cancel(true);
		active.clear();
		imageWaiting.clear();
		downloadingURL.clear();
	}

	public void setDecodeSize(int width, int height) {
		this.requireWidth = width;
		this.requireHeight = height;
	}

	/**
	 * Requires the cache to exist, meaning some instance was built with a non-null context.
	 */
	public Bitmap getImageFromCached(String url) {
		return cache.get(url);
	}

	public void setImageCache(String url, Bitmap bmp) {
		cache.put(url, bmp);
	}

	/**
	 * Download the specified image from the Internet and binds it to the provided ImageView. The
	 * binding is immediate if the image is found in the cache and will be done asynchronously
	 * otherwise. A null bitmap will be associated to the ImageView if an error occurs.
	 *
	 * @param url The URL of the image to download.
	 * @param imageView The ImageView to bind the downloaded image to.
	 */
	public void download(String url, ImageView imageView) {
		download(url, imageView, null);
	}

	public void download(String url, ImageView imageView, View progressBar) {
		download(url, imageView, 0, progressBar);
	}

	public void download(String url, ImageView imageView, int placeHolder) {
		download(url, imageView, placeHolder, null);
	}

	public void download(String url, ImageView imageView, int placeHolder, View progressBar) {
		Bitmap image = null;
		// The old image is replaced first so a reused view does not show a stale bitmap while
		// loading.
		if (imageView != null) {
			if (placeHolder != 0) {
				imageView.setImageResource(placeHolder);
			} else {
				try {
					imageView.setImageBitmap(null);
				} catch (NullPointerException e) {
				}
			}
		}
		if (url == null || url.equals("")) {
			if (progressBar != null) {
				progressBar.setVisibility(View.GONE);
			}
			return;
		}
		if (cache != null)
			image = cache.get(url);

		if (image == null) {
			if (progressBar != null) {
				progressBar.setVisibility(View.VISIBLE);
			}

			// This view will be bound when the running download for the same URL finishes.
			// Replacing its tag also detaches it from any earlier task. The view is removed before
			// adding so the list holds it only once.
			if (downloadingURL.contains(url)) {
				// Same URL already downloading: wait for that result
				if (imageWaiting.contains(imageView)) {
					imageWaiting.remove(imageView);
				}
				imageView.setTag(url);
				imageWaiting.add(imageView);
				if (progressBar != null) {
					progressBar.setVisibility(View.GONE);
				}
			} else {
				BitmapDownloaderTask task = new BitmapDownloaderTask(imageView, progressBar);
				DownloadTaskTag taskTag = new DownloadTaskTag(task);
				// A later download call on this view overwrites the tag, so an older task then
				// sees it no longer owns the view.
				imageView.setTag(taskTag);
				task.setDownloadURL(url);
				queue.add(task);
				downloadingURL.add(url);
				checkQueue();
			}
		} else {
			if (progressBar != null) {
				progressBar.setVisibility(View.GONE);
			}
			imageView.setImageBitmap(image);
			imageView.setTag(url);
			imageView.invalidate();
		}
	}

	/**
	 * Starts at most one queued task per call. It is called after each enqueue and each
	 * completion, which keeps active at or below MAX_DOWNLOADING.
	 */
	public void checkQueue() {
		Log.i("QUEUE", queue.size() + "");
		Log.i("ACTIVE", active.size() + "");
		if (active.size() < MAX_DOWNLOADING) {
			if (!queue.isEmpty()) {
				BitmapDownloaderTask task = queue.get(0);
				active.add(task);
				task.execute();
				queue.remove(0);
			}
		}
	}

	/**
	 * Returns the bitmap downloader task associated with a specific imageView.
	 *
	 * @param imageView The imageView to check for.
	 * @return The bitmap downloader task associated with the given imageView or null if none found.
	 */
	private static BitmapDownloaderTask getBitmapDownloaderTask(ImageView imageView) {
		if (imageView != null) {
			Object object = imageView.getTag();
			if (object instanceof DownloadTaskTag) {
				DownloadTaskTag taskTag = (DownloadTaskTag) object;
				return taskTag.getBitmapDownloaderTask();
			}
		}
		return null;
	}

	// Task specifics
	class BitmapDownloaderTask extends AsyncTask<Void, Integer, Bitmap> {
		private String downloadURL;
		private final WeakReference<ImageView> imageViewReference;
		private final WeakReference<View> progressBarReference;

		public BitmapDownloaderTask(ImageView imageView, View progressBar) {
			imageViewReference = new WeakReference<ImageView>(imageView);
			if (progressBar != null) {
				progressBarReference = new WeakReference<View>(progressBar);
			} else {
				progressBarReference = null;
			}
		}

		public void setDownloadURL(String url) {
			this.downloadURL = url;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			Bitmap bitmap = null;
			InputStream input = null;
			try {
				// Only spaces are escaped; other characters are used as given.
				URL url = new URL(downloadURL.replace(" ", "%20"));
				URLConnection connection = url.openConnection();
				connection.connect();
				// this will be useful so that you can show a typical 0-100%
				// progress bar
				int fileLength = connection.getContentLength();

				// download the file
				input = new BufferedInputStream(url.openStream());
				ByteArrayOutputStream dataStream = new ByteArrayOutputStream();

				byte data[] = new byte[1024];
				long total = 0;
				int count;
				while ((count = input.read(data)) != -1) {
					total += count;
					// publishing the progress....
					publishProgress((int) (total * 100 / fileLength));
					dataStream.write(data, 0, count);
				}

				byte[] buffer = dataStream.toByteArray();
				bitmap = CoreUtility.decodeSampledBitmapFromBuffer(buffer, requireWidth, requireHeight);
				input.close();
				dataStream.close();

			} catch (IOException e) {
				try {
					if (input != null)
						input.close();
				} catch (IOException ignored) {
				}
			}
			return bitmap;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			if (imageViewReference != null) {
				ImageView imageView = imageViewReference.get();
				BitmapDownloaderTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);

				// Progress is shown only while this view still belongs to this task.
				if (this == bitmapDownloaderTask) {
					if (progressBarReference != null) {
						View progressBar = progressBarReference.get();
						if (progressBar != null
								&& progressBar instanceof ProgressBar) {
							((ProgressBar) progressBar).setProgress(progress[0]);
						}
					}
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (progressBarReference != null) {
				View progressBar = progressBarReference.get();
				if (progressBar != null) {
					if (progressBar instanceof ProgressBar)
						((ProgressBar) progressBar).setProgress(0);
					progressBar.setVisibility(View.VISIBLE);
				}
			}
		}

		// once the image is downloaded, associates it to the imageView
		protected void onPostExecute(Bitmap bitmap) {
			if (progressBarReference != null) {
				View progressBar = progressBarReference.get();
				if (progressBar != null) {
					progressBar.setVisibility(View.GONE);
				}
			}

			Log.i(this.getClass().getSimpleName(), "GOT " + downloadURL + " : "
					+ bitmap);
			if (bitmap != null) {
				if (isCancelled()) {
					bitmap = null;
				} else if (downloadURL != null) {
					// Add bitmap to cache
					ImageDownloader.cache.put(downloadURL, bitmap);
				}
				if (imageViewReference != null) {
					ImageView imageView = imageViewReference.get();
					BitmapDownloaderTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);
					// Change bitmap only if this process is still associated
					// with it
					if (this == bitmapDownloaderTask) {
						imageView.setImageBitmap(bitmap);
						imageView.setTag(downloadURL);
						imageView.invalidate();
						// 500 ms fade-in.
						AlphaAnimation anim = new AlphaAnimation(0, 1);
						anim.setDuration(500);
						imageView.setAnimation(anim);
					}
				}

				// Views waiting on the same URL now load it from the cache
				ArrayList<ImageView> imageGotBmp = new ArrayList<ImageView>();
				for (ImageView i : imageWaiting) {
					if (i.getTag().equals(downloadURL)) {
						imageGotBmp.add(i);
					}
				}
				// Waiting views are removed before being reloaded.
				imageWaiting.removeAll(imageGotBmp);
				for (ImageView i : imageGotBmp) {
					if (i != null) {
						// A fresh instance shares the static cache, so download finds the bitmap
						// there and binds it immediately.
						ImageDownloader dl = new ImageDownloader(null);
						dl.download(downloadURL, i);
					}
				}
			} else {
				// A failed download has no bitmap for the views waiting on its URL: they are
				// released from the list, keeping what download left in them.
				for (ImageView i : new ArrayList<ImageView>(imageWaiting)) {
					if (i.getTag().equals(downloadURL)) {
						imageWaiting.remove(i);
					}
				}
			}
			// Always runs, even when the bitmap is null, so the URL can be requested again and the
			// queue moves on.
			downloadingURL.remove(downloadURL);

			active.remove(this);
			checkQueue();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	}

	@Override
	public void onLowMemory() {
	}
}
