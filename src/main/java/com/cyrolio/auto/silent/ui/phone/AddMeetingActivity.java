/*
 * Screen for entering one silent-mode meeting: a name, a start and end time chosen with time
 * pickers, and a date that is today, daily or picked. On creation it loads every stored meeting
 * from the shared preferences into eight parallel lists. The save click appends the new meeting to
 * those lists and rewrites them all. The three checkboxes set the date fields and act as one
 * choice, the picker callbacks set the time fields, and the save click reads both. After a save,
 * the end of the click sound shows a loaded interstitial ad or else opens the meeting list, and
 * closing the ad opens it too.
 */
package com.cyrolio.auto.silent.ui.phone;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.ParseException;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.cyrolio.auto.silent.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Handles the clicks of the from, to and date buttons in onClick; the checkboxes and the back
 * button get their own listeners in onCreate.
 */
public class AddMeetingActivity extends Activity implements OnClickListener {
	/**
	 * One player serves every save click, and its completion listener is replaced on each click.
	 */
	MediaPlayer mp;
	// Interface Variable
	ImageView fromBtn, toBtn, backBtn, dateBtn;
	/**
	 * fromTime and toTime only show the picked times; the values used for saving are hourFrom,
	 * minuteFrom, hourTo and minuteTo.
	 */
	TextView fromTime, toTime, date, selectedDate;
	EditText nameET;
	CheckBox todayCB, dailyCB, selectDateCB;
	private AdView mAdView;
	// shared Preference
	SharedPreferences pref;
	SharedPreferences.Editor editor;
	// Animation variable
	ObjectAnimator anim1;
	
