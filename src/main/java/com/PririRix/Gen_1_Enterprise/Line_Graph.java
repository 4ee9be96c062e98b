/*
 * Plots five sensor channels as a live line graph, and lets the user pick which channel is shown
 * and set or auto-scale its vertical range. onCreateView links the views, waits for the first
 * layout to create the LineGraph, sets up the two range seek bars and the channel radio group, and
 * shows the tutorial once. Each update_UI call adds a sample and refreshes the value labels. The
 * range panel fades in on a tap and fades out after three seconds with no seek bar movement. The
 * seek bars, the fade_out_timer posted on mHandler and show_scales coordinate this through
 * touch_occured and is_scales_visible.
 */
package com.PririRix.Gen_1_Enterprise;

import android.content.Intent;
import android.content.SharedPreferences;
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

import com.PririRix.GraphingLib.LineGraph;
import com.PririRix.notification.CustomNotificationBuilder;
import com.PririRix.notification.DefaultNotification;
import com.PririRix.notification.DefaultTextBuilder;
import com.PririRix.notification.NotificationListener;
import com.PririRix.notification.NotificationManager;
import com.PririRix.notification.NotificationTextBuilder;
import com.PririRix.notification.UnhandledNotificationListener;
import com.PririRix.stretchsenselibrary.PririRixActivity;

public class Line_Graph extends PririRixActivity  implements NotificationListener {
    //UI Elements
    ImageView graphView;
    LineGraph linegraph;
    TextView CurrentValue, MaximumValue, MinimumValue, Maximum_Seek_Value, Minimum_Seek_Value;
    RadioGroup channel_select;
    SeekBar MaxSeek, MinSeek;
    LinearLayout Scales_View;

    /**
     * Cleared once the first layout pass creates linegraph, so later layout passes leave the graph
     * alone.
     */
    boolean Initiate = true;
    /**
     * Channel index 0 to 4, picked by the radio group; update_UI reads it to choose which value
     * goes in CurrentValue.
     */
    int current_channel = 0;
    /**
     * Set by either seek bar on every change, and read and cleared by fade_out_timer to put off
     * the fade-out.
     */
    boolean touch_occured = false;
    /**
     * Keeps show_scales from restarting the fade-in while the panel is already shown.
     */
    boolean is_scales_visible = false;

    private NotificationManager notificationManager;

