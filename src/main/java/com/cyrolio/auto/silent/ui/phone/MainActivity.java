/*
 * Main menu screen of the auto-silent app: it starts the prayer and meeting time-tick services,
 * shows a bottom banner ad, and sends each menu tap to its screen. Every navigation tap follows
 * one chain: the button flips, the shared click sound plays, and the sound's completion callback
 * either opens the target screen directly or, if an interstitial ad is loaded, raises a flag and
 * shows the ad. The ad-closed listener reads that flag to choose the destination. The feedback
 * button opens the store page, and the back key goes through a quit dialog.
 */
package com.cyrolio.auto.silent.ui.phone;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.cyrolio.auto.silent.R;
import com.cyrolio.auto.silent.service.TimeTickMeetingService;
import com.cyrolio.auto.silent.service.TimeTickPrayerService;

/**
 * Holds the five menu buttons, one shared click-sound player, per-button flip animators, the ad
 * views, and the flags that carry a chosen destination across an interstitial ad.
 */
public class MainActivity extends Activity {
	
	Button QuickSilentBtn;
	Button PrayerTimeBtn;
	Button MeetingBtn;
	Button AddFilterBtn;
	Button FeedBackBtn;	
	
	/**
	 * One player serves all buttons, so each tap replaces its completion listener; the last tapped
	 * button decides where the sound's end leads.
	 */
	MediaPlayer mp;
	
	ObjectAnimator anim1 , anim2 , anim3 , anim4 , anim5;
	
	/**
	 * Counts back presses: at 0 a press opens the quit dialog and raises it to 1; at 1 a press
	 * ends the app.
	 */
	int backCheck = 0;	
	/**
	 * Each flag is set only just before the interstitial is shown and is read and cleared in
	 * onAdClosed, which turns it into a navigation target.
	 */
	boolean prayer = false;
	boolean meeting = false;
	boolean filter = false;
	boolean quick = false;
	
    private AdView mAdView;
    InterstitialAd mInterstitialAd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before setContentView, otherwise the framework throws;
		// the full-screen flag hides the status bar.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
				             WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// The layout must be set before findViewById below, which looks up the banner container
		// and the buttons.
		setContentView(R.layout.activity_main);
		
		//创建一个interstitial ad object.
		mInterstitialAd = new InterstitialAd(this);
		
