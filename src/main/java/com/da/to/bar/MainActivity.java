/*
 * Shows four measurement channels as bar graphs fed by messages posted from the Bluetooth class,
 * and lets the user switch between absolute microvolt readings and percentages of a recorded
 * maximum with threshold alerts. mHandler is the hub: message 0 hands over a socket and starts the
 * connected thread, and message 1 carries eight bytes that are converted to microvolts. Channel 1
 * is averaged over an epoch of giri + 1 messages, then the results go to the graphs, maxima,
 * percentages and threshold limits. Click handlers, the epoch menu and the save and load paths
 * share the same fields, and the Handler is created on the activity's thread, so all of this code
 * runs on that one thread. The buttons impose an order: connecting enables bAbsolute, absolute
 * mode fills max1 to max4, and bRelative becomes clickable only once all four maxima are above
 * zero.
 */
package com.da.to.bar;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.jjoe64.graphview.BarGraphView;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GraphView.GraphViewData;
import com.jjoe64.graphview.GraphView.LegendAlign;
import com.jjoe64.graphview.GraphViewSeries;
import com.jjoe64.graphview.GraphViewSeries.GraphViewSeriesStyle;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

public class MainActivity extends Activity implements View.OnClickListener {
	
	RadioGroup radiogrp;
	Button bEpoch,bConnect,bDisconnect,bXminus,bXplus,bYminus,bYplus,bAbsolute,bRelative,bSettings,bClear,bSave,bLoad,bBackground;
	/**
	 * Set by mHandler when the socket message arrives and cleared by bDisconnect; onBackPressed
	 * disconnects only while it is true.
	 */
	boolean connect = false;
	boolean tresholdActive = false;
	/**
	 * While true, each epoch end raises max1 to max4 to the new readings; bAbsolute sets it and
	 * clears relative, and bRelative does the reverse, so the two are never both true.
	 */
	boolean absolute = false;
	boolean mode1 = false;
	boolean mode2 = false;
	RadioButton ch1,ch2,ch3,ch4,under,maintain;
	Spinner CH1,CH2,CH3,CH4,RANGE;
	CheckBox check,check2,sound;
	TextView valore1,valore2,valore3,valore4,textPoc1,textPoc2,Ch1,Ch2,Ch3,Ch4;
	LinearLayout l,tresh;
	Button cambia;
	ToggleButton tbStream,tbScroll;
	/**
	 * One x-axis label per graph: the CH arrays are used in microvolt mode, and the (%) arrays
	 * replace them while relative mode is on.
	 */
	String[] horizontalLables1 = { "CH1"};
	String[] horizontalLables2 = { "CH2"};
	String[] horizontalLables3 = { "CH3"};
	String[] horizontalLables4 = { "CH4"};
	String[] horizontalPerc1 = { "CH1 (%)"};
	String[] horizontalPerc2 = { "CH2 (%)"};
	String[] horizontalPerc3 = { "CH3 (%)"};
	String[] horizontalPerc4 = { "CH4 (%)"};
	/**
	 * Counts case-1 messages in the current epoch; it goes back to 0 at each epoch end and
	 * whenever a new epoch length is picked.
	 */
	int epoca=0;
	/**
	 * When true, the graphs draw barra percentages and the threshold limits are recomputed at each
	 * epoch end.
	 */
	boolean relative=false;
	long n1 = 0;
	long n2 = 0;
	long n3 = 0;
	long n4 = 0;
	/**
	 * Static, so the series, graphs and layouts belong to the class rather than to one instance;
	 * init builds them anew on each onCreate. Each series holds a single point, at x 1 for a
	 * channel value, 2 for a threshold and 3 for a range, which the handler replaces at each epoch
	 * end.
	 */
	static GraphViewSeries Series,tresh1,tresh2,tresh3,tresh4,range1,range2,range3,range4; //Serie CH1
	static GraphViewSeries Series1; //Serie CH2
	static GraphViewSeries Series2; //Serie CH3
	static GraphViewSeries Series3; //Serie CH4
	static GraphView graphView,graphView1,graphView2,graphView3;
	static LinearLayout graphLayout, graphLayout1, graphLayout2, graphLayout3;
	/**
	 * Viewport width for graphs 2 to 4, stepped among 1, 10 and 100 by bXminus and bXplus; it is
	 * read only in init, so a change takes effect the next time the activity is created.
	 */
	private static int Xview = 10;
	/**
	 * Set in ButtonInit; tbScroll toggles AutoScrollX.
	 */
	static boolean Lock,AutoScrollX,Stream;
	String nuovo1 = "0";
	String nuovo2 = "0";
	String nuovo3 = "0";
	String nuovo4 = "0";
	final Context context = this;
	/**
	 * Per-channel running sums of relative-mode readings above 25 µV; bAbsolute and bRelative set
	 * them back to 0.
	 */
	long somma1 = 0;
	long somma2 = 0;
	long somma3 = 0;
	long somma4 = 0;
	boolean dark = true;
	/**
	 * Width in percent of the band around each threshold, parsed from the RANGE spinner; its
	 * starting 0.0 keeps the maintain comparisons in the handler off until the first threshold
	 * update sets it.
	 */
	Double value = 0.0;
	/**
	 * soglia values are thresholds in percent from the channel spinners, perc values are the same
	 * thresholds in microvolts of the recorded maxima, and range_inf and range_sup bound the band
	 * around each threshold in percent.
	 */
	Double soglia1,soglia2,soglia3,soglia4,perc1,perc2,perc3,perc4,range_inf1,range_inf2,
	range_inf3,range_inf4,range_sup1,range_sup2,range_sup3,range_sup4;
	String Max1,Max2,Max3,Max4;
	/**
	 * Text copies of the computed limits; the handler parses conv_inf and conv_sup back with
	 * Double.parseDouble, so they must hold numeric text, which the "0" start values give before
	 * the first update.
	 */
	String conv1 = "0";
	String conv2 = "0";
	String conv3 = "0";
	String conv4 = "0";
	String conv_sup1 = "0";
	String conv_sup2 = "0";
	String conv_sup3 = "0";
	String conv_sup4 = "0";
	String conv_inf1 = "0";
	String conv_inf2 = "0";
	String conv_inf3 = "0";
	String conv_inf4 = "0";
	/**
	 * barra holds each channel's latest reading as a whole percent of its maximum; conta holds the
	 * highest barra shown since bRelative, so the valore text keeps a peak.
	 */
	int barra1,barra2,barra3,barra4;
	int conta1,conta2,conta3,conta4;
	/**
	 * Toggle state for each channel radio button, letting a second click uncheck it; see onClick.
	 */
	int switches1=0;
	int switches2=0;
	int switches3=0;
	int switches4=0;
	/**
	 * Y-axis level from 0 to 5: level n sets the upper bound to 150 × 2^n, so the default 2
	 * matches the 600 set in init and 5 gives 4800.
	 */
	int range = 2;
	int counter = 0;
	String defaultTextForSpinner = "50" ;
	/**
	 * selected1 to selected5 hold each spinner's chosen text, which the handler parses as numbers;
	 * posizione1 to posizione5 hold the chosen index as text, which save writes and
	 * onActivityResult reads back. Both stay null until a spinner reports a selection.
	 */
	String selected1,selected2,selected3,selected4,selected5,main,act,soun,und,posizione1,
	posizione2,posizione3,posizione4,posizione5,srt;
	/**
	 * Latest per-channel readings in microvolts; at epoch end risultato is replaced by the
	 * channel-1 epoch average.
	 */
	long risultato,risultato2,risultato3,risultato4;
	/**
	 * Channel-1 sum over the current epoch; no other channel is averaged.
	 */
	long sommatoria1,sommatoria2,sommatoria3,sommatoria4;
	int giri = 3;
	/**
	 * Start at 1 and drop to 0 on bAbsolute; relative mode divides by them, which is why bRelative
	 * waits for all four to be positive.
	 */
	long max1 = 1;
	long max2 = 1;
	long max3 = 1;
	long max4 = 1;
	long media1 = 1;
	long media2 = 1;
	long media3 = 1;
	long media4 = 1;
	/**
	 * The single byte written to the device right after the connected thread starts.
	 */
	byte prova = (byte)0xbb;
	/**
	 * Item ids for the six epoch lengths built in onCreateContextMenu and matched in
	 * onContextItemSelected.
	 */
	final int CONTEXT_MENU_1 = 1;
	final int CONTEXT_MENU_2 = 2;
	final int CONTEXT_MENU_3 = 3;
	final int CONTEXT_MENU_4 = 4;
	final int CONTEXT_MENU_5 = 5;
	final int CONTEXT_MENU_6 = 6;
	
