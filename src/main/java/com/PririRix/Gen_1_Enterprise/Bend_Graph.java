/*
 * Plots a bend reading, the difference between sensors 0 and 1 minus a stored zero offset, on a
 * BendGraph. update_UI keeps the latest sensor array so Flat can take the current difference as
 * the new zero. The graph is built once at the first layout pass of the graph view and is seeded
 * with 0. It shares the slider, fade-in and fade-out scale panel, and 3000 ms hide timer of the
 * bar screen, with sliders mapping progress to twice their value. A bend tutorial runs on every
 * create, and notifications are relayed only between onStart and onStop.
 */
package com.PririRix.Gen_1_Enterprise;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.PririRix.GraphingLib.BendGraph;
import com.PririRix.notification.CustomNotificationBuilder;
import com.PririRix.notification.DefaultNotification;
import com.PririRix.notification.DefaultTextBuilder;
import com.PririRix.notification.NotificationListener;
import com.PririRix.notification.NotificationManager;
import com.PririRix.notification.NotificationTextBuilder;
import com.PririRix.notification.UnhandledNotificationListener;
import com.PririRix.stretchsenselibrary.PririRixActivity;

public class Bend_Graph extends PririRixActivity implements NotificationListener {
	SeekBar MinSeek;
	SeekBar MaxSeek;
	TextView Maximum_Seek_Value;
	TextView Minimum_Seek_Value;
	ImageView graphView;
	LinearLayout Scales_View;
	RadioGroup channel_select;
	BendGraph bendgraph;
	private NotificationManager notificationManager;

	boolean Initiate = true;

	/**
	 * The last sensor array passed to update_UI; it stays null until the first update arrives.
	 */
	float[] Current;
	/**
	 * Zero offset taken off each bend reading; Flat sets it.
	 */
	float bend_flat = 0;

	int current_channel = 0;
	boolean touch_occured = false;
	boolean is_scales_visible = false;



