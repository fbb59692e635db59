/*
 * Shows, filling the screen, the image file at the path given as the "file_path_data" extra; a
 * file that BitmapFactory cannot decode gives a null bitmap and an empty view.
 */
package com.cymemex.APkpackaged.bytecode;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

/** Shows the image file whose path is the "file_path_data" extra. */
public class ImageViewer extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView image = new ImageView(this);
		image.setImageBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra(
				"file_path_data")));
		setContentView(image);
	}
}