	/**
	 * Closes the Bluetooth link before leaving, but only when a connection was made.
	 */
	@Override 
	public void onBackPressed() {
	    if (connect) 
	    	Bluetooth.disconnect();
	    super.onBackPressed();
	}
	
	/**
	 * Sets up a full-screen landscape window, builds the graphs and controls, then attaches the
	 * spinner listeners. requestWindowFeature has to come before setContentView, and the listeners
	 * come last because CH1 to CH4 and RANGE exist only after ButtonInit.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
	     getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
	     setContentView(R.layout.activity_main);
	     LinearLayout ll = (LinearLayout) findViewById(R.id.bg);
	     ll.setBackgroundColor(Color.BLACK);
	  
	     // Graphs 2 to 4 stay hidden until their channel is checked and an epoch ends in the
	     // handler.
	     findViewById(R.id.Graph1).setVisibility(View.GONE);
	     findViewById(R.id.Graph2).setVisibility(View.GONE);
	     findViewById(R.id.Graph3).setVisibility(View.GONE);
	     
	     epoca=0;
	     init();
	     ButtonInit();
	     // Lets bEpoch own the epoch context menu; onClick opens it on a plain click.
	     registerForContextMenu(bEpoch);
	     // Sound played on threshold alerts while sound is checked; onDestroy releases it.
	     mp = MediaPlayer.create(this, R.raw.sound);

			// Each listener records text and index: choosing the tenth CH1 item stores selected1
			// "50" and posizione1 "9".
			CH1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			    @Override
			    public void onItemSelected(AdapterView<?> adapter, View v, int i, long lng) {
			              selected1 = (String)adapter.getItemAtPosition(i);
			              posizione1 = Integer.toString(i);
			    }
			    @Override
			    public void onNothingSelected(AdapterView<?> arg0) {
			    }
			});
			
			CH2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			    @Override
			    public void onItemSelected(AdapterView<?> adapter, View v, int i, long lng) {
			              selected2 = (String)adapter.getItemAtPosition(i);
			              posizione2 = Integer.toString(i);
			    }
			    @Override
			    public void onNothingSelected(AdapterView<?> arg0) {
			    }
			});
			
			CH3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			    @Override
			    public void onItemSelected(AdapterView<?> adapter, View v, int i, long lng) {
			              selected3 = (String)adapter.getItemAtPosition(i);
			              posizione3 = Integer.toString(i);
			    }
			    @Override
			    public void onNothingSelected(AdapterView<?> arg0) {
			    }
			});
			
			CH4.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			    @Override
			    public void onItemSelected(AdapterView<?> adapter, View v, int i, long lng) {
			              selected4 = (String)adapter.getItemAtPosition(i);
			              posizione4 = Integer.toString(i);
			    }
			    @Override
			    public void onNothingSelected(AdapterView<?> arg0) {
			    }
			});
			
			RANGE.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			    @Override
			    public void onItemSelected(AdapterView<?> adapter, View v, int i, long lng) {
			              selected5 = (String)adapter.getItemAtPosition(i);
			              posizione5 = Integer.toString(i);
			    }
			    @Override
			    public void onNothingSelected(AdapterView<?> arg0) {
			    }
			});
		}
		
		/**
		 * Hands mHandler to Bluetooth so its messages reach handleMessage, then builds the
		 * channel, threshold and range series, each starting with one point at (0, 0), and four
		 * bar graphs with a 0 to 600 y-axis. Only the channel series are attached here; checkBox2
		 * or a loaded file adds the threshold and range series.
		 */
		void init()	{	
			Bluetooth.gethandler(mHandler);
			graphLayout = (LinearLayout) findViewById(R.id.Graph);
			
			Series = new GraphViewSeries("CH1", new GraphViewSeriesStyle(Color.WHITE, 6),new GraphViewData[] 
					{ new GraphViewData(0, 0) });
			tresh1 = new GraphViewSeries("Treshold", new GraphViewSeriesStyle(Color.BLUE, 6),new GraphViewData[] 
					{ new GraphViewData(0, 0) });
			tresh2 = new GraphViewSeries("Treshold", new GraphViewSeriesStyle(Color.BLUE, 6),new GraphViewData[] 
					{ new GraphViewData(0, 0) });
			tresh3 = new GraphViewSeries("Treshold", new GraphViewSeriesStyle(Color.BLUE, 6),new GraphViewData[] 
					{ new GraphViewData(0, 0) });
			tresh4 = new GraphViewSeries("Treshold", new GraphViewSeriesStyle(Color.BLUE, 6),new GraphViewData[] 
					{ new GraphViewData(0, 0) });
			range1 = new GraphViewSeries("Range", new GraphViewSeriesStyle(Color.YELLOW, 6),new GraphViewData[] 
					{ new GraphViewData(0, 0) });
			range2 = new GraphViewSeries("Range", new GraphViewSeriesStyle(Color.YELLOW, 6),new GraphViewData[] 
					{ new GraphViewData(0, 0) });
			range3 = new GraphViewSeries("Range", new GraphViewSeriesStyle(Color.YELLOW, 6),new GraphViewData[] 
					{ new GraphViewData(0, 0) });
			range4 = new GraphViewSeries("Range", new GraphViewSeriesStyle(Color.YELLOW, 6),new GraphViewData[] 
					{ new GraphViewData(0, 0) });
			Series1 = new GraphViewSeries("CH2", new GraphViewSeriesStyle(Color.GREEN, 6),new GraphViewData[] 
					{ new GraphViewData(0, 0) });
			graphView = new BarGraphView(this , "ARV [µV]");
			graphLayout1 = (LinearLayout) findViewById(R.id.Graph1);
			graphView1 = new BarGraphView(this, "ARV [µV]");
			graphLayout2 = (LinearLayout) findViewById(R.id.Graph2);
			Series2 = new GraphViewSeries("CH3", new GraphViewSeriesStyle(Color.RED, 6),new GraphViewData[] 
				{ new GraphViewData(0, 0) });
			graphView2 = new BarGraphView(this, "ARV [µV]");
			graphLayout3 = (LinearLayout) findViewById(R.id.Graph3);
			Series3 = new GraphViewSeries("CH4", new GraphViewSeriesStyle(Color.rgb(255, 165, 0), 6),new GraphViewData[] 
					{ new GraphViewData(0, 0) });
			graphView3 = new BarGraphView(this, "ARV [µV]");
		
		// The first graph opens with a 0 to 0.1 viewport, while graphs 2 to 4 use Xview.
		graphView.setViewPort(0, 0.1);
		graphView.setScrollable(true);
		graphView.setScalable(true);
		graphView.setManualYAxis(true);
		// 600 matches range level 2, the value bYminus and bYplus step from.
		graphView.setManualYAxisBounds(600, 0);
		graphView.addSeries(Series);
		graphView.setLegendAlign(LegendAlign.TOP);
		graphLayout.addView(graphView);
		graphView.getGraphViewStyle().setTextSize(getResources().getDimension(R.dimen.big));
		graphView.getGraphViewStyle().setHorizontalLabelsColor(Color.WHITE);
		graphView.getGraphViewStyle().setVerticalLabelsColor(Color.WHITE);
		graphView.getGraphViewStyle().setNumHorizontalLabels(1);
		graphView.getGraphViewStyle().setNumVerticalLabels(9);
		graphView.getGraphViewStyle().setGridColor(Color.WHITE);
		graphView.getGraphViewStyle().setVerticalLabelsWidth(60);
		graphView.setShowLegend(true);
		graphView.setHorizontalLabels(horizontalLables1);
		graphView1.setViewPort(0, Xview);
		graphView1.setScrollable(true);
		graphView1.setScalable(true);
		graphView1.setManualYAxis(true);
		graphView1.setManualYAxisBounds(600, 0);
		graphView1.addSeries(Series1);
		graphView1.setLegendAlign(LegendAlign.TOP);
		graphView1.setHorizontalLabels(horizontalLables2);
		graphLayout1.addView(graphView1);
		graphView1.getGraphViewStyle().setTextSize(getResources().getDimension(R.dimen.big));
		graphView1.getGraphViewStyle().setHorizontalLabelsColor(Color.WHITE);
		graphView1.getGraphViewStyle().setVerticalLabelsColor(Color.WHITE);
		graphView1.getGraphViewStyle().setNumHorizontalLabels(6);
		graphView1.getGraphViewStyle().setNumVerticalLabels(9);
		graphView1.getGraphViewStyle().setGridColor(Color.WHITE);
		graphView1.getGraphViewStyle().setVerticalLabelsWidth(60);
		graphView2.setViewPort(0, Xview);
		graphView2.setScrollable(true);
		graphView2.setScalable(true);
		graphView2.setHorizontalLabels(horizontalLables3);
		graphView2.setManualYAxis(true);
		graphView2.setManualYAxisBounds(600, 0);
		graphView2.addSeries(Series2);
		graphView2.setLegendAlign(LegendAlign.TOP);
		graphLayout2.addView(graphView2);
		graphView2.getGraphViewStyle().setTextSize(getResources().getDimension(R.dimen.big));
		graphView2.getGraphViewStyle().setHorizontalLabelsColor(Color.WHITE);
		graphView2.getGraphViewStyle().setVerticalLabelsColor(Color.WHITE);
		graphView2.getGraphViewStyle().setNumHorizontalLabels(6);
		graphView2.getGraphViewStyle().setNumVerticalLabels(9);
		graphView2.getGraphViewStyle().setGridColor(Color.WHITE);
		graphView2.getGraphViewStyle().setVerticalLabelsWidth(60);
		graphView3.setViewPort(0, Xview);
		graphView3.setScrollable(true);
		graphView3.setScalable(true);
		graphView3.setHorizontalLabels(horizontalLables4);
		graphView3.setManualYAxis(true);
		graphView3.setManualYAxisBounds(600, 0);
		graphView3.addSeries(Series3);
		graphView3.setLegendAlign(LegendAlign.TOP);
		graphLayout3.addView(graphView3);
		graphView3.getGraphViewStyle().setTextSize(getResources().getDimension(R.dimen.big));
		graphView3.getGraphViewStyle().setHorizontalLabelsColor(Color.WHITE);
		graphView3.getGraphViewStyle().setVerticalLabelsColor(Color.WHITE);
		graphView3.getGraphViewStyle().setNumHorizontalLabels(6);
		graphView3.getGraphViewStyle().setNumVerticalLabels(9);
		graphView3.getGraphViewStyle().setGridColor(Color.WHITE);
		graphView3.getGraphViewStyle().setVerticalLabelsWidth(60);
	}
	
