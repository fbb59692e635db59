/*
 * Launches the splash activity, waits up to about ten seconds for it to start UnapkActivity, then
 * builds that activity from the same intent and prints its path and each list row. Only the next
 * activity is asserted; the printed output is for a person to read.
 */
package com.cymemex.APkpackaged;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as a user would and prints what the first screen shows. */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {
	/** Makes the device path of the app's data folder lead to the data folder of this run. */
	static void linkDataDir() throws Exception {
		// A symlink at the device data path leads to Robolectric's dataDir, so code that builds
		// that path by hand reaches this run's files. Any earlier link is replaced first.
		Path link = Paths.get("/data/data/com.cymemex.APkpackaged");
		Files.createDirectories(link.getParent());
		Files.deleteIfExists(link);
		Files.createSymbolicLink(link,
				Paths.get(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir));
	}

	@Test
	public void start() throws Exception {
		linkDataDir();
		APkpackagedActivity splash = Robolectric.buildActivity(APkpackagedActivity.class).setup().get();
		Intent next = null;
		for (int i = 0; i < 100 && next == null; i++) {
			Thread.sleep(100);
			next = shadowOf(splash).peekNextStartedActivity();
		}
		assertEquals(UnapkActivity.class.getName(), next.getComponent().getClassName());
		UnapkActivity main = Robolectric.buildActivity(UnapkActivity.class, next).setup().get();
		System.out.println(((TextView) main.findViewById(R.id.path)).getText());
		ListView list = (ListView) main.findViewById(R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Map<?, ?> row = (Map<?, ?>) list.getAdapter().getItem(i);
			// Rows may lack ItemText; a missing value prints as empty rather than "null".
			System.out.println(row.get("fileName") + "  " + (row.get("ItemText") == null ? "" : row.get("ItemText")) + "  " + row.get("Itemtime"));
		}
	}
}
