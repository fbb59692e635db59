/*
 * Browses the device file system in a list, unpacks a chosen .apk into a folder under
 * /sdcard/APkpackaged/packaged/ on a background thread, and gates two other screens behind an
 * offers-points balance or a registration code. Navigation state lives in currentParent and
 * currentFiles, and every listing change goes through inflateListView, which sorts currentFiles in
 * place so row positions index that array. Unpack threads report only through handler, which
 * dismisses progressDialog, so the dialog must be shown before each thread starts. The tab
 * handlers and the menu repeat one check: a stored value in res against md5s of stringFrom1, the
 * device id and stringFrom2.
 */
package com.cymemex.APkpackaged;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.cymemex.APkpackaged.util.FileUtils;
import com.cymemex.cymemex;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.youmi.android.appoffers.YoumiOffersManager;
import net.youmi.android.appoffers.YoumiPointsManager;

/**
 * Activity hosting the file list, the unpack action, three tab views, the options menu and the
 * long-press delete; its fields hold the current directory, its sorted listing and the views and
 * dialogs reused across callbacks.
 */
public class UnapkActivity extends Activity {
	/**
	 * Preferences name passed to se when a registration value is stored; the reads below open the
	 * XML file of the same name under shared_prefs.
	 */
	private static final String XMLNAME = "zhucema";
	/**
	 * What value handler treats as a finished unpack.
	 */
	private static final int MESSAGETYPE_01 = 1;
	/**
	 * What value for a failed or rejected unpack; message.obj must then carry the String to toast.
	 */
	private static final int MESSAGETYPE_02 = 2;
	/**
	 * Directory being shown; the path label, the up-level button and the root popup all read and
	 * replace it.
	 */
	File currentParent;
	/**
	 * Listing of currentParent, sorted in place by inflateListView, so row N of the list is
	 * currentFiles[N].
	 */
	File[] currentFiles;
	File root;
	ListView listView;
	TextView textView;
	/**
	 * Source APK path captured on click and read later by the unpack thread.
	 */
	String path;
	EditText ev;
	cymemex myaxin;
	/**
	 * Registration value read back from storage; it starts as the literal text "null", which is
	 * what se receives on the first failed read.
	 */
	String res="null";
	TelephonyManager tm;
	View mDialogView;
	TextView tv1;
	/**
	 * Lower-cased name of the chosen APK with ".apk" removed, used as the output folder name.
	 */
	String text = "";
	private LayoutInflater mInflater;
	private PopupWindow popupWindow;
	private ListView listView1;
	private LinearLayout layout;
	private ProgressDialog progressDialog;
	/**
	 * Built during activity construction on the main thread, so it is bound to the main looper and
	 * can update the UI for messages posted from the unpack threads.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			// Both cases dismiss progressDialog, so each unpack path must have shown it before it
			// posts here.
			switch (message.what) {
			case MESSAGETYPE_01:
				Toast.makeText(UnapkActivity.this, "APK解包完成", Toast.LENGTH_SHORT).show();
				progressDialog.dismiss();
				break;	
			case MESSAGETYPE_02:
				// The cast means every MESSAGETYPE_02 sender has to attach a String as obj.
				Toast.makeText(UnapkActivity.this, (String) message.obj, Toast.LENGTH_SHORT).show();
				progressDialog.dismiss();
				break;
			}
		}
	};
	/**
	 * Roots offered by the path popup; its adapter and click handler both index this array by
	 * position.
	 */
	private String[] title = { "/", "/sdcard" };
	/**
	 * Timestamp pattern for each row's last-modified time.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Initialises the offers SDK whose points balance and offers wall the tab handlers use.
        YoumiOffersManager.init(this, "YOUR_APP_ID", "YOUR_APP_SECRET");
		setContentView(R.layout.main2);
		// mkdirs also creates any missing parent folders of both output paths.
		File file = new File("/sdcard/APkpackaged/packaged/");
		if (!file.exists()) {
			file.mkdirs();
		}
		File file2 = new File("/sdcard/APkpackaged/bin/");
		if (!file2.exists()) {
			file2.mkdirs();
		}
		Toast.makeText(UnapkActivity.this, "请选择APK文件进行解包", Toast.LENGTH_LONG).show();
		listView = findViewById(R.id.list);
		textView = findViewById(R.id.path);
		root = new File("/");
		if (root.exists()) {
			// currentParent must be set before inflateListView, which prints its canonical path in
			// the label.
			currentParent = root;
			currentFiles = root.listFiles();
			inflateListView(currentFiles);
		}

		// The long-press menu has one item with id 0, handled as delete in onContextItemSelected.
		listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
				public void onCreateContextMenu(ContextMenu menu, View v,	ContextMenuInfo menuInfo) {
				menu.setHeaderTitle("请选择：");
				menu.add(0, 0, 0, "删除");
			}
		});
		listView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position maps straight into currentFiles because inflateListView sorted that
				// same array before building the rows.
				if (currentFiles[position].isFile()) {
					// Lower-casing lets ".APK" match; e.g. "/sdcard/Game.APK" gives fileName
					// "game.apk", text "game" and output "/sdcard/APkpackaged/packaged/game/".
					// replace strips every ".apk", so "a.apk.b.apk" becomes "a.b".
					String fileName = currentFiles[position].getName().toLowerCase();
					path = currentFiles[position].getPath();
					text = fileName.replace(".apk", "");
					if (!fileName.endsWith(".apk")) {
						Toast.makeText(UnapkActivity.this, "非APK包文件！请重新选择！", Toast.LENGTH_LONG).show();
					} else {
						// Assigned before the thread starts because handler dismisses it on either
						// outcome.
						progressDialog = ProgressDialog.show(UnapkActivity.this, "温馨提示！", "正在解包,请稍候！");
						new Thread() {
							@Override
							public void run() {
								try {
									// Any exception from the unzip posts the failure text and
									// returns, so the success message goes out only after unZip
									// completes.
									ZipUtil zipUtil = new ZipUtil(2049);
									zipUtil.unZip(path, "/sdcard/APkpackaged/packaged/" + text + "/");
								} catch (Exception e) {
									handler.obtainMessage(MESSAGETYPE_02, "APK解包失败").sendToTarget();
									return;
								}
								Message msg = new Message();
								msg.what = MESSAGETYPE_01;
								handler.sendMessage(msg);
							}
						}.start();
					}
				} else {
					// listFiles returns null for unreadable folders; null and empty both keep the
					// current listing and only show a toast.
					File[] tmp = currentFiles[position].listFiles();
					if (tmp == null || tmp.length == 0) {
						Toast.makeText(UnapkActivity.this, "当前路径不可访问或该路径下没有文件", Toast.LENGTH_LONG).show();
					} else {
						// currentParent moves only when the folder has entries, keeping the label
						// and up-level navigation in step with what is shown.
						currentParent = currentFiles[position];
						currentFiles = tmp;
						inflateListView(currentFiles);
					}
				}
			}
		});
		pathArrow = this.findViewById(R.id.path_pane_arrow);
		pathArrow.setOnClickListener(new OnClickListener() {
			public void onClick(View source) {
				// x is a quarter of the screen width, which centres the half-width popup; y is 1.5
				// times the label's bottom plus 25 and 75. E.g. width 480 and bottom 40 give x 120
				// and y 60 + 25 + 75 = 160.
				int statusBarHeight = 25;
				int h = textView.getBottom() * 3 / 2;
				int x = getWindowManager().getDefaultDisplay().getWidth() / 4;
				showPopupWindow(x, h + statusBarHeight + 75);
			}
		});
		ImageView upLevelView = findViewById(R.id.path_pane_up_level);
		upLevelView.setOnClickListener(new OnClickListener() {
			public void onClick(View source) {
				try {
					// Comparing canonical paths stops the climb at "/"; an IOException from
					// getCanonicalPath leaves the view unchanged.
					if (!currentParent.getCanonicalPath().equals("/")) {
						currentParent = currentParent.getParentFile();
						currentFiles = currentParent.listFiles();
						inflateListView(currentFiles);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
		
		View view1 = findViewById(R.id.parent1);
		view1.setOnClickListener(new OnClickListener() {
			public void onClick(View source) {
				// Restarts this activity and finishes the current one, which brings back a fresh
				// listing at "/".
				Intent intent = new Intent();
				intent.putExtra("myname", "这是从HelloActivity传过来的值");
				intent.setClass(UnapkActivity.this, UnapkActivity.class);
				startActivity(intent);
				finish(); 
						}
		});
		View view3 = findViewById(R.id.parent2);
		view3.setOnClickListener(new OnClickListener() {
			public void onClick(View source) {
				// At 100 points or more the registration check is skipped and DoapkActivity opens
				// directly.
				if(YoumiPointsManager.queryPoints(UnapkActivity.this)<100){
				myaxin = new cymemex(UnapkActivity.this);
				try {
					// If the read throws, se is called with the current res (the text "null" on
					// first use) and the read is retried outside any try, so a second failure
					// leaves the click handler as an exception.
					res =  myaxin.retext(myaxin.text("/data/data/com.cymemex.APkpackaged/shared_prefs/zhucema.xml"), "<string name=\"Registrationcode\">", "</string>");
				} catch (Exception e) {
				    myaxin.se(XMLNAME, "Registrationcode", res, UnapkActivity.this);
				    res =  myaxin.retext(myaxin.text("/data/data/com.cymemex.APkpackaged/shared_prefs/zhucema.xml"), "<string name=\"Registrationcode\">", "</string>");
						e.printStackTrace();
				}		
				tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);	 
				  // 注册码为 stringFrom1 + IMEI + stringFrom2 的 MD5
				  if(myaxin.md5s(myaxin.stringFrom1()+tm.getDeviceId()+myaxin.stringFrom2()).equals(res)){ 
					Intent intent = new Intent();
					intent.putExtra("myname", "这是从HelloActivity传过来的值");
					intent.setClass(UnapkActivity.this, DoapkActivity.class);
					startActivity(intent);
					finish(); 
				}else{
					// The prompt queries the points balance again to show it.
					new AlertDialog.Builder(UnapkActivity.this).setTitle("温馨提示:").setMessage("您好！当前账户积分余额为:"+YoumiPointsManager.queryPoints(UnapkActivity.this)
							   +"\n无法使用此功能！我们提供了两种注册方式。一种是正式注册方式（此注册方式永久使用并去除全部广告，开启全部功能）。另一种注册方式为积分方式（积分方式不能永久使用。卸载重装需重新获得积分。而且有广告。开启全部功能）请选择一种注册方式谢谢！").setNeutralButton("免费注册", new DialogInterface.OnClickListener() {
						     public void onClick(DialogInterface dialog,int whichButton) {
						    	 // Opens the offers wall; points earned there are what the < 100
						    	 // test reads on later taps.
						    	 YoumiOffersManager.showOffers(UnapkActivity.this, 0);
							    		 Toast.makeText(UnapkActivity.this, "积分达到:100以上即可！", 1).show();
						    	     }
					}).setPositiveButton("不了，谢谢！",new DialogInterface.OnClickListener() {
					 //单击事件
					public void onClick(DialogInterface dialog, int whichButton) {
					  }
					} ).setNegativeButton("正式注册", new DialogInterface.OnClickListener() {
						   public void onClick(DialogInterface dialog,int whichButton) {
								 // Repeats the read and comparison; when it already matches, only
								 // a log line is written and no screen opens.
								 myaxin = new cymemex(UnapkActivity.this);
									try {
										res =  myaxin.retext(myaxin.text("/data/data/com.cymemex.APkpackaged/shared_prefs/zhucema.xml"), "<string name=\"Registrationcode\">", "</string>");
									} catch (Exception e) {
									    myaxin.se(XMLNAME, "Registrationcode", res, UnapkActivity.this);
									    res =  myaxin.retext(myaxin.text("/data/data/com.cymemex.APkpackaged/shared_prefs/zhucema.xml"), "<string name=\"Registrationcode\">", "</string>");
											e.printStackTrace();
									}		
									tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);	 
									  if(myaxin.md5s(myaxin.stringFrom1()+tm.getDeviceId()+myaxin.stringFrom2()).equals(res)){ 
										Log.v("test", "相等");
									}else{
										AlertDialog.Builder builder = new AlertDialog.Builder(UnapkActivity.this);
						    			  		    mInflater = LayoutInflater.from(UnapkActivity.this);
						    			  			mDialogView = mInflater.inflate(R.layout.dialog2, null);
						    			  		    ev = (EditText)mDialogView.findViewById(R.id.editText1);
						    			  		    tv1 = (TextView)mDialogView.findViewById(R.id.textView1);
						    			  			tv1.setAutoLinkMask(Linkify.ALL);
						    			  			tv1.setTextSize(20);
						    			  			tv1.setMovementMethod(LinkMovementMethod.getInstance());
						    			  			String source = "<b><font color=#ff0000> 请到淘宝网购买注册码</font></b><br>"
						    			  			        + "<a href='http://shop.example'>shop.example</a>";  
						    			  			// Shows the device id from getDeviceId next to the
						    			  			// purchase text so the user can quote it.
						    			  			tv1.setText(TextUtils.concat("您的IMEI为："+tm.getDeviceId()+"\n", Html.fromHtml(source)));  
						    			            builder.setTitle("请输入注册码：");  
						    			            builder.setView(mDialogView);
						    			            builder.setNeutralButton("优点", new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int whichButton) {
						    			            	new AlertDialog.Builder(UnapkActivity.this).setMessage("1.注册码永久使用（更换手机或者手机主板后就得重新购买）\n2.无任何的广告。\n3.软件功能全部开放使用，无限制。\n4.更新新版注册码照样使用。").setPositiveButton("确定", new DialogInterface.OnClickListener() {
						    							public void onClick(DialogInterface dialog,int whichButton) {
						    								 
						    			            	   }
						    							} ).show();
						    			            }
						    			            });
						    			            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						   			            	 public void onClick(DialogInterface dialog, int whichButton) {
						    			            	 }});
						    			            builder.setPositiveButton("注册", new DialogInterface.OnClickListener() {
						    			            	 public void onClick(DialogInterface dialog, int whichButton) {
						    			            		 // The entered text goes to se before it is compared,
						    			            		 // so a wrong code is stored too and becomes res on
						    			            		 // the next read; success only shows a toast, and the
						    			            		 // user must tap the tab again to move on.
						    			            		 myaxin.se(XMLNAME, "Registrationcode", ev.getText().toString(), UnapkActivity.this);
						    			            		 if(myaxin.md5s(myaxin.stringFrom1()+tm.getDeviceId()+myaxin.stringFrom2()).equals(ev.getText().toString())){	    			            		 
						    			            			 Toast.makeText(UnapkActivity.this, "注册成功！", 0).show(); 
						    			            		 }else{
						    			            			 Toast.makeText(UnapkActivity.this, "注册失败！", 0).show();  
						    			            		 }
						    			            	 }
						    			            }); 
						    			            Dialog loadDialog2 = builder.create();
						    			            loadDialog2.show();  	  
									}
								}}).show();
				}
				}else{
					Intent intent = new Intent();
					intent.putExtra("myname", "这是从HelloActivity传过来的值");
					intent.setClass(UnapkActivity.this, DoapkActivity.class);
					startActivity(intent);
					finish(); 
				}
			}
		});
		View view2 = findViewById(R.id.parent3);
		view2.setOnClickListener(new OnClickListener() {
			public void onClick(View source) {
				// Same gate as the parent2 tab, but both the points path and a matching code lead
				// to SignerapkActivity.
				if(YoumiPointsManager.queryPoints(UnapkActivity.this)<100){
					myaxin = new cymemex(UnapkActivity.this);
				try {
					res =  myaxin.retext(myaxin.text("/data/data/com.cymemex.APkpackaged/shared_prefs/zhucema.xml"), "<string name=\"Registrationcode\">", "</string>");
				} catch (Exception e) {
				    myaxin.se(XMLNAME, "Registrationcode", res, UnapkActivity.this);
				    res =  myaxin.retext(myaxin.text("/data/data/com.cymemex.APkpackaged/shared_prefs/zhucema.xml"), "<string name=\"Registrationcode\">", "</string>");
						e.printStackTrace();
				}		
				tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);	 
				  // A match with res opens SignerapkActivity; otherwise the same registration
				  // prompt is shown.
				  if(myaxin.md5s(myaxin.stringFrom1()+tm.getDeviceId()+myaxin.stringFrom2()).equals(res)){ 
					Intent intent = new Intent();
					intent.putExtra("myname", "这是从HelloActivity传过来的值");
					intent.setClass(UnapkActivity.this, SignerapkActivity.class);
					startActivity(intent);
					finish(); 
				}else{
					new AlertDialog.Builder(UnapkActivity.this).setTitle("温馨提示:").setMessage("您好！当前账户积分余额为:"+YoumiPointsManager.queryPoints(UnapkActivity.this)
							   +"\n无法使用此功能！我们提供了两种注册方式。一种是正式注册方式（此注册方式永久使用并去除全部广告，开启全部功能）。另一种注册方式为积分方式（积分方式不能永久使用。卸载重装需重新获得积分。而且有广告。开启全部功能）请选择一种注册方式谢谢！").setNeutralButton("免费注册", new DialogInterface.OnClickListener() {
						     public void onClick(DialogInterface dialog,int whichButton) {
						    	 YoumiOffersManager.showOffers(UnapkActivity.this, 0);
							    		 Toast.makeText(UnapkActivity.this, "积分达到:100以上即可！", 1).show();
						    	     }
					}).setPositiveButton("不了，谢谢！",new DialogInterface.OnClickListener() {
					 //单击事件
					public void onClick(DialogInterface dialog, int whichButton) {
					  }
					} ).setNegativeButton("正式注册", new DialogInterface.OnClickListener() {
						   public void onClick(DialogInterface dialog,int whichButton) {
								 myaxin = new cymemex(UnapkActivity.this);
									try {
										res =  myaxin.retext(myaxin.text("/data/data/com.cymemex.APkpackaged/shared_prefs/zhucema.xml"), "<string name=\"Registrationcode\">", "</string>");
									} catch (Exception e) {
									    myaxin.se(XMLNAME, "Registrationcode", res, UnapkActivity.this);
									    res =  myaxin.retext(myaxin.text("/data/data/com.cymemex.APkpackaged/shared_prefs/zhucema.xml"), "<string name=\"Registrationcode\">", "</string>");
											e.printStackTrace();
									}		
									tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);	 
									  if(myaxin.md5s(myaxin.stringFrom1()+tm.getDeviceId()+myaxin.stringFrom2()).equals(res)){ 
										Log.v("test", "相等");
									}else{
										AlertDialog.Builder builder = new AlertDialog.Builder(UnapkActivity.this);
						    			  		    mInflater = LayoutInflater.from(UnapkActivity.this);
						    			  			mDialogView = mInflater.inflate(R.layout.dialog2, null);
						    			  		    ev = (EditText)mDialogView.findViewById(R.id.editText1);
						    			  		    tv1 = (TextView)mDialogView.findViewById(R.id.textView1);
						    			  			tv1.setAutoLinkMask(Linkify.ALL);
						    			  			tv1.setTextSize(20);
						    			  			tv1.setMovementMethod(LinkMovementMethod.getInstance());
						    			  			String source = "<b><font color=#ff0000> 请到淘宝网购买注册码</font></b><br>"
						    			  			        + "<a href='http://shop.example'>shop.example</a>";  
						    			  			tv1.setText(TextUtils.concat("您的IMEI为："+tm.getDeviceId()+"\n", Html.fromHtml(source)));  
						    			            builder.setTitle("请输入注册码：");  
						    			            builder.setView(mDialogView);
						    			            builder.setNeutralButton("优点", new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int whichButton) {
						    			            	new AlertDialog.Builder(UnapkActivity.this).setMessage("1.注册码永久使用（更换手机或者手机主板后就得重新购买）\n2.无任何的广告。\n3.软件功能全部开放使用，无限制。\n4.更新新版注册码照样使用。").setPositiveButton("确定", new DialogInterface.OnClickListener() {
						    							public void onClick(DialogInterface dialog,int whichButton) {
						    								 
						    			            	   }
						    							} ).show();
						    			            }
						    			            });
						    			            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						   			            	 public void onClick(DialogInterface dialog, int whichButton) {
						    			            	 }});
						    			            builder.setPositiveButton("注册", new DialogInterface.OnClickListener() {
						    			            	 public void onClick(DialogInterface dialog, int whichButton) {
						    			            		 // As in the other tab, the entered code is stored
						    			            		 // before it is checked.
						    			            		 myaxin.se(XMLNAME, "Registrationcode", ev.getText().toString(), UnapkActivity.this);
						    			            		 if(myaxin.md5s(myaxin.stringFrom1()+tm.getDeviceId()+myaxin.stringFrom2()).equals(ev.getText().toString())){	    			            		 
						    			            			 Toast.makeText(UnapkActivity.this, "注册成功！", 0).show(); 
						    			            		 }else{
						    			            			 Toast.makeText(UnapkActivity.this, "注册失败！", 0).show();  
						    			            		 }
						    			            	 }
						    			            }); 
						    			            Dialog loadDialog2 = builder.create();
						    			            loadDialog2.show();  	  
									}
								}}).show();
				}
				}else{
					Intent intent = new Intent();
					intent.putExtra("myname", "这是从HelloActivity传过来的值");
					intent.setClass(UnapkActivity.this, SignerapkActivity.class);
					startActivity(intent);
					finish(); 
				}
		
			}
		});	
	}
	  /**
	   * Sorts files in place, builds one row map per entry, binds them to the line layout and
	   * refreshes the path label; callers set currentParent first because the label reads it.
	   */
	  private void inflateListView(File[] files) {
		    List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		    FileSort(files);
		    for (int i = 0; i < files.length; i++) {
		      Map<String, Object> listItem = new HashMap<String, Object>();
		      
		      // Directories get an icon and time but no "ItemText", so SimpleAdapter binds an
		      // empty string to their size view.
		      if (files[i].isDirectory()) {
		    	  Date date = new Date(files[i].lastModified()); 
		          listItem.put("icon", R.drawable.folder);
		          String time = dateFormat.format(date);
		          listItem.put("Itemtime", time);
		      } else {
		    	  Date date = new Date(files[i].lastModified()); 
		    	  String time = dateFormat.format(date);
		    	  listItem.put("Itemtime", time);
		    	  // Sizes go through getFormatSize, e.g. 1536 bytes shows " 1.50KB".
		    	  listItem.put("ItemText", " "+getFormatSize(files[i].length()));
		          String fileName = files[i].getName();
		          // The extension arrays are tried in this order and the first match picks the
		          // icon; matching is case-sensitive here, unlike the .apk test on click, and each
		          // array is fetched from resources again for every file.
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
		   }else if (checkEndsWithInStringArray(fileName, getResources()
			  		              .getStringArray(R.array.fileEndingapp))) {
				            listItem.put("icon", R.drawable.apk);
		   } 
		          else {
		            listItem.put("icon", R.drawable.file);
		          }
		        }
		      listItem.put("fileName", files[i].getName());
		      listItems.add(listItem);
		    }
		    // Keys and view ids pair by index: icon to icon, fileName to text, ItemText to size,
		    // Itemtime to time.
		    SimpleAdapter simpleAdapter = new SimpleAdapter(this, listItems,

		        R.layout.line, new String[] { "icon", "fileName" , "ItemText", "Itemtime" },
		        new int[] { R.id.icon, R.id.text, R.id.size, R.id.time });
		    listView.setAdapter(simpleAdapter);
		    try {
		      // If canonicalisation fails, the label keeps its old text while the list is already
		      // updated.
		      textView.setText("当前路径为：" + currentParent.getCanonicalPath());
		    } catch (IOException e) {
		      e.printStackTrace();
		    }
		  }
	  	/**
	  	 * Returns true at the first suffix that checkItsEnd ends with; an empty array yields
	  	 * false, and the test is case-sensitive.
	  	 */
	  	private boolean checkEndsWithInStringArray(String checkItsEnd,
	  	String[] fileEndings) {
	  	boolean result = false;
	  	for (String aEnd : fileEndings) {
	  	if (checkItsEnd.endsWith(aEnd)) {
	  	result = true;
	  	break;
	  	}
	  	}
	  	return result;
	  	}
	  	/**
	  	 * Sorts in place: directories first, then files, each group by path ignoring case; entries
	  	 * share a parent, so this orders them by name.
	  	 */
	  	private void FileSort(File[] files) {
	  	Arrays.sort(files, new Comparator<File>() {
	  	public int compare(File object1, File object2) {
	  	// A directory against a file returns -1, a file against a directory returns 1; two of the
	  	// same kind fall through to the path comparison.
	  	if (object1.isDirectory()) {
	  	if (object2.isFile())
	  	return -1;
	  	} else {
	  	if (object2.isDirectory()) {
	  	return 1;
	  	}
	  	}
	  	return object1.getPath().compareToIgnoreCase(object2.getPath());
	  	}
	  	});
	  	}
	  	//单位转换
	  	public static String getFormatSize(double size) {
	  	    // Divides by 1024 step by step and uses the first unit whose value is below 1; below 1
	  	    // KB the raw double is kept, so 500 gives "500.0Byte(s)", while 5242880 gives 5.0 MB
	  	    // shown as "5.00MB", rounded half-up to two places.
	  	    double kiloByte = size / 1024;
	  	    String unit;
	  	    if (kiloByte < 1) {
	  	        unit = size + "Byte(s)";
	  	    } else {
	  	        double megaByte = kiloByte / 1024;
	  	        if (megaByte < 1) {
	  	            // Building from Double.toString rounds the double's decimal text; the TB
	  	            // branch builds from the double itself instead.
	  	            BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));
	  	            unit = result1.setScale(2, BigDecimal.ROUND_HALF_UP)
	  	                          .toPlainString() + "KB";
	  	        } else {
	  	            double gigaByte = megaByte / 1024;
	  	            if (gigaByte < 1) {
	  	                BigDecimal result2 = new BigDecimal(Double.toString(megaByte));
	  	                unit = result2.setScale(2, BigDecimal.ROUND_HALF_UP)
	  	                              .toPlainString() + "MB";
	  	            } else {
	  	                double teraBytes = gigaByte / 1024;
	  	                if (teraBytes < 1) {
	  	                    BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));
	  	                    unit = result3.setScale(2, BigDecimal.ROUND_HALF_UP)
	  	                            .toPlainString() + "GB";
	  	                } else {
	  	                    BigDecimal result4 = new BigDecimal(teraBytes);
	  	                    unit = result4.setScale(2, BigDecimal.ROUND_HALF_UP)
	  	                            .toPlainString() + "TB";
	  	                }
	  	            }
	  	        }
	  	    }
	  	    return unit;
	  	}	
	  	//显示文件列表的弹出框
	  	public void showPopupWindow(int x, int y) {
	  	    // 一个自定义的布局，作为显示的内容
	  	    layout = (LinearLayout) LayoutInflater.from(this).inflate(
	  	                    R.layout.dialog, null);

	  	    // Each call inflates a fresh layout and PopupWindow; the list shows the entries of
	  	    // title.
	  	    listView1 = layout.findViewById(R.id.lv_dialog);
	  	    listView1.setAdapter(new ArrayAdapter<String>(this, R.layout.text,
	  	                    R.id.tv_text, title));
	  	    popupWindow = new PopupWindow(this);
	  	    // A background drawable is set so that, with setOutsideTouchable, a touch outside
	  	    // dismisses the popup.
	  	    popupWindow.setBackgroundDrawable(new BitmapDrawable());
	  	    // Half the screen width; with the caller's x at a quarter of the width it sits
	  	    // centred.
	  	    popupWindow.setWidth(getWindowManager().getDefaultDisplay().getWidth() / 2);
	  	    popupWindow.setHeight(200);
	  	    // 设置允许在外点击消失
	  	    popupWindow.setOutsideTouchable(true);
	  	    popupWindow.setFocusable(true);// 设置允许获取焦点
	  	    popupWindow.setContentView(layout);// 装载到PopuWindow
	  	    // Placed over the main view at x and y from its top-left corner.
	  	    popupWindow.showAtLocation((View) findViewById(R.id.main), Gravity.TOP | Gravity.LEFT, x, y);
	  	    listView1.setOnItemClickListener(new OnItemClickListener() {
	  	        @Override
	  	        public void onItemClick(AdapterView<?> parent, View view,
	  	                        int position, long id) {
	  	            // Switches only when the chosen root's canonical path differs from the current
	  	            // one, so picking the folder already shown does not relist; the popup closes
	  	            // either way.
	  	            File root = new File(title[position]);

	  	            try {
	  	                if (!currentParent.getCanonicalPath().equals(root.getCanonicalPath())) {
	  	                    currentParent = root;
	  	                    currentFiles = currentParent.listFiles();
	  	                    inflateListView(currentFiles);
	  	                }
	  	            } catch (IOException e) {
	  	                e.printStackTrace();
	  	            }

	  	            // 关闭
	  	            popupWindow.dismiss();
	  	            // Cleared so the next showPopupWindow call builds a new window.
	  	            popupWindow = null;
	  	        }
	  	    });

	  	}
	    /**
	     * 解压文件
	     */
	    public void dozip(final String srcPath1, final String destPath1) {
			// Shown on the calling thread before the worker starts, since every outcome posts to
			// handler, which dismisses it.
			progressDialog = ProgressDialog.show(this, "温馨提示！", "正在解包,请稍候！");
			new Thread() {
				@Override
				public void run() {
					try {
						String srcPath = srcPath1;
						String destPath = destPath1;
				        // An empty source path posts an error and stops; handler still dismisses
				        // the dialog.
				        if(TextUtils.isEmpty(srcPath)) {
				            handler.obtainMessage(MESSAGETYPE_02, "请指定一个zip文件路径").sendToTarget();
				            return;
				        }
				        // An empty destination defaults to the source path and ".apk" is then
				        // stripped, so "/sdcard/a.apk" unpacks into "/sdcard/a"; the strip also
				        // applies to a destination given explicitly.
				        if(TextUtils.isEmpty(destPath)) {
				            destPath = srcPath;
				        }
				        destPath = destPath.replace(".apk",""); 
				        File srcFile = new File(srcPath1);
				        if(!srcFile.exists()) {
				            handler.obtainMessage(MESSAGETYPE_02, "指定的压缩文件不存在").sendToTarget();
				            return;
				        }
				        // mkdirs does nothing when the path already exists as a file, and the
				        // isFile check then reports that instead of unzipping over it.
				        File destFile = new File(destPath);
				        if(!destFile.exists()) {
				            destFile.mkdirs();
				        }
				        if(destFile.isFile()) {
				            handler.obtainMessage(MESSAGETYPE_02, "重新输入解压路径，已经有一个相同的文件了，而不是一个目录").sendToTarget();
				            return;
				        }
				        ZipUtil zipUtil = new ZipUtil(2049);
						zipUtil.unZip(srcPath, destPath);
					} catch (Exception e) {
						handler.obtainMessage(MESSAGETYPE_02, "APK解包失败").sendToTarget();
						return;
					}
					Message msg = new Message();
					msg.what = MESSAGETYPE_01;
					handler.sendMessage(msg);
				}
			}.start();
	    }
	    /**
	     * The back key is consumed and asks for confirmation, and only the positive button
	     * finishes; other keys get the default handling.
	     */
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	        if (keyCode == KeyEvent.KEYCODE_BACK) {
	          	
	        	 new AlertDialog.Builder(UnapkActivity.this).setTitle("温馨提示！").setMessage("确定退出程序吗？")
	     		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
	     			public void onClick(DialogInterface dialog, int which) {
	     				}
	     		}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
	     		  
	     		     public void onClick(DialogInterface dialog, int whichButton) {
	     				UnapkActivity.this.finish();
	     		     }
	     		 }).show();
	     		            return true;
	        	  }
	        else {
	        	return super.onKeyDown(keyCode, event);
	        }
	    }
	     @Override
