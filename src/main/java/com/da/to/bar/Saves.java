/*
 * Reads the names of the .txt files in the app's external files directory once, in onCreate, sorts
 * them and lists them. The click listener indexes the same array that backs the adapter, so the
 * row tapped and the name returned always match.
 */
package com.da.to.bar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;

/**
 * Lists the settings files that save() wrote; picking one returns its name as extra "result".
 */
public class Saves extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_save);
		final String[] files = getExternalFilesDir(null).list(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				return name.endsWith(".txt");
			}
		});
		// Sorting in place before the adapter gets the array gives an alphabetical list, for
		// example a.txt above set.txt.
		Arrays.sort(files);
		ListView listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, files));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				setResult(RESULT_OK, new Intent().putExtra("result", files[position]));
				finish();
			}
		});
	}
}