	/**
	 * Finds every control, registers this activity as click listener, and sets start states that
	 * later code relies on.
	 */
	void ButtonInit() {
		bConnect = (Button)	findViewById(R.id.bConnect);		
		bConnect.setOnClickListener(this);
		bDisconnect = (Button) findViewById(R.id.bDisconnect);
		bDisconnect.setOnClickListener(this);
		bXminus = (Button) findViewById(R.id.bXminus);
		bXminus.setOnClickListener(this);
		bXplus = (Button) findViewById(R.id.bXplus);
		bXplus.setOnClickListener(this);
		bYminus = (Button) findViewById(R.id.bYminus);
		bYminus.setOnClickListener(this);
		bYplus = (Button) findViewById(R.id.bYplus);
		bYplus.setOnClickListener(this);
		bAbsolute = (Button) findViewById(R.id.bAbsolute);
		bAbsolute.setOnClickListener(this);
		// bAbsolute stays inert until mHandler receives a socket, and bRelative stays hidden until
		// the first absolute-mode epoch shows it.
		bAbsolute.setClickable(false);
		bRelative = (Button) findViewById(R.id.bRelative);
		bRelative.setOnClickListener(this);
		bRelative.setVisibility(View.GONE);
		bSettings = (Button) findViewById(R.id.Settings);
		bSettings.setOnClickListener(this);
		bEpoch = (Button) findViewById(R.id.bEpoch);
		bEpoch.setOnClickListener(this);
		radiogrp = (RadioGroup) findViewById(R.id.radio);
		tbScroll = (ToggleButton)findViewById(R.id.tbScroll);
		tbScroll.setOnClickListener(this);
		ch1 = (RadioButton) findViewById(R.id.radioButton1);
		ch1.setOnClickListener(this);
		// ch1 starts checked while switches1 is 0, so its first click keeps it checked and only
		// the second unchecks it; ch2 to ch4 follow their switches from 0, checking on the first
		// click.
		ch1.setChecked(true);
		ch2 = (RadioButton) findViewById(R.id.radioButton2);
		ch2.setOnClickListener(this);
		ch3 = (RadioButton) findViewById(R.id.radioButton3);
		ch3.setOnClickListener(this);
		ch4 = (RadioButton) findViewById(R.id.radioButton4);
		ch4.setOnClickListener(this);
		under = (RadioButton) findViewById(R.id.radioWork1);
		under.setOnClickListener(this);
		maintain = (RadioButton) findViewById(R.id.radioWork2);
		maintain.setOnClickListener(this);
		Ch1 = (TextView) findViewById(R.id.Ch1);
		Ch1.setTextColor(Color.BLACK);
		Ch1.setText("• CH1:  ");
		Ch2 = (TextView) findViewById(R.id.Ch2);
		Ch2.setTextColor(Color.BLACK);
		Ch2.setText("• CH2:  ");
		Ch3 = (TextView) findViewById(R.id.Ch3);
		Ch3.setTextColor(Color.BLACK);
		Ch3.setText("• CH3: ");
		Ch4 = (TextView) findViewById(R.id.Ch4);
		Ch4.setTextColor(Color.BLACK);
		Ch4.setText("• CH4: ");
		valore1 = (TextView) findViewById(R.id.Valore1);
		valore1.setTextColor(Color.BLACK);
		valore2 = (TextView) findViewById(R.id.Valore2);
		valore2.setTextColor(Color.BLACK);
		valore3 = (TextView) findViewById(R.id.Valore3);
		valore3.setTextColor(Color.BLACK);
		valore4 = (TextView) findViewById(R.id.Valore4);
		valore4.setTextColor(Color.BLACK);
		check = (CheckBox) findViewById(R.id.checkBox1);
		check.setOnClickListener(this);
		// checkBox1 is hidden and checked, so the handler's graph block runs and each channel
		// keeps its own graph.
		check.setVisibility(View.GONE);
		check.setChecked(true);
		check2 = (CheckBox) findViewById(R.id.checkBox2);
		check2.setOnClickListener(this);	
		sound = (CheckBox) findViewById(R.id.checkSound);
		sound.setOnClickListener(this);   
		
		bClear = (Button) findViewById(R.id.bClear);
		bClear.setOnClickListener(this);
		bSave = (Button) findViewById(R.id.bSave);
		bSave.setOnClickListener(this);
		bLoad = (Button) findViewById(R.id.bLoad);
		bLoad.setOnClickListener(this);
		// under is the default alert mode.
		under.setChecked(true);
		
		CH1 = (Spinner)findViewById(R.id.testSpinner1);
		  // Nineteen thresholds from 5 to 95 in steps of 5; index 9, picked below, is "50".
		  ArrayAdapter<String> adapter1 = new ArrayAdapter<String> (this,
		    android.R.layout.simple_spinner_dropdown_item, new String[] {"5", "10", 
		        "15", "20", "25", "30", "35", "40", "45", "50", "55", "60", "65", "70",
		        "75", "80", "85", "90","95"});
		  CH1.setAdapter(adapter1);
		  
		CH2 = (Spinner)findViewById(R.id.testSpinner2);
		  ArrayAdapter<String> adapter2 = new ArrayAdapter<String> (this,
		    android.R.layout.simple_spinner_dropdown_item, new String[] {"5", "10", 
		        "15", "20", "25", "30", "35", "40", "45", "50", "55", "60", "65", "70",
		        "75", "80", "85", "90","95"});
		  CH2.setAdapter(adapter2);
		  
		CH3 = (Spinner)findViewById(R.id.testSpinner3);
		  ArrayAdapter<String> adapter3 = new ArrayAdapter<String> (this,
		    android.R.layout.simple_spinner_dropdown_item, new String[] {"5", "10", 
		        "15", "20", "25", "30", "35", "40", "45", "50", "55", "60", "65", "70",
		        "75", "80", "85", "90","95"});
		  CH3.setAdapter(adapter3);
		  
		CH4 = (Spinner)findViewById(R.id.testSpinner4);
		  ArrayAdapter<String> adapter4 = new ArrayAdapter<String> (this,
		    android.R.layout.simple_spinner_dropdown_item, new String[] {"5", "10", 
		        "15", "20", "25", "30", "35", "40", "45", "50", "55", "60", "65", "70",
		        "75", "80", "85", "90","95"});
		  CH4.setAdapter(adapter4);
		  
		  tresh = (LinearLayout) findViewById(R.id.Label5);
		  // Threshold settings panel, shown by the Settings button.
		  tresh.setVisibility(View.GONE);
		  
		  CH1.setSelection(9);
		  CH2.setSelection(9);
		  CH3.setSelection(9);
		  CH4.setSelection(9);
		  
		  // Band widths from 5 to 30; index 1 is "10".
		  ArrayAdapter<String> adapterRange = new ArrayAdapter<String> (this,
		    android.R.layout.simple_spinner_dropdown_item, new String[] {"5", "10", 
			        "15", "20", "25", "30"});
		  
		  RANGE = (Spinner)findViewById(R.id.spinnerRange);
		  RANGE.setAdapter(adapterRange);
		  RANGE.setSelection(1);
		  
		  l = (LinearLayout) findViewById(R.id.LLX);
		  l.setVisibility(View.GONE);
		
		Lock = false;
		AutoScrollX = true;
		Stream = true;
	}
	
