package com.soltalix.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches one resource on a background thread and reports to the handler: DID_SUCCEED (102) with
 * the result as obj and the url under "url" in the data, or DID_ERROR (101) with the exception.
 */
public class HttpConnection implements Runnable {
	public static final int DID_ERROR = 101;
	public static final int DID_SUCCEED = 102;

	private final Handler handler;
	private String url;
	private volatile boolean cancelled = false;

	public HttpConnection(Handler handler) {
		this.handler = handler;
	}

	/** Starts fetching url and decoding it as a bitmap. */
	public void bitmap(String url) {
		this.url = url;
		new Thread(this).start();
	}

	/** The handler hears nothing more from this connection. */
	public void cancel() {
		cancelled = true;
	}

	public void run() {
		Message message;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			try {
				InputStream in = connection.getInputStream();
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				in.close();
				if (bitmap == null) {
					throw new IOException("Not an image: " + url);
				}
				message = Message.obtain(handler, DID_SUCCEED, bitmap);
				message.getData().putString("url", url);
			} finally {
				connection.disconnect();
			}
		} catch (Exception e) {
			message = Message.obtain(handler, DID_ERROR, e);
		}
		if (!cancelled) {
			handler.sendMessage(message);
		}
	}
}