public boolean onCreateOptionsMenu(Menu menu) {

	    	// Ids 2 to 5 match the cases in onOptionsItemSelected; the third argument sets the
	    	// display order.
	    	menu.add(0, 2, 1, "检查更新").setIcon(android.R.drawable.ic_menu_add);
	    	menu.add(0, 3, 2, "软件注册").setIcon(android.R.drawable.ic_menu_info_details);
	    	menu.add(0, 4, 3, "关于帮助").setIcon(android.R.drawable.ic_menu_help);
	    	menu.add(0, 5, 4, "退出软件").setIcon(android.R.drawable.ic_menu_close_clear_cancel);
  
	return true;
}
	     /**
	      * Dispatches on item id and returns false for every item, handled or not.
	      */
	     public boolean onOptionsItemSelected(MenuItem item) {
	 switch (item.getItemId()) {
	 case 2:
		 checkUpdate();
		 break;
	 case 3:
		 		    // Same read and comparison as the tab handlers; a match only shows a toast,
		 		    // otherwise the code-entry dialog opens.
		 		    myaxin = new cymemex(UnapkActivity.this);
					try {
						res =  myaxin.retext(myaxin.text("/data/data/com.cymemex.APkpackaged/shared_prefs/zhucema.xml"), "<string name=\"Registrationcode\">", "</string>");
					} catch (Exception e) {
					    myaxin.se(XMLNAME, "Registrationcode", res, UnapkActivity.this);
					    res =  myaxin.retext(myaxin.text("/data/data/com.cymemex.APkpackaged/shared_prefs/zhucema.xml"), "<string name=\"Registrationcode\">", "</string>");
							e.printStackTrace();
					}		
					   tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);	 
					  if(myaxin.md5s(myaxin.stringFrom1()+tm.getDeviceId()+myaxin.stringFrom2()).equals(res)){ 
						 Toast.makeText(UnapkActivity.this, "您已经注册了！欢迎使用！", 0).show();
						 Log.v("test", "相等");
					  }else{
						    AlertDialog.Builder builder = new AlertDialog.Builder(this);  		    
		    			  		    mInflater = LayoutInflater.from(UnapkActivity.this);
		    			  			mDialogView = mInflater.inflate(R.layout.dialog2, null);
		    			  		    ev = (EditText)mDialogView.findViewById(R.id.editText1);
		    			  		    tv1 = (TextView)mDialogView.findViewById(R.id.textView1);
		    			  			tv1.setAutoLinkMask(Linkify.ALL);
		    			  			tv1.setTextSize(20);
		    			  			tv1.setMovementMethod(LinkMovementMethod.getInstance());
		    			  			String source = "<b><font color=#ff0000> 请到淘宝网购买注册码</font></b><br>"
		    			  			        + "<a href='http://shop.example'>shop.example</a>";  
		    			  			tv1.setText(TextUtils.concat("您的IMEI为："+tm.getDeviceId()+"\n", Html.fromHtml(source)));  
		    			            builder.setTitle("请输入注册码：");  		    			            	    			            
		    			            builder.setView(mDialogView);  
		    			            
		    			            builder.setNeutralButton("优点", new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int whichButton) {
									 new AlertDialog.Builder(UnapkActivity.this).setMessage("1.注册码永久使用（更换手机或者手机主板后就得重新购买）\n2.无任何的广告。\n3.软件功能全部开放使用，无限制。\n4.更新新版注册码照样使用。").setPositiveButton("确定", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int whichButton) {

											}
									} ).show();
									}
									});										           															          
		    			             
		    			            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
		   			            	 public void onClick(DialogInterface dialog, int whichButton) {
		    			            	 }});
		    			            builder.setPositiveButton("注册", new DialogInterface.OnClickListener() {
		    			            	 public void onClick(DialogInterface dialog, int whichButton) {
		    			            		
		    			            		 // The entered code is stored via se before it is
		    			            		 // checked, so a wrong code is stored as well.
		    			            		 myaxin.se(XMLNAME, "Registrationcode", ev.getText().toString(), UnapkActivity.this);
		    			            		 if(myaxin.md5s(myaxin.stringFrom1()+tm.getDeviceId()+myaxin.stringFrom2()).equals(ev.getText().toString())){	    			            		 
		    			            			 Toast.makeText(UnapkActivity.this, "注册成功！", 0).show();  
		    			            			 
		    			            		 }else{
		    			            			 Toast.makeText(UnapkActivity.this, "注册失败！", 0).show();    
		    			            		 }
		               	    			            	 }
		    			            });
		    			            Dialog loadDialog2 = builder.create();

		    			            loadDialog2.show();
					  }
		 break;
	 case 4:
		  // Static about dialog; its button only closes it.
		  new AlertDialog.Builder(this).setMessage("软件作者：示例作者（昵称：示例）\nqq:10000\n示例网\n网址：wap.site.example\n本程序版权归示例作者所有！\n软件说明：本程序是款将APK安装包进行解包，打包，签名工具！").setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int whichButton) {

						}
				} ).show();
		 break;
	 case 5:
	     finish();
	     break;
 
}
return false;

	     }
	     @Override
