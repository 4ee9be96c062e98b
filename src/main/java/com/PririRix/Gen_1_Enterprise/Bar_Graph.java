/*
 * Shows one sensor channel as a live bar graph with a current-value label and labels for the
 * scale's minimum and maximum. Each update_UI call adds the selected channel's value to a
 * BarGraph, and the min and max labels follow the graph while the sliders sit at their auto ends.
 * Two sliders set a fixed scale or switch back to autoscale, and moving one can push the other.
 * The slider panel fades in through touch_min and fades out once a 3000 ms check finds no slider
 * movement. The graph field stays null until the graph view's first layout pass, and notifications
 * are relayed only between onStart and onStop.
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

import com.PririRix.GraphingLib.BarGraph;
import com.PririRix.notification.CustomNotificationBuilder;
import com.PririRix.notification.DefaultNotification;
import com.PririRix.notification.DefaultTextBuilder;
import com.PririRix.notification.NotificationListener;
import com.PririRix.notification.NotificationManager;
import com.PririRix.notification.NotificationTextBuilder;
import com.PririRix.notification.UnhandledNotificationListener;
import com.PririRix.stretchsenselibrary.PririRixActivity;

public class Bar_Graph extends PririRixActivity implements NotificationListener {

	SeekBar MinSeek;
	SeekBar MaxSeek;
	TextView Maximum_Seek_Value;
	TextView Minimum_Seek_Value;
	TextView CurrentValue;
	TextView MaximumValue;
	TextView MinimumValue;
	ImageView graphView;
	LinearLayout Scales_View;
	RadioGroup channel_select;
	BarGraph bargraph;

	/**
	 * One-shot guard: the global layout callback can fire many times, but the graph must be built
	 * only once.
	 */
	boolean Initiate = true;
	/**
	 * Index 0 to 4, set by the radio group; update_UI uses it as an offset into the sensor array.
	 */
	int current_channel = 0;
	/**
	 * Set by any slider change and cleared by fade_out_timer, which pushes the panel's fade-out
	 * back one more interval.
	 */
	boolean touch_occured = false;
	/**
	 * Stops show_scales from restarting the fade-in while the panel is already up; hide_scales
	 * clears it.
	 */
	boolean is_scales_visible = false;



	/**
	 * At the start of the fade-in the panel and sliders are made visible so the fade can be seen;
	 * at its end the first 3000 ms hide check is scheduled.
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
	 * Setting GONE once the fade-out ends keeps the faded panel from taking space or touches.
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
	private NotificationManager notificationManager;

	@Override
	protected void onCreateView(Bundle savedInstanceState) {
		setContentView(R.layout.linear_priririx_le_main_bar);
		// Offers the Polynomial menu item, its dialog and tutorial page on this screen.
		enable_polynomial();

		// link_views must run first because the other setup steps read the view fields it fills.
		link_views();
		init_graph();
		set_up_Seekbars();
		set_up_RadioGroup();

		//checks to see if the tutorial has been run
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(this);
		// A missing key defaults to true, so the first launch sees the tutorial; Bend_Graph reads
		// and writes the same key in the same preferences.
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

		// Transformed values sit five slots after the raw ones, so channel 2 reads sensor[7] and
		// is shown in "x" rather than "pf".
		if (polynomial_transform_active) {
			bargraph.add_point(sensor[current_channel + 5], true);
			CurrentValue.setText("Sensor: " + sensor[current_channel + 5]
					+ " x");
		} else {
			bargraph.add_point(sensor[current_channel], true);
			CurrentValue.setText("Sensor: " + sensor[current_channel] + " pf");
		}

		// As used below, index 0 is the graph's maximum and index 1 its minimum.
		int [] max_min = bargraph.max_min();

		// A label follows the graph only while its slider is at the auto end; otherwise the text
		// set by the slider stays.
		if (MinSeek.getProgress() == 0) {

			MinimumValue.setText((float)max_min[1] + " pf ");
		}
		if (MaxSeek.getProgress() == 1000) {

			MaximumValue.setText((float)max_min[0] + " pf ");
		}

	}



	private void link_views(){
		graphView = (ImageView) findViewById(R.id.graph_sss);
		CurrentValue = (TextView) findViewById(R.id.current_value);
		MaximumValue = (TextView) findViewById(R.id.max_scale_text);
		MinimumValue = (TextView) findViewById(R.id.min_scale_text);

		Maximum_Seek_Value = (TextView) findViewById(R.id.textview_max_range);
		Minimum_Seek_Value = (TextView) findViewById(R.id.textview_min_range); 
		MinSeek = (SeekBar) findViewById(R.id.seekbar_min_range);
		MaxSeek = (SeekBar) findViewById(R.id.seekbar_max_range);
		Scales_View = (LinearLayout) findViewById(R.id.range_select);
		channel_select = (RadioGroup) findViewById(R.id.radioGroup1);
		hide_scales_immediate();
	}

	private void set_up_Seekbars(){

		// Progress is set before the listeners are attached, so these starting values never reach
		// the graph, which may not exist yet.
		MaxSeek.setMax(1000);
		MinSeek.setMax(1000);
		MaxSeek.setProgress(1000);
		MinSeek.setProgress(0);

		MaxSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				touch_occured = true;
				if(progress == seekBar.getMax()){
					Maximum_Seek_Value.setText("Auto");
					bargraph.enable_max_autoscale(true);
					bargraph.resetAutoscale();
				}
				else{
					// Each step is 2 pF, so progress 250 shows "500.0pf" and sets the maximum to
					// 500.
					String value = String.format("%.1f",progress*2f);
					MaximumValue.setText(value +  "pf ");
					Maximum_Seek_Value.setText(value +  "pf");
					bargraph.setMax(progress*2);
					bargraph.enable_max_autoscale(false);
					// Keeps min at or below max: with the min slider at 400, dragging max to 300
					// moves min to 300, whose own listener then sets the minimum to 600.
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
				// The bottom end of the min slider stands for automatic minimum scaling.
				if(progress == 0){
					Minimum_Seek_Value.setText("Auto");
					bargraph.enable_min_autoscale(true);
					bargraph.resetAutoscale();
				}
				else{
					String value = String.format("%.1f",progress*2f);
					MinimumValue.setText(value + "pf ");
					Minimum_Seek_Value.setText(value + "pf");
					bargraph.setMin(progress*2);
					bargraph.enable_min_autoscale(false);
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
		// The view has no size until layout, so the graph and its bar bitmap are made in the
		// layout callback; the listener stays registered and Initiate keeps it to one build.
		ViewTreeObserver observer = graphView.getViewTreeObserver();
		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if(Initiate){
					Bitmap bar = BitmapFactory.decodeResource(getResources(),R.drawable.bar);
					bargraph = new BarGraph( graphView,bar);
					Initiate = false;
				}
			}
		});
	}

	/**
	 * The View argument is ignored; the only effect is starting the panel fade-in.
	 */
	public void touch_min(View v){
		show_scales();
	}

	private void set_up_RadioGroup(){
		channel_select.setOnCheckedChangeListener(
				new RadioGroup.OnCheckedChangeListener() {
					public void onCheckedChanged(RadioGroup rGroup, int checkedId) {

						// An unknown id leaves the current channel as it was.
						switch(checkedId) {

						case R.id.radio0: {
							current_channel = 0;
							// Sensor 0
							break;
						}

						case R.id.radio1: {
							current_channel = 1;
							// Sensor 1
							break;
						}
						case R.id.radio2: {
							current_channel = 2;
							// Sensor 2
							break;
						}
						case R.id.radio3: {
							current_channel = 3;
							// Sensor 3
							break;
						}
						case R.id.radio4: {
							current_channel = 4;
							// Sensor 4
							break;
						}

						default:
							break;

						}
					}
				});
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
	 * Has no visibility guard, and it clears the flag so the next touch_min can fade the panel in
	 * again.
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
	 * A zero-length fade-out hides the panel at startup and still ends in GONE through the out
	 * listener; is_scales_visible is already false.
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
	 * If a slider moved at second 1 after the fade-in, the check at 3000 ms clears the flag and
	 * reposts; with no further moves the next check hides the panel.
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
		// Made once and reused each time the screen starts again.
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
