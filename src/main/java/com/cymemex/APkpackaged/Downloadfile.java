/*
 * Downloads the update APK into a fixed file on a background thread, showing byte progress in a
 * non-cancelable horizontal dialog, and on success hands the file to the package installer through
 * an ACTION_VIEW intent. The worker thread never touches views; it only posts PROGRESS, DONE or
 * FAILED messages to a handler that runs on the main thread, which updates or dismisses the
 * dialog. The activity finishes after either outcome.
 */
package com.cymemex.APkpackaged;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Downloadfile extends Activity {
	/**
	 * Message codes shared by the worker thread and the handler; PROGRESS carries bytes so far in
	 * arg1 and the total in arg2.
	 */
	private static final int PROGRESS = 0, DONE = 1, FAILED = 2;
	private File file = new File("/sdcard/APkpackaged/APkpackaged.apk");
	private ProgressDialog progressDialog;
	/**
	 * Created while the activity is constructed on the main thread, so its messages are handled
	 * there, where the dialog may be touched.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PROGRESS:
				progressDialog.setMax(msg.arg2);
				progressDialog.setProgress(msg.arg1);
				break;
			case DONE:
				progressDialog.dismiss();
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
				startActivity(intent);
				finish();
				break;
			case FAILED:
				progressDialog.dismiss();
				Toast.makeText(Downloadfile.this, "下载失败", Toast.LENGTH_SHORT).show();
				finish();
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setTitle("在线更新");
		progressDialog.setMessage("正在下载新版,请稍候！");
		// Not cancelable, so the dialog stays up until DONE or FAILED dismisses it.
		progressDialog.setCancelable(false);
		progressDialog.show();
		new Thread() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL("http://update.example/Update/APkpackaged.apk").openConnection();
					conn.setConnectTimeout(5000);
					// HttpURLConnection reports -1 here when the server sends no length; the value
					// is passed on as the dialog's max unchanged.
					int length = conn.getContentLength();
					InputStream in = conn.getInputStream();
					// Creates the target folder first, because FileOutputStream does not create
					// missing parent folders.
					file.getParentFile().mkdirs();
					FileOutputStream out = new FileOutputStream(file);
					byte[] buf = new byte[4096];
					int total = 0;
					for (int n; (n = in.read(buf)) != -1;) {
						out.write(buf, 0, n);
						total += n;
						// One message per read, each at most 4096 bytes, e.g. a 10000-byte file
						// read in full buffers reports 4096, 8192 and 10000 of 10000.
						handler.obtainMessage(PROGRESS, total, length).sendToTarget();
					}
					out.close();
					in.close();
					handler.sendEmptyMessage(DONE);
				} catch (Exception e) {
					e.printStackTrace();
					// Any failure, whether in connecting, reading or writing the file, ends in the
					// same FAILED message.
					handler.sendEmptyMessage(FAILED);
				}
			}
		}.start();
	}
}
