package com.cymemex.APkpackaged.bytecode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cymemex.APkpackaged.EditapkActivity;
import com.cymemex.APkpackaged.R;

import org.jf.dexlib.DexFile;

/**
 * Lists the classes of dexFile. The menu opens the dex's strings or types in TextEditor, and a
 * save there is handed on to the caller, which writes TextEditor.data over the dex.
 */
public class ClassListActivity extends Activity {
	public static DexFile dexFile;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.list_edit);
		TextView textView = findViewById(R.id.path);
		textView.setText(EditapkActivity.editorTitle);
		ListView listView = findViewById(R.id.listView);
		listView.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, dexFile.getClassTypes()));
		ImageView parent = findViewById(R.id.path_pane_up_level);
		parent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, 0, 0, "字符串编辑").setIcon(
				android.R.drawable.ic_menu_edit);
		menu.add(Menu.NONE, 1, 1, "类型编辑").setIcon(
				android.R.drawable.ic_menu_edit);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		TextEditor.data = dexFile.getBytes();
		Intent intent = new Intent(this, TextEditor.class);
		intent.putExtra("plugin", item.getItemId() == 0 ? "StringIdsEditor"
				: "TypeIdsEditor");
		startActivityForResult(intent, R.layout.list_item_details);
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A save in TextEditor is passed on with the same result code.
		if (resultCode == R.layout.text_editor) {
			setResult(R.layout.text_editor, data);
			finish();
		}
	}
}
