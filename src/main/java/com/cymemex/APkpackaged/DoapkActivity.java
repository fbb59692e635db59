/*
 * Lists the unpacked APK folders in the packaged directory on external storage. From a tapped or
 * long-pressed folder it offers two choices: zip the folder back into an .apk under the bin
 * directory, or open the editing screen. inflateListView sorts the currentFiles array in place, so
 * a list position indexes straight into that array. The click and context-menu handlers store the
 * chosen folder in the static path and name fields before showing the choice dialog. Packing runs
 * on a worker thread in dozip, which reports back through the handler that dismisses the progress
 * dialog.
 */
package com.cymemex.APkpackaged;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.cymemex.APkpackaged.util.FileUtils;
import com.cymemex.cymemex;

import java.io.File;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DoapkActivity extends Activity {
	/**
	 * Fixed top folder; currentParent is only ever set to it, and the delete action relists
	 * currentParent to refresh the screen.
	 */
	File root;
	/**
	 * Holds the same array passed to inflateListView; because it is sorted in place, row i shows
	 * currentFiles[i], so reassign it and re-inflate together.
	 */
	File[] currentFiles;
	File currentParent;
	ListView listView;
	ListView apklistView;
	TextView textView;
	EditText ev;
	TextView tv1;
	/**
	 * Set just before the choice dialog opens and read by that dialog's listener when an item is
	 * picked; a later selection overwrites both.
	 */
	public static String path;
	static String name;
	View mDialogView;
	TelephonyManager tm;
	/**
	 * Created in dozip and dismissed by the handler; every exit of the worker thread posts exactly
	 * one message, so the dialog is dismissed once per run.
	 */
	private ProgressDialog progressDialog;
	 private static final String XMLNAME = "zhucema"; // sharedPreferences文件操作
	 cymemex myaxin; 
	 /**
	  * Starts as the literal text "null", which is what gets written to preferences when the
	  * stored code cannot be read.
	  */
	 String res="null";
	private LayoutInflater mInflater;
	/**
	 * One-element array of source paths handed to ZipUtil.doZip, written from the worker thread.
	 */
	private String[] zipfile;
	/**
	 * Order matters: the choice listeners treat position 0 as packaging and any other position as
	 * editing.
	 */
	private String[] choices = { "打包APK", "编辑APK" };
	private static final int MESSAGETYPE_01 = 1;
	private static final int MESSAGETYPE_02 = 2;
	/**
	 * Built during field initialisation on the main thread, so messages posted from the packing
	 * thread run where toasts and dialog dismissal are allowed.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Type 1 shows the fixed "packing finished" toast; type 2 shows msg.obj as the toast
			// text; both close the progress dialog.
			switch (msg.what) {
			case MESSAGETYPE_01:
				Toast.makeText(DoapkActivity.this, "APK打包完成", Toast.LENGTH_SHORT)
						.show();
				progressDialog.dismiss();
				break;
			case MESSAGETYPE_02:
				Toast.makeText(DoapkActivity.this, (String) msg.obj,
						Toast.LENGTH_SHORT).show();
				progressDialog.dismiss();
				break;
			}
		}
	};
	/**
	 * Shared formatter, used only from inflateListView on the UI thread.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 设置时间格式

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main3);
		listView = findViewById(R.id.list);
		textView = findViewById(R.id.path);
		// If the folder is missing, the list gets no adapter and currentFiles stays null; with no
		// rows, the click handlers never index it.
		root = new File("/sdcard/APkpackaged/packaged/");
		if (root.exists()) {
			currentParent = root;
			currentFiles = root.listFiles();
			inflateListView(currentFiles);
		}
		// Item ids 0 (open) and 1 (delete) are the cases handled in onContextItemSelected.
		listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo) {
				menu.setHeaderTitle("请选择：");
				menu.add(0, 0, 0, "打开");
				menu.add(0, 1, 0, "删除");

			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position maps directly to currentFiles because inflateListView sorted that very
				// array.
				if (currentFiles[position].isFile()) {
					Toast.makeText(DoapkActivity.this, "非APK包目录",
							Toast.LENGTH_LONG).show();
				} else {
					// listFiles returns null on an I/O error; both null and an empty folder are
					// rejected as not an unpacked APK.
					File[] tmp = currentFiles[position].listFiles();

					if (tmp == null || tmp.length == 0) {
						Toast.makeText(DoapkActivity.this, "非APK包目录,估计解包是出错了",
								Toast.LENGTH_LONG).show();
					} else {
						// Kept in static fields because the inner listener runs later, after this
						// handler has returned.
						path = currentFiles[position].getPath();
						name = currentFiles[position].getName();
						AlertDialog.Builder builder = new AlertDialog.Builder(
								DoapkActivity.this);
						mInflater = LayoutInflater.from(DoapkActivity.this);
						mDialogView = mInflater.inflate(R.layout.eapk, null);

						apklistView = mDialogView
								.findViewById(R.id.alistView);
						apklistView
								.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									public void onItemClick(AdapterView<?> parent,
											View view, int position, long id) {
										if (position == 0) {
											// For folder /sdcard/APkpackaged/packaged/foo the
											// source is ".../foo/" and the target
											// "/sdcard/APkpackaged/bin/foo", to which dozip adds
											// ".apk".
											dozip(path + "/", "/sdcard/APkpackaged/bin/"
															+ name);
										} else {

											// Edit choice opens EditapkActivity and finishes this
											// screen so it leaves the back stack; the extra is a
											// fixed text.
											Intent intent = new Intent();
											intent.putExtra("myname",
													"这是从HelloActivity传过来的值");
											intent.setClass(
													DoapkActivity.this,
													EditapkActivity.class);
											startActivity(intent);
											builder.create();
											DoapkActivity.this.finish();
										}
									}
								});
						List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();

						// Builds one row per entry in choices, with the title under key "fileName"
						// and a description under "file", bound to tv and tv1 of the row layout.
						for (int i = 0; i < choices.length; i++) {
							Map<String, Object> listItem = new HashMap<String, Object>();
							if (i == 0) {
								listItem.put("file", "打包成APK安装包");
							} else {
								listItem.put("file", "编辑图片,dex,arsc,xml");
							}
							listItem.put("fileName", choices[i]);
							listItems.add(listItem);
						}
						SimpleAdapter simpleAdapter1 = new SimpleAdapter(
								DoapkActivity.this, listItems, R.layout.lin,
								new String[] { "fileName", "file" },
								new int[] { R.id.tv, R.id.tv1 });
						apklistView.setAdapter(simpleAdapter1);
						builder.setTitle("请选择：");
						// 把自定义的内容装载
						builder.setView(mDialogView);
						// The positive button is labelled cancel and does nothing; the dialog
						// closes on any button press.
						builder.setPositiveButton("取消",
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int whichButton) {
									}
								});

						AlertDialog alertDialog = builder.create();
						alertDialog.show();
					}
				}
			}
		});

		// 视图切换部分代码开始
		View parent1 = findViewById(R.id.parent11);
		// The three header views switch screens: unpack, this same screen, and signing.
		parent1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View source) {
				Intent intent = new Intent();
				intent.putExtra("myname", "这是从HelloActivity传过来的值");
				intent.setClass(DoapkActivity.this, UnapkActivity.class);
				startActivity(intent);
				DoapkActivity.this.finish();
			}
		});
		View parent2 = findViewById(R.id.parent22);
		parent2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View source) {
				Intent intent = new Intent();
				intent.putExtra("myname", "这是从HelloActivity传过来的值");
				// Starting this class again and finishing the current instance gives a freshly
				// listed screen.
				intent.setClass(DoapkActivity.this, DoapkActivity.class);
				startActivity(intent);
				DoapkActivity.this.finish();
			}
		});
		View parent3 = findViewById(R.id.parent33);
		parent3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View source) {
				Intent intent = new Intent();
				intent.putExtra("myname", "这是从HelloActivity传过来的值");
				intent.setClass(DoapkActivity.this, SignerapkActivity.class);
				startActivity(intent);
				DoapkActivity.this.finish();
			}
		});
		// 视图切换部分代码结束
	}

	/**
	 * Sorts the given array in place, then builds one row map per file. Directories get the folder
	 * icon and a time but no size. Files get a time, a formatted size and an icon chosen by
	 * suffix.
	 */
	private void inflateListView(File[] files) {
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();

		FileSort(files);

		for (int i = 0; i < files.length; i++) {
			Map<String, Object> listItem = new HashMap<String, Object>();

			if (files[i].isDirectory()) {
				Date date = new Date(files[i].lastModified());
				listItem.put("icon", R.drawable.folder1);
				String time = dateFormat.format(date);
				listItem.put("Itemtime", time);
			} else {
				Date date = new Date(files[i].lastModified());
				String time = dateFormat.format(date);
				listItem.put("Itemtime", time);
				listItem.put("ItemText", " " + getFormatSize(files[i].length()));

				String fileName = files[i].getName();
				// Suffix lists are tried in order and the first match wins; a name matching none
				// falls back to the generic file icon.
				if (checkEndsWithInStringArray(fileName, getResources()
						.getStringArray(R.array.fileEndingImage))) {
					listItem.put("icon", R.drawable.image);
				} else if (checkEndsWithInStringArray(fileName, getResources()
						.getStringArray(R.array.fileEndingWebText))) {
					listItem.put("icon", R.drawable.text);
				} else if (checkEndsWithInStringArray(fileName, getResources()
						.getStringArray(R.array.fileEndingPackage))) {
					listItem.put("icon", R.drawable.packed);
				} else if (checkEndsWithInStringArray(fileName, getResources()
						.getStringArray(R.array.fileEndingAudio))) {
					listItem.put("icon", R.drawable.audio);
				} else if (checkEndsWithInStringArray(fileName, getResources()
						.getStringArray(R.array.fileEndingtext))) {
					listItem.put("icon", R.drawable.text);
				} else if (checkEndsWithInStringArray(fileName, getResources()
						.getStringArray(R.array.fileEndingapp))) {
					listItem.put("icon", R.drawable.apk);
				} else {
					listItem.put("icon", R.drawable.file);
				}
			}
			listItem.put("fileName", files[i].getName());
			listItems.add(listItem);
		}
		SimpleAdapter simpleAdapter = new SimpleAdapter(this, listItems,
				R.layout.line, new String[] { "icon", "fileName", "ItemText",
						"Itemtime" }, new int[] { R.id.icon, R.id.text,
						R.id.size, R.id.time });
		listView.setAdapter(simpleAdapter);
		// Resets the header text each time the list is rebuilt.
		textView.setText("点击列表打包APK");
	}

	/**
	 * Uses case-sensitive endsWith, so a suffix differing only in letter case does not match; an
	 * empty array yields false.
	 */
	private boolean checkEndsWithInStringArray(String checkItsEnd,
			String[] fileEndings) {
		boolean found = false;
		for (String aEnd : fileEndings) {
			if (checkItsEnd.endsWith(aEnd)) {
				found = true;
				break;
			}
		}
		return found;
	}

	/**
	 * Places directories before files; within the same kind, orders by full path ignoring case,
	 * which for one parent folder means by name.
	 */
	private void FileSort(File[] files) {
		Arrays.sort(files, new Comparator<File>() {

			public int compare(File object1, File object2) {
				if (object1.isDirectory()) {
					if (object2.isFile()) {
						return -1;
					}
				} else {
					if (object2.isDirectory()) {
						return 1;
					}
				}
				return object1.getPath().compareToIgnoreCase(object2.getPath());
			}
		});
	}

	/**
	 * Divides by 1024 until the value drops below 1 at the next unit. Example: 1536 gives 1.5 KB
	 * and "1.50KB"; 500 gives "500.0Byte(s)" because a double is concatenated; 1048576 gives
	 * megaByte 1.0 and "1.00MB".
	 */
	public static String getFormatSize(double size) {
		double kiloByte = size / 1024;
		String s;
		if (kiloByte < 1) {
			s = size + "Byte(s)";
			return s;
		}

		double megaByte = kiloByte / 1024;
		if (megaByte < 1) {
			// Building the BigDecimal from Double.toString starts rounding from the double's
			// shortest decimal text rather than its exact binary value.
			BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));
			s = result1.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()
					+ "KB";
			return s;
		}

		double gigaByte = megaByte / 1024;
		if (gigaByte < 1) {
			BigDecimal result2 = new BigDecimal(Double.toString(megaByte));
			s = result2.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()
					+ "MB";
			return s;
		}

		double teraBytes = gigaByte / 1024;
		if (teraBytes < 1) {
			BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));
			s = result3.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()
					+ "GB";
			return s;
		}
		BigDecimal result4 = new BigDecimal(teraBytes);
		s = result4.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB";
		return s;
	}

	/**
	 * Shows the progress dialog on the calling UI thread, then does the zipping on a new thread so
	 * the screen stays responsive.
	 */
	public void dozip(final String srcPath1, final String zipDest1) {
		progressDialog = ProgressDialog.show(DoapkActivity.this, "温馨提示！",
				"正在打包,请稍候！");

		new Thread() {
			public void run() {
				try {
					String srcPath = srcPath1;
					String zipDest = zipDest1;
					// An empty source stops with an error message; an empty destination falls back
					// to the source path.
					if (TextUtils.isEmpty(srcPath)) {
						handler.obtainMessage(MESSAGETYPE_02, "请指定一个路径")
								.sendToTarget();
						return;
					}
					if (TextUtils.isEmpty(zipDest)) {
						zipDest = srcPath;
					}
					System.out.println("zip name:" + zipDest);
					// Adds the .apk suffix when it is absent: "bin/foo" becomes "bin/foo.apk",
					// while "x.apk" stays unchanged.
					if (!zipDest.endsWith(".apk")) {
						zipDest = zipDest + ".apk";
					}

					File srcFile = new File(srcPath1);
					if (!srcFile.exists()) {
						handler.obtainMessage(MESSAGETYPE_02, "指定的压缩目录不存在")
								.sendToTarget();
						return;
					}

					// The whole source folder goes in as a single entry of zipfile.
					ZipUtil zipUtil = new ZipUtil(2049);

					zipfile = new String[] { srcPath };
					zipUtil.doZip(zipfile, zipDest);
				} catch (Exception ex) {
					// Any exception from zipping posts the failure text and returns, so the
					// success message below is not sent as well.
					handler.obtainMessage(MESSAGETYPE_02, "APK打包失败").sendToTarget();
					return;
				}
				// Reached only when no early return and no exception occurred.
				Message msg = new Message();
				msg.what = MESSAGETYPE_01;
				handler.sendMessage(msg);
			}
		}.start();

	}

	/**
	 * Intercepts the back key to ask for confirmation; returning true stops the default back
	 * handling, so the screen only closes when the user confirms. Other keys go to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(this)
					.setTitle("温馨提示！")
					.setMessage("确定退出程序吗？")
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
								}
							})
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int whichButton) {
									DoapkActivity.this.finish();
								}
							}).show();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		// Ids 2 to 5 are the cases in onOptionsItemSelected; the fourth argument sets display
		// order.
		menu.add(0, 2, 1, "检查更新").setIcon(android.R.drawable.ic_menu_add);
		menu.add(0, 3, 2, "软件注册").setIcon(
				android.R.drawable.ic_menu_info_details);
		menu.add(0, 4, 3, "关于帮助").setIcon(android.R.drawable.ic_menu_help);
		menu.add(0, 5, 4, "退出软件").setIcon(
				android.R.drawable.ic_menu_close_clear_cancel);
		return true;
	}

	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * Returns false for every item, including the ones it handles.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 5:
			finish();
			break;
		case 3:
			myaxin = new cymemex(this);
			try {
				// Reads the shared-preferences XML file of this package and extracts the text
				// between the Registrationcode string tag and "</string>".
				res = myaxin.retext(myaxin.text("/data/data/com.cymemex.APkpackaged/shared_prefs/"+XMLNAME+".xml"), "<string name=\"Registrationcode\">", "</string>");
				}
			catch(Exception e)
				{
				// On a read failure, stores res under the key and reads again; a failure in this
				// second read is not caught here.
				myaxin.se(XMLNAME, "Registrationcode", res,this);   
				res = myaxin.retext(myaxin.text("/data/data/com.cymemex.APkpackaged/shared_prefs/"+XMLNAME+".xml"), "<string name=\"Registrationcode\">", "</string>");
				e.printStackTrace();
				}
			tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			// Registered when the value md5s returns for stringFrom1, the device id and
			// stringFrom2 joined together equals the stored text.
			if(myaxin.md5s(myaxin.stringFrom1()+tm.getDeviceId()+myaxin.stringFrom2()).equals(res))
				{
				Toast.makeText(DoapkActivity.this, "您已经注册了！欢迎使用！",
				Toast.LENGTH_SHORT).show();
				 Log.v("test", "相等");
				}
			else
				{		
					
					AlertDialog.Builder builder = new AlertDialog.Builder(
					this);
							mInflater = LayoutInflater.from(this);
							mDialogView = mInflater.inflate(R.layout.dialog2, null);
							ev = (EditText) mDialogView.findViewById(R.id.editText1);
							tv1 = (TextView) mDialogView.findViewById(R.id.textView1);
							// Mask 0xf is the all-links setting, so web, email, phone and map text
							// become links.
							tv1.setAutoLinkMask(0xf); 
							tv1.setTextSize(20);
							tv1.setMovementMethod(LinkMovementMethod.getInstance()); 
							String source =
									"<b><font color=#ff0000> 请到淘宝网购买注册码</font></b>"+"<br>"+
									"<a href='http://shop.example'>shop.example</a>";
							
							// TextUtils.concat keeps the spans from Html.fromHtml, so with
							// LinkMovementMethod the link stays clickable.
							tv1.setText(TextUtils.concat("您的IMEI为："+tm.getDeviceId()+"\n", Html.fromHtml(source)));
							
							builder.setTitle("请输入注册码：");
							// 把自定义的内容装载
							builder.setView(mDialogView);
							
							builder.setNeutralButton("优点",
									new DialogInterface.OnClickListener() {

										public void onClick(DialogInterface dialog,
												int whichButton) {
											
											new AlertDialog.Builder(DoapkActivity.this)
											.setMessage("1.注册码永久使用（更换手机或者手机主板后就得重新购买）\n2.无任何的广告。\n3.软件功能全部开放使用，无限制。\n4.更新新版注册码照样使用。")
											.setPositiveButton("确定",
													new DialogInterface.OnClickListener() {

														public void onClick(
																DialogInterface dialoginterface,
																int i) {
														}
													}).show();
										}
									});
							builder.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {

										public void onClick(DialogInterface dialog,
												int whichButton) {
										}
									});
							builder.setPositiveButton("注册",
									new DialogInterface.OnClickListener() {

										public void onClick(DialogInterface dialog,
												int whichButton) {

											// The entered code is saved before it is checked, so a
											// wrong code is stored too and is compared again at
											// the next check.
											myaxin.se(XMLNAME, "Registrationcode", ev.getText().toString(),DoapkActivity.this);  
								          if(myaxin.md5s(myaxin.stringFrom1()+tm.getDeviceId()+myaxin.stringFrom2()).equals(ev.getText().toString()))
								        	  {
								        	  Toast.makeText(DoapkActivity.this, "注册成功！",Toast.LENGTH_SHORT).show();
								        	  }
								          else
								        	  {
								        	  Toast.makeText(DoapkActivity.this, "注册失败！",Toast.LENGTH_SHORT).show();  
								        	  }
									}
									
									
								});
							AlertDialog alertDialog = builder.create();
							alertDialog.show();
				}
			break;
		case 4:
			new AlertDialog.Builder(DoapkActivity.this)
			.setMessage("软件作者：示例作者（昵称：示例）"+"\n"+
			"qq:10000"+"\n"+
			"示例论坛"
			+"\n"+
			"网址：wap.forum.example"+"\n"+
					"本程序版权归示例作者所有！"+"\n"+
					"软件说明：本程序是款将APK安装包进行解包，打包，签名工具！")
			.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {

						public void onClick(
								DialogInterface dialog,
								int which) {
						}
					}).show();
			break;
		case 2: 
			checkUpdate();
			break;
		}
		return false;
	}

	public void onOptionsMenuClosed(Menu menu) {}
	public void checkUpdate() {
		
		try{
			// Takes the text between the first "<p>" and the first "</p>" as the published
			// version; any value other than exactly "3.0" counts as newer.
			String html=htmlService.getHtml("http://update.example/Update/APkpackaged.html");
			int leng="<p>".length();
			int start=html.indexOf("<p>")+leng;
			// If "</p>" is missing or comes before "<p>", substring throws; the catch below only
			// prints the trace and no dialog appears.
			int end=html.indexOf("</p>");		
			String version=html.substring(start, end);
			if(!version.equals("3.0"))
				{
				new AlertDialog.Builder(DoapkActivity.this)
				.setTitle("温馨提示:").setMessage("检查到新版！是否更新").
				setPositiveButton("不了", new DialogInterface.OnClickListener(){
				public void  onClick(DialogInterface dialog,int which){}}
				).setNeutralButton("示例论坛更新", new DialogInterface.OnClickListener(){
				public void  onClick(DialogInterface dialog,int which){
				Intent intent = new Intent();				
				intent.setAction("android.intent.action.VIEW");
				Uri uri = Uri.parse("http://forum.example/bbs/book_view.aspx?siteid=956&classid=2331&lpage=1&id=1487236&sid=");
				intent.setData(uri);
				intent.setClassName("com.android.browser",
				"com.android.browser.BrowserActivity");				
				// Without the stock browser any browser opens the page.
				if (getPackageManager().resolveActivity(intent, 0) == null) {
					intent.setComponent(null);
				}
				startActivity(intent);
				}}
				
				).setNegativeButton("在线更新", new DialogInterface.OnClickListener(){
					public void  onClick(DialogInterface dialog,int which)
					{
					// Online update hands over to the Downloadfile screen without finishing this
					// one.
					Intent intent = new Intent();				
					intent.putExtra("myname", "这是从HelloActivity传过来的值");
					intent.setClass(DoapkActivity.this, Downloadfile.class);				
					startActivity(intent);
					}}									
				).show();
				}else
				{
				Toast.makeText(DoapkActivity.this, "当前版本："+version+"已是最新版！无需更新",Toast.LENGTH_SHORT).show();	
				}
				}
						
		catch(Exception e)
			{
			e.printStackTrace();
			}
	}
	/**
	 * Long-press actions on the folder list; without adapter menu info it returns false and does
	 * nothing.
	 */
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo menuInfo;
		try {
			menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		} catch (ClassCastException e) {
			Log.e(e.toString(), "Bad menuInfo");
			return false;
		}

		switch (item.getItemId()) {
		case 0: // 打开
			// Same index mapping as the click handler; "open" shows the same two-choice dialog.
			String selectedPath = currentFiles[menuInfo.position].getPath();
			File f = new File(selectedPath);

			if (f.isFile()) {
				Toast.makeText(DoapkActivity.this, "非APK包目录", Toast.LENGTH_LONG)
						.show();
			} else {
				File[] tmp = f.listFiles();

				if (tmp == null || tmp.length == 0) {
					Toast.makeText(DoapkActivity.this, "非APK包目录,估计解包是出错了",
							Toast.LENGTH_LONG).show();
				} else {
					path = f.getPath();
					name = f.getName();
					AlertDialog.Builder builder = new AlertDialog.Builder(
							DoapkActivity.this);
					mInflater = LayoutInflater.from(DoapkActivity.this);
					mDialogView = mInflater.inflate(R.layout.eapk, null);

					apklistView = mDialogView
							.findViewById(R.id.alistView);
					apklistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							if (position == 0) {
								dozip(path + "/", "/sdcard/APkpackaged/bin/"
										+ name);
							} else {

								Intent intent = new Intent();
								intent.putExtra("myname", "这是从HelloActivity传过来的值");
								intent.setClass(DoapkActivity.this,
										EditapkActivity.class);
								startActivity(intent);
								builder.create();
								DoapkActivity.this.finish();
							}
						}
					});
					List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();

					for (int i = 0; i < choices.length; i++) {
						Map<String, Object> listItem = new HashMap<String, Object>();
						if (i == 0) {
							listItem.put("file", "打包成APK安装包");
						} else {
							listItem.put("file", "编辑图片,dex,arsc,xml");
						}
						listItem.put("fileName", choices[i]);
						listItems.add(listItem);
					}
					SimpleAdapter simpleAdapter1 = new SimpleAdapter(
							DoapkActivity.this, listItems, R.layout.lin,
							new String[] { "fileName", "file" }, new int[] {
									R.id.tv, R.id.tv1 });
					apklistView.setAdapter(simpleAdapter1);
					builder.setTitle("请选择：");
					// 把自定义的内容装载
					builder.setView(mDialogView);
					builder.setPositiveButton("取消",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							});

					AlertDialog alertDialog = builder.create();
					alertDialog.show();
				}
			}
			break;
		case 1: // 删除
			// Deletes with FileUtils according to type, then relists currentParent and rebuilds
			// the list, which re-sorts the new array so positions stay aligned.
			String filePath = currentFiles[menuInfo.position].getPath();
			File f1 = new File(filePath);
			if (f1.isFile()) {
				FileUtils.delFile(filePath);
				currentFiles = currentParent.listFiles();
				inflateListView(currentFiles);
			} else {
				FileUtils.delFolder(filePath);
				currentFiles = currentParent.listFiles();
				inflateListView(currentFiles);
			}
			break;
		}
		return true;
	}
}
