/*
 * Collects one new prayer entry: a name, a from and to time chosen in time pickers, and a date
 * mode from three check boxes that act as a radio group (today, daily, or a date picked in a
 * dialog). Saved entries live in SharedPreferences under indexed keys. readprayerList loads them
 * into eight parallel lists at start, and a save click validates the input, appends one element to
 * every list and rewrites them all with writeList. The save click also plays a click sound, and
 * only when that sound ends after a successful save does the screen go to PrayerListActivity,
 * showing an interstitial ad first if one has loaded.
 */
package com.cyrolio.auto.silent.ui.phone;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.ParseException;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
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
 * Also serves as the click listener for the from, to and date image buttons registered in
 * onCreate; onClick tells them apart by view id.
 */
public class AddPrayerActivity extends Activity implements OnClickListener{

	/**
	 * day, month and year are the date stored with the next saved entry. month uses Calendar's
	 * zero-based months, and the daily box sets the three to the fixed values 1, 0 and 1 instead
	 * of a real date.
	 */
	private int hour, min, day, month, year;
	/**
	 * These stay 0 until a picker sets them. A range that was never picked, 00:00 to 00:00, is
	 * not saved.
	 */
	private int hourFrom, minuteFrom, hourTo, minuteTo;
	TextView fromTime, toTime, date, selectedDate;
	CheckBox todayCB, dailyCB, selectDateCB;
	ImageView backBtn, dateBtn,fromBtn, toBtn;
	EditText nameET;
	String format = "";
	
	SharedPreferences pref;
	SharedPreferences.Editor editor;
	/**
	 * Parallel lists: index i of every list together forms one entry. Saving must append to all
	 * eight in step, because writeList walks all of them with the size of name.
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
	 * True only while the select-date box is checked; onDateSet ignores a picked date otherwise.
	 */
	boolean datePicker=false;
	
	
	
	
	private AdView mAdView;
	// declare an interstitial ad
	InterstitialAd mInterstitialAd;
	
	MediaPlayer mp;
	
	/**
	 * Set only after a successful save. The sound's completion listener reads it to decide whether
	 * to leave the screen, then clears it.
	 */
	boolean saved=false;
	
	ObjectAnimator anim1;
	
