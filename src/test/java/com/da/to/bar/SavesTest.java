/*
 * Robolectric tests of saving and loading MainActivity's settings as text files in its external
 * files directory. save fills in and confirms bSave's dialog. Loading starts the Saves screen from
 * the intent MainActivity asked a result for, picks a row and hands that result back with
 * receiveResult. That last step is needed because Robolectric does not deliver results between
 * activities by itself.
 */
package com.da.to.bar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SavesTest {

	MainActivity main;

	void click(int id) {
		MainActivityTest.click(main, id);
	}

	Spinner spinner(int id) {
		return (Spinner) main.findViewById(id);
	}

	/** Taps bSave, types the name and taps OK. */
	void save(String name) {
		click(R.id.bSave);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(name);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void saveWritesNineLinesAndNeverOverwrites() throws Exception {
		main = MainActivityTest.start();
		click(R.id.Settings);
		save("mine");
		assertEquals("Done", ShadowToast.getTextOfLatestToast());
		File file = new File(main.getExternalFilesDir(null), "mine.txt");
		// Nine newline-ended lines with the defaults just shown.
		String saved = "0\n0\n1\n0\n9\n9\n9\n9\n1\n";
		assertEquals(saved, new String(Files.readAllBytes(file.toPath())));

		// Changing a setting first means any overwrite would show up as different file content.
		click(R.id.checkBox2);
		save("mine");
		assertEquals("ERROR! Existing file!\nChange filename", ShadowToast.getTextOfLatestToast());
		// The refused save leaves the first file byte for byte as it was.
		assertEquals(saved, new String(Files.readAllBytes(file.toPath())));
	}

	@Test
	public void loadRestoresTheSettingsOfThePickedFile() {
		main = MainActivityTest.start();
		click(R.id.Settings);
		spinner(R.id.testSpinner2).setSelection(3);
		spinner(R.id.spinnerRange).setSelection(5);
		click(R.id.checkBox2);
		click(R.id.checkSound);
		click(R.id.radioWork2);
		save("set");
		// Clearing between save and load makes each assert below prove that the load, not leftover
		// state, set the value.
		click(R.id.bClear);

		click(R.id.bLoad);
		// The same intent is used to build Saves and to match the result that is handed back
		// below.
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		Saves saves = Robolectric.buildActivity(Saves.class, intent).setup().get();
		ListView list = (ListView) saves.findViewById(R.id.listView);
		shadowOf(list).populateItems();
		assertEquals("set.txt", ((TextView) list.getChildAt(0)).getText().toString());
		shadowOf(list).performItemClick(0);
		assertTrue(saves.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(saves).getResultCode());
		// Gives MainActivity the Saves result intent, with the picked name under "result", as if
		// Saves had returned.
		shadowOf(main).receiveResult(intent, Activity.RESULT_OK, shadowOf(saves).getResultIntent());
		ShadowLooper.idleMainLooper();

		assertTrue(main.check2.isChecked());
		// Loading with check2 on also adds the threshold series tresh1 to the main graph.
		assertTrue(MainActivity.graphView.series.contains(MainActivity.tresh1));
		assertTrue(main.sound.isChecked());
		assertTrue(main.maintain.isChecked());
		assertFalse(main.under.isChecked());
		assertEquals(3, spinner(R.id.testSpinner2).getSelectedItemPosition());
		assertEquals(9, spinner(R.id.testSpinner4).getSelectedItemPosition());
		assertEquals(5, spinner(R.id.spinnerRange).getSelectedItemPosition());
	}
}
