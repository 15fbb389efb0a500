/*
 * Full-screen panel whose two buttons change the ringer by starting SilentService or
 * NormalService, and whose back icon returns to MainActivity. Each button stops the other service
 * before starting its own. Both services act in onStartCommand, so a repeated tap on the same
 * button applies the mode again. The back icon and the back key both start MainActivity and then
 * finish this screen.
 */
package com.cyrolio.auto.silent.ui.phone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.cyrolio.auto.silent.R;
import com.cyrolio.auto.silent.service.NormalService;
import com.cyrolio.auto.silent.service.SilentService;

/**
 * Silences the ringer now, or sets it back to normal.
 */
public class QuickActivity extends Activity {

	Button silentBtn, normalBtn;
	ImageView backBtn;

	Intent silent;
	Intent normal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android throws when the window
		// is set up.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_quick);

		// Built once and reused, so stopService and startService always name the same two
		// components.
		silent = new Intent(this, SilentService.class);
		normal = new Intent(this, NormalService.class);

		silentBtn = (Button) findViewById(R.id.silent_btn);
		normalBtn = (Button) findViewById(R.id.normal_btn);
		backBtn = (ImageView) findViewById(R.id.back_btn);

		// As the receivers do, the opposite service is stopped before one is started.
		silentBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stopService(normal);
				startService(silent);
			}
		});

		normalBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stopService(silent);
				startService(normal);
			}
		});

		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mainIntent = new Intent(QuickActivity.this, MainActivity.class);
				startActivity(mainIntent);
				finish();
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Intent mainIntent = new Intent(this, MainActivity.class);
		startActivity(mainIntent);
		finish();
	}
}
