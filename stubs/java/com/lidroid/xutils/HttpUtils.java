// Stand-in for the xUtils library's HttpUtils: download() fetches the URL into the target file
// with HttpURLConnection on a worker thread and reports to the callback on the UI thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {
	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Returns nothing in this stub, where xUtils returns an HttpHandler that can cancel the
	 * download.
	 */
	public void download(final String url, final String target, final RequestCallBack<File> callback) {
		callback.onStart();
		new Thread() {
			public void run() {
				final File file = new File(target);
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					if (conn.getResponseCode() != 200) {
						throw new IOException("HTTP " + conn.getResponseCode());
					}
					final long total = conn.getContentLengthLong();
					long current = 0;
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(file);
					byte[] b = new byte[8192];
					int len;
					while ((len = in.read(b)) != -1) {
						out.write(b, 0, len);
						current += len;
						final long done = current;
						// Posts progress after every read, where xUtils spaces onLoading calls by
						// the callback's rate.
						handler.post(new Runnable() {
							public void run() {
								callback.onLoading(total, done, false);
							}
						});
					}
					out.close();
					in.close();
					handler.post(new Runnable() {
						public void run() {
							callback.onSuccess(new ResponseInfo<File>(file));
						}
					});
				} catch (final IOException e) {
					handler.post(new Runnable() {
						public void run() {
							callback.onFailure(new HttpException(e.getMessage(), e), e.getMessage());
						}
					});
				}
			}
		}.start();
	}
}
