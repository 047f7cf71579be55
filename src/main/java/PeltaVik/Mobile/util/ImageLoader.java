/*
 * DisplayImage tags the view with the Cno and shows a bitmap already in memory at once. Otherwise
 * it shows the stub and pushes a request onto a stack that a single low-priority worker thread
 * drains, newest request first. The worker drops a request whose view now carries another tag. It
 * then resolves the cover address, downloads the file only when none exists, decodes it, stores it
 * in memory, and posts it to the UI thread with a second tag check. The map and the stack are each
 * guarded by their own lock. stopThread interrupts the worker, and the next DisplayImage starts a
 * new one.
 */
package PeltaVik.Mobile.util;

import PeltaVik.Mobile.R;
import PeltaVik.Mobile.RestSearch;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Stack;

/**
 * Shows book covers in list rows. A row gets the stub image at once; one background thread asks
 * the library for the cover's address by Cno, downloads it into a memory and a file cache, and
 * sets it on the row if the row still shows that Cno.
 */
public class ImageLoader {
	private final HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>();
	/**
	 * A stack, so the most recent request is served first.
	 */
	private final Stack<CoverToLoad> queue = new Stack<CoverToLoad>();
	private final Context context;
	private final File cacheDir;
	/**
	 * Used only by DisplayImage and stopThread; DisplayImage replaces it once it is no longer
	 * alive.
	 */
	private Thread loaderThread;

	public ImageLoader(Context context) {
		this.context = context;
		cacheDir = new File(context.getCacheDir(), "covers");
		cacheDir.mkdirs();
	}

	public void DisplayImage(String Cno, Activity activity, ImageView imageView) {
		// The tag records the Cno the row shows now. The worker and the UI post both compare
		// against it, so a reused row never shows another book's cover.
		imageView.setTag(Cno);
		Bitmap bitmap;
		synchronized (cache) {
			bitmap = cache.get(Cno);
		}
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageResource(R.drawable.stub);
		synchronized (queue) {
			queue.push(new CoverToLoad(Cno, activity, imageView));
			// Wakes the worker if it is waiting on an empty stack.
			queue.notifyAll();
		}
		if (loaderThread == null || !loaderThread.isAlive()) {
			loaderThread = new Thread(new CoverLoader(), "ImageLoader");
			loaderThread.setPriority(Thread.NORM_PRIORITY - 1);
			loaderThread.start();
		}
	}

	public void stopThread() {
		if (loaderThread != null) {
			loaderThread.interrupt();
		}
	}

	private Bitmap getBitmap(String Cno) {
		try {
			String action = context.getString(R.string.Url)
					+ "Search/svc/SearchService.svc/SearchISBN?Msg={\"Loc\":\""
					+ context.getString(R.string.Loc) + "\",\"Cno\":[\"" + Cno
					+ "\"],\"ContentType\":[\"M\"],\"Provider\":\"2\"}";
			String imageUrl = new RestSearch().SearchISBNUrl(new URL(action));
			// Files are named by the hash of the image address, so another Cno with the same
			// address reuses the file. The address lookup still runs on every call; only the
			// download is skipped.
			File file = new File(cacheDir, String.valueOf(imageUrl.hashCode()));
			if (!file.exists()) {
				InputStream is = new URL(imageUrl).openStream();
				OutputStream os = new FileOutputStream(file);
				CommonUtil.CopyStream(is, os);
				os.close();
				is.close();
			}
			// decodeFile returns null for a file it cannot decode, and the worker treats null as
			// nothing to show.
			return BitmapFactory.decodeFile(file.getPath());
		} catch (Exception ex) {
			// Any failure in the lookup, the download or the file handling gives null, and the row
			// keeps the stub.
			System.out.println(ex.getMessage());
			return null;
		}
	}

	private class CoverToLoad {
		final String Cno;
		final Activity activity;
		final ImageView imageView;

		CoverToLoad(String Cno, Activity activity, ImageView imageView) {
			this.Cno = Cno;
			this.activity = activity;
			this.imageView = imageView;
		}
	}

	private class CoverLoader implements Runnable {
		public void run() {
			try {
				while (true) {
					CoverToLoad cover;
					synchronized (queue) {
						// Waiting inside a loop covers wakeups that come while the stack is still
						// empty. An interrupt while waiting ends the worker through the outer
						// catch.
						while (queue.isEmpty())
							queue.wait();
						cover = queue.pop();
					}
					// Skips the work when the row was reused for another Cno before this request's
					// turn came.
					if (!cover.Cno.equals(cover.imageView.getTag()))
						continue;
					final Bitmap bitmap = getBitmap(cover.Cno);
					if (bitmap == null)
						continue;
					synchronized (cache) {
						cache.put(cover.Cno, bitmap);
					}
					final CoverToLoad shown = cover;
					cover.activity.runOnUiThread(new Runnable() {
						public void run() {
							// Checked again on the UI thread, because the row may have been
							// rebound while the download ran.
							if (shown.Cno.equals(shown.imageView.getTag()))
								shown.imageView.setImageBitmap(bitmap);
						}
					});
				}
			} catch (InterruptedException e) {
				// stopThread ends the loader
			}
		}
	}
}