	// Date Picker Variable
	private int hour;
	private int minute;
	/**
	 * day, month and year are the date saved with the meeting, with month zero-based as in
	 * Calendar. They start as today and are rewritten by the checkboxes and the date picker.
	 */
	private int day;
	private int month;
	private int year;
	String format = "";
	/**
	 * Start and end times from the pickers, in 24-hour form. They stay 0 until a picker is used,
	 * so saving without picking compares 00:00 with 00:00.
	 */
	private int hourFrom;
	private int minuteFrom;
	private int hourTo;
	private int minuteTo;
	/**
	 * Parallel lists: index i of each holds one field of the same meeting, so every add must touch
	 * all eight to keep them aligned with name.
	 */
	ArrayList<String> name = new ArrayList<String>();
	ArrayList<Integer> hourFromList = new ArrayList<Integer>();
	ArrayList<Integer> minuteFromList = new ArrayList<Integer>();
	ArrayList<Integer> hourToList = new ArrayList<Integer>();
	ArrayList<Integer> minuteToList = new ArrayList<Integer>();
	ArrayList<Integer> dayList = new ArrayList<Integer>();
	ArrayList<Integer> monthList = new ArrayList<Integer>();
	ArrayList<Integer> yearList = new ArrayList<Integer>();
	/**
	 * True only while the select-date box is checked; the date picker callback ignores the picked
	 * date otherwise.
	 */
	boolean datePicker=false;
	// interstital Ad
	InterstitialAd mInterstitialAd;
	/**
	 * Set after a meeting is stored and cleared by the click sound's completion listener.
	 */
	boolean saved=false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_add_meeting);


		// Ad Initialize
		mInterstitialAd = new InterstitialAd(this);
		// The ad is requested at creation so it can be loaded by the time the user saves; isLoaded
		// is checked before it is shown.
		mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial));
		requestNewInterstitial();
		mInterstitialAd.setAdListener(new AdListener() {
		    @Override
		    public void onAdClosed() {
		    	// Reached only after an ad was shown, which happens only after a save, so the list
		    	// screen opens with the new meeting already stored.
		    	Intent intent = new Intent(AddMeetingActivity.this, MeetingListActivity.class);
				finish();
				startActivity(intent);
		    }
		});
		
		// Banner Ad
		mAdView = new AdView(this);
		mAdView.setAdUnitId(getResources().getString(R.string.banner));
		mAdView.setAdSize(AdSize.SMART_BANNER);

		// The banner is added in code to the root layout, pinned to the bottom.
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.mainLayout);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		layout.addView(mAdView, params);

		mAdView.loadAd(new AdRequest.Builder().build());
		
		// MediaPlayer
		mp = MediaPlayer.create(this, R.raw.click_sound);
		// Preference
		pref = getApplicationContext().getSharedPreferences(
				"AutoSilentMeetingPrefs", MODE_PRIVATE);
		// Must run before any save, since writeList writes keys from list positions; with empty
		// lists a save would write the new meeting at index 0, over the first stored one.
		readMeetingList();
		// /////ClickListener///////
		todayCB = (CheckBox) findViewById(R.id.today_cb);
		dailyCB = (CheckBox) findViewById(R.id.daily_cb);
		selectDateCB = (CheckBox) findViewById(R.id.select_date_cb);
		date = (TextView) findViewById(R.id.date_tv);
		selectedDate=(TextView) findViewById(R.id.selected_date);
		fromTime = (TextView) findViewById(R.id.from_time);
		toTime = (TextView) findViewById(R.id.to_time);
		nameET = (EditText) findViewById(R.id.name_et);
		fromBtn = (ImageView) findViewById(R.id.from_btn);
		toBtn = (ImageView) findViewById(R.id.to_btn);
		dateBtn = (ImageView) findViewById(R.id.date_btn);
		backBtn = (ImageView)findViewById(R.id.back_btn);
		todayCB.setChecked(true);		
		dailyCB.setChecked(false);
		selectDateCB.setChecked(false);
		date.setVisibility(View.GONE);		
		dateBtn.setVisibility(View.GONE);
		selectedDate.setVisibility(View.GONE);
		fromBtn.setOnClickListener(this);
		toBtn.setOnClickListener(this);
		dateBtn.setOnClickListener(this);
	

		// Sets the saved date to today, matching the today box checked above.
		Calendar now = Calendar.getInstance();
		day = now.get(Calendar.DAY_OF_MONTH);
		month = now.get(Calendar.MONTH);
		year = now.get(Calendar.YEAR);
		hour = now.get(Calendar.HOUR_OF_DAY);
		minute = now.get(Calendar.MINUTE);

		// Handle CheckBox state
		todayCB.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checking today resets the date to today. Unchecking it leaves no box checked,
				// which the save click refuses with a toast.
				if(((CheckBox) v).isChecked()) {
					Calendar now = Calendar.getInstance();
					day = now.get(Calendar.DAY_OF_MONTH);
					month = now.get(Calendar.MONTH);
					year = now.get(Calendar.YEAR);
					datePicker=false;				
					dailyCB.setChecked(false);
					selectDateCB.setChecked(false);
					dateBtn.setVisibility(View.GONE);		
					date.setVisibility(View.GONE);
					selectedDate.setVisibility(View.GONE);
				}
				else
				{
					dateBtn.setVisibility(View.GONE);		
					date.setVisibility(View.GONE);
					selectedDate.setVisibility(View.GONE);
					datePicker=false;
					selectDateCB.setChecked(false);
					dailyCB.setChecked(false);
				}
			}
		});

		dailyCB.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(((CheckBox) v).isChecked()) {
					// Daily meetings are stored with day 1, month 0, year 1 rather than a calendar
					// date.
					day = 1;
					month=0;
					year=1;
					datePicker=false;
					todayCB.setChecked(false);
					selectDateCB.setChecked(false);
					dateBtn.setVisibility(View.GONE);		
					date.setVisibility(View.GONE);
					selectedDate.setVisibility(View.GONE);
				}
				else
				{
					// Unchecking daily falls back to today being checked, and to today's date.
					Calendar now = Calendar.getInstance();
					day = now.get(Calendar.DAY_OF_MONTH);
					month = now.get(Calendar.MONTH);
					year = now.get(Calendar.YEAR);
					dateBtn.setVisibility(View.GONE);		
					date.setVisibility(View.GONE);
					selectedDate.setVisibility(View.GONE);
					datePicker=false;
					todayCB.setChecked(true);
					selectDateCB.setChecked(false);
				}
			}
		});

		selectDateCB.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Either way the date is today's until one is picked: the picker opens on today,
				// and unchecking falls back to the today box.
				Calendar now = Calendar.getInstance();
				day = now.get(Calendar.DAY_OF_MONTH);
				month = now.get(Calendar.MONTH);
				year = now.get(Calendar.YEAR);
				// Clearing the label keeps an earlier picked date from showing once the date is
				// reset to today.
				selectedDate.setText("");
				if(((CheckBox) v).isChecked()) {
					dateBtn.setVisibility(View.VISIBLE);		
					date.setVisibility(View.VISIBLE);
					selectedDate.setVisibility(View.VISIBLE);
					datePicker=true;
					todayCB.setChecked(false);
					dailyCB.setChecked(false);					
				}
				else
				{
					dateBtn.setVisibility(View.GONE);		
					date.setVisibility(View.GONE);
					selectedDate.setVisibility(View.GONE);
					datePicker=false;
					todayCB.setChecked(true);
					dailyCB.setChecked(false);
				}
			}
		});
		
		backBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent mainIntent = new Intent(AddMeetingActivity.this, MeetingListActivity.class);
				startActivity(mainIntent);
				finish();
			}
		});		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.from_btn:
			// Process to get Current Time
			final Calendar c = Calendar.getInstance();
			int mHour = c.get(Calendar.HOUR_OF_DAY);
			// The picker opens two minutes after now; this only sets where the dialog starts, and
			// nothing is stored until onTimeSet runs.
			int mMinute = c.get(Calendar.MINUTE)+2;	
			// Launch Time Picker Dialog
			TimePickerDialog tpd = new TimePickerDialog(this, new OnTimeSetListener() {
						public void onTimeSet(TimePicker view, int hourOfDay,
								int minute) {
							hourFrom = hourOfDay;
							minuteFrom = minute;
							// Builds text such as "14:5", parses it as H:mm and formats it as
							// hh:mm a, so 14:05 shows as 02:05 PM.
							StringBuilder starttime = new StringBuilder().append(hourFrom).append(':').append(minuteFrom);
					        SimpleDateFormat sdf;
							// hourFrom and minuteFrom are already set before the parse, so a parse
							// failure leaves only the label with its old text.
							try {
								sdf = new SimpleDateFormat("H:mm");
								Date fromdateObj = sdf.parse(starttime.toString());
				             			        
								SimpleDateFormat sdfi = new SimpleDateFormat("hh:mm a");
								fromTime.setText(sdfi.format(fromdateObj));
							} catch (ParseException e) {
								
								e.printStackTrace();
							} catch (java.text.ParseException e) {
								
								e.printStackTrace();
							}
							
						}
					}, mHour, mMinute, false);
			tpd.show();

			break;

		case R.id.to_btn:
			// Process to get Current Time
			final Calendar ct = Calendar.getInstance();
			int mHour1 = ct.get(Calendar.HOUR_OF_DAY);
			// The end picker opens five minutes after now, three after the start picker's default.
			int mMinute1 = ct.get(Calendar.MINUTE)+5;
			// Launch Time Picker Dialog
			TimePickerDialog tpd1 = new TimePickerDialog(this,
					new OnTimeSetListener() {
						public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
							hourTo = hourOfDay;
							minuteTo = minute;
							StringBuilder endtime = new StringBuilder().append(hourTo).append(':').append(minuteTo);
					        SimpleDateFormat sdf;
							try {
								sdf = new SimpleDateFormat("H:mm");
								Date todateObj = sdf.parse(endtime.toString());
				             			        
								SimpleDateFormat sdfi = new SimpleDateFormat("hh:mm a");
								toTime.setText(sdfi.format(todateObj));
							} catch (ParseException e) {
								
								e.printStackTrace();
							} catch (java.text.ParseException e) {
								
								e.printStackTrace();
							}
						}

						
					}, mHour1, mMinute1, false);
			tpd1.show();
			break;
		case R.id.date_btn:
			// The date picker opens on today's date, not on a date picked earlier.
			Calendar c1 = Calendar.getInstance();
			int curDay = c1.get(Calendar.DAY_OF_MONTH);
			int curMonth = c1.get(Calendar.MONTH);
			int curYear = c1.get(Calendar.YEAR);
			
			DatePickerDialog dpd = new DatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int selyear,
								int monthOfYear, int dayOfMonth) {
							// A date picked while select date is unchecked is dropped.
							if(datePicker)
							{
							day = dayOfMonth;
							month = monthOfYear;
							year = selyear;
							// month is zero-based, shown one-based
							selectedDate.setText(day+"/"+(month+1)+"/"+year);
							}
						}
					}, curYear, curMonth, curDay);
			dpd.show();
			break;
		}
	}

	public void onDateSelectedButtonClick(View v) {
		
		// On API 11 and above the button also flips with an animation; below that only the sound
		// plays. Both branches install the same completion listener.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			anim1 = (ObjectAnimator) AnimatorInflater.loadAnimator(this,
					R.animator.flip);
			anim1.setTarget(v);
			anim1.setDuration(500);
			anim1.start();
			// The sound starts before the input is checked, but saved is only read when playback
			// completes, after this click's checks have run.
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					// Clearing saved first means a later completion of the sound, from a click
					// that stored nothing, does not leave the screen.
					if (saved) {
						saved = false;
						if (mInterstitialAd.isLoaded()) {
							mInterstitialAd.show();
						} else {
							Intent intent = new Intent(
									AddMeetingActivity.this,
									MeetingListActivity.class);
							finish();
							startActivity(intent);
						}
					}
				}

			});
			mp.start();

			anim1.addListener(new AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animation) {

				}

				@Override
				public void onAnimationRepeat(Animator animation) {

				}

				@Override
				public void onAnimationEnd(Animator animation) {

				}

				@Override
				public void onAnimationCancel(Animator animation) {

				}
			});
		} else {
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					if (saved) {
						saved = false;

						if (mInterstitialAd.isLoaded()) {
							mInterstitialAd.show();
						} else {
							Intent intent = new Intent(
									AddMeetingActivity.this,
									MeetingListActivity.class);
							finish();
							startActivity(intent);
						}
					}
				}

			});
			mp.start();
		}
		// Checks run in order: an empty name stops first, then having no date box checked, then
		// the time order. A name of only spaces passes.
		if(nameET.getText().toString().equals("")){
			Toast.makeText(this, "Please enter name", Toast.LENGTH_LONG)
			.show();
			
		}
		else if (todayCB.isChecked()|dailyCB.isChecked()|selectDateCB.isChecked()) {
			
			{
				// Start and end are compared by the picked hours and minutes. Equal times are
				// refused, so 10:30 to 10:30, or no times picked (00:00 to 00:00), is not stored.
				if(hourFrom==hourTo){
					if(minuteTo<=minuteFrom)
					{
						Toast.makeText(getApplicationContext(), "Please select valid time!!", Toast.LENGTH_LONG).show();							
			        }
					else{
							// The same eight appends as the later branch; writeList then rewrites
							// every stored meeting, not only the new one.
							name.add(nameET.getText().toString());
							dayList.add(day);
							monthList.add(month);
							yearList.add(year);
							hourFromList.add(hourFrom);
							minuteFromList.add(minuteFrom);
							hourToList.add(hourTo);
							minuteToList.add(minuteTo);
							writeList();
							// saved is set only when a meeting was stored. The click sound's
							// completion listener reads it to decide whether to leave for the
							// meeting list.
							saved = true;
						

						}
				}
				// An end hour before the start hour is refused, so a meeting cannot run past
				// midnight: 22:00 to 01:00 is rejected.
				if (hourTo<hourFrom) {
					Toast.makeText(getApplicationContext(), "Please select valid time!!", Toast.LENGTH_LONG).show();
				}
				// Any later end hour is accepted whatever the minutes, so 09:45 to 10:15 is
				// stored.
				if (hourTo>hourFrom) {
					name.add(nameET.getText().toString());
					dayList.add(day);
					monthList.add(month);
					yearList.add(year);
					hourFromList.add(hourFrom);
					minuteFromList.add(minuteFrom);
					hourToList.add(hourTo);
					minuteToList.add(minuteTo);
					writeList();
					saved = true;
				}
			}
		}
			else
			{				
		Toast.makeText(getApplicationContext(), "Please select atleast on checkbox", Toast.LENGTH_LONG).show();	
	}		
	}

	// Read meeting list from shared preference
	public void readMeetingList() {
		// Reads slots 0 to 29 and skips any without a name key. Each found slot is appended, so
		// the lists hold the meetings in slot order with gaps closed up. Missing int keys default
		// to 0.
		for (int i = 0; i < 30; i++) {
			if (pref.contains("name_" + String.valueOf(i))) {
				name.add(pref.getString("name_" + String.valueOf(i), null));
				hourFromList.add(pref.getInt("hourFrom_" + String.valueOf(i), 0));
				minuteFromList.add(pref.getInt("minuteFrom_" + String.valueOf(i), 0));
				hourToList.add(pref.getInt("hourTo_" + String.valueOf(i), 0));
				minuteToList.add(pref.getInt("minuteTo_" + String.valueOf(i), 0));
				dayList.add(pref.getInt("day_" + String.valueOf(i), 0));
				monthList.add(pref.getInt("month_" + String.valueOf(i), 0));
				yearList.add(pref.getInt("year_" + String.valueOf(i), 0));
			}
		}

	}

	// Write meeting list to shared preference
	@SuppressLint("CommitPrefEdits")
	public void writeList() {
		// Writes list position i under the keys with suffix _i, the same keys readMeetingList
		// reads. Keys at positions beyond the list size are left as they were.
		editor = pref.edit();

		for (int i = 0; i < name.size(); i++) {
			editor.putString("name_" + String.valueOf(i), name.get(i));
			editor.putInt("hourFrom_" + String.valueOf(i), hourFromList.get(i));
			editor.putInt("minuteFrom_" + String.valueOf(i), minuteFromList.get(i));
			editor.putInt("hourTo_" + String.valueOf(i), hourToList.get(i));
			editor.putInt("minuteTo_" + String.valueOf(i), minuteToList.get(i));
			editor.putInt("day_"+String.valueOf(i), dayList.get(i));
			editor.putInt("month_"+String.valueOf(i), monthList.get(i));
			editor.putInt("year_"+String.valueOf(i), yearList.get(i));
		}
		

		// commit writes to storage synchronously before the save click continues.
		editor.commit();
	}
	private void requestNewInterstitial() {
		
		
		// Loads the interstitial; called only from onCreate.
		mInterstitialAd.loadAd(new AdRequest.Builder().build());

	}

	 @Override
	    public void onBackPressed() {
	        // super.onBackPressed finishes this activity, and the list screen is then started so
	        // that back returns there.
	        super.onBackPressed();
	       Intent mainIntent = new Intent(AddMeetingActivity.this, MeetingListActivity.class);
				startActivity(mainIntent);
				finish();
	    }

	// The click sound's player is released with the screen.
	@Override
	protected void onDestroy() {
		mp.release();
		super.onDestroy();
	}
}
