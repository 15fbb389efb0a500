/*
 * Shows the saved meetings as rows, lets the user delete them, and leads to the add-meeting screen
 * or back to the main screen. Meetings live in a private SharedPreferences file under
 * slot-suffixed keys such as "name_0" and "hourFrom_0", and are loaded into eight parallel lists
 * that share one index per meeting. onCreate fills the lists, inflates one row per entry and wires
 * each row's delete icon to clear keys, shrink the lists and rewrite them into slots 0 to n-1.
 * Adding a meeting shows an interstitial ad when one has loaded; closing it, or finding none
 * loaded, starts AddMeetingActivity and finishes this screen.
 */
package com.cyrolio.auto.silent.ui.phone;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.ParseException;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.cyrolio.auto.silent.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MeetingListActivity extends Activity {

    ImageView addBtn, backBtn;
    Button addBtnLarge;
    LinearLayout meetingsContainer;

    SharedPreferences pref;
    SharedPreferences.Editor editor;

    /**
     * Parallel lists: index k in each holds one field of the same meeting, so every add or remove
     * has to touch all eight together.
     */
    ArrayList<String> name = new ArrayList<String>();
    ArrayList<Integer> hourFromList = new ArrayList<Integer>();
    ArrayList<Integer> minuteFromList = new ArrayList<Integer>();
    ArrayList<Integer> hourToList = new ArrayList<Integer>();
    ArrayList<Integer> minuteToList = new ArrayList<Integer>();
    /**
     * Months are stored zero-based: the display adds one, so a stored 0 is shown as 1.
     */
    ArrayList<Integer> dayList = new ArrayList<Integer>();
    ArrayList<Integer> monthList = new ArrayList<Integer>();
    ArrayList<Integer> yearList = new ArrayList<Integer>();
    /**
     * Click sound for the large add button; its completion, not the button press, triggers
     * navigation.
     */
    MediaPlayer mp;
    ObjectAnimator anim1;
    private AdView mAdView;
    /**
     * Its onAdClosed listener is the only route onward after the ad is shown, so showing the ad
     * replaces direct navigation rather than preceding it.
     */
    InterstitialAd mInterstitialAd;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView, which is why this runs
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_meeting_list);

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial));
        // Loading starts here so the ad may be ready by the time an add button is tapped.
        requestNewInterstitial();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                Intent mainIntent = new Intent(MeetingListActivity.this, AddMeetingActivity.class);
                MeetingListActivity.this.startActivity(mainIntent);
                MeetingListActivity.this.finish();
            }
        });

        // The banner is built in code and pinned to the bottom of mainLayout, over whatever the
        // layout already holds there.
        mAdView = new AdView(this);
        mAdView.setAdUnitId(getResources().getString(R.string.banner));
        mAdView.setAdSize(AdSize.SMART_BANNER);
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.mainLayout);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        layout.addView(mAdView, params);

        mAdView.loadAd(new AdRequest.Builder().build());

        // The file name and key prefixes used in readMeetingList and writeList form the storage
        // format for meetings.
        pref = getApplicationContext().getSharedPreferences("AutoSilentMeetingPrefs", MODE_PRIVATE);
        mp = MediaPlayer.create(this, R.raw.click_sound);
        meetingsContainer = (LinearLayout) findViewById(R.id.prayers_container);
        addBtnLarge = (Button) findViewById(R.id.add_large);
        addBtn = (ImageView) findViewById(R.id.add_btn);
        backBtn = (ImageView) findViewById(R.id.back_btn);

        // Needs pref set above; fills the lists that drive the buttons and rows below.
        readMeetingList();

        // Only one add control shows: the large button for an empty list, the small icon
        // otherwise.
        if (name.size() == 0) {
            addBtn.setVisibility(View.GONE);
        } else {
            addBtnLarge.setVisibility(View.GONE);
        }

        for (int j = 0; j < name.size(); j++) {
            // Inflating against the container without attaching gives the row its layout params;
            // it is added at the end, after its delete listener is set.
            View meetingRow = getLayoutInflater().inflate(R.layout.prayer_row, meetingsContainer, false);
            TextView nameTxt = (TextView) meetingRow.findViewById(R.id.prayer_name);
            TextView dateTxt = (TextView) meetingRow.findViewById(R.id.prayer_date);
            TextView startTxt = (TextView) meetingRow.findViewById(R.id.start_time);
            TextView endTxt = (TextView) meetingRow.findViewById(R.id.end_time);
            ImageView delImg = (ImageView) meetingRow.findViewById(R.id.delete_img);
            nameTxt.setText(name.get(j));
            // Built only to test for the daily marker: day 1, month 0, year 1 gives "1/1/1".
            String date = dayList.get(j) + "/" + (monthList.get(j) + 1) + "/" + yearList.get(j);

            // A stored date of 1/1/1 marks a meeting that repeats every day
            if (date.equals("1/1/1")) {
                dateTxt.setText("Daily");
            } else {
                dateTxt.setText(dayList.get(j) + "/" + (monthList.get(j)
                        + 1) + "/" + yearList.get(j));

            }

            // Times are built unpadded, e.g. hour 14 and minute 5 give "14:5"; parsing with "H:mm"
            // still accepts it, and reformatting yields "02:05 PM".
            StringBuilder starttime = new StringBuilder()
                    .append(hourFromList.get(j)).append(":")
                    .append(minuteFromList.get(j));

            StringBuilder endtime = new StringBuilder()
                    .append(hourToList.get(j)).append(":")
                    .append(minuteToList.get(j));


            // If parsing fails, the stack trace is printed and the time views keep their layout
            // text.
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("H:mm");
                Date startdateObj = sdf.parse(starttime.toString());
                startTxt.setText(new SimpleDateFormat("hh:mm a").format(startdateObj));

                Date enddateObj = sdf.parse(endtime.toString());
                endTxt.setText(new SimpleDateFormat("hh:mm a").format(enddateObj));
            } catch (final ParseException e) {
                e.printStackTrace();
            } catch (java.text.ParseException e) {
                e.printStackTrace();
            }


            delImg.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    // The clicked row's place among the rows left is its list index and its slot.
                    int id = meetingsContainer.indexOfChild((View) v.getParent());

                    // With old size n, this clears slots id to n-1. Example: three meetings,
                    // delete index 1: slots 1 and 2 are cleared, the lists shrink to two, and
                    // writeList rewrites slots 0 and 1, so the old last slot stays empty.
                    editor = pref.edit();

                    for (int i = id; i < name.size(); i++) {
                        editor.remove("name_" + String.valueOf(i));
                        editor.remove("hourFrom_" + String.valueOf(i));
                        editor.remove("minuteFrom_" + String.valueOf(i));
                        editor.remove("hourTo_" + String.valueOf(i));
                        editor.remove("minuteTo_" + String.valueOf(i));
                        editor.remove("day_" + String.valueOf(i));
                        editor.remove("month_" + String.valueOf(i));
                        editor.remove("year_" + String.valueOf(i));

                    }
                    // Committed synchronously so the removals land before writeList rewrites the
                    // remaining slots.
                    editor.commit();

                    // The deleted meeting's entry goes from every list at index id.
                    name.remove(id);
                    hourFromList.remove(id);
                    minuteFromList.remove(id);
                    hourToList.remove(id);
                    minuteToList.remove(id);
                    dayList.remove(id);
                    monthList.remove(id);
                    yearList.remove(id);

                    writeList();
                    // Removing the row keeps each remaining row's child index equal to its list
                    // index for later deletes.
                    meetingsContainer.removeView((View) v.getParent());
                    // After the last delete, the screen switches back to the large add button.
                    if (name.size() == 0) {
                        addBtnLarge.setVisibility(View.VISIBLE);
                        addBtn.setVisibility(View.GONE);
                    }

                }
            });

            meetingsContainer.addView(meetingRow);
        }

        // Either path ends at AddMeetingActivity: through the ad's close listener when an ad is
        // loaded, directly otherwise.
        addBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {
                    Intent mainIntent = new Intent(MeetingListActivity.this, AddMeetingActivity.class);
                    MeetingListActivity.this.startActivity(mainIntent);
                    MeetingListActivity.this.finish();
                }
            }
        });

        addBtnLarge.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // ObjectAnimator exists only from Honeycomb on, so older devices get the sound and
                // navigation without the flip.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

                    anim1 = (ObjectAnimator) AnimatorInflater.loadAnimator(MeetingListActivity.this, R.animator.flip);
                    anim1.setTarget(v);
                    anim1.setDuration(500);
                    anim1.start();

                    // Navigation waits for the click sound to end, not for the flip animation.
                    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            if (mInterstitialAd.isLoaded()) {
                                mInterstitialAd.show();
                            } else {
                                Intent mainIntent = new Intent(MeetingListActivity.this, AddMeetingActivity.class);
                                MeetingListActivity.this.startActivity(mainIntent);
                                MeetingListActivity.this.finish();
                            }
                        }
                    });
                    mp.start();

                    anim1.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {

                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    });
                } else {
                    // Same ad-or-navigate step as above, reached without the animation.
                    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            if (mInterstitialAd.isLoaded()) {
                                mInterstitialAd.show();
                            } else {
                                Intent mainIntent = new Intent(MeetingListActivity.this, AddMeetingActivity.class);
                                MeetingListActivity.this.startActivity(mainIntent);
                                MeetingListActivity.this.finish();
                            }
                        }
                    });
                    mp.start();
                }
            }
        });

        // Returns to MainActivity and finishes this screen instead of leaving it on the back
        // stack.
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent mainIntent = new Intent(MeetingListActivity.this, MainActivity.class);
                MeetingListActivity.this.startActivity(mainIntent);
                MeetingListActivity.this.finish();
            }
        });
    }

    /**
     * Sends a default ad request; it is called once, in onCreate, so an ad that has been shown is
     * not reloaded here.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Scans slots 0 to 29 and keeps only those with a name key, appending in slot order; gaps are
     * skipped, so a list index can differ from its slot until writeList compacts them. Missing int
     * keys read as 0, and calling it twice would duplicate entries.
     */
    public void readMeetingList() {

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

    /**
     * Writes list index k to slot k for every meeting and removes nothing; clearing slots past the
     * new end is left to the delete handler.
     */
    public void writeList() {

        editor = pref.edit();

        for (int i = 0; i < name.size(); i++) {

            editor.putString("name_" + String.valueOf(i), name.get(i));
            editor.putInt("hourFrom_" + String.valueOf(i), hourFromList.get(i));
            editor.putInt("minuteFrom_" + String.valueOf(i), minuteFromList.get(i));
            editor.putInt("hourTo_" + String.valueOf(i), hourToList.get(i));
            editor.putInt("minuteTo_" + String.valueOf(i), minuteToList.get(i));
            editor.putInt("day_" + String.valueOf(i), dayList.get(i));
            editor.putInt("month_" + String.valueOf(i), monthList.get(i));
            editor.putInt("year_" + String.valueOf(i), yearList.get(i));

        }
        editor.commit();
    }

    /**
     * The superclass call finishes this activity; MainActivity is then started explicitly, so back
     * always lands on the main screen.
     */
    @Override
    public void onBackPressed() {

        super.onBackPressed();
        Intent mainIntent = new Intent(this, MainActivity.class);
        this.startActivity(mainIntent);
        this.finish();
    }

    // The click sound's player is released with the screen.
    @Override
    protected void onDestroy() {
        mp.release();
        super.onDestroy();
    }
}