public void onOptionsMenuClosed(Menu menu) {
}
	     /**
	      * Returning true lets the menu show every time it is opened.
	      */
	     public boolean onPrepareOptionsMenu(Menu menu) {  
	    		return true; 
	    		}  
	    	/**
	    	 * Fetches the update page through htmlService.getHtml, takes the text between the
	    	 * first "<p>" and the first "</p>" as the latest version, and offers an update for any
	    	 * value other than "3.0".
	    	 */
	    	public void checkUpdate(){
	    		try {
	    			String html = htmlService.getHtml("http://update.example/Update/APkpackaged.html");
	    			int leng="<p>".length();
	    			// E.g. "<html><p>3.1</p>" gives start 6 + 3 = 9 and end 12, so version is
	    			// "3.1". If "</p>" is missing, end is -1 and substring throws, which the catch
	    			// below only prints.
	    			int start = html.indexOf("<p>")+leng;
	    			int end = html.indexOf("</p>");
	    			String version=html.substring(start, end);
	    	 		 if(!version.equals("3.0")){
	    				  new AlertDialog.Builder(this).setTitle("温馨提示:").setMessage("检查到新版！是否更新")
	    				    .setPositiveButton("不了",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

							}
						}).setNeutralButton("示例网更新", new DialogInterface.OnClickListener() {
				            public void onClick(DialogInterface dialog, int which) {
							    Intent intent = new Intent();       
							     // Opens the forum page through a VIEW intent.
							     intent.setAction("android.intent.action.VIEW");  
							     Uri uri = Uri.parse("http://forum.example/bbs/book_view.aspx?siteid=956&classid=2331&lpage=1&id=1487236&sid=");
							     intent.setData(uri);
							     intent.setClassName("com.android.browser","com.android.browser.BrowserActivity");
							     // Without the stock browser any browser opens the page.
							     if (getPackageManager().resolveActivity(intent, 0) == null) {
							    	 intent.setComponent(null);
							     }
							     UnapkActivity.this.startActivity(intent);
				            }
				        }).setNegativeButton("在线更新",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent();       
						    	   intent.putExtra("myname", "这是从HelloActivity传过来的值");
						    	   // The online update option hands over to the Downloadfile
						    	   // activity.
						    	   intent.setClass(UnapkActivity.this, Downloadfile.class);
						    	   startActivity(intent);
							}
						}).show();
	    			}else{
	    				Toast.makeText(this, "当前版本："+version+"已是最新版！无需更新" , Toast.LENGTH_SHORT).show();
	    			}
	    		} catch (Exception e) {
	    			// Network and parsing failures are only printed; the user sees no message.
	    			e.printStackTrace();
	    		}
	    	}
	     
	     /**
	      * Handles the long-press menu from onCreate: item 0 deletes the entry at the pressed row,
	      * then relists currentParent so currentFiles and the rows stay in step.
	      */
	     public boolean onContextItemSelected(MenuItem item) {
				AdapterView.AdapterContextMenuInfo info;
				try {
					// A menuInfo of another type is logged and reported as unhandled.
					info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();      
				} catch (ClassCastException e) {
					Log.e(e.toString(), "Bad menuInfo");
					return false;
				}
				switch (item.getItemId()) { 
				case 0:  
					// info.position indexes currentFiles, which matches the rows because
					// inflateListView sorted that array.
					String filePath = currentFiles[info.position].getPath();
					File f=new File(filePath);
					if(f.isFile()){
						// Files and folders use different FileUtils helpers; either way the
						// listing is read from disk again afterwards.
						FileUtils.delFile(filePath);
						currentFiles = currentParent.listFiles();
					    inflateListView(currentFiles);
					}else{
						FileUtils.delFolder(filePath);
						currentFiles = currentParent.listFiles();
					    inflateListView(currentFiles);
					}
					
			     
					break;
			
				}
				// true marks the item as handled for every id reached here.
				return true; 
				}
	    
	    /**
	     * Arrow beside the path label; assigned in onCreate, where its click opens the root popup.
	     */
	    ImageView pathArrow;
}