	/**
	 * Dispatches on view id; most cases only change fields or graph settings that the handler
	 * applies at the next epoch end.
	 */
	@Override
	public void onClick(View v) {	
		switch (v.getId()){
		case R.id.bConnect:
			// Opens the activity registered for this action name.
			startActivity(new Intent("android.intent.action.BT55"));
			break;
		case R.id.bDisconnect:
			Bluetooth.disconnect();
			connect = false;
			break;
		// A click never unchecks a radio button by itself, so switches1 tracks a toggle: 0 checks
		// and sets 1, 1 unchecks and sets 0. The handler reads ch1 to ch4 to choose which graphs
		// to show.
		case R.id.radioButton1: 
            if(switches1==0){
            	ch1.setChecked(true);
            	switches1=1;
            }
            else{
            	ch1.setChecked(false);
            	switches1=0;
            }
			break;
		case R.id.radioButton2: 
            if(switches2==0){
            	ch2.setChecked(true);
            	switches2=1;
            }
            else{
        		ch2.setChecked(false);
        		switches2=0;
        		}
			break;
		case R.id.radioButton3: 
            if(switches3==0){
            	ch3.setChecked(true);
            	switches3=1;
            }
            else{
        		ch3.setChecked(false);
        		switches3=0;
        	}
			break;
		case R.id.radioButton4: 
            if(switches4==0){
            	ch4.setChecked(true);
            	switches4=1;
            }
            else{
        		ch4.setChecked(false);
        		switches4=0;
        	}
			break;
		// When checkBox1 is cleared, channels 2 to 4 are overlaid on the first graph and their own
		// graphs are hidden; check2 is unchecked as well.
		case R.id.checkBox1:
			if(check.isChecked()){
				graphView.removeSeries(Series1);
				graphView.removeSeries(Series2);
				graphView.removeSeries(Series3);
			}
			else {
				graphView.addSeries(Series1);
				graphView.addSeries(Series2);
				graphView.addSeries(Series3);
				findViewById(R.id.Graph1).setVisibility(View.GONE);
				findViewById(R.id.Graph2).setVisibility(View.GONE);
				findViewById(R.id.Graph3).setVisibility(View.GONE);	
				check2.setChecked(false);
			}
			break;
		case R.id.tbScroll:
			if(tbScroll.isChecked()){
				AutoScrollX = true;
			}
			else AutoScrollX = false;
			break;
		// From the start value 10, bXminus gives 1 and stops there, and bXplus gives 100 and stops
		// there.
		case R.id.bXminus:
			if(Xview>1){
				Xview = Xview/10;
			}
			break;
		case R.id.bXplus:
			if(Xview<100){
				Xview = Xview*10;
			}
			break;
		// Steps the y-axis of all four graphs down one level: level 2 (600) goes to level 1 (300),
		// and level 0 (150) stays put.
		case R.id.bYminus:
			if(range==1){
				graphView.setManualYAxisBounds(150, 0);
				graphView1.setManualYAxisBounds(150, 0);
				graphView2.setManualYAxisBounds(150, 0);
				graphView3.setManualYAxisBounds(150, 0);
				range=0;
			}
			else if(range==0){
				range=0;
			}
			else if(range==2){
				graphView.setManualYAxisBounds(300, 0);
				graphView1.setManualYAxisBounds(300, 0);
				graphView2.setManualYAxisBounds(300, 0);
				graphView3.setManualYAxisBounds(300, 0);
				range=1;
			}
			else if(range==3){
				graphView.setManualYAxisBounds(600, 0);
				graphView1.setManualYAxisBounds(600, 0);
				graphView2.setManualYAxisBounds(600, 0);
				graphView3.setManualYAxisBounds(600, 0);
				range=2;
			}
			else if(range==4){
				graphView.setManualYAxisBounds(1200, 0);
				graphView1.setManualYAxisBounds(1200, 0);
				graphView2.setManualYAxisBounds(1200, 0);
				graphView3.setManualYAxisBounds(1200, 0);
				range=3;
			}
			else if(range==5){
				graphView.setManualYAxisBounds(2400, 0);
				graphView1.setManualYAxisBounds(2400, 0);
				graphView2.setManualYAxisBounds(2400, 0);
				graphView3.setManualYAxisBounds(2400, 0);
				range=4;
			}
			break;
		// Steps the y-axis up one level: level 2 (600) goes to level 3 (1200), and level 5 (4800)
		// stays put.
		case R.id.bYplus:
			if(range==1){
				graphView.setManualYAxisBounds(600, 0);
				graphView1.setManualYAxisBounds(600, 0);
				graphView2.setManualYAxisBounds(600, 0);
				graphView3.setManualYAxisBounds(600, 0);
				range=2;
			}
			else if(range==0){
				graphView.setManualYAxisBounds(300, 0);
				graphView1.setManualYAxisBounds(300, 0);
				graphView2.setManualYAxisBounds(300, 0);
				graphView3.setManualYAxisBounds(300, 0);
				range=1;
			}
			else if(range==2){
				graphView.setManualYAxisBounds(1200, 0);
				graphView1.setManualYAxisBounds(1200, 0);
				graphView2.setManualYAxisBounds(1200, 0);
				graphView3.setManualYAxisBounds(1200, 0);
				range=3;
			}
			else if(range==3){
				graphView.setManualYAxisBounds(2400, 0);
				graphView1.setManualYAxisBounds(2400, 0);
				graphView2.setManualYAxisBounds(2400, 0);
				graphView3.setManualYAxisBounds(2400, 0);
				range=4;
			}
			else if(range==4){
				graphView.setManualYAxisBounds(4800, 0);
				graphView1.setManualYAxisBounds(4800, 0);
				graphView2.setManualYAxisBounds(4800, 0);
				graphView3.setManualYAxisBounds(4800, 0);
				range=5;
			}
			else if(range==5){
				range=5;
			}
			break;
		case R.id.bAbsolute:
			// The maxima restart at 0 so the first epoch sets them; until then bRelative takes no
			// click. Coming back from relative mode restores the µV axis, labels and titles, but
			// range keeps its old level.
			absolute = true;
			max1 = 0;
			max2 = 0;
			max3 = 0;
			max4 = 0;
			bRelative.setClickable(false);
			if(relative){
			graphView.setManualYAxisBounds(600, 0);
			graphView1.setManualYAxisBounds(600, 0);
			graphView2.setManualYAxisBounds(600, 0);
			graphView3.setManualYAxisBounds(600, 0);
			
			graphView.setHorizontalLabels(horizontalLables1);
			graphView1.setHorizontalLabels(horizontalLables2);
			graphView2.setHorizontalLabels(horizontalLables3);
			graphView3.setHorizontalLabels(horizontalLables4);
			
			graphView.setTitle("ARV [µV]");
			graphView1.setTitle("ARV [µV]");
			graphView2.setTitle("ARV [µV]");
			graphView3.setTitle("ARV [µV]");
			}
			relative=false;
			n1 = 0;
			n2 = 0;
			n3 = 0;
			n4 = 0;
			somma1 = 0;
			somma2 = 0;
			somma3 = 0;
			somma4 = 0;
			break;
		// Switches to percent mode: the maxima from absolute mode become the 100 % reference,
		// peak-hold values, displays and sums are cleared, and a 0 to 120 axis leaves room above a
		// 100 % bar.
		case R.id.bRelative:
			relative = true;
			absolute = false;
			barra1 = 0;
			barra2 = 0;
			barra3 = 0;
			barra4 = 0;
			conta1 = 0;
			conta2 = 0;
			conta3 = 0;
			conta4 = 0;
			valore1.setText("0 %");
			valore2.setText("0 %");
			valore3.setText("0 %");
			valore4.setText("0 %");
			somma1 = 0;
			somma2 = 0;
			somma3 = 0;
			somma4 = 0;
			graphView.setManualYAxisBounds(120, 0);
			graphView1.setManualYAxisBounds(120, 0);
			graphView2.setManualYAxisBounds(120, 0);
			graphView3.setManualYAxisBounds(120, 0);
			
			graphView.setHorizontalLabels(horizontalPerc1);
			graphView1.setHorizontalLabels(horizontalPerc2);
			graphView2.setHorizontalLabels(horizontalPerc3);
			graphView3.setHorizontalLabels(horizontalPerc4);
			
			graphView.setTitle("ARV [%]");
			graphView1.setTitle("ARV [%]");
			graphView2.setTitle("ARV [%]");
			graphView3.setTitle("ARV [%]");
			break;
			
		// Request code 1 is the one onActivityResult checks.
		case R.id.bLoad:
			Intent loadIntent = new Intent(this, Saves.class);
        	startActivityForResult(loadIntent, 1);
        	overridePendingTransition(R.anim.in, R.anim.out);
			break;
		// Shows the epoch menu built in onCreateContextMenu.
		case R.id.bEpoch:
			registerForContextMenu(bEpoch);
			openContextMenu(bEpoch); 
			break;
		// Threshold series draw at x 2 and range series at x 3 next to the channel bar; the
		// handler gives them a value only in relative mode.
		case R.id.checkBox2:
			if(check2.isChecked()){
					graphView.addSeries(tresh1);
					graphView1.addSeries(tresh2);
					graphView2.addSeries(tresh3);
					graphView3.addSeries(tresh4);
					graphView.addSeries(range1);
					graphView1.addSeries(range2);
					graphView2.addSeries(range3);
					graphView3.addSeries(range4);
				}	
			else {
				graphView.removeSeries(tresh1);
				graphView1.removeSeries(tresh2);
				graphView2.removeSeries(tresh3);
				graphView3.removeSeries(tresh4);
				graphView.removeSeries(range1);
				graphView1.removeSeries(range2);
				graphView2.removeSeries(range3);
				graphView3.removeSeries(range4);
			}	
			break;
		// Restores the defaults: thresholds 50, band 10, alerts and sound off, under mode.
		case R.id.bClear:
			CH1.setSelection(9);
			CH2.setSelection(9);
			CH3.setSelection(9);
			CH4.setSelection(9);
			RANGE.setSelection(1);
			check2.setChecked(false);
			sound.setChecked(false);
			radiogrp.clearCheck();
			under.setChecked(true);
			break;
		// Asks for a file name in a dialog that only OK or CANCEL can close; OK stores the text in
		// srt and calls save, which names the file srt plus ".txt".
		case R.id.bSave:
			AlertDialog.Builder alert = new AlertDialog.Builder(context);
			alert.setTitle("Do you want to save?");
			alert.setMessage("Enter your name here without spaces");
			final EditText input = new EditText(context);
			alert.setView(input);
			alert.setCancelable(false);
			alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					srt = input.getEditableText().toString();
					if(srt!=null){
						 save();
					}
					else{
						Toast.makeText(context, "ERROR!", Toast.LENGTH_LONG).show();
					}
				}
			});
			alert.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
				}
			});
			AlertDialog alertDialog = alert.create();
			alertDialog.show();
			break;
		case R.id.Settings:
			{
				tresh.setVisibility(View.VISIBLE);
				bSettings.setVisibility(View.GONE);
			}
			break;
		}
	}

	/**
	 * Writes the settings as nine lines: the check2, sound, under and maintain flags as "1" or
	 * "0", then posizione1 to posizione5 as spinner indexes. onActivityResult reads the lines in
	 * this order, so the two must change together. An existing name is refused with a toast rather
	 * than overwritten, and an IOException is only logged.
	 */
	public void save(){
        try {
        	if(check2.isChecked()){
        		act = "1";
        	}
        	else act = "0";
        	if(sound.isChecked()){
        		soun = "1";
        	}
        	else soun = "0";
        	if(under.isChecked()){
        		und = "1";
        	}
        	else und = "0";
        	if(maintain.isChecked()){
        		main = "1";
        	}
        	else main = "0";
        	
        	// The file goes in the app's external files directory, the same one onActivityResult
        	// reads from.
        	File TraceFile = new File(getExternalFilesDir(null), srt +".txt");
    	
    	if (!TraceFile.exists())
        {
     	   TraceFile.createNewFile();
       	   BufferedWriter writer = new BufferedWriter(new FileWriter(TraceFile, true));    //scrive nel file
       	   writer.write(act + "\n");
       	   writer.write(soun + "\n");
       	   writer.write(und + "\n");
       	   writer.write(main + "\n");
       	   writer.write(posizione1 + "\n");
       	   writer.write(posizione2 + "\n");
       	   writer.write(posizione3 + "\n");
       	   writer.write(posizione4 + "\n");
       	   writer.write(posizione5 + "\n");
       	   writer.close();
       	   // Registers the new file with the media scanner.
       	   MediaScannerConnection.scanFile(this,new String[] { TraceFile.toString() }, null,null);
       	   Toast.makeText(this, "Done", Toast.LENGTH_SHORT).show();
        }
    	else{
    		Toast toast = Toast.makeText(context, "ERROR! Existing file!\nChange filename", Toast.LENGTH_LONG);	
    		toast.show();
    	    }
        }
        catch(IOException e)
        {
              Log.e("com.example.FileTest","Unable to write to the TraceFile.txt file.");
        }
	}
	
	/**
	 * Builds the six epoch lengths; ids 1 to 6 map to giri 0, 1, 3, 7, 15 and 31 in
	 * onContextItemSelected.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	menu.setHeaderTitle("Set epoch size");
	menu.add(0, CONTEXT_MENU_1, 0, "  31,25 ms");
	menu.add(0, CONTEXT_MENU_2, 0, "  62,5  ms");
	menu.add(0, CONTEXT_MENU_3, 0, " 125    ms");
	menu.add(0, CONTEXT_MENU_4, 0, " 250    ms");
	menu.add(0, CONTEXT_MENU_5, 0, " 500    ms");
	menu.add(0, CONTEXT_MENU_6, 0, "1000    ms");
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {

	// giri is the epoca value that closes an epoch. Each label equals 31.25 ms × (giri + 1); for
	// example, giri 3 gives 4 × 31.25 = 125 ms. Setting epoca and sommatoria1 to 0 starts a new
	// epoch.
	switch (item.getItemId()) {
	case CONTEXT_MENU_1:
		Toast.makeText(this, "31,25 ms", Toast.LENGTH_SHORT).show();
		giri = 0;
		epoca = 0;
		break;
	case CONTEXT_MENU_2:
		Toast.makeText(this, "62,5 ms", Toast.LENGTH_SHORT).show();
		giri = 1;
		epoca = 0;
		break;
	case CONTEXT_MENU_3:
		Toast.makeText(this, "125 ms", Toast.LENGTH_SHORT).show();
		giri = 3;
		epoca = 0;
		break;
	case CONTEXT_MENU_4:
		Toast.makeText(this, "250 ms", Toast.LENGTH_SHORT).show();
		giri = 7;
		epoca = 0;
		break;
	case CONTEXT_MENU_5:
		Toast.makeText(this, "500 ms", Toast.LENGTH_SHORT).show();
		giri = 15;
		epoca = 0 ;
		break;
	case CONTEXT_MENU_6:
		Toast.makeText(this, "1000 ms", Toast.LENGTH_SHORT).show();
		giri = 31;
		epoca = 0 ;
		break;
	}
	sommatoria1 = 0;
	return super.onContextItemSelected(item);
	}
	
	/**
	 * Next free slot in datiRicevuti while loading; it goes back to 0 after each load attempt.
	 */
	int contare = 0;
	/**
	 * Holds the loaded lines; only the first nine are turned into settings.
	 */
	String[] datiRicevuti = new String[30]; 
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    if (requestCode == 1) {
	        if (resultCode == RESULT_OK) {
	        	String result=data.getStringExtra("result"); 
	        	Toast.makeText(this, result, Toast.LENGTH_LONG).show();
	        	String aDataRow = "";
	        	
	        	try {
		        	File myFile = new File(getExternalFilesDir(null), result);
		        	FileInputStream fIn = new FileInputStream(myFile);
		        	BufferedReader myReader = new BufferedReader(
		        	new InputStreamReader(fIn));
		        	
		        	while ((aDataRow = myReader.readLine()) != null) {
		        		try{datiRicevuti[contare] = aDataRow;}
		        		catch(Exception a){datiRicevuti[contare] = "0";}
        				contare++;
		        	}
		        	myReader.close();
		        	act = datiRicevuti[0];
		        	soun = datiRicevuti[1];
		        	und = datiRicevuti[2];
		        	main = datiRicevuti[3];
		        	posizione1 = datiRicevuti[4];
		        	posizione2 = datiRicevuti[5];
		        	posizione3 = datiRicevuti[6];
		        	posizione4 = datiRicevuti[7];
		        	posizione5 = datiRicevuti[8];
		        	
		        	// Unchecks the group's buttons before the saved under and maintain flags are
		        	// applied one at a time.
		        	radiogrp.clearCheck();
	        		// Already checked, the graphs hold the series: they are added only once.
	        		if(act.equals("1")){
	        			if(!check2.isChecked()){
	        			check2.setChecked(true);
	        			graphView.addSeries(tresh1);
	        			graphView1.addSeries(tresh2);
	        			graphView2.addSeries(tresh3);
	        			graphView3.addSeries(tresh4);
	        			graphView.addSeries(range1);
	        			graphView1.addSeries(range2);
	        			graphView2.addSeries(range3);
	        			graphView3.addSeries(range4);
	        			}
	        		}
	        		else {
	        			check2.setChecked(false);
	        			graphView.removeSeries(tresh1);
	        			graphView1.removeSeries(tresh2);
	        			graphView2.removeSeries(tresh3);
	        			graphView3.removeSeries(tresh4);
	        			graphView.removeSeries(range1);
	        			graphView1.removeSeries(range2);
	        			graphView2.removeSeries(range3);
	        			graphView3.removeSeries(range4);
	        		}	
	        		if(soun.equals("1")){
	        			sound.setChecked(true);
	        		}
	        		else{
	        			sound.setChecked(false);
	        		}	
	        		if(und.equals("1")){
	        			under.setChecked(true);
	        		}
	        		else{
	        			under.setChecked(false);
	        		}
	        		if(main.equals("1")){
	        			maintain.setChecked(true);
	        		}
	        		else{
	        			maintain.setChecked(false);
	        		}	
	        	  // Turns the index text into positions: a file written by save with "9" on its
	        	  // fifth line selects "50" in CH1.
	        	  int posi1 = Integer.valueOf(posizione1);
	        	  int posi2 = Integer.valueOf(posizione2);
	        	  int posi3 = Integer.valueOf(posizione3);
	        	  int posi4 = Integer.valueOf(posizione4);
	        	  int posi5 = Integer.valueOf(posizione5);
	        	  
        		  CH1.setSelection(posi1);
        		  CH2.setSelection(posi2);
        		  CH3.setSelection(posi3);
        		  CH4.setSelection(posi4);
        		  RANGE.setSelection(posi5);
        		  
	        	} catch (java.io.IOException e) {
	        	}
	        	// Sits after the catch, so it also runs when reading fails and the next load
	        	// starts at slot 0.
	        	contare = 0;
	        }
	    }
	}
	
	MediaPlayer mp;

	@Override
	protected void onDestroy() {
		// MediaPlayer.create gives null when the sound cannot be opened.
		if (mp != null)
			mp.release();
		super.onDestroy();
	}
    
    /**
     * Returns true only when Double.parseDouble accepts the text; the handler uses it to gate each
     * channel's graph update.
     */
    boolean isFloatNumber(String num){
        try{
            Double.parseDouble(num);
        } catch(NumberFormatException nfe){
            return false;
        }
        return true;
    }
    
    /**
     * Created without a Looper while the activity is being constructed, so it runs on that thread
     * and can update views directly.
     */
    Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {		
			  case 0:
				// msg.obj carries the connected BluetoothSocket; the new thread is kept in
				// Bluetooth.connectedThread.
				Bluetooth.connectedThread = new Bluetooth.ConnectedThread((BluetoothSocket) msg.obj);
				Toast.makeText(getApplicationContext(), "Connected!", Toast.LENGTH_SHORT).show();
				Bluetooth.connectedThread.start();
				// Here prova is the byte field; the String prova in case 1 is declared later in
				// the same switch block and does not reach this line.
				Bluetooth.connectedThread.write(new byte[] { prova });
				// Absolute mode becomes available only once connected.
				bAbsolute.setClickable(true);
				connect = true;
				break;
			 case 1:
				 
				 int valore_a_16;
				 int valore_a_16_2;
				 int valore_a_16_3;
				 int valore_a_16_4;

				// readBuf must hold at least eight bytes; a shorter array throws
				// ArrayIndexOutOfBoundsException on these reads.
				byte[] readBuf = (byte[]) msg.obj;

				// four little-endian 16-bit samples, one per channel
				valore_a_16 = (readBuf[1] & 0xff) << 8 | (readBuf[0] & 0xff);
				valore_a_16_2 = (readBuf[3] & 0xff) << 8 | (readBuf[2] & 0xff);
				valore_a_16_3 = (readBuf[5] & 0xff) << 8 | (readBuf[4] & 0xff);
				valore_a_16_4 = (readBuf[7] & 0xff) << 8 | (readBuf[6] & 0xff);
				
				String text1 = String.valueOf(valore_a_16);
				String text2 = String.valueOf(valore_a_16_2);
				String text3 = String.valueOf(valore_a_16_3);
				String text4 = String.valueOf(valore_a_16_4);
				
				Log.d("SHORT CH 1", text1);
				Log.d("SHORT CH 2", text2);
				Log.d("SHORT CH 3", text3);
				Log.d("SHORT CH 4", text4);
				
				// After the masks each value lies between 0 and 65535.
				long raw1 = Integer.parseInt(text1);
				long raw2 = Integer.parseInt(text2);
				long raw3 = Integer.parseInt(text3);
				long raw4 = Integer.parseInt(text4);
				
				// Scales counts to microvolts in long arithmetic, truncating: raw 1000 gives
				// 5000000000 / 9830250 = 508, and raw 65535 gives 33333.
				risultato = (5000000*raw1)/(9830250);
				risultato2 = (5000000*raw2)/(9830250);
				risultato3 = (5000000*raw3)/(9830250);
				risultato4 = (5000000*raw4)/(9830250);
					
				// These strings shadow the byte field prova for the rest of the switch block; each
				// is a float rendering such as "508.0".
				String prova = Float.toString(risultato);
				String prova2 = Float.toString(risultato2);
				String prova3 = Float.toString(risultato3);
				String prova4 = Float.toString(risultato4);

				// Channel 1 adds every message to the epoch sum.
				sommatoria1 = sommatoria1 + risultato;
				
				String epo = Float.toString(epoca);
				String gir = Float.toString(giri);
				Log.d("GIRI",gir);
				Log.d("EPOCA",epo);
				
				// epoca counts case-1 messages. When it reaches giri, the channel-1 sum is divided
				// by giri + 1, and everything from the graphs down to the threshold limits runs.
				// Otherwise only the sum grows. The block sets epoca back to 0 and its break skips
				// epoca++, so every epoch spans giri + 1 messages.
				if(epoca == giri){
					epoca=0;
					// With giri 3, readings 508, 510, 506 and 512 give 2036 / 4 = 509. Channels 2
					// to 4 keep only the latest message's value.
					risultato = sommatoria1/(giri+1);
					sommatoria1 = 0;
				
					// The hidden checkBox1 starts checked, so this block normally runs; while it
					// is cleared, no graph changes.
					if(check.isChecked()){
						if(ch1.isChecked()){
							findViewById(R.id.Graph).setVisibility(View.VISIBLE);
							if(isFloatNumber(prova)){
								// Microvolt mode puts the reading in the channel bar and zeroes
								// the threshold and range bars.
								if(!relative){
									Series.resetData(new GraphView.GraphViewData[] {new GraphView.GraphViewData(1.0,risultato)});
									tresh1.resetData(new GraphView.GraphViewData[] {new GraphView.GraphViewData(2.0,0)});
									range1.resetData(new GraphView.GraphViewData[] {new GraphView.GraphViewData(3.0,0)});
								}
								else{
										// Under mode: a percentage above the chosen threshold
										// moves the bar to the threshold series at x 2 and plays
										// the sound if enabled; otherwise it stays in the channel
										// bar. selected1 is parsed only when check2 is checked,
										// because && stops at the first false. barra1 and the conv
										// limits hold the previous epoch's values, since they are
										// recomputed below this block.
										if((check2.isChecked())&&(barra1 > Double.parseDouble(selected1))&&(under.isChecked())){
											tresh1.resetData(new GraphView.GraphViewData[] {new GraphView.GraphViewData(2.0,barra1)});
											Series.resetData(new GraphView.GraphViewData[] {new GraphView.GraphViewData(1.0,0)});
											range1.resetData(new GraphView.GraphViewData[] {new GraphView.GraphViewData(3.0,0)});
											if(sound.isChecked()){
												mp.start();
											}
										}
										else{
											Series.resetData(new GraphView.GraphViewData[] {new GraphView.GraphViewData(1.0,barra1)});	
											tresh1.resetData(new GraphView.GraphViewData[] {new GraphView.GraphViewData(2.0,0)});
											range1.resetData(new GraphView.GraphViewData[] {new GraphView.GraphViewData(3.0,0)});
										}
											// Maintain mode then overrides: with threshold 50 and
											// band 10 the limits are 45 and 55, so 52 goes to the
											// range bar with sound, 60 to the threshold bar and 40
											// to the channel bar. Exactly 45 or 55 matches none of
											// the three tests and leaves the result of the under
											// test. value 0 means no limits have been computed
											// yet.
											if((check2.isChecked())&&(barra1 > Double.parseDouble(conv_inf1))&&(barra1 < Double.parseDouble(conv_sup1))&&(maintain.isChecked())&&(value!=0)){
												tresh1.resetData(new GraphView.GraphViewData[] {new GraphView.GraphViewData(2.0,0)});
												Series.resetData(new GraphView.GraphViewData[] {new GraphView.GraphViewData(1.0,0)});
												range1.resetData(new GraphView.GraphViewData[] {new GraphView.GraphViewData(3.0,barra1)});
												if(sound.isChecked()){
													mp.start();
												}
											}
											else if((check2.isChecked())&&(barra1 > Double.parseDouble(conv_sup1))&&(maintain.isChecked())&&(value!=0)){
												tresh1.resetData(new GraphView.GraphViewData[] {new GraphView.GraphViewData(2.0,barra1)});	
												Series.resetData(new GraphView.GraphViewData[] {new GraphView.GraphViewData(1.0,0)});
												range1.resetData(new GraphView.GraphViewData[] {new GraphView.GraphViewData(3.0,0)});
											}	
											else if((check2.isChecked())&&(barra1 < Double.parseDouble(conv_inf1))&&(maintain.isChecked())&&(value!=0)){
												tresh1.resetData(new GraphView.GraphViewData[] {new GraphView.GraphViewData(2.0,0)});
												Series.resetData(new GraphView.GraphViewData[] {new GraphView.GraphViewData(1.0,barra1)});
												range1.resetData(new GraphView.GraphViewData[] {new GraphView.GraphViewData(3.0,0)});	
											}	
									
								}
								// Removing and re-adding the graph to its layout has it laid out
								// and drawn again with the new data; only the first graph hides
								// its legend here.
								graphView.setShowLegend(false);
								graphLayout.removeView(graphView);
								graphLayout.addView(graphView);
						} 
					}else findViewById(R.id.Graph).setVisibility(View.GONE);
					// Channels 2 to 4 repeat the channel-1 steps with their own series, barra,
					// selected and conv values, using the latest message's reading instead of an
					// epoch average.
					if(ch2.isChecked()){
						findViewById(R.id.Graph1).setVisibility(View.VISIBLE);
						if(isFloatNumber(prova2)){
							if(!relative){
								Series1.resetData(new GraphView.GraphViewData[] {new GraphView.GraphViewData(1.0,risultato2)});
								tresh2.resetData(new GraphView.GraphViewData[] {new GraphView.GraphViewData(2.0,0)});
								range2.resetData(new GraphView.GraphViewData[] {new GraphView.GraphViewData(3.0,0)});
							}
							else{
									if((check2.isChecked())&&(barra2 > Double.parseDouble(selected2))&&(under.isChecked())){
										tresh2.resetData(new GraphView.GraphViewData[] {new GraphView.GraphViewData(2.0,barra2)});
										Series1.resetData(new GraphView.GraphViewData[] {new GraphView.GraphViewData(1.0,0)});
										range2.resetData(new GraphView.GraphViewData[] {new GraphView.GraphViewData(3.0,0)});
										if(sound.isChecked()){
											mp.start();
										}
									}
									else{
										Series1.resetData(new GraphView.GraphViewData[] {new GraphView.GraphViewData(1.0,barra2)});
										tresh2.resetData(new GraphView.GraphViewData[] {new GraphView.GraphViewData(2.0,0)});
										range2.resetData(new GraphView.GraphViewData[] {new GraphView.GraphViewData(3.0,0)});
									}
									if((check2.isChecked())&&(barra2 > Double.parseDouble(conv_inf2))&&(barra2 < Double.parseDouble(conv_sup2))&&(maintain.isChecked())&&(value!=0)){
										tresh2.resetData(new GraphView.GraphViewData[] {new GraphView.GraphViewData(2.0,0)});
										Series1.resetData(new GraphView.GraphViewData[] {new GraphView.GraphViewData(1.0,0)});
										range2.resetData(new GraphView.GraphViewData[] {new GraphView.GraphViewData(3.0,barra2)});
										if(sound.isChecked()){
											mp.start();
										}
									}
									else if((check2.isChecked())&&(barra2 > Double.parseDouble(conv_sup2))&&(maintain.isChecked())&&(value!=0)){
										tresh2.resetData(new GraphView.GraphViewData[] {new GraphView.GraphViewData(2.0,barra2)});
										Series1.resetData(new GraphView.GraphViewData[] {new GraphView.GraphViewData(1.0,0)});
										range2.resetData(new GraphView.GraphViewData[] {new GraphView.GraphViewData(3.0,0)});
									}
									else if((check2.isChecked())&&(barra2 < Double.parseDouble(conv_inf2))&&(maintain.isChecked())&&(value!=0)){
										tresh2.resetData(new GraphView.GraphViewData[] {new GraphView.GraphViewData(2.0,0)});
										Series1.resetData(new GraphView.GraphViewData[] {new GraphView.GraphViewData(1.0,barra2)});
										range2.resetData(new GraphView.GraphViewData[] {new GraphView.GraphViewData(3.0,0)});
									}
							}
							graphLayout1.removeView(graphView1);
							graphLayout1.addView(graphView1);
					}	
					}else findViewById(R.id.Graph1).setVisibility(View.GONE);
					if(ch3.isChecked()){
						findViewById(R.id.Graph2).setVisibility(View.VISIBLE);
						if(isFloatNumber(prova3)){
							if(!relative){
								Series2.resetData(new GraphView.GraphViewData[] { new GraphView.GraphViewData(1.0,risultato3)});
								tresh3.resetData(new GraphView.GraphViewData[] {new GraphView.GraphViewData(2.0,0)});
								range3.resetData(new GraphView.GraphViewData[] {new GraphView.GraphViewData(3.0,0)});
							}
							else{
									if((check2.isChecked())&&(barra3 > Double.parseDouble(selected3))&&(under.isChecked())){
										tresh3.resetData(new GraphView.GraphViewData[] {new GraphView.GraphViewData(2.0,barra3)});
										Series2.resetData(new GraphView.GraphViewData[] {new GraphView.GraphViewData(1.0,0)});
										range3.resetData(new GraphView.GraphViewData[] {new GraphView.GraphViewData(3.0,0)});
										if(sound.isChecked()){
											mp.start();
										}
									}
									else{
										Series2.resetData(new GraphView.GraphViewData[] {new GraphView.GraphViewData(1.0,barra3)});
										tresh3.resetData(new GraphView.GraphViewData[] {new GraphView.GraphViewData(2.0,0)});
										range3.resetData(new GraphView.GraphViewData[] {new GraphView.GraphViewData(3.0,0)});
									}
									if((check2.isChecked())&&(barra3 > Double.parseDouble(conv_inf3))&&(barra3 < Double.parseDouble(conv_sup3))&&(maintain.isChecked())&&(value!=0)){
										tresh3.resetData(new GraphView.GraphViewData[] {new GraphView.GraphViewData(2.0,0)});
										Series2.resetData(new GraphView.GraphViewData[] {new GraphView.GraphViewData(1.0,0)});
										range3.resetData(new GraphView.GraphViewData[] {new GraphView.GraphViewData(3.0,barra3)});
										if(sound.isChecked()){
											mp.start();
										}
									}
									else if((check2.isChecked())&&(barra3 > Double.parseDouble(conv_sup3))&&(maintain.isChecked())&&(value!=0)){
										tresh3.resetData(new GraphView.GraphViewData[] {new GraphView.GraphViewData(2.0,barra3)});
										Series2.resetData(new GraphView.GraphViewData[] {new GraphView.GraphViewData(1.0,0)});
										range3.resetData(new GraphView.GraphViewData[] {new GraphView.GraphViewData(3.0,0)});
									}
									else if((check2.isChecked())&&(barra3 < Double.parseDouble(conv_inf3))&&(maintain.isChecked())&&(value!=0)){
										tresh3.resetData(new GraphView.GraphViewData[] {new GraphView.GraphViewData(2.0,0)});
										Series2.resetData(new GraphView.GraphViewData[] {new GraphView.GraphViewData(1.0,barra3)});
										range3.resetData(new GraphView.GraphViewData[] {new GraphView.GraphViewData(3.0,0)});
									}
							}
							graphLayout2.removeView(graphView2);
							graphLayout2.addView(graphView2);
					}	
					}else findViewById(R.id.Graph2).setVisibility(View.GONE);
					if(ch4.isChecked()){
						findViewById(R.id.Graph3).setVisibility(View.VISIBLE);
						if(isFloatNumber(prova4)){
							if(!relative){
								Series3.resetData(new GraphView.GraphViewData[] { new GraphView.GraphViewData(1.0, risultato4)});
								tresh4.resetData(new GraphView.GraphViewData[] {new GraphView.GraphViewData(2.0,0)});
								range4.resetData(new GraphView.GraphViewData[] {new GraphView.GraphViewData(3.0,0)});
							}
							else{
									if((check2.isChecked())&&(barra4 > Double.parseDouble(selected4))&&(under.isChecked())){
										tresh4.resetData(new GraphView.GraphViewData[] {new GraphView.GraphViewData(2.0,barra4)});
										Series3.resetData(new GraphView.GraphViewData[] {new GraphView.GraphViewData(1.0,0)});
										range4.resetData(new GraphView.GraphViewData[] {new GraphView.GraphViewData(3.0,0)});
										if(sound.isChecked()){
											mp.start();
										}
									}
									else{
										Series3.resetData(new GraphView.GraphViewData[] {new GraphView.GraphViewData(1.0,barra4)});
										tresh4.resetData(new GraphView.GraphViewData[] {new GraphView.GraphViewData(2.0,0)});
										range4.resetData(new GraphView.GraphViewData[] {new GraphView.GraphViewData(3.0,0)});
									}
									if((check2.isChecked())&&(barra4 > Double.parseDouble(conv_inf4))&&(barra4 < Double.parseDouble(conv_sup4))&&(maintain.isChecked())&&(value!=0)){
										tresh4.resetData(new GraphView.GraphViewData[] {new GraphView.GraphViewData(2.0,0)});
										Series3.resetData(new GraphView.GraphViewData[] {new GraphView.GraphViewData(1.0,0)});
										range4.resetData(new GraphView.GraphViewData[] {new GraphView.GraphViewData(3.0,barra4)});
										if(sound.isChecked()){
											mp.start();
										}
									}
									else if((check2.isChecked())&&(barra4 > Double.parseDouble(conv_sup4))&&(maintain.isChecked())&&(value!=0)){
										tresh4.resetData(new GraphView.GraphViewData[] {new GraphView.GraphViewData(2.0,barra4)});
										Series3.resetData(new GraphView.GraphViewData[] {new GraphView.GraphViewData(1.0,0)});
										range4.resetData(new GraphView.GraphViewData[] {new GraphView.GraphViewData(3.0,0)});
									}
									else if((check2.isChecked())&&(barra4 < Double.parseDouble(conv_inf4))&&(maintain.isChecked())&&(value!=0)){
										tresh4.resetData(new GraphView.GraphViewData[] {new GraphView.GraphViewData(2.0,0)});
										Series3.resetData(new GraphView.GraphViewData[] {new GraphView.GraphViewData(1.0,barra4)});
										range4.resetData(new GraphView.GraphViewData[] {new GraphView.GraphViewData(3.0,0)});
									}
							}
							graphLayout3.removeView(graphView3);
							graphLayout3.addView(graphView3);
					}	
					}else findViewById(R.id.Graph3).setVisibility(View.GONE);
						
			} //fine controllo sul check 1
				
				// Keeps the largest epoch-end reading per channel and shows it as a float with "
				// µV", so 508 shows "508.0 µV". bRelative becomes clickable only when all four
				// maxima are positive, since relative mode divides by them.
				if(absolute){
					if(risultato>max1){
						max1 = risultato;
					}
					if(risultato2>max2){
						max2 = risultato2;
					}
					if(risultato3>max3){
						max3 = risultato3;
					}
					if(risultato4>max4){
						max4 = risultato4;
					}
					
				// Local strings shadow the Max fields.
				String Max1 = Float.toString(max1);
				String Max2 = Float.toString(max2);
				String Max3 = Float.toString(max3);
				String Max4 = Float.toString(max4);
					
				valore1.setText(Max1 + " µV");
				valore2.setText(Max2 + " µV");
				valore3.setText(Max3 + " µV");
				valore4.setText(Max4 + " µV");
				
				bRelative.setVisibility(View.VISIBLE);
				if(max1>0 && max2>0 && max3>0 && max4>0){
					bRelative.setClickable(true);
				}
				else {
					bRelative.setClickable(false);
					}
				}
				
				if(relative){
					// Integer percent of the maximum: 300 against 600 gives 50. Maxima are not
					// raised in relative mode, so a reading above its maximum gives more than 100.
					barra1 =(int) ((risultato*100)/max1);
					barra2 =(int) ((risultato2*100)/max2);
					barra3 =(int) ((risultato3*100)/max3);
					barra4 =(int) ((risultato4*100)/max4);
					
					String Barra1 = Float.toString(barra1);
					String Barra2 = Float.toString(barra2);
					String Barra3 = Float.toString(barra3);
					String Barra4 = Float.toString(barra4);
					
					// The text changes only when the percent equals or beats the peak since
					// bRelative, so the display keeps the highest value.
					if(barra1>=conta1){
						conta1 = barra1;
						valore1.setText(Barra1 + " %");
					}
					if(barra2>=conta2){
						conta2 = barra2;
						valore2.setText(Barra2 + " %");
					}
					if(barra3>=conta3){
						conta3 = barra3;
						valore3.setText(Barra3 + " %");
					}
					if(barra4>=conta4){
						conta4 = barra4;
						valore4.setText(Barra4 + " %");
					}
					
					// Only readings above 25 µV are added to the sums.
					if(risultato>25){
					somma1 = risultato+somma1;
					}
					if(risultato2>25){
					somma2 = risultato2+somma2;
					}
					if(risultato3>25){
					somma3 = risultato3+somma3;
					}
					if(risultato4>25){
					somma4 = risultato4+somma4;
					}
					
					
				}
				
				// Limits for the next epoch's comparisons: threshold 50 with max1 600 gives perc1
				// 300.0, and band 10 gives range_sup1 55.0 and range_inf1 45.0, stored as "55.0"
				// and "45.0". The spinner texts must be non-null here, which a selection callback
				// provides.
				if((relative) & (check2.isChecked())) {
					soglia1 = Double.parseDouble(selected1);
					soglia2 = Double.parseDouble(selected2);
					soglia3 = Double.parseDouble(selected3);
					soglia4 = Double.parseDouble(selected4);
					value = Double.parseDouble(selected5);
					perc1 = (soglia1*max1)/100;
					perc2 = (soglia2*max2)/100;
					perc3 = (soglia3*max3)/100;
					perc4 = (soglia4*max4)/100;
					conv1 = String.valueOf(perc1);
					conv2 = String.valueOf(perc2);
					conv3 = String.valueOf(perc3);
					conv4 = String.valueOf(perc4);
					nuovo1 = String.valueOf(perc1);
					nuovo2 = String.valueOf(perc2);
					nuovo3 = String.valueOf(perc3);
					nuovo4 = String.valueOf(perc4);
					if(value!=0){
					range_sup1 = soglia1+(value/2);
					range_sup2 = soglia2+(value/2);
					range_sup3 = soglia3+(value/2);
					range_sup4 = soglia4+(value/2);
					range_inf1 = soglia1-(value/2);
					range_inf2 = soglia2-(value/2);
					range_inf3 = soglia3-(value/2);
					range_inf4 = soglia4-(value/2);
					conv_sup1 = String.valueOf(range_sup1);
					conv_sup2 = String.valueOf(range_sup2);
					conv_sup3 = String.valueOf(range_sup3);
					conv_sup4 = String.valueOf(range_sup4);
					conv_inf1 = String.valueOf(range_inf1);
					conv_inf2 = String.valueOf(range_inf2);
					conv_inf3 = String.valueOf(range_inf3);
					conv_inf4 = String.valueOf(range_inf4);
					}
				}
				break;
				}
				epoca++;
				break;
			}
		}
    	
    };

}
