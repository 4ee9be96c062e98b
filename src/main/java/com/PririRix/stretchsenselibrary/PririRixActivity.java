/*
 * Base activity for a Bluetooth sensor screen: subclasses build their views in onCreateView and
 * draw sensor frames in update_UI. onCreate runs Create first, which opens a numbered CSV log
 * file, builds the static BluetoothSerialService around mHandlerBT and that file's writer, and
 * loads saved polynomial coefficients into the service. Messages from the service come back
 * through mHandlerBT, where a device-name message sends the "#s" stream command and read messages
 * feed update_UI at a reduced rate. Menu items lead to connect, record, sampling-rate, filter,
 * polynomial and tutorial handlers, which send short text commands to the sensor or switch logging
 * on and off in the service.
 */
package com.PririRix.stretchsenselibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.PririRix.BluetoothLib.BluetoothSerialService;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public abstract class PririRixActivity extends ActionBarActivity 
{
	/**
	 * Time of the last unhandled back press in milliseconds, compared in onKeyDown to detect a
	 * second press within 2000 ms.
	 */
	private long 								Time = 0;
	/**
	 * Set to true the first time Record starts logging and never set back to false; it decides
	 * whether the logging menu asks "New File or Append", and whether onDestroy deletes the log
	 * file.
	 */
	private boolean 							LOGGING = false;
	/**
	 * Changed only by the Enable/Disable button of the polynomial dialog, and read back when that
	 * dialog opens to pick the button label and field colours.
	 */
	public boolean 								polynomial_transform_active = false;
	/**
	 * Text shown after "Current Rate:" in the filter dialog; SetFiltering replaces it with the
	 * chosen value, which drops the "(Default)" marker.
	 */
	private String 								FILTER= "4 (Default)";
	private String 								SAMPLINGRATE= "100Hz (Default)";
	
	TextView 									Default;
	private static InputMethodManager 			mInputManager;
	ListView 									Filter;
	private String 								mConnectedDeviceName 						= null;
	
	public boolean 								INITIATE 									= true;
	
	/**
	 * Static, so every instance of every subclass shares one service; it stays null when the
	 * device has no Bluetooth adapter, and most methods below dereference it without a check.
	 */
	public static BluetoothSerialService 		mSerialService 								= null;
	public Handler 								mHandler 									= new Handler();
	private BluetoothAdapter 					mBluetoothAdapter 							= null;
	public int 									MaxStrain 									= 0;
	public int 									MinStrain									= 0;
	
	private BufferedWriter 						outputFile 									= null;
	private File 								logDir 										= null;
	private File 								logFile 									= null;
	/**
	 * Number used in the "Sensor Data N.csv" name. It is never reset, so each createLogFile search
	 * starts from the last number used instead of from 1.
	 */
	private int 								fileCounter = 1;
	private boolean 							notDone 									= true;
	/**
	 * Cleared when the log file cannot be opened; Record checks it before switching logging on.
	 */
	private boolean 							Allow_Recording 							= true;
	
	// Setup Variables 
	private String [] 							SamplingRatesList 							= {"100Hz","80Hz","40Hz","20Hz","10Hz","5Hz","1Hz"};
	/**
	 * Entries of both lists are parsed back from the list item text: sampling entries must end in
	 * exactly two suffix characters ("Hz"), and filter entries must be plain integers.
	 */
	private String [] 							FilteringList 								= {"4","8","16","32","64","128","256","512"};
	
	// Tutorial Arrays
	private String [] 							Tutorial_Titles 							= {
			"Connecting to a circuit",
			"Logging of Data",
			"Filter and Frequency",
			"Graph Scale",
			"Polynomial Transformation"};
	/**
	 * Tutorial_Titles, Tutorial_info and Tutorial_icons are parallel: index i of each describes
	 * page i, so they must stay the same length. Index 4 is the polynomial page, which Tutorial
	 * shows only when Use_Polynomial is set.
	 */
	private String [] 							Tutorial_info 								= {
			"Press the bluetooth icon in the title bar to connect to your PririRix circuit.\n",
			"Once the circuit is connected, you can start and stop recording data by pressing the save icon in the title bar.",
			"Once connected you can also change set a custom frequency or filter for the circuit from the menu.",
			"You can select the range that the graph displays by touching the graph to bring up the aixs options.",
			"Press the polynomial icon in the title bar to enable real time polynomial data transformations. Simply enter the co-effecients in the fields provided." };
	private int [] 								Tutorial_icons 								= {R.drawable.ic_action_bluetooth,R.drawable.ic_action_save,R.drawable.ic_menu,R.drawable.ic_scales,R.drawable.polynomial};
	private int 								Tutorial_counter 							= 0;
	
	/**
	 * Replacement page used by Tutorial_Bend for index 3.
	 */
	private String 								Tutorial_Bend_Title 						= "Calibrating Sensor";
	private String 								Tutorial_Bend_info 							= "Press the 'Sensor Flat' button at the bottom of the screen to recalibrate the bend sensor.\n";
	private int 								Tutorial_Bend_icons 						= R.drawable.ic_action_calibrate_bend;
	
	/**
	 * Counts read messages since the last update_UI call. The target is recomputed by
	 * SetSamplingRate as RATE/20; the default of 8 applies until a rate is chosen.
	 */
	private int 								GUIDecimate 								= 0;
	private int 								GUIDecimate_Target 							= 8;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		// Create runs before onCreateView, so the service, the shared dialog and the log file
		// already exist when the subclass builds its views. When Bluetooth is missing they remain
		// null.
		super.onCreate(savedInstanceState);
		Create(savedInstanceState);
		onCreateView(savedInstanceState);
	}
	
	protected abstract void onCreateView(Bundle savedInstanceState);
	
	
	public void Create(Bundle savedInstanceState)
	{
		// A null adapter means the device has no Bluetooth; the dialog then finishes the activity
		// and none of the setup below runs.
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();  
        if (mBluetoothAdapter == null) 
        {
          finishDialogNoBluetooth();
        }
        else 
        {
        	this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	    	dialog = new Dialog(this);
        	// The log file must be opened before the service is built, because the service
        	// constructor receives outputFile; if opening failed, that argument is null.
        	createLogFile();
    		mSerialService= new BluetoothSerialService(this, mHandlerBT,outputFile);
    		mSerialService.LoggingPaths(5);
    		// Needs mSerialService, so it has to come after the constructor call above.
    		init_Polynomial();
        }
	}
	
	/**
	 * Overwrites tutorial page 3 in place for the rest of this activity's life, so it must be
	 * called before Tutorial is opened to have any effect.
	 */
	public void Tutorial_Bend()
	{
		Tutorial_Titles[3] = Tutorial_Bend_Title;
		Tutorial_info[3] = Tutorial_Bend_info;
		Tutorial_icons[3] = Tutorial_Bend_icons;
	}
	
	public void Tutorial()
	{
		// Each opening restarts at page 0. The progress bar's maximum also bounds the pages: with
		// 5 titles it is 3 without the polynomial (pages 0 to 3) and 4 with it (pages 0 to 4).
		Tutorial_counter = 0;
		
		AlertDialog.Builder 			builder 			= new AlertDialog.Builder(this);
	    LayoutInflater 					inflater 			= LayoutInflater.from(this);
	    final View 						layout1 			= inflater.inflate(R.layout.tutorial, null);
	    builder.setTitle("Tutorial").setView(layout1).setCancelable(true);
	    
	    final TextView  				title 				= (TextView) 	layout1.findViewById(R.id.Tutorial_Title);
	    final TextView  				body 				= (TextView) 	layout1.findViewById(R.id.Tutorial_Body);
	    final ImageView  				image 				= (ImageView) 	layout1.findViewById(R.id.Tutorial_image);
	    final ProgressBar  				prog 				= (ProgressBar) layout1.findViewById(R.id.progressBar1);
	    final LinearLayout  			backdrop 			= (LinearLayout)  layout1.findViewById(R.id.dialoglayout);
	    final AlertDialog 				alert 				= builder.create();

	    title.setText	(Tutorial_Titles [Tutorial_counter]);
		body. setText	(Tutorial_info   [Tutorial_counter]);
		image.setImageResource(Tutorial_icons  [Tutorial_counter]);	
		
		if(!Use_Polynomial)
			prog.setMax(Tutorial_Titles.length-2);
		else
			prog.setMax(Tutorial_Titles.length-1);
	    
	    backdrop.setOnClickListener(new View.OnClickListener() 
	    {
	        @Override
	        public void onClick(View v) 
	        {
	        	// Each tap on the dialog background moves one page forward. With a maximum of 3,
	        	// taps take the counter to 1, 2 and 3, and the fourth tap makes it 4, which is
	        	// greater than 3, so the dialog closes.
	        	Tutorial_counter++;
	        	if(Tutorial_counter>prog.getMax())
	        		alert.dismiss();
	        	else
	        	{
	        		try
	        		{
	        			title.setText (Tutorial_Titles [Tutorial_counter]);
		        		body. setText (Tutorial_info   [Tutorial_counter]);
		        		image.setImageResource(Tutorial_icons  [Tutorial_counter]);
		        		
		        		prog.setProgress(Tutorial_counter);
	        		}
	        		catch (Exception e){}
	        		
	        		
	        	}
			}
	    });
	    
	    alert.show();
	}
	
	private void createLogFile()
	{
		notDone = true;
		try 
		{
			// Probes names until a free one is found. With "Sensor Data 1.csv" and "Sensor Data
			// 2.csv" present and fileCounter at 1, it checks 1 (exists, counter 2), then 2
			// (exists, counter 3), then picks 3.
			while(notDone)
			{	
				logDir = new File(Environment.getExternalStorageDirectory().getPath() + "/PririRix Data/");
				if (!logDir.exists()) 
				{
					// mkdir creates only the last directory level and its result is ignored; a
					// failure shows up later as the FileWriter IOException handled below.
					logDir.mkdir();
				}
				logFile = new File(logDir, "Sensor Data " + fileCounter + ".csv");
				
				String [] file = new String[1];
				file[0] = logFile.toString();
				// Asks the media scanner to index each checked path.
				MediaScannerConnection.scanFile(this, file, null, null);
				
				if(logFile.exists())
				{
					fileCounter++;
				}
				else
				{
					notDone = false;
				}
			}
			// The previous file's writer is closed, which flushes it. The chosen file does not
			// exist yet, so this creates it. If the directory is missing or not writable,
			// FileWriter throws and recording is switched off for this activity.
			if(outputFile != null)
				outputFile.close();
			outputFile = new BufferedWriter(new FileWriter(logFile));
			
		} 
		catch (IOException e) 
		{ 
			e.printStackTrace(); 
			Toast.makeText(this, "No External Storage Detected, Please insert SD card to Record Data",
					Toast.LENGTH_LONG).show();
			// outputFile stays at its previous value, which is null on the first call and closed
			// on later ones, and Record() refuses to start.
			Allow_Recording = false;
		}
		
	}
	
	@Override
    public void onStart() 
	{
		super.onStart();
	    // Clears the flag so that onResume may ask about enabling Bluetooth again once the
	    // activity is back in the foreground.
	    mEnablingBT = false;
	}

	@Override
	public synchronized void onResume() 
	{
		super.onResume();
	    // mEnablingBT stays true while the system enable request is pending, so the resume that
	    // follows it does not show the prompt a second time.
	    if(mEnablingBT == false) 
	    {
		    if(mBluetoothAdapter != null) 
		    {
			    if(!mBluetoothAdapter.isEnabled()) 
			    {
				    AlertDialog.Builder builder = new AlertDialog.Builder(this);
				    builder.setMessage(R.string.alert_dialog_turn_on_bt)
				    .setIcon(android.R.drawable.ic_dialog_alert)
				    .setTitle(R.string.alert_dialog_warning_title)
				    .setCancelable( false )
				    .setPositiveButton(R.string.alert_dialog_yes, new DialogInterface.OnClickListener() 
				    {
				        public void onClick(DialogInterface dialog, int id) 
				        {
				        	// Set before the request starts, so the onResume that runs when the
				        	// request returns skips the prompt.
				        	mEnablingBT = true;
					    	Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					        startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
				        }
				        
				    })
				    .setNegativeButton(R.string.alert_dialog_no, new DialogInterface.OnClickListener() 
				    {
				        public void onClick(DialogInterface dialog, int id) 
				        {
					    	finishDialogNoBluetooth();        	       
				        }
				    });
				    AlertDialog alert = builder.create();
				    alert.show();
			    }
		    }
		    if(mSerialService != null) 
		    {
		    	// The service is started only from its idle state, so repeated resumes leave an
		    	// existing or pending connection alone.
		    	if (mSerialService.getState() == BluetoothSerialService.STATE_NONE) 
		    	{
		          // Start the Bluetooth services
		    		mSerialService.start();
		    	}
		    }  
		    if (mBluetoothAdapter != null) 
		    {
		    	
		    }
        }
    }
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public synchronized void onPause() 
	{
		// Rescans the current log file so data written during this session is indexed; the
		// completion listener does nothing.
		super.onPause();
		// No log file exists when Bluetooth is unavailable
		if(logFile == null)
			return;
		String [] file = new String[1];
		file[0] = logFile.toString();
		MediaScannerConnection.scanFile(this, file, null, new MediaScannerConnection.OnScanCompletedListener() 
		{
		    public void onScanCompleted(String path, Uri uri) 
		    {
		    
		    }
		});
	}

	@Override
	public void onStop() 
	{
		super.onStop();
	}
	
	@Override
	public void onDestroy() 
	{
	    super.onDestroy();
	    // The service was handed this writer in Create and in set_output_file, so it is stopped
	    // before the writer is flushed and closed.
	    if(mSerialService != null) 
	    	mSerialService.stop();
	    try 
	    {
	    	if(outputFile != null) 
	    	{
	    		outputFile.flush();
	    		outputFile.close();
	    		// A file that never received a recording in this activity's life is removed. Only
	    		// the current logFile is affected; earlier files from "New File" are kept.
	    		if(!LOGGING) 
	    			logFile.delete();
	    	}
	    }	
	    catch (IOException e)
	    { 
	    	e.printStackTrace(); 
	    }
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		if(keyCode == KeyEvent.KEYCODE_BACK)
        { 
			
			// The back key first closes the shared settings dialog when it is open, and only
			// otherwise counts toward exiting.
			if(dialog.isShowing() == true)
				dialog.dismiss();
			else
			{
		        // Exits on a second press within 2000 ms. A press at 10000 stores that time; a
		        // second one at 11500 finds 10000 > 9500 and finishes.
		        if (Time > System.currentTimeMillis()- 2000)
		        	finish();
				else
		        {
		        	Time = System.currentTimeMillis();
		        	Toast.makeText(this, "Press Again to Exit", Toast.LENGTH_SHORT).show();
		        }
			}
	        // Back is always consumed here; returning false for other keys leaves them to the
	        // default handling.
	        return true; 
        } 
        else
        	return false;
	}
	
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	private static final int REQUEST_CONNECT_DEVICE 		= 1;
	private static final int REQUEST_ENABLE_BT 				= 2;
	/**
	 * Value of msg.arg2 that marks a read message as a sensor frame whose obj is a float array.
	 */
	private static final int CAP_FEEDBACK_MESSAGE 			= 0;
	
	/**
	 * Values of msg.what that mHandlerBT switches on.
	 */
	public static final int MESSAGE_DEVICE_NAME 			= 4;
	public static final int MESSAGE_TOAST 					= 5;
	public static final int MESSAGE_STATE_CHANGE			= 1;
    public static final int MESSAGE_READ 					= 2;
    public static final int MESSAGE_WRITE 					= 3;
	
	public static final boolean DEBUG 						= false;
	public static final String 	TOAST 						= "toast";
	public static final String 	DEVICE_NAME 				= "device_name";
	public static final String 	LOG_TAG 					= "BarGraph 1 Bar /W Logging";
	
	private static int []		capCurrent 					= {0,0,0,0,0};
	
	/**
	 * Only null checks read this field in this class.
	 */
	private MenuItem 							mMenuItemConnect;
	private boolean 							mEnablingBT;
	
	/**
	 * Writes raw bytes with no connection check, unlike sendMessage.
	 */
	public void send(byte [] out)
	{
		mSerialService.write(out);
	}
	
	/**
	 * Dereferences mSerialService, so it may only be called after Create built the service.
	 */
	public int getConnectionState()
	{
		return mSerialService.getState();
	}

	/**
	 * Not cancelable, so the only way out is OK, which finishes the activity.
	 */
	public void finishDialogNoBluetooth() 
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.alert_dialog_no_bt)
        .setIcon(android.R.drawable.ic_dialog_info)
        .setTitle(R.string.app_name)
        .setCancelable( false )
        .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() 
        {
            public void onClick(DialogInterface dialog, int id) 
            {
            	finish();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
	}
	
	/**
	 * Created during construction of the activity, so it uses that thread's looper and
	 * handleMessage may touch views and show toasts.
	 */
	private final Handler 				mHandlerBT 					= new Handler() 
	{
		@Override
        public void handleMessage(Message msg) 
		{
            switch (msg.what) 
            {
                case MESSAGE_STATE_CHANGE:
                    // Of the connection states, only "connecting" has a visible effect; the
                    // connected and idle branches do nothing.
                    switch (msg.arg1) 
                    {
	                    case BluetoothSerialService.STATE_CONNECTED:
	                        if(mMenuItemConnect != null) 
	                        {
	                        }
	                        break;
                        case BluetoothSerialService.STATE_CONNECTING:
                        	Toast.makeText(getApplicationContext(),"Connecting...",Toast.LENGTH_SHORT).show();
                            break;
	                    case 1:
	                    case BluetoothSerialService.STATE_NONE:
	                        if(mMenuItemConnect != null) 
	                        {
	                        }
	                        break;
                    } 
                    break;
                    
                case MESSAGE_WRITE:
                	break;
                
                case MESSAGE_READ:
                {
                	// arg2 tells the kind of read message; only CAP_FEEDBACK_MESSAGE is handled,
                	// and other kinds are dropped.
                	switch(msg.arg2)
					{	
						case CAP_FEEDBACK_MESSAGE:
							float[] sensorFb = (float[]) msg.obj;
							// Only refresh the UI every GUIDecimate_Target samples
							GUIDecimate++;
							// With a target of 5 (100 Hz) every fifth frame reaches update_UI,
							// which is 20 updates per second. With a target of 0 (rates below 20
							// Hz) the count is already 1, which is at least 0 after the increment,
							// so every frame is drawn.
							if(GUIDecimate>=GUIDecimate_Target)
							{
								GUIDecimate=0;
								update_UI(sensorFb);
							}
							break;
						default:	
					}
                    break;
                }
                    
                case MESSAGE_DEVICE_NAME:
                	// Arrives once a connection is made, so streaming starts automatically with
                	// the "#s" command.
                	mConnectedDeviceName = msg.getData().getString(DEVICE_NAME);
                	Toast.makeText(getApplicationContext(), "Connected to " + mConnectedDeviceName, Toast.LENGTH_SHORT).show();
                	startDataStreamMethod();
                	break;
                    
                case MESSAGE_TOAST:
                    Toast.makeText(getApplicationContext(), msg.getData().getString(TOAST),Toast.LENGTH_SHORT).show();
                    break;
            }
        }
	};
 
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
    	switch(requestCode) 
    	{
	        case REQUEST_CONNECT_DEVICE:
	        	// When DeviceListActivity returns with a device to connect
	            if (resultCode == Activity.RESULT_OK) 
	            {
	            	// The address comes from DeviceListActivity's result extras and is turned into
	            	// a device for the service to connect to.
	            	String address = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
	            	BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
	            	mSerialService.connect(device);
	            }
	            break;
	            
	        case REQUEST_ENABLE_BT:
	        	// When the request to enable Bluetooth returns
	            if (resultCode == Activity.RESULT_OK) 
	            {
	            	
	            }
	            else
	            {
	            	// Refusing to enable Bluetooth leads to the dialog that finishes the activity.
	            	Log.d(LOG_TAG, "BT not enabled");
	            	finishDialogNoBluetooth();
	            }
    	}
    }
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) 
    {
    	
    	// The polynomial menu appears only if enable_polynomial ran before the menu was built.
    	if(!Use_Polynomial)
		{
	        // Inflate the menu; this adds items to the action bar if it is present.
	        getMenuInflater().inflate(R.menu.stretch_sense, menu);
		}	
    	else
    	{
    		getMenuInflater().inflate(R.menu.stretch_sense_with_polynomial, menu);
    	}
    	
	    return true;
	}
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
    	// Stays false for items not listed here, so the framework can handle them; every handler
    	// reached below reports true.
    	boolean handledState = false;

    	if (item.getItemId() == R.id.connect) 
    	{
    		handledState = Bluetooth_Connect ();
    	}
    	else if(item.getItemId() == R.id.logging )
    	{
    		handledState = Default_Data_Logging_Response();
    	}
    	
    	else if(item.getItemId() == R.id.SampleRate ) 
    	{
    		handledState = Default_Sampling_Response();
    	}
    	else if(item.getItemId() == R.id.Filtering )
    	{
    		handledState = Default_Filtering_Response();
    	}
    	else if(item.getItemId() == R.id.Polynomial )
    	{
    		handledState = Default_Polynomial_Response();
    	}
    	else if(item.getItemId() == R.id.Tutorial )
    	{
    		Tutorial();
    		handledState = true;
    	}
    	
    	return handledState;
    }
    
    public abstract void update_UI(float[] adc);
    
    
			
	/**
	 * Selects both the menu layout and how many tutorial pages are shown.
	 */
	boolean 												Use_Polynomial 								= false;
	
	/**
	 * Bound each time the polynomial dialog opens; Update_Watcher reads these fields, so they
	 * refer to the most recently opened dialog.
	 */
	EditText 												x_zero; 
	EditText 												x_one; 
	EditText 												x_two; 
	EditText 												x_three; 
	EditText 												x_four;
	
	/**
	 * Also tells the service to apply the transformation, when a service exists.
	 */
	public void enable_polynomial()
	{
		Use_Polynomial = true;
		// Without a Bluetooth adapter Create made no service
		if(mSerialService != null)
			mSerialService.setTransformation(true);
	}
	
	public boolean Default_Polynomial_Response()
	{
		AlertDialog.Builder 			builder 			= new AlertDialog.Builder(this);
	    LayoutInflater 					inflater 			= LayoutInflater.from(this);
	    View 							layout1 			= inflater.inflate(R.layout.data_transform, null);
	    builder.setIcon(R.drawable.polynomial).setTitle("Input Polynomial").setView(layout1).setCancelable(true);
	    AlertDialog 					alert 				= builder.create();
	    alert.show();
	    
	    x_four 		= (EditText) 	layout1.findViewById(R.id.forth_order);
	    x_three 	= (EditText) 	layout1.findViewById(R.id.cubic);
	    x_two 		= (EditText) 	layout1.findViewById(R.id.square);
	    x_one 		= (EditText) 	layout1.findViewById(R.id.linear);
	    x_zero 		= (EditText) 	layout1.findViewById(R.id.constant);
	    
	    // The watcher is attached before the setText calls below, so each of them fires
	    // afterTextChanged. While x_four is filled the other fields are still empty and are sent
	    // as "0"; the call after x_zero carries all five loaded values.
	    x_four.addTextChangedListener(Update_Watcher);
	    x_three.addTextChangedListener(Update_Watcher);
	    x_two.addTextChangedListener(Update_Watcher);
	    x_one.addTextChangedListener(Update_Watcher);
	    x_zero.addTextChangedListener(Update_Watcher);
	    
	    
	    
	    final Button enable			= (Button) 		layout1.findViewById(R.id.start);
			     Button Save			= (Button) 		layout1.findViewById(R.id.save);
	    
	    // Holds the service's current coefficients as strings under keys with an "st" suffix.
	    Bundle polynomial = mSerialService.getTransformationVariables();
		
	    x_four.setText(polynomial.getString("forthorderst"));
	    x_three.setText(polynomial.getString("cubicst"));
	    x_two.setText(polynomial.getString("squarest"));
	    x_one.setText(polynomial.getString("linearst"));
	    x_zero.setText(polynomial.getString("constantst"));
	    
	    // Field colours follow the flag: black while the transformation is active, gray while it
	    // is not.
	    if(polynomial_transform_active)
	    {
	    	enable.setText("Disable");
	    	x_four.setTextColor(Color.BLACK);
		    x_three.setTextColor(Color.BLACK);
		    x_two.setTextColor(Color.BLACK);
		    x_one.setTextColor(Color.BLACK);
		    x_zero.setTextColor(Color.BLACK);
	    }
	    else
	    {
	    	enable.setText("Enable");
	    	x_four.setTextColor(Color.GRAY);
		    x_three.setTextColor(Color.GRAY);
		    x_two.setTextColor(Color.GRAY);
		    x_one.setTextColor(Color.GRAY);
		    x_zero.setTextColor(Color.GRAY);
	    }
	    

		enable.setOnClickListener(new View.OnClickListener() 
	    {
	        @Override
	        public void onClick(View v) 
	        {
	        	if(polynomial_transform_active)
	        	{
	        		
		    		polynomial_transform_active = false;
		        	Toast.makeText(PririRixActivity.this, "Data Transformation Disabled", Toast.LENGTH_LONG).show();
					enable.setText("Enable");
					polynomial_transform_active = false;
					x_four.setTextColor(Color.GRAY);
				    x_three.setTextColor(Color.GRAY);
				    x_two.setTextColor(Color.GRAY);
				    x_one.setTextColor(Color.GRAY);
				    x_zero.setTextColor(Color.GRAY);
				    
	        	}
	        	else
		    	{
		    		try
		    		{
		    			// Throws if any field is not a number
	    				Double.parseDouble(x_four.getText().toString());
			    		Double.parseDouble(x_three.getText().toString());
			    		Double.parseDouble(x_two.getText().toString());
			    		Double.parseDouble(x_one.getText().toString());
			    		Double.parseDouble(x_zero.getText().toString());
			    		
			    		// Arguments are ordered from fourth order down to the constant, the same
			    		// order used in init_Polynomial and Update_Watcher.
			    		mSerialService.setTransformationVariables(x_four.getText().toString(),x_three.getText().toString(),x_two.getText().toString(),x_one.getText().toString(),x_zero.getText().toString());
			        	polynomial_transform_active = true;
						enable.setText("Disable");
						x_four.setTextColor(Color.BLACK);
					    x_three.setTextColor(Color.BLACK);
					    x_two.setTextColor(Color.BLACK);
					    x_one.setTextColor(Color.BLACK);
					    x_zero.setTextColor(Color.BLACK);
			        	Toast.makeText(PririRixActivity.this, "Data Transformation Enabled", Toast.LENGTH_LONG).show();
		    		}
		    		catch (Exception e)
		    		{
			        	Toast.makeText(PririRixActivity.this, "Please ensure that all number fields have been filled",
								Toast.LENGTH_LONG).show();
		    		}
		    		
		    		
					
				}
	    		
			}
	    });
	    
	    Save.setOnClickListener(new View.OnClickListener() 
	    {
	        @Override
	        public void onClick(View v) 
	        {
	        	try
	    		{
		        	// Same all-or-nothing check as Enable, but Save also stores the values, and it
		        	// does not touch the active flag.
		        	Double.parseDouble(x_four.getText().toString());
		    		Double.parseDouble(x_three.getText().toString());
		    		Double.parseDouble(x_two.getText().toString());
		    		Double.parseDouble(x_one.getText().toString());
		    		Double.parseDouble(x_zero.getText().toString());
		    		
		    		mSerialService.setTransformationVariables(x_four.getText().toString(),x_three.getText().toString(),x_two.getText().toString(),x_one.getText().toString(),x_zero.getText().toString());
		    		
				    SharedPreferences.Editor spe;
		    		// Keys Forth, Cubic, Square, Linear and Constant are read back by
		    		// init_Polynomial on the next Create.
		    		spe = PreferenceManager.getDefaultSharedPreferences(PririRixActivity.this).edit();
		    		spe.putString("Forth", x_four.getText().toString());
		    		spe.commit();
		        	spe.putString("Cubic", x_three.getText().toString());
		        	spe.commit();
		        	spe.putString("Square", x_two.getText().toString());
		        	spe.commit();
		        	spe.putString("Linear", x_one.getText().toString());
		        	spe.commit();
		        	spe.putString("Constant", x_zero.getText().toString());
		        	spe.commit();
		        	
		        	
		        	Toast.makeText(PririRixActivity.this, "Saved Transformation Function", Toast.LENGTH_LONG).show();
		    		
	    		}
	    		catch (Exception e)
	    		{
		        	Toast.makeText(PririRixActivity.this, "Please ensure that all number fields have been filled",
							Toast.LENGTH_LONG).show();
		    	}
				
	        }
	    });
	    
	    
	    return true;
	}
	
	private void init_Polynomial() 
	{
		
    	// Until Save has stored values, the defaults are 0 for every coefficient except the linear
    	// one, which is 1.
    	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
    	mSerialService.setTransformationVariables(sp.getString("Forth", "0"),sp.getString("Cubic", "0"),sp.getString("Square", "0"),sp.getString("Linear", "1"),sp.getString("Constant", "0"));
	}
	
	/**
	 * One watcher is shared by all five fields. Any edit re-reads every field and pushes a
	 * complete set of coefficients, so the service never receives a partial update.
	 */
	TextWatcher Update_Watcher = new TextWatcher() 
	{
	    @Override
	    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	    }

	    @Override
	    public void onTextChanged(CharSequence s, int start, int before, int count) {
	    }

	    @Override
	    public void afterTextChanged(Editable s) 
	    {
	    	// Fields that are not numbers are sent as "0"
	    	String Four = "0";
	    	// Typing "-2" first sends "0" for the lone "-", which does not parse, and then "-2"
	    	// once it does.
	    	try
	    	{
	    		Double.parseDouble(	x_four.getText().toString());
	    		Four = x_four.getText().toString(); 
	    	}
	    	catch (Exception e)
	    	{
	    		 
	    	}
	    	
	    	String Three = "0";
	    	try
	    	{
	    		Double.parseDouble(	x_three.getText().toString());
	    		Three = x_three.getText().toString(); 
	    	}
	    	catch (Exception e)
	    	{
	    		 
	    	}
	    	
	    	String Two = "0";
	    	try
	    	{
	    		Double.parseDouble(	x_two.getText().toString());
	    		Two = x_two.getText().toString(); 
	    	}
	    	catch (Exception e)
	    	{
	    		 
	    	}
	    	
	    	String One = "0";
	    	try
	    	{
	    		Double.parseDouble(	x_one.getText().toString());
	    		One = x_one.getText().toString(); 
	    	}
	    	catch (Exception e)
	    	{
	    		 
	    	}
	    	
	    	String Zero = "0";
	    	try
	    	{
	    		Double.parseDouble(	x_zero.getText().toString());
	    		Zero = x_zero.getText().toString(); 
	    	}
	    	catch (Exception e)
	    	{
	    		 
	    	}
	    	

	        mSerialService.setTransformationVariables(Four, Three, Two, One,Zero);
	    }
	};
	
	/**
	 * feedbackState becomes 1 once the "#s" command has been sent. loggingState is 1 while
	 * recording and 0 otherwise, and is passed to the service's Logging.
	 */
	public int feedbackState = 0;
	public int loggingState = 0;
	
	
	public void Toast(String message)
	{
		Toast.makeText(this,message,Toast.LENGTH_SHORT).show();
	}
	
	public boolean Default_Data_Logging_Response()
	{
		// Three cases: recording in progress (show the file name and stop), stopped after an
		// earlier recording (ask whether to start a new file or append), never recorded (start in
		// the file opened by Create).
		if(loggingState==1)
		{
			Toast.makeText(this, "Log File: Sensor Data " + fileCounter + ".csv", Toast.LENGTH_LONG).show();
			Record();
		}
		else if(LOGGING)
		{
			AlertDialog.Builder 			builder 			= new AlertDialog.Builder(this);
			builder.setIcon(android.R.drawable.ic_dialog_info).setTitle("Log File").setMessage("Would you like to create a new file or append data to the current log file?").setCancelable(false)
			.setNegativeButton("New File", new DialogInterface.OnClickListener() 
			{
			    public void onClick(DialogInterface dialog, int id) 
			    {
			    	// createLogFile closes the old writer and moves fileCounter to the next free
			    	// name before the service is given the new writer, so the toast below shows
			    	// the new file's number.
			    	createLogFile();
					mSerialService.set_output_file(outputFile);
					Toast.makeText(PririRixActivity.this, "Log File: Sensor Data " + fileCounter + ".csv", Toast.LENGTH_LONG).show();
				    Record();
			        dialog.dismiss();
			    }
			})
			.setPositiveButton("Append Data", new DialogInterface.OnClickListener() 
			{
			    public void onClick(DialogInterface dialog, int id) 
			    {
			    	Record();
			        dialog.dismiss();
			    }
			});
			AlertDialog alert = builder.create();
		    alert.show();
		}
		else
		{
			Record();
		}
		
		return true;
	}
	
	/**
	 * Single dialog created in Create and reused by the sampling and filter menus; its content is
	 * replaced on every use.
	 */
	private Dialog dialog ;
	
	public boolean Default_Sampling_Response()
	{
		dialog.setContentView(R.layout.filtering_sampling);
		
		Default = (TextView) dialog.findViewById(R.id.title_paired_devices);
		Filter = (ListView) dialog.findViewById(R.id.Options);
		
		// The layout is set before this check, so each call rebuilds the dialog's content.
		if(getConnectionState() != BluetoothSerialService.STATE_CONNECTED)
    	{
    		Toast.makeText(this, R.string.connection_required, Toast.LENGTH_SHORT).show();
    	}
    	else if (mSerialService.getSampleRateEnable())
    	{	
    		// Dismissed first, so a dialog that is already showing is shown again by the show()
    		// call below with its new title and list.
    		if(dialog.isShowing())
    			dialog.dismiss();
    		dialog.setTitle("Select Sampling Rate");
        	
        	Default.setText("Current Rate: " + SAMPLINGRATE);
        	ArrayAdapter<String> LoadOptions = new ArrayAdapter<String>(this, R.layout.device_name);
        	
        	Filter.setAdapter(LoadOptions);

             for (int count = 0; count < SamplingRatesList.length; count++)
            		 LoadOptions.add(SamplingRatesList[count]);
        	Filter.setOnItemClickListener(new AdapterView.OnItemClickListener() 
        	{
				@Override
				public void onItemClick(AdapterView<?> av, View v, int arg2,
						long arg3) 
				{
					// Strip the "Hz" suffix
					int RATE = Integer.parseInt(((TextView) v).getText().toString().substring(0,((TextView) v).getText().toString().length()-2));
					SetSamplingRate(RATE);
					dialog.dismiss();
				}
			});
        	dialog.show();
    	}
    	else
    	{
    		Toast.makeText(this, "This Feature is not Available", Toast.LENGTH_LONG).show();
    	}
		return true;
	}
	

	public boolean Default_Filtering_Response()
	{
		dialog.setContentView(R.layout.filtering_sampling);
		
		Default = (TextView) dialog.findViewById(R.id.title_paired_devices);
		Filter = (ListView) dialog.findViewById(R.id.Options);
		
		if(getConnectionState() != BluetoothSerialService.STATE_CONNECTED)
    	{
    		Toast.makeText(this, R.string.connection_required, Toast.LENGTH_SHORT).show();
    	}
    	else if (mSerialService.getFilterEnable())
    	{	
    		if(dialog.isShowing())
    			dialog.dismiss();
    		dialog.setTitle("Select Filter");
        	
        	Default.setText("Current Rate: " + FILTER);
        	ArrayAdapter<String> LoadFilterOptions = new ArrayAdapter<String>(this, R.layout.device_name);
        	
        	Filter.setAdapter(LoadFilterOptions);

             for (int count = 0; count < FilteringList.length; count++)
            	 LoadFilterOptions.add(FilteringList[count]);
        	Filter.setOnItemClickListener(new AdapterView.OnItemClickListener() 
        	{
				@Override
				public void onItemClick(AdapterView<?> av, View v, int arg2,
						long arg3) 
				{

					// Filter entries are bare numbers such as "16", so they parse without
					// trimming.
					int RATE = Integer.parseInt(((TextView) v).getText().toString());
					SetFiltering(RATE);
					dialog.dismiss();
				}
			});
        	dialog.show();
    	}
    	else
    	{
    		Toast.makeText(this, "This Feature is not Available", Toast.LENGTH_LONG).show();
    	}
		return true;
	}
	
	public void SetSamplingRate(int RATE)
	{
		// Send the sample period in milliseconds to the sensor
		if(getConnectionState()==BluetoothSerialService.STATE_CONNECTED)
		{
			// Integer division: 100 gives "#p 10", 80 gives "#p 12" (12.5 truncated), 40 gives "#p
			// 25", and 1 gives "#p 1000".
			String message = "#p "+1000/RATE+"\n";
    		sendMessage(message);
    		// Keeps the screen near 20 updates per second: 100/20 = 5, 80/20 = 4 and 40/20 = 2
    		// frames per update. Rates of 10, 5 and 1 give 0, so every frame is drawn.
    		GUIDecimate_Target = RATE/20;
    		SAMPLINGRATE = RATE + "Hz";
    		Toast.makeText(this,"Sampling Rate set at " + RATE + "Hz",Toast.LENGTH_SHORT).show();
		}
		else
		{
			Toast.makeText(this,"Connect to Sensor",Toast.LENGTH_SHORT).show();
		}
		
		
	}
	
	public void SetFiltering(int Filter)
	{
		// Send the filter setting to the sensor
		if(getConnectionState()==BluetoothSerialService.STATE_CONNECTED)
		{
			// For a filter of 16 the command is "#f 16" followed by a newline.
			String message = "#f "+Filter+"\n";
    		sendMessage(message);
    		FILTER = Filter + "";
    		Toast.makeText(this,"Filter set at " + Filter,Toast.LENGTH_SHORT).show();
		}
		else
		{
			Toast.makeText(this,"Connect to Sensor",Toast.LENGTH_SHORT).show();
		}
		
	}

	
	private void sendMessage(String message) 
	{
        // Check that we're actually connected before trying anything
        if (getConnectionState() != BluetoothSerialService.STATE_CONNECTED) 
        {
            Toast.makeText(this, R.string.not_connected, Toast.LENGTH_SHORT).show();
            return;
        }

        // Check that there's actually something to send
        if (message.length() > 0) 
        {
            // Get the message bytes and tell the serial service to write
            byte[] send = message.getBytes();
            mSerialService.write(send);
        }
	}
	
	public void startDataStreamMethod()
	{
    	// Nothing is sent and feedbackState stays unchanged unless the link is connected.
    	if(getConnectionState()==BluetoothSerialService.STATE_CONNECTED)
    	{
    		String message = "#s\n";
    		sendMessage(message);
    		feedbackState = 1;
    	}
			
	}
	

	public boolean Bluetooth_Connect()
	{
		// The menu item acts as a toggle. When idle it opens the device list, whose result arrives
		// in onActivityResult; when connected it stops the service. Any other state, such as
		// connecting, does nothing.
		if(getConnectionState() == BluetoothSerialService.STATE_NONE) 
        {
        	Intent serverIntent = new Intent(this, DeviceListActivity.class);
            startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);            
        }
        else if(getConnectionState() == BluetoothSerialService.STATE_CONNECTED) 
        {
        	mSerialService.stop();
        
        }
		return true;
	}
	
	public void Record()
	{
		// Logging is switched only while connected and when the log file opened; each call flips
		// loggingState between 0 and 1 and passes the new state to the service.
		if(getConnectionState() == BluetoothSerialService.STATE_CONNECTED) 
		{
			if(Allow_Recording)
			{
				if(loggingState==0)
				{
					Toast.makeText(this, "Recording...", Toast.LENGTH_SHORT).show();
					loggingState = 1;
					// Set on every start but never cleared, so it records that some recording
					// happened at any point in this activity's life.
					LOGGING = true;
				}
				else
				{
					Toast.makeText(this, "Recording Stopped", Toast.LENGTH_SHORT).show();
					loggingState = 0;
				}
				mSerialService.Logging(loggingState);
			}
			else
			{
				Toast.makeText(this, "No External Storage Detected, Please insert SD card to Record Data",
						Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			Toast.makeText(this, "Please Establish Bluetooth Connection with PririRix Device", Toast.LENGTH_SHORT).show();
		}
		
	}
	
}