	/**
	 * The panel becomes visible when the fade-in starts, and the hide check is scheduled when it
	 * ends.
	 */
	Animation.AnimationListener animationInListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
			Scales_View.setVisibility(View.VISIBLE);
			MaxSeek.setVisibility(View.VISIBLE);
			MinSeek.setVisibility(View.VISIBLE);

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			mHandler.postDelayed(fade_out_timer, 3000);

		}
	};
	/**
	 * GONE after the fade-out so the hidden panel takes no space or touches.
	 */
	Animation.AnimationListener animationOutListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {


		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			Scales_View.setVisibility(View.GONE);
			MaxSeek.setVisibility(View.GONE);
			MinSeek.setVisibility(View.GONE);
		}
	};

	@Override
	protected void onCreateView(Bundle savedInstanceState) {
		setContentView(R.layout.linear_priririx_le_main_bend);

		// link_views fills the view fields that init_graph and the hide-at-start step use.
		link_views();
		init_graph();


		//checks to see if the tutorial has been run
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(this);
		// Runs on every create, before the shared first-run check below.
		Tutorial_Bend();
		// The same "Initial" key as the bar screen, so the general tutorial shows on whichever
		// screen opens first.
		boolean firstRun = sp.getBoolean("Initial", true);
		//If the tutorial has not been run, run it, and then change the value so that it will not run next time
		if (firstRun) {
			Tutorial();

			SharedPreferences.Editor spe = PreferenceManager
					.getDefaultSharedPreferences(this).edit();
			spe.putBoolean("Initial", false);
			spe.commit();
		}

	}   

	@Override
	public void update_UI(float[] sensor) {

		Current = sensor;
		// With sensor 0 at 120, sensor 1 at 100 and an offset of 15, the plotted point is 5.
		bendgraph.add_point(sensor[0]-sensor[1]-bend_flat, true);
		bendgraph.max_min();

		if (MinSeek.getProgress() == 0) {

		}
		if (MaxSeek.getProgress() == 1000) {

		}

	}

	/**
	 * With sensor 0 at 120 and sensor 1 at 100, the offset becomes 20, so the same reading then
	 * plots as 0; before any update Current is null, the exception is caught and the offset stays
	 * as it was.
	 */
	public void Flat(View v)
	{
		try{
			bend_flat = (Current[0]-Current[1]);
		}
		catch(Exception e)
		{

		}
	}



	private void link_views(){
		graphView = (ImageView) findViewById(R.id.graph_sss);
		Maximum_Seek_Value = (TextView) findViewById(R.id.textview_max_range);
		Minimum_Seek_Value = (TextView) findViewById(R.id.textview_min_range); 
		MinSeek = (SeekBar) findViewById(R.id.seekbar_min_range);
		MaxSeek = (SeekBar) findViewById(R.id.seekbar_max_range);
		Scales_View = (LinearLayout) findViewById(R.id.range_select);
		channel_select = (RadioGroup) findViewById(R.id.radioGroup1);
		hide_scales_immediate();
	}

	private void set_up_Seekbars(){

		// Progress runs 0 to 1000, and each step is 2 units of scale.
		MaxSeek.setMax(1000);
		MinSeek.setMax(1000);
		MaxSeek.setProgress(1000);
		MinSeek.setProgress(0);

		MaxSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				touch_occured = true;
				// The top end stands for automatic maximum scaling.
				if(progress == seekBar.getMax()){
					Maximum_Seek_Value.setText("Auto");
					bendgraph.enable_max_autoscale(true);
					bendgraph.resetAutoscale();
				}
				else{
					String value = String.format("%.1f",progress*2f);
					Maximum_Seek_Value.setText(value + "pf");
					bendgraph.setMax(progress*2);
					bendgraph.enable_max_autoscale(false);
					// Lowering max below min drags the min slider down to match, which runs its
					// own listener in turn.
					if(progress<MinSeek.getProgress()){
						MinSeek.setProgress(progress);
					}
				}
			}

			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});

		MinSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				touch_occured = true;
				// The bottom end stands for automatic minimum scaling.
				if(progress == 0){
					Minimum_Seek_Value.setText("Auto");
					bendgraph.enable_min_autoscale(true);
					bendgraph.resetAutoscale();
				}
				else{
					String value = String.format("%.1f",progress*2f);
					Minimum_Seek_Value.setText(value  + "pf");
					bendgraph.setMin(progress*2);
					bendgraph.enable_min_autoscale(false);
					// Raising min above max drags the max slider up to match.
					if(progress>MaxSeek.getProgress()){
						MaxSeek.setProgress(progress);
					}
				}
			}

			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

	}

	private void init_graph(){
		// The graph needs the laid-out view size, and Initiate keeps this repeating callback to a
		// single build.
		ViewTreeObserver observer = graphView.getViewTreeObserver();
		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if(Initiate){
					Bitmap bar = BitmapFactory.decodeResource(getResources(),R.drawable.bar);
					bendgraph = new BendGraph( graphView,bar);
					// Seeds the graph with 0 so it has a value before any sensor data.
					bendgraph.add_point(0, true);
					Initiate = false;
				}
			}
		});
	}

	public void touch_min(View v){
	}
	
	private void show_scales(){
		if(!is_scales_visible){
			is_scales_visible = true;
			AlphaAnimation animation1 = new AlphaAnimation(0f, 1.0f);
			animation1.setDuration(500);
			animation1.setStartOffset(0);
			animation1.setFillAfter(true);
			Scales_View.startAnimation(animation1);
			animation1.setAnimationListener(animationInListener);
		}
	}
	/**
	 * Clears the flag so a later show_scales can fade the panel in again.
	 */
	private void hide_scales(){
		is_scales_visible = false;
		AlphaAnimation animation1 = new AlphaAnimation(1.0f, 0.0f);
		animation1.setDuration(500);
		animation1.setStartOffset(0);
		animation1.setFillAfter(true);
		Scales_View.startAnimation(animation1);
		animation1.setAnimationListener(animationOutListener);

	}
	/**
	 * A zero-length fade-out hides the panel straight away at startup and ends in GONE.
	 */
	private void hide_scales_immediate(){
		AlphaAnimation animation1 = new AlphaAnimation(1.0f, 0.0f);
		animation1.setDuration(0);
		animation1.setStartOffset(0);
		animation1.setFillAfter(true);
		Scales_View.startAnimation(animation1);
		animation1.setAnimationListener(animationOutListener);

	}

	/**
	 * Reposts itself every 3000 ms while the sliders keep moving, and fades the panel out after
	 * the first quiet interval.
	 */
	private Runnable fade_out_timer = new Runnable() {
		@Override
		public void run() {
			if(touch_occured){
				touch_occured = false;
				mHandler.postDelayed(this, 3000);
			}
			else{
				hide_scales();
			}

		}
	};

	@Override
	public boolean handleNotification(DefaultNotification defaultNotification) {
		// Returns false for every notification.
		return false;
	}

	/**
	 * Attach the notification listener
	 */
	@Override
	public void onStart() {
		super.onStart();
		// Made once and reused when the screen starts again.
		if (notificationManager == null) notificationManager = new NotificationManager(this);
		notificationManager.start(this, new UnhandledNotificationListener() {

			/**
			 * If the notification has not been handled, run the default display for the notification.
			 */
			@Override
			public void onNotificationNotHandled(final DefaultNotification defaultNotification, final Intent nfIntent) {
				displayTicketNotification(defaultNotification, nfIntent);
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
	 * Uses the default text builder, this activity as the pending activity and the given intent.
	 */
	protected void displayTicketNotification(DefaultNotification ticketNotification, Intent nfIntent) {
		// Display the new notification and alow the user to use it to perform an action
		NotificationTextBuilder notificationTextBuilder = new DefaultTextBuilder();
		CustomNotificationBuilder builder = new CustomNotificationBuilder(ticketNotification, this).
				setNotificationTextBuilder(notificationTextBuilder).setNotificationPendingActivity(this).setIntent(nfIntent);
		builder.showNotification();
	}
}
