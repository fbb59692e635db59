/*
 * An Activity that shows and edits the bytes held in the static data field, through an Edit
 * implementation chosen by the plugin intent extra. open() decodes the bytes on a background
 * thread, joins the entries with a marker string and posts the result to mHandler on the main
 * thread. With editer at 0 the joined string is split into rows for a ListView that grows by a
 * page each time the user scrolls to its end. Tapping a row opens a dialog whose save splices the
 * new text into joinedRows. The save menu encodes the text back into data and finishes with a
 * result, and the restore menu copies a backup file over the edited path and reads it again.
 */
package com.cymemex.APkpackaged.bytecode;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.cymemex.APkpackaged.DoapkActivity;
import com.cymemex.APkpackaged.EditapkActivity;
import com.cymemex.APkpackaged.R;
import com.cymemex.APkpackaged.res.ARSCEditor;
import com.cymemex.APkpackaged.res.AXmlEditor;
import com.cymemex.APkpackaged.util.FileUtil;
import com.cymemex.APkpackaged.util.FileUtils;
import com.cymemex.APkpackaged.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TextEditor extends Activity {
	public static final String PLUGIN = "plugin";
	/**
	 * Static, so the opening activity can fill it before launch and read the encoded bytes after
	 * finish. open() reads it, while write() and the restore menu replace it.
	 */
	public static byte[] data;

	/**
	 * What codes for mHandler: SETTEXT carries the joined text, TOAST carries an error message.
	 */
	private static final int SETTEXT = 1;
	private static final int TOAST = 2;
	/**
	 * Set by load(), and stays null when the plugin extra matches none of the names there.
	 */
	private Edit edit;

	private EditText text;
	private TextSettings mSettings;
	private SharedPreferences mPreferences;
	private ScrollView scroll;
	private Timer mTimer = new Timer(true);
	private TimerTask mTimerTask;

	View mDialogView;
	TextView textView;// 描述
	private LayoutInflater mInflater1;

	private String mtext;
	private int editedRow;
	private boolean noText = false;
	private boolean isXml = false;
	private boolean isViewText = true;
	/**
	 * Set by the TextWatcher on the first edit, and cleared once the loaded text is shown or a
	 * save succeeds.
	 */
	private boolean isChanged = false;
	/**
	 * At 0 the paged row list is used; any other value selects one of the single EditText layouts.
	 */
	private int editer = 0;
//***************************************************************
	// 下滚事件开始	
	int rowsEdited=0;
	EditText rowEdit;
	/**
	 * The adapter takes only its size as the row count.
	 */
	List<String> loadedRows = new ArrayList<String>();
	/**
	 * Page numbers are 1-based. currentpage is the last page requested, so each page is requested
	 * once.
	 */
	int nextpage = 1;// /当前下拉刷新的页数
	int currentpage = 0;// /当前页数
	private int rowCount;
	//每次读取的个数
	private int pageSize = 20;
	ListView listView;
	// 加载更多
	View loadingView;
	// 适配器
	private MyAdapter adapter;
	/**
	 * joinedRows holds every entry separated by the marker, and rows is its split form that
	 * getView reads by position.
	 */
	String[] rows;
	String joinedRows;
	int firstVisible;
	//滑动结束
	
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// This must come before setContentView, because load() sets isViewText, which picks the
		// layout, and edit, which open() needs.
		handlerIntent();
		if (editer == 0) {
			setContentView(R.layout.list_edit);
			textView = findViewById(R.id.path);
			textView.setText(EditapkActivity.editorTitle);
			toast("滑动加载更多数据！");
			open();
		} else {
			if (isViewText) {
				setContentView(R.layout.view_text);
				textView = findViewById(R.id.path);
				textView.setText(EditapkActivity.editorTitle);
			} else {
				setContentView(R.layout.text_editor);
				textView = findViewById(R.id.path);
				textView.setText(EditapkActivity.editorTitle);
			}
			initTextEdit();

		}
		ImageView parent = findViewById(R.id.path_pane_up_level);
		parent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * Needs the txtEdit and scroll views of the layout just set. Styling is applied before open()
	 * so the loaded text appears already styled.
	 */
	private void initTextEdit() {
		text = findViewById(R.id.txtEdit);
		scroll = findViewById(R.id.scroll);
		mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		mSettings = new TextSettings(mPreferences);
		updatePrefs();
		open();
		TextWatcher watch = new TextWatcher() {
			@Override				
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!isChanged) {
					isChanged = true;
				}
			}
		};

		text.addTextChangedListener(watch);
	}

	/**
	 * Decoding runs off the main thread, and views are touched only from mHandler. For example,
	 * entries "a" and "b" are posted as "a", the marker, then "b". Any exception, including a null
	 * edit, becomes a TOAST message and sets noText.
	 */
	private void open() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					List<String> list = new ArrayList<String>();
					edit.read(list, data);
					Message msg = new Message();
					msg.what = SETTEXT;
					msg.obj = StringUtils.join(list,"%%%%%%%%%%YAXIN%%%%%%%%%%");
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					noText = true;
					Message msg = new Message();
					msg.what = TOAST;
					msg.obj = e.getMessage() != null ? e.getMessage() : e.toString();
					mHandler.sendMessage(msg);
				}
			}
		}).start();
	}

	private void updatePrefs() {
		mSettings.readPrefs(mPreferences);
		// Line wrap is the inverse of horizontal scrolling.
		text.setHorizontallyScrolling(!mSettings.mLineWrap);
		String font = mSettings.mFontType;

		// Any font name other than the two matched here falls back to monospace.
		if (font.equals("Serif")) {
			text.setTypeface(Typeface.SERIF);
		} else if (font.equals("Sans Serif")) {
			text.setTypeface(Typeface.SANS_SERIF);
		} else
			text.setTypeface(Typeface.MONOSPACE);

		text.setTextSize(mSettings.mFontSize);
		text.setTextColor(mSettings.mFontColor);

		text.setBackgroundColor(mSettings.mBgColor);
		scroll.setBackgroundColor(mSettings.mBgColor);

	}

	private void handlerIntent() {
		Intent intent = getIntent();
		String plugin = intent.getStringExtra("plugin");
		load(plugin);
	}

	private void load(String plugin) {
		this.setTitle(plugin);
		// isXml is true only for the AXmlEditor plugin, independent of the chain below.
		isXml = "AXmlEditor".equals(plugin);
		if ("ARSCEditor".equals(plugin)) {
			isViewText = false;
			edit = new ARSCEditor();
		} else if ("TextEditor".equals(plugin)) {
			isViewText = true;
			edit = new Text();
		} else if ("AXmlEditor".equals(plugin)) {
			isViewText = false;
			edit = new AXmlEditor();
		} else if ("StringIdsEditor".equals(plugin)) {
			isViewText = false;
			edit = new StringIdsEditor();
		} else if ("TypeIdsEditor".equals(plugin)) {
			isViewText = false;
			edit = new TypeIdsEditor();
		}
	}

	private void toast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Serializes the current text through the selected editor into the static data array, which
	 * the caller reads after this activity finishes. With no text read yet, or on IOException, it
	 * returns false and leaves the previous bytes in place.
	 */
	private boolean write() {
		final String data;
		if (editer == 0) {
			if (joinedRows == null) {
				return false;
			}
			// Markers become newlines, so the editor receives one entry per line. For example,
			// "a", the marker, then "b" is written as "a\nb".
			data = joinedRows.replace("%%%%%%%%%%YAXIN%%%%%%%%%%", "\n");
		} else {
			data = text.getText().toString();
		}
		final ByteArrayOutputStream baos = new ByteArrayOutputStream();
			try {
				edit.write(data, baos);
				// The shared array is replaced only after the editor has written everything
				// without an IOException.
				TextEditor.data = baos.toByteArray();
			} catch (IOException e) {
				return false;
			} 
			return true;
	}
	/**
	 * Returns the launching intent unchanged, with the layout id as the result code.
	 */
	private void result() { 
		Intent intent = getIntent();
		setResult(R.layout.text_editor, intent);
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, 2, 1, "还原").setIcon(
				android.R.drawable.ic_menu_add);
		menu.add(Menu.NONE, 3, 2, "保存").setIcon(
				android.R.drawable.ic_menu_add);
		return true;
	}

	/**
	 * 判断文件是否存在
	 * @param oldPath
	 * */
	public boolean fileIsExists(String  oldPath){
		try{
		File f=new File(oldPath);
		if(!f.exists()){
		return false;
		}
		}catch (Exception e) {
		return false;
		}
		return true;
		}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 2:
			// The file name comes from the edited path, and the cache folder name from the package
			// path.
			File file =new File(EditapkActivity.path);
			File packageDir =new File(DoapkActivity.path);
			// The backup is looked up under the cache folder, named after the file behind
			// DoapkActivity.path, as the edited file's name plus .bak. It is copied over
			// EditapkActivity.path, which is then read and parsed again.
			if(fileIsExists("/sdcard/APkpackaged/cache/"+packageDir.getName()+"/"+file.getName()+".bak")){
			FileUtils.Copy("/sdcard/APkpackaged/cache/"+packageDir.getName()+"/"+file.getName()+".bak", EditapkActivity.path);
			try {
				data = FileUtil.readFile(file);
			} catch (IOException e) {
				Toast.makeText(this, "还原失败！", Toast.LENGTH_SHORT).show();
				break;
			}
			Toast.makeText(this, "还原成功！", Toast.LENGTH_SHORT).show();
			// Reparses the restored bytes, which refreshes the view through mHandler.
			open();
			}else{
				Toast.makeText(this, "还原失败！找不到备份文件！", Toast.LENGTH_SHORT).show();
			}
			break;
		case 3:
			// On success the activity finishes, and the caller finds the new bytes in the static
			// data.
			if (write()) {
				result();
				isChanged = false;
			} else {
				toast("保存失败！");
			}
			break;
		}

		// Returning false lets the menu event pass on to any other handlers.
		return false;
	}

	@Override
	public void onOptionsMenuClosed(Menu menu) {

	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		return true;
	}
		
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		switch(keyCode) {
		// Back finishes without writing, so unsaved edits are dropped.
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}

	/**
	 * String.split takes a regex, but '%' has no special meaning, so this splits on the literal
	 * marker. Trailing empty entries are dropped, and an empty string yields one empty row.
	 */
	private void splitRows() {
		rows = joinedRows.split("%%%%%%%%%%YAXIN%%%%%%%%%%");
	}

	/**
	 * Created during construction on the main thread, so handleMessage runs there and may touch
	 * views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SETTEXT:
				if (editer == 0) {
					showRows(msg.obj != null ? msg.obj.toString() : "");
				}else{
					text.setText(msg.obj != null ? msg.obj.toString() : "");
				}
				isChanged = false;
				break;
			case TOAST:
				toast(msg.obj.toString());
				break;
			}
		}
	};

	private void showRows( String str) {
		joinedRows = str;
		splitRows();
		// The adapter starts with loadedRows empty. Entries appear as the scroll listener requests
		// pages.
		rowCount = rows.length;
		adapter = new MyAdapter(this);
		loadingView = getLayoutInflater().inflate(R.layout.loading, null);
		listView = findViewById(R.id.listView);
		listView.setOnScrollListener(new ScrollListener());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int itemIndex, long id) {
				editedRow = itemIndex;
				mtext = rows[itemIndex];
				AlertDialog.Builder builder = new AlertDialog.Builder(
						TextEditor.this);
				mInflater1 = LayoutInflater.from(TextEditor.this);
				mDialogView = mInflater1.inflate(R.layout.dialog1, null);
				rowEdit = mDialogView.findViewById(R.id.editText1);
				rowEdit.setText(rows[itemIndex]);			
				builder.setTitle("请编辑：");
				builder.setView(mDialogView);
				builder.setPositiveButton("保存",
						new android.content.DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int whichButton) {								
									// This runs before the splice because it reads the dialog text
									// directly from rowEdit.
									adapter.updateView(itemIndex);
									// Only this row's entry is replaced: it runs from the marker
									// that ends the row before it to the next marker.
									String mark = "%%%%%%%%%%YAXIN%%%%%%%%%%";
									// Each pass skips one marker. For "a M b M c" with itemIndex
									// 1, start lands on "b", end on the second M, and the result
									// is "a M" plus the new text plus " M c".
									int start = 0;
									for (int i = 0; i < itemIndex; i++) {
										start = joinedRows.indexOf(mark, start) + mark.length();
									}
									int end = joinedRows.indexOf(mark, start);
									// For the last row end is -1, so everything after start is
									// replaced.
									joinedRows = joinedRows.substring(0, start) + rowEdit.getText() + (end < 0 ? "" : joinedRows.substring(end));
									rowsEdited=1;
									
							}
						}); 
				builder.setNegativeButton("取消",
						new android.content.DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int whichButton) {

							}
						});
				builder.create().show();
			}
		});
		listView.setAdapter(adapter);
	}

	private final class ScrollListener implements AbsListView.OnScrollListener {
		/**
		 * Equals pageSize, so totalItemCount / number gives the count of full pages already shown.
		 */
		private int number = 20;

		public void onScrollStateChanged(AbsListView view, int scrollState) {

			Log.i("Test", "onScrollStateChanged(scrollState=" + scrollState
					+ ")");

		}

		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			firstVisible=firstVisibleItem;
			Log.i("Test", "onScroll(firstVisibleItem=" + firstVisibleItem
					+ "visibleItemCount=" + visibleItemCount
					+ "totalItemCount=" + totalItemCount + ")");

			// The plus one allows for the loading footer, so the end is reached once every entry
			// of rows is shown.
			if (totalItemCount > rowCount+1) {
				listView.removeFooterView(loadingView);
				Toast.makeText(TextEditor.this, "数据全部加载完成，没有更多数据！", Toast.LENGTH_LONG).show();
			} else {
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					if (totalItemCount > 0) {
						// For 20 items, 20 / 20 + 1 gives page 2. With the footer counted, 21
						// items still give page 2, so the currentpage check stops a second
						// request.
						nextpage = totalItemCount / number + 1;
					}
					if (currentpage != nextpage) {
						listView.addFooterView(loadingView);
						// The page is added after three seconds by the handler below, which
						// ignores the item count attached to the message.
						handler.sendMessageDelayed(handler.obtainMessage(1,
								totalItemCount), 3000);
						currentpage = nextpage;
					}
				}
			}
		}

	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// currentpage is 1-based while getNames takes a 0-based page, so page 1 loads the
			// first pageSize rows.
			loadedRows.addAll(getNames(pageSize, currentpage - 1));
			listView.removeFooterView(loadingView);
		}

	};

	/**
	 * Builds labelled entries for one page and also stores them in the names field. Only how many
	 * are added matters to the list, since getView reads rows directly.
	 */
	public List<String> getNames(int pageSize, int currentpage) {
		names = new ArrayList<String>();
		int j = 1;
		DecimalFormat df = (DecimalFormat) NumberFormat.getInstance();
		// This reduces to currentpage * pageSize + 1, a 1-based index. For example, currentpage 1
		// with pageSize 20 gives indices 21 to 40, which are entries rows[20] to rows[39], labelled
		// 00020 to 00039.
		int startIndex = (currentpage + 1) * pageSize - pageSize + j;
		int endIndex = startIndex - 1 + pageSize;
		int loadedCount = adapter.getCount();
		// A full page is taken only while more than a page remains. With rowCount 45 and 20
		// loaded, 40 < 45, so one more page follows. With 40 loaded, 60 ≥ 45, so the else branch
		// adds rows 40 to 44, labelled from 00040.
		if (loadedCount + pageSize < rowCount) {
			for (int i = startIndex; i <= endIndex; i++) {
				df.applyPattern("00000");
				String label = df.format(i - 1);
				names.add(label + "  " + rows[i - 1]);
			}
		} else {
			for (int i = loadedCount; i < rowCount; i++) {
				df.applyPattern("00000");
				String label = df.format(i);
				names.add(label + "  " + rows[i]);
			}
		}
		return names;
	}

	class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		ViewHolder holder = null;

		public MyAdapter(Context ctx) {
			mInflater = LayoutInflater.from(ctx);
		}

		/**
		 * The list length follows loadedRows, so getView's positions stay within rows as long as
		 * loadedRows never exceeds rowCount.
		 */
		public int getCount() {
			return loadedRows.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// After a dialog save, rowsEdited marks joinedRows as changed, so it is split into rows
			// again before they are drawn.
			if (rowsEdited==0) {
				Log.i("Test", "相等");
			} else {
				splitRows();
				rowsEdited=0;
				Log.i("Test", "不相等");
			}

			// Recycled item views keep their ViewHolder in the tag, so findViewById runs once for
			// each inflated view.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.list_item1, null);
				holder.name = convertView.findViewById(R.id.name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			DecimalFormat df = (DecimalFormat) NumberFormat.getInstance();
			df.applyPattern("00000");
			// The label is the 0-based index padded to five digits, so position 7 shows 00007.
			String label = df.format(position);			
			// Row text always comes from rows by position. loadedRows only decides how many rows exist.
			String s=rows[position];
			int start = listView.getFirstVisiblePosition();
			if (start >= 0) {
				holder.name.setText(label + "  " + s);
			}
			return convertView;
		}

		// 刷新已编辑的可见行
		private void updateView(int index) {
			// A child index is the list position minus the first visible position. Rows before the
			// first visible one are skipped.
			int visiblePosition = listView.getFirstVisiblePosition();
			if (index - visiblePosition >= 0) {
				View view = listView.getChildAt(index - visiblePosition);
				ViewHolder holder = (ViewHolder) view.getTag();
				holder.name = view.findViewById(R.id.name);
				DecimalFormat df = (DecimalFormat) NumberFormat.getInstance();
				df.applyPattern("00000");
				// Uses editedRow from the click, which equals the index passed here.
				String label = df.format(editedRow);
				holder.name.setText(label + "  " + rowEdit.getText());
			}
		}

	}

	List<String> names;

	public final class ViewHolder {
		public TextView name;

	}
	
	
	/**
	 * Plain UTF-8 text split into one entry per line. Because split drops trailing empty strings,
	 * "a\nb\n" reads as two entries and is written back as "a\nb".
	 */
	private class Text implements Edit {

		@Override
		public void read(List<String> data, byte[] input) throws IOException {

			String[] strs = new String(input, "UTF-8").split("\n");
			for (String s : strs) {
				data.add(s);
			}
		}

		@Override
		public void write(String data, OutputStream out) throws IOException {
			out.write(data.getBytes("UTF-8"));
		}
	}

}
