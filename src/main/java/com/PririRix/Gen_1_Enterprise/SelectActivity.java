/*
 * Menu screen whose buttons open the line, bar or bend graph screen. A second back press inside a
 * two-second window closes it. On creation it shows a stored notice, or a built-in default, in a
 * text view. Between onStart and onStop, notifications it does not take are shown through
 * displayTicketNotification.
 */
package com.PririRix.Gen_1_Enterprise;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.PririRix.notification.CustomNotificationBuilder;
import com.PririRix.notification.DefaultNotification;
import com.PririRix.notification.DefaultTextBuilder;
import com.PririRix.notification.NotificationListener;
import com.PririRix.notification.NotificationManager;
import com.PririRix.notification.NotificationTextBuilder;
import com.PririRix.notification.UnhandledNotificationListener;

public class SelectActivity extends Activity implements NotificationListener{

	public SelectActivity() {
		
	}
	
	boolean Continue= true;

	AnimationDrawable animation;
	/**
	 * Time of the last back press in ms. Because it starts at 0, the first press always shows the
	 * toast.
	 */
	long Time=0;
	TextView txtDeprecatedMessage;

	private NotificationManager notificationManager;

	public void onPause() { super.onPause(); 
			
	}
	/**
	 * Example: presses at 10.0 s and 11.5 s exit, since 10.0 is later than 9.5. A second press at
	 * 12.5 s instead shows the toast and restarts the window. Other keys return false, so normal
	 * key handling goes on.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
	    // A second back press within two seconds closes the activity
	    if(keyCode==KeyEvent.KEYCODE_BACK){
	    	if(Time>System.currentTimeMillis()-2000){
	    		finish();
	    	}else{
	    		Toast.makeText(this, "Press Again to Exit", Toast.LENGTH_SHORT).show();	
	    	}
	    	Time=System.currentTimeMillis();
	    	return true;
	    }
	    return false;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_menu);
		// --- setup deprecation msg --
		txtDeprecatedMessage=(TextView)findViewById(R.id.deprecated_msg);
		setExpiryMessage();
	}
	
	/**
	 * Launch_Multi, Launch_Basic and Launch_Bend each start one graph screen on top of this menu,
	 * which stays on the back stack.
	 */
	public void Launch_Multi(View v){
		Intent myIntent = new Intent().setClass(this, Line_Graph.class);
		startActivity(myIntent);
	}
	
	public void Launch_Basic(View v){
		Intent myIntent = new Intent().setClass(this, Bar_Graph.class);
		startActivity(myIntent);
	}
	
	public void Launch_Bend(View v){
		Intent myIntent = new Intent().setClass(this, Bend_Graph.class);
		startActivity(myIntent);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater();
		return true;
	}
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    return false;
	}

	@Override
	public boolean handleNotification(DefaultNotification notification) {
		return false;
	}

	@Override
	public void onStart() {
		super.onStart();

		// Created on the first start and kept for later starts.
		if(notificationManager == null) {
			notificationManager = new NotificationManager(this);
		}

		notificationManager.start(this, new UnhandledNotificationListener(){
			@Override
			public void onNotificationNotHandled(DefaultNotification notification, Intent intent) {
				displayTicketNotification(notification, intent);
			}
		});
	}

	@Override
	public void onStop() {
		super.onStop();
		// Pairs with start in onStart, so only a shown screen relays notifications
		notificationManager.stop();
	}

	/**
	 * Same builder setup as the graph screen: default text, this activity as the pending target
	 * and the incoming intent.
	 */
	protected void displayTicketNotification(DefaultNotification ticketNotification, Intent intent) {
		//create the builder
		NotificationTextBuilder notificationTextBuilder = new DefaultTextBuilder();

		CustomNotificationBuilder builder =
				new CustomNotificationBuilder(ticketNotification, this)
						.setNotificationTextBuilder(notificationTextBuilder)
						.setNotificationPendingActivity(this)
						.setIntent(intent);

		builder.showNotification();
	}


	/**
	 * A string stored under EXPIRY_MESSAGE replaces the built-in text; a null or blank result
	 * leaves the layout's own text in place.
	 */
	void setExpiryMessage() {
		String EXPIRY_MESSAGE = " ** We will be launching our new android application soon. This application will no longer be supported.";
		String notes = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("EXPIRY_MESSAGE", EXPIRY_MESSAGE);
		if (notes != null && !notes.trim().equals("")){
			txtDeprecatedMessage.setText(notes);
		}
	}
}