	/** Called when the activity is first created. */

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_add_prayer);

		// create an interstitial ad
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial));

		// request for interstitial ad
		requestNewInterstitial();

		    // When an interstitial is shown, onCompletion does not navigate itself, so closing the
		    // ad is what finishes this screen and opens the list.
		    mInterstitialAd.setAdListener(new AdListener() {
		        public void onAdClosed() {
				Intent intent = new Intent(AddPrayerActivity.this, PrayerListActivity.class);
				AddPrayerActivity.this.finish();
				AddPrayerActivity.this.startActivity(intent);
		        }
		      });
		    
	        // Create an ad.
	        mAdView = new AdView(this);
	        mAdView.setAdUnitId(getResources().getString(R.string.banner));
	        mAdView.setAdSize(AdSize.SMART_BANNER);

	        // Add the AdView to the view hierarchy.
	        RelativeLayout layout = (RelativeLayout) findViewById(R.id.mainLayout);
	        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
	                RelativeLayout.LayoutParams.FILL_PARENT,
	                RelativeLayout.LayoutParams.WRAP_CONTENT);
	        // Pins the banner to the bottom of mainLayout, full width, on top of whatever the
	        // layout already holds.
	        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
	        layout.addView(mAdView,params);

	        // Start loading the ad in the background.
	        mAdView.loadAd(new AdRequest.Builder().build());
		    
		    // One player is created for the screen and reused on every save click; onDestroy
		    // releases it.
		    mp = MediaPlayer.create(this, R.raw.click_sound);
			
			// The file name must match wherever else the prayer list is read.
			pref = getApplicationContext().getSharedPreferences("AutoSilentPrayerPrefs", MODE_PRIVATE);
			// Must run after pref is assigned and before any save, so a new entry is appended
			// after those already stored instead of overwriting index 0.
			readprayerList();
			todayCB = (CheckBox) findViewById(R.id.today_cb);
			dailyCB = (CheckBox) findViewById(R.id.daily_cb);
			selectDateCB = (CheckBox) findViewById(R.id.select_date_cb);
			date = (TextView) findViewById(R.id.date_tv);
			selectedDate = (TextView) findViewById(R.id.selected_date);
			fromTime = (TextView) findViewById(R.id.from_time);
			toTime = (TextView) findViewById(R.id.to_time);
			nameET = (EditText)findViewById(R.id.name_et);
							
			fromBtn = (ImageView) findViewById(R.id.from_btn);
			toBtn = (ImageView) findViewById(R.id.to_btn);
			dateBtn = (ImageView) findViewById(R.id.date_btn);
			backBtn = (ImageView)findViewById(R.id.back_btn);
			
			// The starting state matches the today box: date widgets hidden and day, month and
			// year set to the current date just below.
			todayCB.setChecked(true);
			dailyCB.setChecked(false);
			selectDateCB.setChecked(false);
			
			date.setVisibility(View.GONE);
			dateBtn.setVisibility(View.GONE);
			selectedDate.setVisibility(View.GONE);
			
			fromBtn.setOnClickListener(this);
			toBtn.setOnClickListener(this);
			dateBtn.setOnClickListener(this);
			// Get current date by calling Calendar.getInstance()
			Calendar now = Calendar.getInstance();
			day = now.get(Calendar.DATE);
			month = now.get(Calendar.MONTH);
			year = now.get(Calendar.YEAR);
			hour = now.get(Calendar.HOUR_OF_DAY);
			min = now.get(Calendar.MINUTE);
			
			
			// Each of the three box handlers unchecks the other two. Unchecking today here leaves
			// no box checked and keeps the previous date, and the save click then refuses with a
			// toast.
			todayCB.setOnClickListener(new OnClickListener() {
				public void onClick(View checkBox) {
					if(((CheckBox) checkBox).isChecked()){
						Calendar now = Calendar.getInstance();
						day = now.get(Calendar.DATE);
						month = now.get(Calendar.MONTH);
						year = now.get(Calendar.YEAR);
						datePicker=false;
						dailyCB.setChecked(false);
						selectDateCB.setChecked(false);
						dateBtn.setVisibility(View.GONE);
						date.setVisibility(View.GONE);
						selectedDate.setVisibility(View.GONE);
					}else{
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
				public void onClick(View checkBox) {
					if(((CheckBox) checkBox).isChecked()){
						day = 1;
						month = 0;
						year = 1;
						datePicker=false;
						todayCB.setChecked(false);
						selectDateCB.setChecked(false);
						dateBtn.setVisibility(View.GONE);
						date.setVisibility(View.GONE);
						selectedDate.setVisibility(View.GONE);
					}else{
						// Today is checked again, so the date is today's once more.
						Calendar now = Calendar.getInstance();
						day = now.get(Calendar.DATE);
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
			public void onClick(View checkBox) {
				// Either way the date is today's until one is picked: the picker opens on today,
				// and unchecking falls back to the today box.
				Calendar now = Calendar.getInstance();
				day = now.get(Calendar.DATE);
				month = now.get(Calendar.MONTH);
				year = now.get(Calendar.YEAR);
				selectedDate.setText("");
				if(((CheckBox) checkBox).isChecked()){
					dateBtn.setVisibility(View.VISIBLE);
					date.setVisibility(View.VISIBLE);
					selectedDate.setVisibility(View.VISIBLE);
					datePicker=true;
					todayCB.setChecked(false);
					dailyCB.setChecked(false);
				}else{
					dateBtn.setVisibility(View.GONE);
					date.setVisibility(View.GONE);
					selectedDate.setVisibility(View.GONE);
					datePicker=false;
					todayCB.setChecked(true);
					dailyCB.setChecked(false);
				}
			}
			});
			backBtn.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View arg0) {
					Intent mainIntent = new Intent(AddPrayerActivity.this, PrayerListActivity.class);
					AddPrayerActivity.this.startActivity(mainIntent);
					AddPrayerActivity.this.finish();
				}
				
			});
		}

	@Override
	public void onClick(View v) {
		// The three id checks are independent ifs; only one can match a given view.
		int id = v.getId();
		if(id==R.id.from_btn){

			Calendar c = Calendar.getInstance();
			int mHour = c.get(Calendar.HOUR_OF_DAY);
			// Only the dialog's starting value, now plus 2 minutes; hourFrom and minuteFrom keep
			// their old values until the user confirms a time.
			int mMinute = c.get(Calendar.MINUTE)+2;
			TimePickerDialog tpd = new TimePickerDialog(this,

			    new TimePickerDialog.OnTimeSetListener() {

			        @Override
			        public void onTimeSet(TimePicker view, int hourOfDay,

			                int minute) {
			        	// The fields are set before the label is formatted, so if parsing fails
			        	// the label stays stale while the fields already hold the new time.
			        	hourFrom = hourOfDay;
			        	minuteFrom = minute;
			    		// Builds an unpadded 24-hour string and reformats it for display:
			    		// hourOfDay 21 and minute 5 give "21:5", which "H:mm" parses as 21:05 and
			    		// "hh:mm a" shows as 09:05 PM.
			    		StringBuilder starttime = new StringBuilder().append(hourFrom)
			    		        .append(':').append(minuteFrom);
			    		
			            try { 
			                SimpleDateFormat sdf = new SimpleDateFormat( "H:mm" ); 
			                Date fromdateObj = sdf.parse(starttime.toString()); 
			                fromTime.setText(new SimpleDateFormat("hh:mm a").format(fromdateObj));
			            }catch(ParseException e) {
			                e.printStackTrace();
			            }catch (java.text.ParseException e) { 
			                e.printStackTrace(); 
			            }
			        }

			    }, mHour, mMinute, false);

			tpd.show();

		}
		
		if(id==R.id.to_btn){
			Calendar c = Calendar.getInstance();
			int mHour = c.get(Calendar.HOUR_OF_DAY);
			// Starts the end picker 5 minutes after now, 3 minutes later than the start picker's
			// suggestion.
			int mMinute = c.get(Calendar.MINUTE)+5;
			TimePickerDialog tpd = new TimePickerDialog(this,

			    new TimePickerDialog.OnTimeSetListener() {

			        @Override
			        public void onTimeSet(TimePicker view, int hourOfDay,

			                int minute) {
			        	// Same flow as the start picker: fields first, then the "H:mm" to "hh:mm
			        	// a" reformat for the label.
			        	hourTo = hourOfDay;
			        	minuteTo = minute;

			    		StringBuilder endtime = new StringBuilder().append(hourTo)
			    		        .append(':').append(minuteTo);
			    		
			            try { 
			                SimpleDateFormat sdf = new SimpleDateFormat( "H:mm" ); 
			                Date todateObj = sdf.parse(endtime.toString()); 
			                toTime.setText(new SimpleDateFormat("hh:mm a").format(todateObj));
			            }catch(ParseException e) {
			                e.printStackTrace();
			            }catch (java.text.ParseException e) { 
			                e.printStackTrace(); 
			            }
			        }

			    }, mHour, mMinute, false);

			tpd.show();
		}
		
		if(id==R.id.date_btn){
			Calendar c = Calendar.getInstance();
			int curDay = c.get(Calendar.DAY_OF_MONTH);
			int curMonth = c.get(Calendar.MONTH);
			int curYear = c.get(Calendar.YEAR);
			
			DatePickerDialog dpd = new DatePickerDialog(this,

			    new DatePickerDialog.OnDateSetListener() {

			        public void onDateSet(DatePicker view, int selyear,
                                              int monthOfYear,
                                              int dayOfMonth) {
			        	// The dialog opens on today's date; the guard keeps a pick from changing
			        	// the date unless select-date mode is on.
			        	if(datePicker){
				        	day = dayOfMonth;
				        	month = monthOfYear;
				        	year = selyear;
				    		// month is zero-based, so it is shown plus one: monthOfYear 0 with
				    		// dayOfMonth 7 shows as 7/1/ followed by the year.
				    		selectedDate.setText(day + "/" + (month + 1) + "/" + year);
			        	}
			        }

			    }, curYear, curMonth, curDay);

			dpd.show();
		}
	}
	
	/**
	 * The save action. It starts the animation and the click sound, then validates and stores the
	 * entry; leaving the screen is left to the sound's completion listener.
	 */
	@SuppressLint("NewApi")
	public void onDateSelectedButtonClick(View v) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// A new animator is inflated on each click and aimed at the clicked view.
			anim1 = (ObjectAnimator) AnimatorInflater.loadAnimator(this, R.animator.flip);
		    anim1.setTarget(v);
		    anim1.setDuration(500);
		    anim1.start();
		    
		    // Replaces any listener from an earlier click, so only the latest one runs when this
		    // sound ends.
		    mp.setOnCompletionListener(new OnCompletionListener(){

				@Override
				public void onCompletion(MediaPlayer mp) {
					// Navigation happens only after a successful save. saved is cleared first so
					// the next click sound cannot navigate twice.
					if(saved){
						saved=false;
						if (mInterstitialAd.isLoaded()) {
				    		mInterstitialAd.show();
				    	} else {
				    		Intent intent = new Intent(AddPrayerActivity.this, PrayerListActivity.class);
							AddPrayerActivity.this.finish();
							AddPrayerActivity.this.startActivity(intent);
				    	}
					}
	      			
				}
			    });
		    
		    mp.start();
			
		    anim1.addListener(new Animator.AnimatorListener() {
				
				@Override
				public void onAnimationStart(Animator arg0) {
				
					
				}
				
				@Override
				public void onAnimationRepeat(Animator arg0) {
					
				}
				
				@Override
				public void onAnimationEnd(Animator arg0) {
					
					
				}
				
				@Override
				public void onAnimationCancel(Animator arg0) {
					
				}
			});
		}else{
			// Older platforms take the same sound and navigation path without the flip animation.
			mp.setOnCompletionListener(new OnCompletionListener(){

				@Override
				public void onCompletion(MediaPlayer mp) {
					if(saved){
						saved=false;
						if (mInterstitialAd.isLoaded()) {
				    		mInterstitialAd.show();
				    	} else {
				    		Intent intent = new Intent(AddPrayerActivity.this, PrayerListActivity.class);
							AddPrayerActivity.this.finish();
							AddPrayerActivity.this.startActivity(intent);
				    	}
					}
	      			
				}
			    });
		    
		    mp.start();
		}
		
		// The sound's completion listener reads saved after this method returns. Both run on the
		// main thread, so saved is already set by a successful save before the completion callback
		// can fire.
		if(nameET.getText().toString().equals("")){
			Toast.makeText(this, "Please enter name", Toast.LENGTH_LONG).show();
		}else{
			// Non-short-circuit ORs on booleans: all three boxes are read and the result is true
			// if any is checked.
			if((todayCB.isChecked())|(dailyCB.isChecked())|(selectDateCB.isChecked())){
				// Equal hours pass only if the end minute is after the start minute. 9:30 to 9:15
				// and 9:30 to 9:30 (also a range never picked, 00:00 to 00:00) are rejected. Exactly
				// one of these three hour comparisons is true.
				if(hourFrom==hourTo){
					if(minuteTo<=minuteFrom){
						Toast.makeText(getApplicationContext(), "Please select valid time!!", Toast.LENGTH_LONG).show();
					}else{
						// Appends one element to each list in the same order, keeping the lists
						// parallel, then persists all of them.
						name.add(nameET.getText().toString());
						dayList.add(day);
						monthList.add(month);
						yearList.add(year);
						hourFromList.add(hourFrom);
						minuteFromList.add(minuteFrom);
						hourToList.add(hourTo);
						minuteToList.add(minuteTo);
						writeList();
						saved =true;
					}	
				}
				// A range that crosses midnight, such as 23:00 to 01:00, is rejected.
				if(hourTo<hourFrom){
					Toast.makeText(getApplicationContext(), "Please select valid time!!", Toast.LENGTH_LONG).show();
				}
				// A later hour is accepted whatever the minutes are, so 9:50 to 10:10 is saved.
				if(hourTo>hourFrom){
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
			}else{
				Toast.makeText(getApplicationContext(), "Please select atleast on checkbox", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Scans indices 0 to 29 and loads every index that has a name key, with 0 for any missing
	 * number. An index without a name is skipped, so later entries move down to lower list
	 * positions.
	 */
	public void readprayerList(){
		for(int i=0; i<30;i++){
			if(pref.contains("name_"+String.valueOf(i))){
				name.add(pref.getString("name_"+String.valueOf(i), null));
				hourFromList.add(pref.getInt("hourFrom_"+String.valueOf(i),0));
				minuteFromList.add(pref.getInt("minuteFrom_"+String.valueOf(i),0));
				hourToList.add(pref.getInt("hourTo_"+String.valueOf(i),0));
				minuteToList.add(pref.getInt("minuteTo_"+String.valueOf(i),0));
				dayList.add(pref.getInt("day_"+String.valueOf(i),0));
				monthList.add(pref.getInt("month_"+String.valueOf(i),0));
				yearList.add(pref.getInt("year_"+String.valueOf(i),0));
			}
		}
	}
	
	/**
	 * Rewrites every entry from index 0 up to the list size, overwriting the keys already there.
	 * With 3 entries loaded and one added, keys 0 to 3 are written.
	 */
	public void writeList(){
		editor = pref.edit();
		for(int i=0; i<name.size();i++){
			editor.putString("name_"+String.valueOf(i), name.get(i));
			editor.putInt("hourFrom_"+String.valueOf(i), hourFromList.get(i));
			editor.putInt("minuteFrom_"+String.valueOf(i), minuteFromList.get(i));
			editor.putInt("hourTo_"+String.valueOf(i), hourToList.get(i));
			editor.putInt("minuteTo_"+String.valueOf(i), minuteToList.get(i));
			editor.putInt("day_"+String.valueOf(i), dayList.get(i));
			editor.putInt("month_"+String.valueOf(i), monthList.get(i));
			editor.putInt("year_"+String.valueOf(i), yearList.get(i));
		}
		// commit writes synchronously on the calling main thread; its boolean result is not
		// checked.
		editor.commit();

	}

	// loads a new interstitial ad
	private void requestNewInterstitial() {
		// Loads an ad for the interstitial created in onCreate; its isLoaded check after a save
		// decides whether the ad shows or the screen navigates directly.
		mInterstitialAd.loadAd(new AdRequest.Builder().build());
	}
	
	public void onBackPressed() {
	    // The default back handling finishes this activity, and the list screen is then started in
	    // its place.
	    super.onBackPressed();
	    Intent mainIntent = new Intent(this, PrayerListActivity.class);
        startActivity(mainIntent);
        finish();
	}
	
	// The click sound's player is released with the screen.
	@Override
	protected void onDestroy() {
		// Frees the click sound's player before the activity is torn down.
		mp.release();
		super.onDestroy();
	}
}
