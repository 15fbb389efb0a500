/*
 * Shows the contacts saved in the "AutoSilentMeetingPrefs" preferences as rows with a delete icon,
 * and leads to ContactsActivity to add more. onCreate loads the parallel name and number lists
 * from the "phoneName"/"phoneNumber" index keys and builds one row per entry. It shows the small
 * add icon when any contact is saved and the large add button when none is. Deleting a row removes
 * it from both lists and rewrites the keys so they stay numbered from 0 without gaps. Both add
 * controls go through the interstitial when it has loaded, and back goes to MainActivity.
 */
package com.cyrolio.auto.silent.ui.phone;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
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

import java.util.ArrayList;

public class FilterActivity extends Activity {

		ImageView contactBtn,backBtn;
		Button contactBtnLarge;
		SharedPreferences mpref;
		LinearLayout contactsContainer;
		SharedPreferences.Editor mSharedEditor;
		/**
		 * Editor shared by the delete handler and writeList; each use takes a fresh edit() and
		 * commits before the next one reassigns it.
		 */
		SharedPreferences.Editor editor;
		InterstitialAd mInterstitialAd;
		MediaPlayer mp;
		private AdView mAdView;
		ObjectAnimator anim1;
		/**
		 * Parallel lists in stored index order; a row's position in contactsContainer equals its
		 * index in both lists.
		 */
		ArrayList<String> tempName = new ArrayList<String>(),tempNumber = new ArrayList<String>();

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			//Remove title bar
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);

			//Remove notification bar
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

		    setContentView(R.layout.filter_activity);
			mpref=getApplicationContext().getSharedPreferences("AutoSilentMeetingPrefs", MODE_PRIVATE);
			contactsContainer=(LinearLayout) findViewById(R.id.contacts_container);
			contactBtn=(ImageView) findViewById(R.id.contact_btn);
			contactBtnLarge=(Button) findViewById(R.id.contact_large);
			backBtn=(ImageView) findViewById(R.id.back_btn);
			readNameList("phoneName");
			readNumberList("phoneNumber");
	      
			// Only one add control stays visible: with no saved contacts the small icon is hidden,
			// otherwise the large button is hidden.
			if(tempName.size()==0){
				contactBtn.setVisibility(View.GONE);
			}else{
				
			  contactBtnLarge.setVisibility(View.GONE);
			}
			mp =MediaPlayer.create(this, R.raw.click_sound);
			  
			//Initialize InterstitialAd and add listener for ad when ad closes
			mInterstitialAd = new InterstitialAd(this);
		    mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial));
			requestNewInterstitial();
			// Closing the ad completes the add flow by opening ContactsActivity.
			mInterstitialAd.setAdListener(new AdListener()
			{
				@Override
				public void onAdClosed()
				{
					Intent mainIntent = new Intent(FilterActivity.this, ContactsActivity.class);
					startActivity( mainIntent );
					finish();
				}
			});
			
			//Initialize AdView
			mAdView = new AdView(this);
		    mAdView.setAdUnitId(getResources().getString(R.string.banner)); 
		  	mAdView.setAdSize(AdSize.SMART_BANNER);
		  	RelativeLayout layout = (RelativeLayout) findViewById(R.id.main_layout);
		  	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		  	params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		  	params.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
		  	layout.addView(mAdView,params);
		  	AdRequest adRequest = new AdRequest.Builder().build();
		  	mAdView.loadAd(adRequest);	
			
			// The small icon moves on at once, without the sound or flip that the large button
			// uses.
			contactBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
							//Show ad on add contact when ad is loaded 
							if (mInterstitialAd.isLoaded()) {
							    mInterstitialAd.show();
							} 
							//Else go to next activity
							else{
							Intent mainIntent = new Intent(FilterActivity.this, ContactsActivity.class);
							startActivity( mainIntent );
							finish();
							}
				}
			});
			// Rows are appended in list order, which keeps each child index equal to its list
			// index; tempNumber must be at least as long as tempName.
			for(int j=0;j<tempName.size();j++){
				
				
				 // create a row for each stored contact
		      View contactRow =getLayoutInflater().inflate(R.layout.contact_row,contactsContainer,false);
		      TextView nameTxt = (TextView) contactRow.findViewById(R.id.contact_name);
		      TextView numberTxt = (TextView) contactRow.findViewById(R.id.contact_number);
		      ImageView delImg = (ImageView) contactRow.findViewById(R.id.delete_img);
		     
	          nameTxt.setText(tempName.get(j));
			  numberTxt.setText(tempNumber.get(j));
			  delImg.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The clicked row's place among the rows left is its index in both lists.
						int id=contactsContainer.indexOfChild((View) v.getParent());
						
						// remove the stored name and number keys starting from id
						editor=mpref.edit();
						for(int i=id;i<tempName.size();i++){
						editor.remove("phoneName"+String.valueOf(i));
						editor.remove("phoneNumber"+String.valueOf(i));
						}
						// The removals are committed before writeList runs, because writeList
						// reassigns editor.
						editor.commit();
						
						tempName.remove(id);
						tempNumber.remove(id);
						// Example: with three saved contacts and the middle row deleted, keys 1
						// and 2 are removed, the lists shrink to two entries, and writeList
						// rewrites keys 0 and 1, so no stale key 2 is left.
						writeList();
						// The row leaves the container after the lists change, so the remaining
						// children shift down just as the list entries did.
						contactsContainer.removeView((View) v.getParent());
						   // Deleting the last contact swaps back to the large add button.
						   if(tempName.size()==0){
							contactBtnLarge.setVisibility(View.VISIBLE);
							contactBtn.setVisibility(View.GONE);
						       }
							  }
							});
			  
			  contactsContainer.addView(contactRow);
			}
			
           // Plays the flip on the button along with the click sound; moving on is tied to the end
           // of the sound, not the animation.
           contactBtnLarge.setOnClickListener(new View.OnClickListener() {
				
				@SuppressWarnings("deprecation")
				@Override
				public void onClick(View v) {
					
					//Play flipping animation when click on add contact button
					if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.HONEYCOMB){
						anim1=(ObjectAnimator) AnimatorInflater.loadAnimator(FilterActivity.this, R.animator.flip);
						anim1.setTarget(v);
						anim1.setDuration(500);
						anim1.start();
						mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() 
						{	                        
							public void onCompletion(MediaPlayer mp) 
							{
								//Show ad when ad is loaded 
								if (mInterstitialAd.isLoaded()) {
								    mInterstitialAd.show();
								} 
								//Else go to next activity
								else{
								Intent mainIntent = new Intent(FilterActivity.this, ContactsActivity.class);
								startActivity( mainIntent );
								finish();
								}
							}
						});
						mp.start();
						// Every callback here is empty, so the end of the animation triggers
						// nothing.
						anim1.addListener(new Animator.AnimatorListener() {
							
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
					}else{
						// Without Honeycomb animators, only the sound plays before the same
						// ad-or-navigate step.
						mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() 
						{	                        
							public void onCompletion(MediaPlayer mp) 
							{
								//Show ad when ad is loaded 
								if (mInterstitialAd.isLoaded()) {
								    mInterstitialAd.show();
								} 
								//Else go to next activity
								else{
								Intent mainIntent = new Intent(FilterActivity.this, ContactsActivity.class);
								startActivity( mainIntent );
								finish();
								}
							}
						});
						mp.start();
						
					}
				}
			});
           
           // Back button event
		   backBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Back leaves for MainActivity, not for ContactsActivity.
					Intent mainIntent = new Intent(FilterActivity.this, MainActivity.class);
					startActivity( mainIntent );
					finish();
				}
			});

		}
		 
		  
	    //Initialize and request intertitial ad
		private void requestNewInterstitial() {
			AdRequest adRequest = new AdRequest.Builder()
			.build();
			mInterstitialAd.loadAd(adRequest);
		}

		//Reads the names stored in SharedPreferences under prefix + index (index 0 to 999).
		public void readNameList(String prefix) {
			for(int i = 0; i < 1000; i++) {
			    String param = prefix + String.valueOf(i);
			    if(mpref.contains(param)) {
			         tempName.add(mpref.getString(param, "Unknown"));
			    }
			}
		}
	
		/**
		 * Numbers load the same way as names; the pairing relies on both key series having entries
		 * at the same indices.
		 */
		public void readNumberList(String prefix) {
			for(int i = 0; i < 1000; i++) {
			    String param = prefix + String.valueOf(i);
			    if(mpref.contains(param)) {
			         tempNumber.add(mpref.getString(param, "0"));
			    }
			}
		}
	
		/**
		 * Writes both lists at indices 0 to size-1 in one commit. Keys past the end are left
		 * untouched, which is why the delete handler removes them first.
		 */
		public void writeList() {
			editor=mpref.edit();
			for(int i = 0; i < tempName.size(); i++){
			    editor.putString("phoneName" + String.valueOf(i), tempName.get(i));
			    editor.putString("phoneNumber" + String.valueOf(i), tempNumber.get(i));
			}
			editor.commit();
	    }
	 
		@Override
		public void onBackPressed() {
			// super.onBackPressed() finishes the activity; MainActivity is then started, matching
			// the back icon.
			super.onBackPressed();
			Intent mainIntent = new Intent(this, MainActivity.class);
			startActivity( mainIntent );
			finish();
		}

		// The click sound's player is released with the screen.
		@Override
		protected void onDestroy() {
			mp.release();
			super.onDestroy();
		}
}
