/*
 * Lets the user browse the folder of an unpacked package, open its files in editors and write
 * edited bytes back. The list starts at DoapkActivity.path. A tap on a folder descends into it,
 * while the up button and the back key climb until the folder's canonical path equals the package
 * root, then return to DoapkActivity. A tap on a .arsc, .xml or .dex file loads it on a worker
 * thread into a static field of TextEditor or ClassListActivity and starts that screen for a
 * result; images go to ImageViewer by path. When the result code is R.layout.text_editor,
 * renameAndWrite backs up the file named by the static path and overwrites it with
 * TextEditor.data, and workers report back only through the handler.
 */
package com.cymemex.APkpackaged;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.cymemex.APkpackaged.bytecode.ClassListActivity;
import com.cymemex.APkpackaged.bytecode.ImageViewer;
import com.cymemex.APkpackaged.bytecode.TextEditor;
import com.cymemex.APkpackaged.util.FileUtil;
import com.cymemex.APkpackaged.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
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
import net.youmi.push.android.YoumiPush;

import org.jf.dexlib.DexFile;

public class EditapkActivity extends Activity {

	/**
	 * Rebuilt from the SD card root and DoapkActivity.name each time up or back is handled, then
	 * compared with the canonical path of currentParent.
	 */
	String packageRoot;
	/**
	 * The rows of the list, in the same order: inflateListView sorts this very array in place, so
	 * a click or menu position indexes it directly. Null when the folder can't be listed.
	 */
	File[] currentFiles;
	/**
	 * The folder whose contents are shown; new folders, new files and deletions happen in it, and
	 * it is listed again afterwards.
	 */
	File currentParent;
	TextView textView;
	ListView listView;
	File root;
	/**
	 * Set to the tapped file on each click and read later, on another thread, by renameAndWrite,
	 * so it names the file to overwrite when the editor returns.
	 */
	public static String path;
	static String name;
	public static String editorTitle;
	public static final String SELECTEDMOD = "selected_mod";
	public static final String ENTRYPATH = "ZipEntry";
	private LayoutInflater mInflater;
	View mDialogView;
	EditText folderNameEdit;
	EditText fileNameEdit;
	EditText fileContentEdit;
	private String currentName;
	/**
	 * Rebuilt on every listing; nothing else keeps a reference to it.
	 */
	SimpleAdapter simpleAdapter;
	ListView apklistView;
	/**
	 * Assigned on the UI thread just before a worker starts, so the handler's dismiss finds the
	 * dialog of that same tap.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Formats each row's last-modified time as year-month-day hour:minute:second; used only from
	 * inflateListView on the UI thread.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	private static final int MESSAGETYPE_01 = 1;
	private static final int MESSAGETYPE_02 = 2;
	/**
	 * Worker threads cannot touch views, so they post MESSAGETYPE_01 here and the dialog is
	 * dismissed on the UI thread; MESSAGETYPE_02 shows their failure as a toast.
	 */
	private Handler handler = new Handler() {
		// Both kinds can come from one worker: on failure the toast message is queued before the
		// dismiss, so the toast appears and the dialog then closes.
		public void handleMessage(Message message) {
			switch (message.what) {
			case MESSAGETYPE_01:

				progressDialog.dismiss();

				break;
			case MESSAGETYPE_02:
				toast((String) message.obj);
				break;
			}
		}

	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android rejects window features requested after the content is set, so this call stays
		// ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除title
		// 启动有米推送并初始化积分墙
		YoumiPush.startYoumiPush(EditapkActivity.this, "YOUR_YOUMI_APP_ID",
				"YOUR_YOUMI_APP_SECRET", false);
		YoumiOffersManager.init(EditapkActivity.this, "YOUR_YOUMI_APP_ID",
				"YOUR_YOUMI_APP_SECRET");
		// The layout must be in place before the findViewById calls below, or they find no views.
		setContentView(R.layout.main3);
		listView = findViewById(R.id.list);
		textView = findViewById(R.id.path);
		// If DoapkActivity.path does not exist, currentFiles stays null and the list is left
		// empty; up and back still lead from currentParent back to DoapkActivity.
		root = new File(DoapkActivity.path);
		currentParent = root;
		if (root.exists()) {
			currentFiles = root.listFiles();
			inflateListView(currentFiles);
		}
		// 注册一个菜单
		listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
					// Item ids 0 and 1 added here are the cases handled in onContextItemSelected.
					public void onCreateContextMenu(ContextMenu menu, View v,
							ContextMenu.ContextMenuInfo menuInfo) {
						menu.setHeaderTitle("请选择：");
						menu.add(0, 0, 0, "打开");
						menu.add(0, 1, 0, "删除");
					}
				});

		// 监听
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, // 当用户点击list的时候做的事情
					View view, int position, long id) {
				// position 点击的item号(从0开始)
				if (currentFiles[position].isFile()) { // 判断选中的是不是文件
					// Kept static so that renameAndWrite still knows which file to overwrite once
					// the editor returns.
					path = currentFiles[position].getPath();// 得到路径
					currentName = currentFiles[position].getName();

					if (currentName.endsWith(".arsc")) {

						// The dialog is shown before the thread starts, so the dismiss message
						// sent at the end of run always has a dialog to close.
						progressDialog = ProgressDialog.show(
								EditapkActivity.this, "温馨提示！", "正在解析,请稍候！");
						new Thread() {// 开一个线程启动另一个Activity
							   public void run() {
									try {
		
			                        	editorTitle="ARSC编辑器";
										File f = new File(path);
										// The whole file is read into memory and handed over
										// through TextEditor's static field, the same field that
										// renameAndWrite later writes back to the file.
										TextEditor.data = FileUtil.readFile(f);
										Intent intent = new Intent(
												EditapkActivity.this,
												TextEditor.class);
										intent.putExtra("plugin", "ARSCEditor");
										// R.layout.list_item_details serves only as the request
										// code that onActivityResult matches.
										startActivityForResult(intent,
												R.layout.list_item_details);
			                     } catch (Exception e) {
										// A read or launch failure queues this toast; the lines
										// after the catch still run, so the dialog closes either
										// way.
										handler.obtainMessage(MESSAGETYPE_02, "解析失败！").sendToTarget();
						                 }
									Message msg = new Message();
									msg.what = MESSAGETYPE_01;
									handler.sendMessage(msg);

							 	}

						     }.start();

					}
					else if (currentName.endsWith(".dex")) {
						progressDialog = ProgressDialog.show(
								EditapkActivity.this, "温馨提示！", "正在解析,请稍候！");
						new Thread() {// 开一个线程启动另一个Activity
							   public void run() {
									try {
			                        
			                        	editorTitle="dex编辑器";

										File f = new File(path);
										// The dex is parsed here, off the UI thread, and passed to
										// ClassListActivity through a static field; if parsing
										// throws, that activity is not started.
										ClassListActivity.dexFile = new DexFile(f);
										Intent intent = new Intent(
												EditapkActivity.this,
												ClassListActivity.class);
										startActivityForResult(intent,
												R.layout.list_item_details);
			                        } catch (Exception e) {
										handler.obtainMessage(MESSAGETYPE_02, "解析失败！").sendToTarget();
						                 }
									Message msg = new Message();
									msg.what = MESSAGETYPE_01;
									handler.sendMessage(msg);

							 	}

						     }.start();

					} else if (currentName.endsWith(".xml")) {
						progressDialog = ProgressDialog.show(
								EditapkActivity.this, "温馨提示！", "正在解析！,请稍候！");
						new Thread() {// 开一个线程启动另一个Activity
			                   public void run() {
	    								try {

										editorTitle="AXml编辑器";
										File f = new File(path);
										TextEditor.data=FileUtil.readFile(f);
										Intent intent = new Intent(
												EditapkActivity.this,
												TextEditor.class);
										// Same TextEditor as the .arsc branch; the "plugin" extra
										// selects the editor; editorTitle only names it.
										intent.putExtra("plugin", "AXmlEditor");
										startActivityForResult(intent,
												R.layout.list_item_details);
		                            } catch (Exception e) {
										handler.obtainMessage(MESSAGETYPE_02, "解析失败！").sendToTarget();
						                 }
									Message msg = new Message();
									msg.what = MESSAGETYPE_01;
									handler.sendMessage(msg);

							 }

						 }.start();

					} else if (currentName.endsWith(".png")) {

						// Images need no parsing, so they open at once with no dialog, and the
						// viewer gets the absolute path in the file_path_data extra rather than
						// the bytes.
						File f = new File(path);
						Intent intent = new Intent(EditapkActivity.this,
								ImageViewer.class);
						intent.putExtra("file_path_data", f.getAbsolutePath());
						startActivityForResult(intent,
								R.layout.list_item_details);

					} else if (currentName.endsWith(".jpg")) {

						File f = new File(path);
						Intent intent = new Intent(EditapkActivity.this,
								ImageViewer.class);
						intent.putExtra("file_path_data", f.getAbsolutePath());
						startActivityForResult(intent,
								R.layout.list_item_details);
					} else if (currentName.endsWith(".gif")) {

						File f = new File(path);
						Intent intent = new Intent(EditapkActivity.this,
								ImageViewer.class);
						intent.putExtra("file_path_data", f.getAbsolutePath());
						startActivityForResult(intent,
								R.layout.list_item_details);

					} else if (currentName.endsWith(".bmp")) {

						File f = new File(path);
						Intent intent = new Intent(EditapkActivity.this,
								ImageViewer.class);
						intent.putExtra("file_path_data", f.getAbsolutePath());
						startActivityForResult(intent,
								R.layout.list_item_details);

					}
					else {

						// Reached by any other suffix, including upper-case ones: photo.PNG ends
						// up here because endsWith is case-sensitive.
						Toast.makeText(EditapkActivity.this, "未知格式文件",
								Toast.LENGTH_LONG).show();

					}

				} else {
					// listFiles gives null for a folder that can't be read. Both branches still
					// enter the folder, and only the empty or null case adds the toast, so the
					// list then shows no rows.
					File[] tmp = currentFiles[position].listFiles();
					if (tmp == null || tmp.length == 0) {
						currentParent = currentFiles[position];
						currentFiles = tmp;
						inflateListView(currentFiles);
						Toast.makeText(EditapkActivity.this, "当前路径不可访问或该路径下没有文件",
								Toast.LENGTH_LONG).show();
					} else {
						currentParent = currentFiles[position];
						currentFiles = tmp;
						inflateListView(currentFiles);
					}
				}

			}

		});

		ImageView parent = findViewById(R.id.path_pane_up_level);
		parent.setOnClickListener(new View.OnClickListener() {
			public void onClick(View source) {
				File sdCardDir = Environment.getExternalStorageDirectory();
				// packageRoot is the root of the unpacked package; the up button walks parents until
				// the canonical path equals it, then leaves for DoapkActivity.
				packageRoot = sdCardDir + "/APkpackaged/packaged/"
						+ DoapkActivity.name;
				try {
					// Example: from packageRoot/res/drawable one tap lists packageRoot/res; once
					// the canonical path of currentParent equals packageRoot, the tap leaves for
					// DoapkActivity instead.
					if (!currentParent.getCanonicalPath().equals(packageRoot)) {
						// 判断当前文件夹是不是最初始父文件夹
						currentParent = currentParent.getParentFile();
						// 返回抽象路径名父路径的File
						currentFiles = currentParent.listFiles();
						inflateListView(currentFiles);
					} else {

						// 参数1 源activity
						// 参数2 目标activity
						Intent intent = new Intent();
						intent.putExtra("myname", "这是从HelloActivity传过来的值");
						intent.setClass(EditapkActivity.this, DoapkActivity.class);
						// 通过class 准备跳转
						startActivity(intent);
						// Finishing takes this activity off the back stack, so back from
						// DoapkActivity does not return here.
						EditapkActivity.this.finish();
					}
				} catch (IOException e) {
					// If the canonical path can't be resolved, the tap only prints the stack trace
					// and the list stays as it was.
					e.printStackTrace();
				}
			}
		});
		// This button leaves for UnapkActivity with no points check.
		View parent1 = findViewById(R.id.parent11);
		parent1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View source) {

				Intent intent = new Intent();
				intent.putExtra("myname", "这是从HelloActivity传过来的值");
				intent.setClass(EditapkActivity.this, UnapkActivity.class);
				startActivity(intent);
				EditapkActivity.this.finish();

			}
		});

		View parent2 = findViewById(R.id.parent22);
		parent2.setOnClickListener(new View.OnClickListener() {
			// A points balance below zero keeps the user here behind a dialog that queries the
			// balance a second time for its text; zero or more moves on to DoapkActivity and
			// finishes.
			public void onClick(View source) {
				 // 积分为负时提示获取积分
                if(YoumiPointsManager.queryPoints(EditapkActivity.this) < 0)  
                {  
                   new AlertDialog.Builder(EditapkActivity.this)  
                             .setTitle("温馨提示:")  
                             .setMessage(
                               "您好！当前账户积分余额为:"
                                       +YoumiPointsManager.queryPoints(EditapkActivity.this)+"\n此功能需100积分激活才能使用！为了今后软件发展给您带来不便，敬请谅解！您获取积分完全免费,只需下载并安装运行积分墙的应用，即可获得积分。")  
                             .setPositiveButton("不了，谢谢！", new DialogInterface.OnClickListener() {  
                                   @Override  
                                   public void onClick(DialogInterface paramDialogInterface,  
                                             int paramInt) {  
                                        // 不进行任何操作     
                                   }  
                             })  
                             .setNegativeButton("免费获取积分", new DialogInterface.OnClickListener() {  
                                   @Override  
                                   public void onClick(DialogInterface paramDialogInterface,  
                                             int paramInt) {  
                                        // 进行任务推荐  
                                        YoumiOffersManager.showOffers(EditapkActivity.this, 0);  
                                        Toast.makeText(EditapkActivity.this,  
                                                  "积分达到:100以上即可！", Toast.LENGTH_LONG).show();  
                                   }  
                             }).show();  
                   
                }else{
				Intent intent = new Intent();
				intent.putExtra("myname", "这是从HelloActivity传过来的值");
				intent.setClass(EditapkActivity.this, DoapkActivity.class);
				startActivity(intent);
				EditapkActivity.this.finish();

			}}
		});
		View parent3 = findViewById(R.id.parent33);
		parent3.setOnClickListener(new View.OnClickListener() {
			// Same points gate as the previous button, but here a balance of zero or more leads to
			// SignerapkActivity.
			public void onClick(View source) {

				 // 积分为负时提示获取积分
                if(YoumiPointsManager.queryPoints(EditapkActivity.this) < 0)  
                {  
                   new AlertDialog.Builder(EditapkActivity.this)  
                             .setTitle("温馨提示:")  
                             .setMessage(
                               "您好！当前账户积分余额为:"
                                       +YoumiPointsManager.queryPoints(EditapkActivity.this)+"\n此功能需100积分激活才能使用！为了今后软件发展给您带来不便，敬请谅解！您获取积分完全免费,只需下载并安装运行积分墙的应用，即可获得积分。")  
                             .setPositiveButton("不了，谢谢！", new DialogInterface.OnClickListener() {  
                                   @Override  
                                   public void onClick(DialogInterface paramDialogInterface,  
                                             int paramInt) {  
                                        // 不进行任何操作     
                                   }  
                             })  
                             .setNegativeButton("免费获取积分", new DialogInterface.OnClickListener() {  
                                   @Override  
                                   public void onClick(DialogInterface paramDialogInterface,  
                                             int paramInt) {  
                                        // 进行任务推荐  
                                        YoumiOffersManager.showOffers(EditapkActivity.this, 0);  
                                        Toast.makeText(EditapkActivity.this,  
                                                  "积分达到:100以上即可！", Toast.LENGTH_LONG).show();  
                                   }  
                             }).show();  
                   
                }else{
				Intent intent = new Intent();
				intent.putExtra("myname", "这是从HelloActivity传过来的值");
				intent.setClass(EditapkActivity.this, SignerapkActivity.class);
				startActivity(intent);
				EditapkActivity.this.finish();

			}}
		});

	}

	/**
	 * Rebuilds the list from files: it sorts them, builds one map per row with icon, name, size
	 * and time, and binds the maps through a SimpleAdapter to the row layout R.layout.line.
	 */
	private void inflateListView(File[] files) {
		// A folder that can't be listed gives null, which shows as an empty list.
		if (files == null) {
			// Only the local variable is replaced; currentFiles stays null and the list simply
			// shows no rows.
			files = new File[0];
		}

		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();

		// The sort works on the caller's array, which is currentFiles at every call site, keeping
		// row positions and array indices equal.
		FileSort(files);

		for (int i = 0; i < files.length; i++) {

			Map<String, Object> listItem = new HashMap<String, Object>();
			if (files[i].isDirectory()) {
				Date date = new Date(files[i].lastModified());
				// Folders get no ItemText entry, so the adapter leaves their size view blank.
				listItem.put("icon", R.drawable.folder);

				String time = dateFormat.format(date);
				listItem.put("Itemtime", time);

			} else {

				Date date = new Date(files[i].lastModified());
				String time = dateFormat.format(date);
				listItem.put("Itemtime", time);

				// Gives size text such as " 1.50KB" for 1536 bytes; see getFormatSize.
				listItem.put("ItemText", " " + getFormatSize(files[i].length()));

				String fileName = files[i].getName();

				// The arrays are checked in this order and the first match wins, so a suffix
				// listed in two arrays gets the earlier icon; an unmatched file gets the generic
				// file icon.
				if (checkEndsWithInStringArray(fileName,
						getResources().getStringArray(R.array.fileEndingImage))) {

					listItem.put("icon", R.drawable.image);
				} else if (checkEndsWithInStringArray(fileName, getResources()
						.getStringArray(R.array.fileEndingWebText))) {

					listItem.put("icon", R.drawable.text);
				} else if (checkEndsWithInStringArray(fileName, getResources()
						.getStringArray(R.array.fileEndingPackage))) {
					listItem.put("icon", R.drawable.packed);

				} else if (checkEndsWithInStringArray(fileName,
						getResources().getStringArray(R.array.fileEndingAudio))) {

					listItem.put("icon", R.drawable.audio);
				} else if (checkEndsWithInStringArray(fileName,
						getResources().getStringArray(R.array.fileEndingtext))) {
					listItem.put("icon", R.drawable.text);
				}

				else if (checkEndsWithInStringArray(fileName,
						getResources().getStringArray(R.array.fileEndingapp))) {
					listItem.put("icon", R.drawable.apk);
				}

				else {
					listItem.put("icon", R.drawable.file);
				}
			}
			listItem.put("fileName", files[i].getName());

			listItems.add(listItem);
		}

		// The key and id arrays pair up by index: icon to R.id.icon, fileName to R.id.text,
		// ItemText to R.id.size, Itemtime to R.id.time.
		simpleAdapter = new SimpleAdapter(this, listItems, R.layout.line,
				new String[] { "icon", "fileName", "ItemText", "Itemtime" },
				new int[] { R.id.icon, R.id.text, R.id.size, R.id.time });

		listView.setAdapter(simpleAdapter);

		// The header always shows this fixed title, not the current path.
		textView.setText("APK编辑器");
	}

	/**
	 * True when the name ends with any entry. The check is case-sensitive, so "a.XML" does not
	 * match ".xml", and an empty array gives false.
	 */
	private boolean checkEndsWithInStringArray(String checkItsEnd,
			String[] fileEndings) {
		for (String aEnd : fileEndings) {
			if (checkItsEnd.endsWith(aEnd))
				return true;
		}
		return false;
	}

	/**
	 * Sorts in place with folders before files, and within each group by full path ignoring case;
	 * [classes.dex, res, assets] becomes [assets, res, classes.dex].
	 */
	private void FileSort(File[] files) {
		Arrays.sort(files, new Comparator<File>() {
			public int compare(File object1, File object2) {
				// When both are folders or both are files, neither test returns, and the path
				// comparison decides.
				if (object1.isDirectory()) {
					if (object2.isFile()) {
						return -1;
					}
				} else if (object2.isDirectory()) {
					return +1;
				}
				return object1.getPath().compareToIgnoreCase(object2.getPath());
			}
		});
	}

	// KB、MB、GB、TB
	public static String getFormatSize(double size) {
		double kiloByte = size / 1024;
		if (kiloByte < 1) {
			// Below 1024 the raw double is printed, so 512 gives "512.0Byte(s)".
			return size + "Byte(s)";
		}

		double megaByte = kiloByte / 1024;
		if (megaByte < 1) {
			// Building the BigDecimal through Double.toString makes it round the printed value:
			// 1536 bytes gives 1.5 and then "1.50KB".
			BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));
			return result1.setScale(2, BigDecimal.ROUND_HALF_UP)
					.toPlainString() + "KB";
		}

		double gigaByte = megaByte / 1024;
		if (gigaByte < 1) {
			BigDecimal result2 = new BigDecimal(Double.toString(megaByte));
			return result2.setScale(2, BigDecimal.ROUND_HALF_UP)
					.toPlainString() + "MB";
		}

		double teraBytes = gigaByte / 1024;

		if (teraBytes < 1) {
			BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));
			return result3.setScale(2, BigDecimal.ROUND_HALF_UP)
					.toPlainString() + "GB";

		}

		// Here the BigDecimal is made from the double itself, so rounding works on its exact
		// binary value; 2^40 bytes gives "1.00TB".
		BigDecimal result4 = new BigDecimal(teraBytes);
		return result4.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()
				+ "TB";
	}

	/**
	 * Both buttons share btnlisten, which tells them apart by its which argument,
	 * DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE.
	 */
	public static void prompt(Context context, String title, String message,
			DialogInterface.OnClickListener btnlisten) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.btn_ok, btnlisten);
		builder.setNegativeButton(R.string.btn_cancel, btnlisten);
		builder.show();
	}

	/**
	 * 对话框
	 * 
	 * @param context
	 *            上下文
	 * @param title
	 *            标题
	 * @param message
	 *            内容
	 */
	public static void showMessage(Context context, String title,
			String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		// A null listener means the button only closes the dialog.
		builder.setNeutralButton(R.string.btn_ok, null);
		builder.show();
	}

	/**
	 * Runs after an editor returns. On a worker thread it copies the file named by path into a
	 * cache folder named after the package folder, adding .bak, and only then overwrites the file
	 * with TextEditor.data.
	 */
	private void renameAndWrite() {
		// 启动新线程，备份并重写文件
		new Thread(new Runnable() {
			public void run() {
				File file = new File(path);
				File packageDir = new File(DoapkActivity.path);
				// For package folder foo and file resources.arsc, the backup is
				// /sdcard/APkpackaged/cache/foo/resources.arsc.bak; the backup name uses only the
				// file name, not its subfolder.
				File cacheDir = new File("/sdcard/APkpackaged/cache/"
						+ packageDir.getName() + "/");
				if (!cacheDir.exists()) {
					// Made before the copy so that the backup has a folder to go into.
					cacheDir.mkdirs();
				}
				FileOutputStream out = null;
				try {
					// 复制备份
					if (!FileUtils.Copy(path, "/sdcard/APkpackaged/cache/"
							+ packageDir.getName() + "/" + file.getName() + ".bak")) {
						throw new IOException("备份失败");
					}
					// Opening the stream truncates the original file, which is why the backup has
					// to succeed first.
					out = new FileOutputStream(file.getAbsolutePath());
					out.write(TextEditor.data);

				} catch (IOException e) {

					// A failed copy returns before the write, so the original is left untouched;
					// the failure is shown, and finally still runs and drops the edited bytes.
					handler.obtainMessage(MESSAGETYPE_02, "保存失败！").sendToTarget();
					// Success posts no message, so only a failure is shown to the user.
					return;

				} finally { // Always close the output
					if (out != null)
						try {
							out.close();
						} catch (IOException e) {
						}
					// Null out our byte[], then ask for a garbage collection
					// to free up lots of memory
					TextEditor.data = null;
					System.gc();

				}

			}
		}).start();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only a return to request code R.layout.list_item_details with result code
		// R.layout.text_editor triggers a save; any other result leaves the file as it was.
		switch (requestCode) {
		case R.layout.list_item_details:
			switch (resultCode) {
			case R.layout.text_editor:
				renameAndWrite();

				break;
			default:
				break;
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Called from the handler, so it runs on the UI thread.
	 */
	private void toast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Back does the same as the up button: it climbs one folder, or at the package root returns to
	 * DoapkActivity. Returning true stops the default finish.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			File sdCardDir = Environment.getExternalStorageDirectory();
			// 获得SD卡根目录文件夹
			packageRoot = sdCardDir + "/APkpackaged/packaged/" + DoapkActivity.name;
			try {
				if (!currentParent.getCanonicalPath().equals(packageRoot)) {
					// 判断当前文件夹是不是最初始父文件夹
					currentParent = currentParent.getParentFile();
					// 返回抽象路径名父路径的File
					currentFiles = currentParent.listFiles();
					inflateListView(currentFiles);
				} else {

					// 参数1 源activity
					// 参数2 目标activity
					Intent intent = new Intent();
					intent.putExtra("myname", "这是从HelloActivity传过来的值");
					intent.setClass(EditapkActivity.this, DoapkActivity.class);
					// 通过class 准备跳转
					startActivity(intent);
					this.finish();
				}
			} catch (IOException e) {
				// Back is still consumed when the path can't be resolved.
				e.printStackTrace();
			}

			return true;

		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Ids 2 and 3 are the cases handled in onOptionsItemSelected.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {

		menu.add(0, 2, 1, "新建文件夹").setIcon(android.R.drawable.ic_menu_add);

		menu.add(0, 3, 2, "新建文件").setIcon(
				android.R.drawable.ic_menu_info_details);

		return true;
	}

	/**
	 * Each item opens a dialog whose confirm button, set in the negative slot, creates the entry
	 * in currentParent and lists it again.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case 2:

			AlertDialog.Builder builder = new AlertDialog.Builder(
					EditapkActivity.this);
			mInflater = LayoutInflater.from(EditapkActivity.this);
			mDialogView = mInflater.inflate(R.layout.fh, null);

			/* 初始化Dialog界面上的控件 */
			folderNameEdit = mDialogView.findViewById(R.id.editText1);

			builder.setTitle("请输入新文件夹名称：");
			builder.setView(mDialogView);

			builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {

					try {
						// The new folder's path is the canonical path of currentParent plus the
						// typed name and a trailing slash.
						FileUtils.newFolder(currentParent.getCanonicalPath()
								+ "/" + folderNameEdit.getText().toString() + "/");

						currentFiles = currentParent.listFiles();
						inflateListView(currentFiles);
					} catch (IOException e) {
						e.printStackTrace();
					}

				}
			});
			builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {

				}
			});
			builder.create().show();
			break;
		case 3:

			AlertDialog.Builder builder1 = new AlertDialog.Builder(
					EditapkActivity.this);
			mInflater = LayoutInflater.from(EditapkActivity.this);
			mDialogView = mInflater.inflate(R.layout.fj, null);

			/* 初始化Dialog界面上的控件 */
			fileNameEdit = mDialogView.findViewById(R.id.editText1);
			fileContentEdit = mDialogView.findViewById(R.id.editText2);
			builder1.setTitle("新建文件：");
			builder1.setView(mDialogView);

			builder1.setNegativeButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					try {
						// Writes the typed text as the content of a new file with the typed name
						// in the current folder.
						FileUtils.newFile(currentParent.getCanonicalPath() + "/"
								+ fileNameEdit.getText().toString(), fileContentEdit.getText()
								.toString());

						currentFiles = currentParent.listFiles();
						inflateListView(currentFiles);

					} catch (IOException e) {
						e.printStackTrace();
					}

				}
			});

			builder1.setPositiveButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {

				}
			});
			builder1.create().show();
			break;

		}// switch
		// Returns false even after an item has been handled.
		return false;
	}

	public void onOptionsMenuClosed(Menu menu) {

	}

	public boolean onPrepareOptionsMenu(Menu menu) {

		return true;
	}

	/**
	 * Delete removes the row's file or folder through FileUtils and lists currentParent again;
	 * Open only shows the row's path in a toast.
	 */
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info;
		try {
			// The cast fails when the menu did not come from an adapter view, and the item is then
			// passed on by returning false.
			info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		} catch (ClassCastException e) {
			Log.e(e.toString(), "Bad menuInfo");
			return false;
		}
		switch (item.getItemId()) {
		case 0:
			// 打开
			String selectedPath = currentFiles[info.position].getPath(); // 获取选中的路径
			Toast.makeText(EditapkActivity.this,
					"当前路径不可访问或该路径下没有文件" + selectedPath, Toast.LENGTH_LONG).show();
			break;
		case 1:
			// 删除
			String filePath = currentFiles[info.position].getPath(); // 获取要删除的名称

			File f = new File(filePath);
			// isFile picks the deletion helper; anything else, including a path that no longer
			// exists, goes to delFolder.
			if (f.isFile()) { // 删除文件
				FileUtils.delFile(filePath);
				// 删除完以后刷新list
				currentFiles = currentParent.listFiles();
				inflateListView(currentFiles);

			} else {
				FileUtils.delFolder(filePath);
				// 删除完以后刷新list
				currentFiles = currentParent.listFiles();
				inflateListView(currentFiles);

			}

			break;
		default:
			return true;
		}
		return true;
	}

}