		// The ad unit id has to be set before requestNewInterstitial calls loadAd on the same
		// object.
		mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial));
				
		//创建一个 AdRequest 并且装载到 interstitial ad 中.
		requestNewInterstitial();
		
		//设定广告关闭后的跳转
        mInterstitialAd.setAdListener(new AdListener(){
        	// Runs once the user dismisses the interstitial and routes to the screen whose flag
        	// the tap handler set. Clearing the flag first means a later close cannot reopen the
        	// same screen, and finishing this activity removes the menu from the back stack.
        	@Override
            public void onAdClosed() {
        		
        		if(prayer){
        			
        			prayer = false;
        			
        			Intent mainIntent = new Intent(MainActivity.this , PrayerListActivity.class);
        			MainActivity.this.startActivity(mainIntent);
        			MainActivity.this.finish();
        		}
        		
        		if(meeting){
        			
        			meeting = false;
        			
        			Intent mainIntent = new Intent(MainActivity.this , MeetingListActivity.class);
        			MainActivity.this.startActivity(mainIntent);
        			MainActivity.this.finish();
        		}
        		
        		if(filter){
        			
        			filter = false;
        			
        			Intent mainIntent = new Intent(MainActivity.this , FilterActivity.class);
        			MainActivity.this.startActivity(mainIntent);
        			MainActivity.this.finish();        			
        		}
        		
        		if(quick){
        			
        			quick = false;
        			
        			Intent mainIntent = new Intent(MainActivity.this , QuickActivity.class);
        			MainActivity.this.startActivity(mainIntent);
        			MainActivity.this.finish();        			
        		}
        	
            }
        });
		
		// Created once and shared by every button; it is released in onDestroy.
		mp = MediaPlayer.create(this, R.raw.click_sound);
		
		// Create an ad.		
		mAdView = new AdView(this);
        // A smart banner takes the full screen width, and its height depends on the device.
        mAdView.setAdUnitId(getResources().getString(R.string.banner));
        mAdView.setAdSize(AdSize.SMART_BANNER);
        
        // Find the Ad Container.
        RelativeLayout theLayout = (RelativeLayout) this.findViewById(R.id.mainLayout);

        // Add the adView to it.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Pins the banner to the bottom of the root RelativeLayout; width MATCH_PARENT and height
        // WRAP_CONTENT let the ad set its own height.
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        
        theLayout.addView(mAdView, params);      
    
        // Initiate a generic request to load it with an ad.
        mAdView.loadAd(new AdRequest.Builder().build());
		
        
        // Starts both background services each time the menu is created. Calling startService on a
        // service that is already running delivers another start command instead of creating a
        // second instance.
        startService(new Intent(this , TimeTickPrayerService.class));
        startService(new Intent(this , TimeTickMeetingService.class));
        
		// Button ids must exist in activity_main, or the cast result is null and
		// setOnClickListener below throws.
		QuickSilentBtn = (Button)findViewById(R.id.quick_silent_btn);
		PrayerTimeBtn = (Button)findViewById(R.id.prayer_time_btn);
		MeetingBtn = (Button)findViewById(R.id.meeting_btn);
		AddFilterBtn = (Button)findViewById(R.id.add_filter_btn);
		FeedBackBtn = (Button)findViewById(R.id.feedback_btn);
		
		// Prayer-time tap: flip the button and play the click, then go to PrayerListActivity, with
		// an interstitial ad in between when one is ready.
		PrayerTimeBtn.setOnClickListener(new OnClickListener(){
		
		public void onClick(View view){		
			
			// ObjectAnimator exists from API 11 (Honeycomb), so older devices skip the flip and
			// only play the sound before navigating.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				
				// Loads the flip animator from XML and binds it to the tapped view;
				// setDuration(500) replaces any duration set in the XML with half a second.
				anim1 = (ObjectAnimator) AnimatorInflater.loadAnimator(MainActivity.this, R.animator.flip);
		        anim1.setTarget(view);
		        anim1.setDuration(500);
				anim1.start();
								
				// Navigation waits for the click sound to finish, so the flip and sound are seen
				// and heard before the screen changes.
				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){

					@Override
					public void onCompletion(MediaPlayer mp) {
						
						// If the ad is not loaded yet, the user goes straight to the screen; if it
						// is, navigation is deferred to onAdClosed through the prayer flag.
						if(mInterstitialAd.isLoaded()) {
							
							prayer = true;
							
				    		mInterstitialAd.show();
				    		
				    	} else {
				    		
				    		Intent mainIntent = new Intent(MainActivity.this , PrayerListActivity.class);
				    		MainActivity.this.startActivity(mainIntent);
				    		MainActivity.this.finish();
				    		
				    	}
						
					}					
					
				});
				
				// The completion listener is installed before start() so the end of this playback
				// is sure to reach it.
				mp.start();
		        anim1.addListener(new AnimatorListener(){

					@Override
					public void onAnimationCancel(Animator arg0) {
						
					}

					@Override
					public void onAnimationEnd(Animator arg0) {
						

						
					}

					@Override
					public void onAnimationRepeat(Animator arg0) {
						
					}

					@Override
					public void onAnimationStart(Animator arg0) {
						
					}
		        	
		        });	        
			} else {
				
				// Same chain as above without the animation, for pre-Honeycomb devices.
				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){

					@Override
					public void onCompletion(MediaPlayer mp) {
						
						if(mInterstitialAd.isLoaded()) {
							
							prayer = true;
							mInterstitialAd.show();
				    		
				    	} else {
				    		
				    		Intent mainIntent = new Intent(MainActivity.this , PrayerListActivity.class);
				    		MainActivity.this.startActivity(mainIntent);
				    		MainActivity.this.finish();
				    		
				    	}
						
					}					
					
				});
				
				mp.start();
			}
			
		}
		});
		
		// Meeting tap: same flip, sound and ad chain as prayer, leading to MeetingListActivity
		// through the meeting flag.
		MeetingBtn.setOnClickListener(new OnClickListener(){
			
			public void onClick(View view){		
				
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
					
					anim2 = (ObjectAnimator) AnimatorInflater.loadAnimator(MainActivity.this, R.animator.flip);
					anim2.setTarget(view);
					anim2.setDuration(500);
					anim2.start();
					
					mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){

						@Override
						public void onCompletion(MediaPlayer mp) {
							
							if(mInterstitialAd.isLoaded()) {
								
								meeting = true;
					    		mInterstitialAd.show();
					    		
					    	} else {
					    		
					    		Intent mainIntent = new Intent(MainActivity.this , MeetingListActivity.class);
					    		MainActivity.this.startActivity(mainIntent);
					    		MainActivity.this.finish();
					    		
					    	}
							
						}					
						
					});
					    			        
					mp.start();
			        anim2.addListener(new AnimatorListener(){

				@Override
				public void onAnimationCancel(Animator arg0) {
				
				}

				@Override
				public void onAnimationEnd(Animator arg0) {
			
				}

				@Override
				public void onAnimationRepeat(Animator arg0) {
					
				}

				@Override
				public void onAnimationStart(Animator arg0) {
					
				}
		        	
		        });
				} else {
					
					mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){

						@Override
						public void onCompletion(MediaPlayer mp) {
							
							if(mInterstitialAd.isLoaded()) {
								
								meeting = true;
					    		mInterstitialAd.show();
					    		
					    	} else {
					    		
					    		Intent mainIntent = new Intent(MainActivity.this , MeetingListActivity.class);
					    		MainActivity.this.startActivity(mainIntent);
					    		MainActivity.this.finish();
					    		
					    	}
							
						}					
						
					});
					
					mp.start();
				}			
			}
			
		});
		
		// Filter tap: same chain, leading to FilterActivity through the filter flag.
		AddFilterBtn.setOnClickListener(new OnClickListener(){
			
			public void onClick(View view){		
				
				
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
					
					anim3 = (ObjectAnimator) AnimatorInflater.loadAnimator(MainActivity.this, R.animator.flip);
					anim3.setTarget(view);
					anim3.setDuration(500);
					anim3.start();
					
					mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){

						@Override
						public void onCompletion(MediaPlayer mp) {
							
							if(mInterstitialAd.isLoaded()) {
								
								filter = true;
					    		mInterstitialAd.show();
					    		
					    	} else {
					    		
					    		Intent mainIntent = new Intent(MainActivity.this , FilterActivity.class);
					    		MainActivity.this.startActivity(mainIntent);
					    		MainActivity.this.finish();
					    		
					    	}
							
						}					
						
					});			            

					mp.start();
					
			        anim3.addListener(new AnimatorListener(){

				@Override
				public void onAnimationCancel(Animator arg0) {
					
				}

				@Override
				public void onAnimationEnd(Animator arg0) {
					
				}

				@Override
				public void onAnimationRepeat(Animator arg0) {
					
				}

				@Override
				public void onAnimationStart(Animator arg0) {
					
				}
		        	
		        });       
			        
				} else {
					
					mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){

						@Override
						public void onCompletion(MediaPlayer mp) {
							
							if(mInterstitialAd.isLoaded()) {
								
								filter = true;
					    		mInterstitialAd.show();
					    		
					    	} else {
					    		
					    		Intent mainIntent = new Intent(MainActivity.this , FilterActivity.class);
					    		MainActivity.this.startActivity(mainIntent);
					    		MainActivity.this.finish();
					    		
					    	}
							
						}					
						
					});			            

					mp.start();
				}				
			}
			
		});
		
		// Quick-silent tap: same chain, leading to QuickActivity through the quick flag.
		QuickSilentBtn.setOnClickListener(new OnClickListener(){
			
			public void onClick(View view){		
				
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
					
					anim4 = (ObjectAnimator) AnimatorInflater.loadAnimator(MainActivity.this, R.animator.flip);
					anim4.setTarget(view);
					anim4.setDuration(500);
					anim4.start();
					
					mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){

						@Override
						public void onCompletion(MediaPlayer mp) {
							
							if(mInterstitialAd.isLoaded()) {
								
								quick = true;
					    		mInterstitialAd.show();
					    		
					    	} else {
					    		
					    		Intent mainIntent = new Intent(MainActivity.this , QuickActivity.class);
					    		MainActivity.this.startActivity(mainIntent);
					    		MainActivity.this.finish();
					    		
					    	}
							
						}					
						
					});
					mp.start();
			        anim4.addListener(new AnimatorListener(){

				@Override
				public void onAnimationCancel(Animator arg0) {
					
				}

				@Override
				public void onAnimationEnd(Animator arg0) {
					
				}

				@Override
				public void onAnimationRepeat(Animator arg0) {
					
				}

				@Override
				public void onAnimationStart(Animator arg0) {
					
				}
		        	
		        });	
				} else {
					
					mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){

						@Override
						public void onCompletion(MediaPlayer mp) {
							
							if(mInterstitialAd.isLoaded()) {
								
								quick = true;
					    		mInterstitialAd.show();
					    		
					    	} else {
					    		
					    		Intent mainIntent = new Intent(MainActivity.this , QuickActivity.class);
					    		MainActivity.this.startActivity(mainIntent);
					    		MainActivity.this.finish();
					    		
					    	}
							
						}					
						
					});
					mp.start();
				}				
			}
			
		});
		
		// Feedback tap: after the flip and click sound it opens this app's store listing, shows no
		// interstitial, and leaves the menu running.
		FeedBackBtn.setOnClickListener(new OnClickListener(){
			
			public void onClick(View view){		
				
				
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
					
					anim5 = (ObjectAnimator) AnimatorInflater.loadAnimator(MainActivity.this, R.animator.flip);
			        anim5.setTarget(view);
			        anim5.setDuration(500);
					anim5.start();						
										
			        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){

						@Override
						public void onCompletion(MediaPlayer mp) {
							
							// getPackageName returns the application id, which the store URLs
							// below use as the listing id.
							String appName = MainActivity.this.getPackageName();
							
							try {
								// The market: scheme opens the store app when one is installed; if
								// none handles it, ActivityNotFoundException falls back to the web
								// listing in a browser.
								MainActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appName)));
							} catch (android.content.ActivityNotFoundException anfe) {
								MainActivity.this.startActivity(new Intent(Intent.ACTION_VIEW,
										Uri.parse("http://play.google.com/store/apps/details?id=" + appName)));
							}
								
						}					
						
					});	
					
			        mp.start();			        
			        anim5.addListener(new AnimatorListener(){
	
					@Override
					public void onAnimationCancel(Animator arg0) {
						
					}
	
					@Override
					public void onAnimationEnd(Animator arg0) {
						
						
					}
	
					@Override
					public void onAnimationRepeat(Animator arg0) {
						
					}
	
					@Override
					public void onAnimationStart(Animator arg0) {
						
					}
			        	
			        });
				} else {
					
					mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){

						@Override
						public void onCompletion(MediaPlayer mp) {
							
							String appName = MainActivity.this.getPackageName();
							
							try {
								MainActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appName)));
							} catch (android.content.ActivityNotFoundException anfe) {
								MainActivity.this.startActivity(new Intent(Intent.ACTION_VIEW,
										Uri.parse("http://play.google.com/store/apps/details?id=" + appName)));
							}
								
						}					
						
					});	
					
					mp.start();
				}				
				
			}
			
		});	
		
	}

	/**
	 * Builds a default ad request and starts loading the interstitial; isLoaded() in the tap
	 * handlers reports true only after this load completes.
	 */
	private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
	
	/**
	 * The first back press opens the quit dialog instead of leaving; the second press ends the
	 * app.
	 */
	@Override
	public void onBackPressed(){
		
		if(backCheck == 1){
			
			finish();
			// finish() closes this activity, and System.exit(0) then ends the whole process right
			// away.
			System.exit(0);
			
		} else {
			
			backCheck ++;
			showQuitDialog();
		}
	}
	
	/**
	 * The Builder overload that takes a theme constant is API 11 and up; the annotation stops lint
	 * flagging that call.
	 */
	@SuppressLint("NewApi")
	public void showQuitDialog() {	
				
		// create() returns the dialog so its three buttons can be set one by one before show().
		AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this,AlertDialog.THEME_HOLO_LIGHT).create();
		// Setting Dialog Title
		alertDialog.setTitle("Auto Silent Manager");
		// Rate Us opens this app's store listing, using the same market-then-web fallback as the
		// feedback button.
		alertDialog.setButton(Dialog.BUTTON_NEGATIVE , "Rate Us", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				String appName = MainActivity.this.getPackageName();
				try {
					MainActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appName)));
				} catch (android.content.ActivityNotFoundException anfe) {
					MainActivity.this.startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("http://play.google.com/store/apps/details?id=" + appName)));
				}
			}
		});
		// More Apps opens the store's publisher search, falling back to the web developer page if
		// no store app can open market links.
		alertDialog.setButton(Dialog.BUTTON_NEUTRAL , "More Apps", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				try {
	                MainActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Sam%20Rivera")));
	            } catch (android.content.ActivityNotFoundException anfe) {
	                MainActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Sam%20Rivera")));
	            }
			}
		});
		// Quit App only finishes this activity; unlike the second back press, it does not end the
		// process.
		alertDialog.setButton(Dialog.BUTTON_POSITIVE , "Quit App", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				MainActivity.this.finish();
			}
		});		

		// Setting Icon to Dialog
		alertDialog.setIcon(R.drawable.icon);

		// Showing Alert Message
		alertDialog.show();
	}	

	// The click sound's player is released with the screen.
	@Override
	protected void onDestroy() {
		// Releases the shared player's native resources; any click callback that ran after this
		// would find the player unusable, so release happens as the activity is destroyed.
		mp.release();
		super.onDestroy();
	}
}
