/*
 * Lists the .apk files of one folder and signs the tapped one on a worker thread with a key pair
 * from a PKCS12 keystore on the classpath, writing a "_signed.apk" copy next to it. The worker
 * reports success or failure through a handler on the main thread, which closes the progress
 * dialog, shows a toast and relists the folder so a new output appears. The three tab views switch
 * to the sibling activities and finish this one.
 */
package com.cymemex.APkpackaged;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.apksig.ApkSigner;

import java.io.File;
import java.io.FileFilter;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SignerapkActivity extends Activity {
	File root;
	File[] currentFiles;
	ListView listView;
	TextView textView;
	private ProgressDialog progressDialog;
	private static final int MESSAGETYPE_01 = 1;
	private static final int MESSAGETYPE_02 = 2;
	/**
	 * Every message closes the dialog; only MESSAGETYPE_01 counts as success, and the relist shows
	 * a newly written signed file.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			Toast.makeText(SignerapkActivity.this,
					msg.what == MESSAGETYPE_01 ? "APK签名完成" : "APK签名失败",
					Toast.LENGTH_SHORT).show();
			inflateListView();
		}
	};
	private SimpleDateFormat Format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 设置时间格式

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main3);
		listView = findViewById(R.id.list);
		textView = findViewById(R.id.path);
		root = new File("/sdcard/APkpackaged/bin/");
		inflateListView();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Row positions match currentFiles because the adapter is built from that array in
				// the same sorted order.
				sign(currentFiles[position]);
			}
		});

		// 视图切换部分代码开始
		tab(R.id.parent11, UnapkActivity.class);
		tab(R.id.parent22, DoapkActivity.class);
		tab(R.id.parent33, SignerapkActivity.class);
		// 视图切换部分代码结束
	}

	/**
	 * Starting the target and finishing this activity keeps only one tab activity open; the tab
	 * for this class restarts it.
	 */
	private void tab(int id, final Class<?> target) {
		findViewById(id).setOnClickListener(new View.OnClickListener() {
			public void onClick(View source) {
				startActivity(new Intent(SignerapkActivity.this, target));
				finish();
			}
		});
	}

	private void inflateListView() {
		currentFiles = root.listFiles(new FileFilter() {
			public boolean accept(File f) {
				return f.isFile() && f.getName().endsWith(".apk");
			}
		});
		// listFiles returns null when the folder is missing or unreadable, so an empty list is
		// shown instead.
		if (currentFiles == null) {
			currentFiles = new File[0];
		}
		// File ordering is by path name, so rows come out alphabetical.
		Arrays.sort(currentFiles);
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		for (File f : currentFiles) {
			Map<String, Object> listItem = new HashMap<String, Object>();
			listItem.put("icon", R.drawable.apk);
			listItem.put("fileName", f.getName());
			listItem.put("ItemText", " " + DoapkActivity.getFormatSize(f.length()));
			listItem.put("Itemtime", Format.format(new Date(f.lastModified())));
			listItems.add(listItem);
		}
		SimpleAdapter simpleAdapter = new SimpleAdapter(this, listItems,
				R.layout.line, new String[] { "icon", "fileName", "ItemText",
						"Itemtime" }, new int[] { R.id.icon, R.id.text,
						R.id.size, R.id.time });
		listView.setAdapter(simpleAdapter);
		textView.setText("点击列表签名APK");
	}

	/**
	 * Must be called on the main thread, since it shows the dialog before the worker starts.
	 */
	public void sign(final File in) {
		progressDialog = ProgressDialog.show(SignerapkActivity.this, "温馨提示！",
				"正在签名,请稍候！");

		new Thread() {
			public void run() {
				int what = MESSAGETYPE_01;
				String name = in.getName();
				// Drops the four characters of ".apk": "app.apk" becomes "app_signed.apk", which
				// also ends in ".apk", so it is listed and can be signed again.
				File out = new File(in.getParent(), name.substring(0,
						name.length() - 4) + "_signed.apk");
				try {
					char[] pass = "android".toCharArray();
					KeyStore ks = KeyStore.getInstance("PKCS12");
					ks.load(getClass().getResourceAsStream("/testkey.p12"), pass);
					PrivateKey key = (PrivateKey) ks.getKey("APkpackaged", pass);
					X509Certificate cert = (X509Certificate) ks.getCertificate("APkpackaged");
					// apksig uses this name for the v1 signature entries of the signed APK.
					ApkSigner.SignerConfig signer = new ApkSigner.SignerConfig.Builder(
							"CERT", key, Collections.singletonList(cert)).build();
					new ApkSigner.Builder(Collections.singletonList(signer))
							.setInputApk(in).setOutputApk(out)
							.setV1SigningEnabled(true).setV2SigningEnabled(true)
							.build().sign();
				} catch (Exception ex) {
					out.delete();// apksig leaves an empty output behind
					what = MESSAGETYPE_02;
				}
				// Sent on both paths, so the dialog is always dismissed.
				handler.sendEmptyMessage(what);
			}
		}.start();
	}
}