    /**
     * When the fade-in starts, the panel and both seek bars are made visible; when it ends, the
     * three-second inactivity check is scheduled.
     */
    Animation.AnimationListener animationInListener = new Animation.AnimationListener() {
        public void onAnimationEnd(Animation animation) {
            mHandler.postDelayed(fade_out_timer, 3000);
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationStart(Animation animation) {
            Scales_View.setVisibility(View.VISIBLE);
            MaxSeek.setVisibility(View.VISIBLE);
            MinSeek.setVisibility(View.VISIBLE);
        }
    };
    /**
     * After the fade-out ends, the panel and seek bars are set GONE, so they take no space and get
     * no touches.
     */
    Animation.AnimationListener animationOutListener = new Animation.AnimationListener() {
        public void onAnimationEnd(Animation animation) {
            Scales_View.setVisibility(View.GONE);
            MaxSeek.setVisibility(View.GONE);
            MinSeek.setVisibility(View.GONE);
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationStart(Animation animation) {
        }
    };

    /**
     * Checks every three seconds. A seek bar change since the last check clears the flag and waits
     * again; otherwise the panel fades out. Example: the fade-in ends at 0.5 s and the check at
     * 3.5 s finds a touch, so the fade-out waits for a quiet check at 6.5 s.
     */
    private Runnable fade_out_timer = new Runnable() {
        @Override
        public void run() {
            if (touch_occured) {
                touch_occured = false;
                mHandler.postDelayed(fade_out_timer, 3000);
            } else {
                hide_scales();
            }
        }
    };

    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        setContentView(R.layout.linear_priririx_le_main_line);
        // Offers the Polynomial menu item, its dialog and tutorial page on this screen.
        enable_polynomial();
        link_views();
        init_graph();
        set_up_Seekbars();
        set_up_RadioGroup();
        // The Initial flag defaults to true, so the tutorial runs on first launch only; commit
        // writes false synchronously before onCreateView returns.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        boolean restoredText = settings.getBoolean("Initial", true);
        if (restoredText) {
                Tutorial();
                SharedPreferences.Editor spe = PreferenceManager.getDefaultSharedPreferences(this).edit();
                spe.putBoolean("Initial", false);
                spe.commit();
            }
    }

    /**
     * Needs at least five values, and ten when polynomial_transform_active, because the
     * transformed value for channel c is read at c+5. All five raw values go to the graph, but
     * only the selected channel is printed, in pf when raw and in x when transformed.
     */
    public void update_UI(float[] sensor) {
        float[] data = new float[5];
        for (int count = 0; count < 5; count++) {
            data[count] = sensor[count];
        }
        linegraph.add_points(data);
        if(!polynomial_transform_active) {
            CurrentValue.setText("Sensor: " + sensor[current_channel] + " pf");
        }else{
            CurrentValue.setText("Sensor: " + sensor[current_channel+5] + " x");
        }
        // Index 0 fills the maximum label and index 1 the minimum label. Each label tracks the
        // graph only while its seek bar is at the auto end (min 0, max 1000); otherwise it keeps
        // the fixed value the seek bar listener wrote.
        int[] max_min = linegraph.max_min();
        if (MinSeek.getProgress() == 0) {
            MinimumValue.setText((float) max_min[1] + " pf ");
        }
        if (MaxSeek.getProgress() == 1000) {
            MaximumValue.setText((float) max_min[0] + " pf ");
        }
    }

    /**
     * Maps the five radio buttons to channels 0 to 4 and passes the result to set_Visible_Channel;
     * an unmatched id keeps the previous channel but still sends it again.
     */
    private void set_up_RadioGroup() {
        channel_select.setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup rGroup, int checkedId) {
                        switch (checkedId) {
                            case R.id.radio0:
                                current_channel = 0;
                                break;
                            case R.id.radio1:
                                current_channel = 1;
                                break;
                            case R.id.radio2:
                                current_channel = 2;
                                break;
                            case R.id.radio3:
                                current_channel = 3;
                                break;
                            case R.id.radio4:
                                current_channel = 4;
                                break;
                        }
                        linegraph.set_Visible_Channel(current_channel);
                    }
                }

        );
    }

    /**
     * The scale panel is hidden here at once, so it starts faded out before any tap.
     */
    private void link_views() {
        graphView = (ImageView) findViewById(R.id.graph_sss);
        CurrentValue = (TextView) findViewById(R.id.current_value);
        MaximumValue = (TextView) findViewById(R.id.max_scale_text);
        MinimumValue = (TextView) findViewById(R.id.min_scale_text);
        Maximum_Seek_Value=(TextView) findViewById(R.id.textview_max_range);
        Minimum_Seek_Value=(TextView) findViewById(R.id.textview_min_range);
        channel_select = (RadioGroup) findViewById(R.id.radioGroup1);
        MinSeek = (SeekBar) findViewById(R.id.seekbar_min_range);
        MaxSeek = (SeekBar) findViewById(R.id.seekbar_max_range);
        Scales_View=(LinearLayout)findViewById(R.id.range_select);
        hide_scales_immediate();

    }

    /**
     * Progress runs from 0 to 1000 and maps to progress*2 pf, a range of 0 to 2000 pf; progress
     * 375 shows 750.0pf and sets the limit to 750. The end positions mean auto scale: max at 1000
     * and min at 0. The initial progress is set before the listeners are attached, so no callback
     * reaches linegraph while it is still null.
     */
    private void set_up_Seekbars() {
        MaxSeek.setMax(1000);
        MinSeek.setMax(1000);
        MaxSeek.setProgress(1000);
        MinSeek.setProgress(0);
        MaxSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                touch_occured = true;
                // Full progress means auto. The fixed-value branch formats with the default
                // locale, so the decimal mark can differ by region.
                if (progress == seekBar.getMax()) {
                    Maximum_Seek_Value.setText("Auto");
                    linegraph.enable_max_autoscale(true);
                } else {
                    String value = String.format("%.1f", progress * 2.0);
                    MaximumValue.setText(value + "pf ");
                    Maximum_Seek_Value.setText(value+"pf");
                    linegraph.setMax(progress * 2);
                    linegraph.enable_max_autoscale(false);
                    // Dragging max below min pushes min down, which fires min's listener and moves
                    // the graph minimum too. For example, max moved to 100 with min at 300 sets
                    // both limits to 200.
                    if (progress < MinSeek.getProgress()) {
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
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                touch_occured = true;
                if (progress == 0) {
                    Minimum_Seek_Value.setText("Auto");
                    linegraph.enable_min_autoscale(true);
                } else {
                    String value = String.format("%.1f", progress * 2.0);
                    MinimumValue.setText(value + "pf ");
                    Minimum_Seek_Value.setText(value+"pf");
                    linegraph.setMin(progress * 2);
                    linegraph.enable_min_autoscale(false);
                    // Raising min above max pushes max up in the same way; if max is pushed to
                    // 1000, it switches to auto.
                    if (progress > MaxSeek.getProgress()) {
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

    /**
     * The graph is built on the first global layout, once graphView has been measured. The
     * listener stays registered, so Initiate turns later passes into no-ops.
     */
    private void init_graph() {
        ViewTreeObserver observer = graphView.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Initiate) {
                    linegraph = new LineGraph(graphView, null);
                    Initiate = false;
                }

            }
        });
    }

    /**
     * Public and takes a View, so a tapped view can open the scale panel.
     */
    public void touch_min(View v) {
        show_scales();
    }

    /**
     * Fades the panel in over 500 ms; fillAfter keeps the final alpha after the animation ends.
     */
    private void show_scales(){
        if(!is_scales_visible) {
            is_scales_visible = true;
            AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
            animation.setDuration(500);
            animation.setStartOffset(0);
            animation.setFillAfter(true);
            Scales_View.startAnimation(animation);
            animation.setAnimationListener(animationInListener);
        }
    }

    /**
     * The flag is cleared before fading, so a tap during the 500 ms fade-out can start a new
     * fade-in.
     */
    private void hide_scales(){
        is_scales_visible = false;
        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(500);
        animation.setStartOffset(0);
        animation.setFillAfter(true);
        Scales_View.startAnimation(animation);
        animation.setAnimationListener(animationOutListener);
    }

    /**
     * Zero-length fade-out used at start-up. Its end listener sets the panel GONE and leaves
     * is_scales_visible, which is already false, unchanged.
     */
    private void hide_scales_immediate(){
        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(0);
        animation.setStartOffset(0);
        animation.setFillAfter(true);
        Scales_View.startAnimation(animation);
        animation.setAnimationListener(animationOutListener);
    }

    @Override
    public boolean handleNotification(DefaultNotification notification) {
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Created once and reused across later start and stop cycles.
        if(notificationManager == null) {
            notificationManager = new NotificationManager(this);
        }

        // Notifications that no listener takes are passed to displayTicketNotification.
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
     * Builds a notification with the default text that opens the menu.
     */
    protected void displayTicketNotification(DefaultNotification ticketNotification, Intent intent) {
        //create the builder
        NotificationTextBuilder notificationTextBuilder = new DefaultTextBuilder();

        // Combines the received notification, the default text, this activity as the pending
        // target and the incoming intent before showNotification posts it.
        CustomNotificationBuilder builder =
                new CustomNotificationBuilder(ticketNotification, this)
                        .setNotificationTextBuilder(notificationTextBuilder)
                        .setNotificationPendingActivity(this)
                        .setIntent(intent);

        builder.showNotification();
    }
}
