/*
 * Shows the saved prayer silent periods as a list of rows and lets the user delete them, add a new
 * one, or return to the main screen. onCreate loads every stored prayer from shared preferences
 * into eight parallel lists through readprayerList and inflates one row per entry. It then wires
 * the buttons. Deleting a row clears the preference slots from that index upward, drops the entry
 * from each list, and rewrites the remaining entries from slot zero through writeList. Both add
 * buttons lead to AddPrayerActivity, passing through an interstitial ad when one has loaded.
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
import android.view.ViewGroup;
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

public class PrayerListActivity extends Activity {

    ImageView addBtn, backBtn;
    Button addBtnLarge;
    LinearLayout prayersContainer;

    SharedPreferences pref;
    /**
     * Shared by the delete handler and writeList, and re-obtained with pref.edit() before each
     * batch of changes.
     */
    SharedPreferences.Editor editor;



    /**
     * Eight parallel lists with one element per stored prayer. Index j in every list belongs to
     * the same prayer, so each add or remove must touch all eight at the same position.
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
     * Plays the click sound for the large add button, and its completion callback is what triggers
     * navigation from that button.
     */
    MediaPlayer mp;
    ObjectAnimator anim1;
    private AdView mAdView;

    /**
     * Requested once when the screen is created and not reloaded after being shown, because
     * closing it leaves this screen.
     */
    InterstitialAd mInterstitialAd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_prayer_list);

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial));
        requestNewInterstitial();

        // Set the AdListener.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                Intent mainIntent = new Intent(PrayerListActivity.this, AddPrayerActivity.class);
                PrayerListActivity.this.startActivity(mainIntent);
                finish();
            }

        });

        // The banner is built in code and added to mainLayout at full width, pinned to the bottom
        // of the layout.
        mAdView = new AdView(this);
        mAdView.setAdUnitId(getResources().getString(R.string.banner));
        mAdView.setAdSize(AdSize.SMART_BANNER);
        RelativeLayout layout = (RelativeLayout)findViewById(R.id.mainLayout);

        RelativeLayout.LayoutParams params= new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);

        layout.addView(mAdView, params);
        mAdView.loadAd(new AdRequest.Builder().build());

        mp = MediaPlayer.create(this, R.raw.click_sound);
        // The key names here must match the ones written elsewhere for prayers.
        pref = getApplicationContext().getSharedPreferences("AutoSilentPrayerPrefs", MODE_PRIVATE);

        prayersContainer = (LinearLayout)findViewById(R.id.prayers_container);
        addBtnLarge = (Button)findViewById(R.id.add_large);
        addBtn = (ImageView)findViewById(R.id.add_btn);
        backBtn = (ImageView)findViewById(R.id.back_btn);

        // Must run before the visibility check and the row loop, which both depend on how many
        // prayers the lists hold.
        readprayerList();

        // With no prayers only the large add button shows; otherwise only the small one does.
        if(name.size() == 0) {

            addBtn.setVisibility(View.GONE);
        }
        else {

            addBtnLarge.setVisibility(View.GONE);
        }

        for(int j=0; j<name.size(); j++)
        {
            // Inflated against the container without attaching, so the row gets the container's
            // layout params and is added explicitly at the end of the loop.
            View prayerRow = getLayoutInflater().inflate(R.layout.prayer_row, prayersContainer, false);
            TextView nameTxt = (TextView)prayerRow.findViewById(R.id.prayer_name);
            TextView dateTxt = (TextView)prayerRow.findViewById(R.id.prayer_date);
            TextView startTxt = (TextView)prayerRow.findViewById(R.id.start_time);
            TextView endTxt = (TextView)prayerRow.findViewById(R.id.end_time);
            ImageView delImg = (ImageView) prayerRow.findViewById(R.id.delete_img);

            nameTxt.setText(name.get(j));
            // Months are stored from 0 and shown plus one. Day 1, month 0, year 1 renders as
            // "1/1/1", which this screen shows as "Daily"; any other triple is shown as
            // day/month/year.
            if((dayList.get(j)+"/"+(monthList.get(j)+1)+"/"+yearList.get(j)).equals("1/1/1"))
                dateTxt.setText("Daily");
            else
                dateTxt.setText(dayList.get(j)+"/"+(monthList.get(j)+1)+"/"+yearList.get(j));

            // Hours and minutes are not padded, so 13 and 5 give "13:5".
            StringBuilder starttime = new StringBuilder().append(hourFromList.get(j)).append(':')
                    .append(minuteFromList.get(j));
            StringBuilder endtime = new StringBuilder().append(hourToList.get(j)).append(':')
                    .append(minuteToList.get(j));

            try {
                // Parsing with "H:mm" and formatting with "hh:mm a" turns "13:5" into "01:05 PM".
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

            // The index is taken from the row's current position, not from j, because earlier
            // deletes shift the rows that remain.
            delImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The clicked row's place among the rows left is its list index and its slot.
                    int id = prayersContainer.indexOfChild((View) v.getParent());

                    editor = pref.edit();


                    // Example: slots 0, 1 and 2 with row 1 deleted. Slots 1 and 2 are removed
                    // here, the lists keep the former entries 0 and 2, and writeList stores them
                    // in slots 0 and 1. Without clearing the top slot, it would keep its old data
                    // and reappear on the next read.
                    for(int i=id;i<name.size();i++) {

                        editor.remove("name_" + String.valueOf(i));
                        editor.remove("hourFrom_" + String.valueOf(i));
                        editor.remove("minuteFrom_" + String.valueOf(i));
                        editor.remove("hourTo_" + String.valueOf(i));
                        editor.remove("minuteTo_" + String.valueOf(i));
                        editor.remove("day_" + String.valueOf(i));
                        editor.remove("month_" + String.valueOf(i));
                        editor.remove("year_" + String.valueOf(i));
                    }
                    // Committed before writeList runs so that the rewrite in writeList lands on
                    // keys that have already been cleared.
                    editor.commit();

                    // Drop the deleted prayer's entries at the same position in every list
                    if (id >= 0) {
                        name.remove(id);
                        hourFromList.remove(id);
                        minuteFromList.remove(id);
                        hourToList.remove(id);
                        minuteToList.remove(id);
                        dayList.remove(id);
                        monthList.remove(id);
                        yearList.remove(id);
                    }

                    writeList();

                    // The view is removed after the lists so that container positions keep
                    // matching list indices for later deletes.
                    prayersContainer.removeView((View) v.getParent());

                    // Once the last prayer is gone, the layout returns to the empty-state button
                    // arrangement.
                    if(name.size() == 0) {

                        addBtnLarge.setVisibility(View.VISIBLE);
                        addBtn.setVisibility(View.GONE);
                    }
                }
            });

            prayersContainer.addView(prayerRow);
        }

        addBtnLarge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only devices on Honeycomb or later get the flip animation, since ObjectAnimator
                // arrived with that level; older devices only play the sound.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    anim1 = (ObjectAnimator) AnimatorInflater.loadAnimator(PrayerListActivity.this, R.animator.flip);
                    anim1.setTarget(v);
                    anim1.setDuration(500);
                    anim1.start();

                    // The listener is set before start, so navigation waits until the click sound
                    // ends, which gives the flip time to play.
                    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {

                            if (mInterstitialAd.isLoaded()) {
                                mInterstitialAd.show();
                            } else {

                                Intent mainIntent = new Intent(PrayerListActivity.this, AddPrayerActivity.class);
                                PrayerListActivity.this.startActivity(mainIntent);
                                finish();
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
                }
                else {

                    // Same navigation as the animated branch, driven by sound completion alone.
                    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {

                            if (mInterstitialAd.isLoaded()) {
                                mInterstitialAd.show();
                            }
                            else{

                                Intent mainIntent = new Intent(PrayerListActivity.this, AddPrayerActivity.class);
                                PrayerListActivity.this.startActivity(mainIntent);
                                finish();
                            }

                        }
                    });
                    mp.start();

                }

            }
        });

        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The small button skips the sound and animation and navigates at once, still
                // through the interstitial when it is ready.
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
                else {
                    Intent mainIntent = new Intent(PrayerListActivity.this, AddPrayerActivity.class);
                    PrayerListActivity.this.startActivity(mainIntent);
                    finish();
                }
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens MainActivity explicitly and finishes, instead of relying on whatever is
                // beneath this screen on the back stack.
                Intent mainIntent = new Intent(PrayerListActivity.this, MainActivity.class);
                PrayerListActivity.this.startActivity(mainIntent);
                finish();
            }
        });
    }

    private void requestNewInterstitial() {
        // Sends a default request; whether it has loaded is checked with isLoaded at click time.
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public void readprayerList()
    {
        // Scans the fixed slots 0 to 29 and keeps only slots with a name key. A missing slot is
        // therefore skipped, and later prayers move down to lower list indices. Missing int keys
        // read as 0.
        for(int i=0;i<30;i++)
        {
            if(pref.contains("name_"+String.valueOf(i))) {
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

    public void writeList()
    {
        // Writes each list entry to the slot matching its index. Slots at or above the list size
        // are not touched here; the delete handler clears those beforehand.
        editor = pref.edit();

        for(int i=0;i<name.size();i++)
        {
            editor.putString("name_"+String.valueOf(i),name.get(i));
            editor.putInt("hourFrom_"+String.valueOf(i),hourFromList.get(i));
            editor.putInt("minuteFrom_"+String.valueOf(i),minuteFromList.get(i));
            editor.putInt("hourTo_"+String.valueOf(i),hourToList.get(i));
            editor.putInt("minuteTo_"+String.valueOf(i),minuteToList.get(i));
            editor.putInt("day_"+String.valueOf(i),dayList.get(i));
            editor.putInt("month_"+String.valueOf(i),monthList.get(i));
            editor.putInt("year_"+String.valueOf(i),yearList.get(i));

        }
        editor.commit();
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, MainActivity is started explicitly so that back always
        // lands on the main screen.
        super.onBackPressed();

        Intent mainIntent = new Intent(this, MainActivity.class);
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
