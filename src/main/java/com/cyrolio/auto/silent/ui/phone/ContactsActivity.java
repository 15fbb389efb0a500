/*
 * Lets the user check contacts that have a phone number and appends them to the list kept in the
 * "AutoSilentMeetingPrefs" shared preferences, which FilterActivity reads and edits under the same
 * "phoneName"/"phoneNumber" index keys. On create, the saved names and numbers are loaded into two
 * parallel lists, and the contacts query is bound to a multiple-choice list. A save click looks up
 * each checked contact's first phone entry, appends its name and number, and rewrites both lists
 * from index 0. It then plays the click sound. When the sound ends, the interstitial is shown if
 * it has loaded, and the screen returns to FilterActivity either directly or once the ad is
 * closed.
 */
package com.cyrolio.auto.silent.ui.phone;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.app.ListActivity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.cyrolio.auto.silent.R;

import java.util.ArrayList;

public class ContactsActivity extends ListActivity  implements View.OnClickListener{
	/**
	 * Column names and target view ids for the list adapter; both are replaced in onCreate before
	 * the adapter is built.
	 */
	public String[] from = {}; 
	public int[] to = {}; 
	public ListView myListView;
	public ArrayList<String> contactsName = new ArrayList<String>();
	public ArrayList<String> contactsNumber = new ArrayList<String>();
	ArrayList<String> contacts = new ArrayList<String>();
	/**
	 * Parallel lists in which entry k of tempName and entry k of tempNumber describe the same
	 * contact. onCreate fills them with the saved entries and onClick extends them, and both
	 * writes index them from 0, so the two must stay the same length.
	 */
	ArrayList<String> tempName;
	ArrayList<String> tempNumber;
	ArrayList<String> temp = new ArrayList<String>();
	Button save_button;
	ImageView backBtn;
	ObjectAnimator anim1;
	MediaPlayer mp;
	/**
	 * Opened in onCreate under the same file name FilterActivity uses, so both screens share one
	 * stored list.
	 */
	SharedPreferences mpref;
	SharedPreferences.Editor mSharedEditor;
	/**
	 * Its onAdClosed listener finishes the save flow, so the toast and the move to FilterActivity
	 * wait until the ad is dismissed.
	 */
	InterstitialAd mInterstitialAd;
	private AdView mAdView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);

		//Remove title bar
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		//Remove notification bar
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.contacts);
		mpref=getApplicationContext().getSharedPreferences("AutoSilentMeetingPrefs", MODE_PRIVATE);
		tempName = new ArrayList<String>();
		tempNumber = new ArrayList<String>();
		
		//Initialize InterstitialAd and add listener for ad when ad closes
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial));
		requestNewInterstitial();
		// loadAd is asynchronous, and show() is only called from the save flow, so the listener is
		// in place before any ad can appear.
		mInterstitialAd.setAdListener(new AdListener()
		{
			@Override
			public void onAdClosed()
			{
				// Same ending as the no-ad path in onClick, so a save ends on FilterActivity
				// whether or not an ad appears.
				Toast.makeText(getApplicationContext(), "Contacts added successfully", Toast.LENGTH_SHORT).show();
				Intent i = new Intent(ContactsActivity.this, FilterActivity.class);
				startActivity(i);
				finish();
			}
		});
		
		//Initialize AdView
		mAdView = new AdView(this);
		mAdView.setAdUnitId(getResources().getString(R.string.banner)); 
	  	mAdView.setAdSize(AdSize.SMART_BANNER);
	  	// The banner is added in code to R.id.mainLayout, pinned to the bottom and stretched to
	  	// full width.
	  	RelativeLayout layout = (RelativeLayout) findViewById(R.id.mainLayout);
	  	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	  	params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	  	params.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
	  	layout.addView(mAdView,params);
	  	AdRequest adRequest = new AdRequest.Builder().build();
	  	mAdView.loadAd(adRequest);
		
		//Initialize click sound
		mp =MediaPlayer.create(this, R.raw.click_sound);

		// Saved lists are loaded first, so a save writes the old entries back at indices 0 and up,
		// with the rows checked after them. Example: two stored contacts plus one checked row are
		// written as keys 0, 1 and 2.
		readNameList("phoneName");
		readNumberList("phoneNumber");
		save_button = (Button) findViewById(R.id.button1);
		backBtn=(ImageView) findViewById(R.id.back_btn);
		save_button.setOnClickListener(this);

		// Get all of the contacts that have a phone number.
		Cursor mCursor = getContacts();

		// Ties the cursor to this activity's lifecycle, so it is deactivated and closed with the
		// screen rather than by this code.
		startManagingCursor(mCursor);
		
		// Map Cursor columns to views defined in check_tv.xml
		from = new String[]{ContactsContract.Contacts.DISPLAY_NAME}; 
		to = new int[]{android.R.id.text1};

		// Set up the adapter, binding to the Cursor.
		ListAdapter adapter = 
				new SimpleCursorAdapter(this, R.layout.check_tv, mCursor, from, to);  
		setListAdapter(adapter);
		myListView = getListView();
	    // Rows must not take focus, or clicks go to child views instead of toggling the row's
	    // check.
	    myListView.setItemsCanFocus(false);
	    // Multiple choice lets several rows stay checked at once; getCheckedItemIds in onClick
	    // relies on the stable row ids the cursor adapter supplies.
	    myListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		
		// Back button click event
		  backBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Leaves without saving, so any rows checked on this visit are discarded.
					Intent mainIntent = new Intent(ContactsActivity.this, FilterActivity.class);
					startActivity( mainIntent );
					finish();
				}
			});

	}

	/**
	 * Returns one row per contact flagged as having at least one phone number, ordered by display
	 * name using the device locale's collation. _ID is in the projection because
	 * SimpleCursorAdapter needs an "_id" column and uses it as each row's id.
	 */
	@SuppressWarnings("deprecation")
	private Cursor getContacts() {
		// Run query
		Uri uri = ContactsContract.Contacts.CONTENT_URI;
		String[] projection = new String[] {
				ContactsContract.Contacts._ID,
				ContactsContract.Contacts.DISPLAY_NAME
		};
		String selection = ContactsContract.Contacts.HAS_PHONE_NUMBER + " = '1'";
		String[] selectionArgs = null;
		String sortOrder = ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC";


		return managedQuery(uri, projection, selection, selectionArgs, sortOrder);
	}

	/**
	 * Handles only the save button, as registered in onCreate. Both lists are committed before any
	 * sound or animation starts, so the save is kept even if the screen is left early. A contact
	 * that is already saved and is checked again is appended a second time.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View src) {
		
		// The rows checked now are added after the saved ones. Each id is the contact's _ID
		// from the list cursor.
		for (long id : getListView().getCheckedItemIds()) {
			tempName.add(getPhoneName(id));
			// Spaces are stripped before storage, so "555 123 4567" becomes "5551234567".
			tempNumber.add(getPhoneNumber(id).replace(" ", ""));
		}
		writeNameList(tempName);
		writeNumberList(tempNumber);
		
		//Play flipping animation when click on save button
		if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.HONEYCOMB){
			// The flip animator from resources is cast to ObjectAnimator and retargeted to the
			// clicked button, and the 500 ms duration overrides the one in the resource.
			anim1=(ObjectAnimator) AnimatorInflater.loadAnimator(this, R.animator.flip);
			anim1.setTarget(src);
			anim1.setDuration(500);
			anim1.start();
			// Navigation waits for the click sound to finish, not for the animation. The listener
			// is set before start() so the completion is not missed.
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() 
			{	                        
				public void onCompletion(MediaPlayer mp) 
				{
					//Show ad on saving when ad is loaded 
					if (mInterstitialAd.isLoaded()) {
						mInterstitialAd.show();
					} 
					//Else go to next screen and display a toast message
					else{
						Toast.makeText(getApplicationContext(), "Contacts added successfully", Toast.LENGTH_SHORT).show();
						Intent i = new Intent(ContactsActivity.this, FilterActivity.class);
						startActivity(i);
						finish();
					}
				}
			});
			mp.start();
			// Every callback here is empty, so the end of the animation triggers nothing.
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
			// Devices before Honeycomb skip the flip animation but follow the same
			// sound-then-navigate path.
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() 
			{	                        
				public void onCompletion(MediaPlayer mp) 
				{
					//Show ad on saving when ad is loaded 
					if (mInterstitialAd.isLoaded()) {
						mInterstitialAd.show();
					} 
					//Else go to next screen and display a toast message
					else{
						Toast.makeText(getApplicationContext(), "Contacts added successfully", Toast.LENGTH_SHORT).show();
						Intent i = new Intent(ContactsActivity.this, FilterActivity.class);
						startActivity(i);
						finish();
					}
				}
			});
			mp.start();
		}
		
	}

	/**
	 * Returns DATA1, the number column of the contact's first phone row, or null when the contact
	 * has none. The helper cursor is already on its first row, which is why the single-row branch
	 * reads without moving. The multi-row branch rewinds and reads the first row, giving the same
	 * result. The cursor is closed here.
	 */
	private String getPhoneNumber(long id) {
		String number = null;

		// Perform a query on the phone table
		Cursor phonesCursor= queryPhoneNumber(id);

		if (phonesCursor == null || phonesCursor.getCount() == 0) {
			// No valid number
			number = null;
		} else if (phonesCursor.getCount() == 1) {
			// only one number, so get it
			number = phonesCursor.getString(phonesCursor.getColumnIndex(ContactsContract.Data.DATA1));
		} else{
			// several numbers, take the first one
			phonesCursor.moveToPosition(-1);
			while (phonesCursor.moveToNext()) {
			         number  = phonesCursor.getString(
			                 phonesCursor.getColumnIndex(ContactsContract.Data.DATA1));
			         break;
			     }    
		}
		if (phonesCursor != null) {
			phonesCursor.close();
		}

		return number;
	}

	/**
	 * Same lookup as getPhoneNumber, but it reads DISPLAY_NAME, which each phone data row carries
	 * from its contact, so any row yields the contact's name.
	 */
	private String getPhoneName(long id) {
		String name = null;

		// Perform a query on the phone table
		Cursor phonesCursor= queryPhoneName(id);

		if (phonesCursor == null || phonesCursor.getCount() == 0) {
			// No valid number
			name = null;
		} else if (phonesCursor.getCount() == 1) {
			// only one number, so get its name
			name = phonesCursor.getString(phonesCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
		} else{
			// several numbers, take the name of the first one
			phonesCursor.moveToPosition(-1);
			while (phonesCursor.moveToNext()) {
				name  = phonesCursor.getString(
			                 phonesCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
			         break;
			     }    
		}
		if (phonesCursor != null) {
			phonesCursor.close();
		}

		return name;
	}

	/**
	 * Queries the data rows under the contact's data directory whose MIME type is the phone item
	 * type. It returns the cursor positioned on its first row, or null when the query fails or
	 * finds no rows. The caller owns a non-null result and closes it.
	 */
	private Cursor queryPhoneName(long contactId) {
		final ContentResolver cr = getContentResolver();
	    final Uri dataUri = Uri.withAppendedPath(
	            ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId),
	            ContactsContract.Contacts.Data.CONTENT_DIRECTORY);

	    final String[] projection = new String[] {
	            ContactsContract.Contacts.Data._ID,
	            ContactsContract.Contacts.DISPLAY_NAME,
	            ContactsContract.Contacts.Data.IS_SUPER_PRIMARY,
	            ContactsContract.RawContacts.ACCOUNT_TYPE,
	            ContactsContract.Contacts.Data.DATA2,
	            ContactsContract.Contacts.Data.DATA3,
	    };

	    final String selection = ContactsContract.Contacts.Data.MIMETYPE + "=?";

	    final String[] selectionArgs = new String[] {
	            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
	    };

	    Cursor c = cr.query(dataUri, projection, selection, selectionArgs, null);
	    if (c == null || !c.moveToFirst()) {
	        c = null;
	    }
	    return c;
	}

	/**
	 * Same query as queryPhoneName, with DATA1 in place of DISPLAY_NAME, and the same first-row
	 * and null rules.
	 */
	private Cursor queryPhoneNumber(long contactId) {
		final ContentResolver cr = getContentResolver();
	    final Uri dataUri = Uri.withAppendedPath(
	            ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId),
	            ContactsContract.Contacts.Data.CONTENT_DIRECTORY);

	    final String[] projection = new String[] {
	            ContactsContract.Contacts.Data._ID,
	            ContactsContract.Contacts.Data.DATA1,
	            ContactsContract.Contacts.Data.IS_SUPER_PRIMARY,
	            ContactsContract.RawContacts.ACCOUNT_TYPE,
	            ContactsContract.Contacts.Data.DATA2,
	            ContactsContract.Contacts.Data.DATA3,
	    };

	    final String selection = ContactsContract.Contacts.Data.MIMETYPE + "=?";

	    final String[] selectionArgs = new String[] {
	            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
	    };

	    Cursor c = cr.query(dataUri, projection, selection, selectionArgs, null);
	    if (c == null || !c.moveToFirst()) {
	        c = null;
	    }
	    return c;
	}

	// Reads the names stored in SharedPreferences under prefix + index (index 0 to 999).
	public void readNameList(String prefix) {
		for(int i = 0; i < 1000; i++) {
		    String param = prefix + String.valueOf(i);
		    // Missing indices are skipped, so gaps close up: keys phoneName0 and phoneName3 load
		    // as list positions 0 and 1.
		    if(mpref.contains(param)) {
		         tempName.add(mpref.getString(param, "Unknown"));
		    }
		}
	}
	
	/**
	 * Reads numbers the same way as names; positions pair with names only when both key series
	 * exist at the same indices.
	 */
	public void readNumberList(String prefix) {
		for(int i = 0; i < 1000; i++) {
		    String param = prefix + String.valueOf(i);
		    if(mpref.contains(param)) {
		         tempNumber.add(mpref.getString(param, "0"));
		    }
		}
	}

	// Stores the list in SharedPreferences under "phoneName" + index.
	public void writeNameList(ArrayList<String> list) {
		mSharedEditor=mpref.edit();
		for(int i = 0; i < list.size(); i++){
		    mSharedEditor.putString("phoneName" + String.valueOf(i), list.get(i));
		}
		
		// commit() writes synchronously, so the values are stored before the next screen reads
		// them.
		mSharedEditor.commit();
    }
	
	/**
	 * Number counterpart of writeNameList, storing under "phoneNumber" + index.
	 */
	public void writeNumberList(ArrayList<String> list) {
		mSharedEditor=mpref.edit();
		for(int i = 0; i < list.size(); i++) {
		    mSharedEditor.putString("phoneNumber" + String.valueOf(i), list.get(i));
		}
		
		mSharedEditor.commit();
    }
	
	//Initialize and request interstitial ad
	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder()
		.build();
		mInterstitialAd.loadAd(adRequest);
	}
	
	@Override
	public void onBackPressed() {
		// super.onBackPressed() finishes this activity; FilterActivity is then started explicitly,
		// the same target as the back image.
		super.onBackPressed();
		Intent mainIntent = new Intent(this, FilterActivity.class);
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
