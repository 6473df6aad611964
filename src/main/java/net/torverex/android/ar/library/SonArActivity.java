/*
 * Runs the AR screen on top of BaseArActivity, adding a close button, a progress-dialog messenger,
 * a browser hand-off for zone details and a first-run tutorial popup. onInit finds the views and
 * installs the messenger. After results render, onRenderView checks a private preference and shows
 * the tutorial if it has not been shown before. The popup is built once and reused, and its next
 * button steps through pages using the shared count field.
 */
package net.torverex.android.ar.library;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import java.util.List;

import net.torverex.android.ar.library.util.Config;
import net.torverex.android.ar.library.widget.ArView;

public class SonArActivity extends BaseArActivity {
	private static final String TAG="sonArActivity";
	
	private ImageView close;

	private ProgressDialog progressDialog;
	@SuppressWarnings("unused")
	private int sensitivity = 3;
	
	private PopupWindow mPopupWindow = null;
	private SharedPreferences sharedPreferences = null;
	private RelativeLayout parent = null;
	private ImageView newPlayerBtn = null;
	private ImageView newPlayerImage = null;
	/**
	 * Tutorial page index: 0 before any tap, 1 after one tap, 2 after two.
	 */
	private int count = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ar);
		hideAppViews();
	}

	@Override
	public void onInit() {
		parent = (RelativeLayout) findViewById(R.id.parent);
		
		close = (ImageView) findViewById(R.id.close);
		
		close.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		progressDialog = new ProgressDialog(this);
		setArMessager(new ArMessager());
	}
	
	class ArMessager implements IArMessager {

		@Override
		public void setMessage(Object obj) {
			// The message object is cast to CharSequence, so callers must pass text or this throws
			// ClassCastException; setting a message also shows the dialog.
			progressDialog.setMessage((CharSequence) obj);
			progressDialog.show();
		}

		@Override
		public void dismiss() {
			progressDialog.dismiss();
		}

		@Override
		public void show() {}

		@Override
		public boolean isShowing() {
			return progressDialog.isShowing();
		}

	}
	
	@Override
	public void showZoneInfo(int zoneId) {
		String url = "http://" + Config.WAP_SERVER + "/zonepage.php?zone_id=" + zoneId + "&skip=1";
		Uri uri = Uri.parse(url);
		
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}
	
	@Override
	public void onRenderView(List<ArView> result) {
		initNewPlayerSharedPreferences();
	}
	
	private void initNewPlayerSharedPreferences() {
		sharedPreferences = getSharedPreferences("new_player_lead", Activity.MODE_PRIVATE);
		// The default of true treats a missing value, as on first launch, as a new player.
		boolean is_new_player = sharedPreferences.getBoolean("new_player", true);
		if (is_new_player) {
			showNewPlayerLead();
			// The flag is cleared as soon as the lead is shown, so it does not reappear even if
			// the user never finishes it; commit writes synchronously.
			sharedPreferences.edit().putBoolean("new_player", false).commit();
		}
	}
	
	public void showNewPlayerLead() {
		// Created once and kept, so the click listener and count carry over between calls.
		if (mPopupWindow == null) { 
			this.mPopupWindow = this.initNewPlayerLead();
		}
		
		// Anchoring needs parent, which onInit sets.
		mPopupWindow.showAtLocation(parent, Gravity.CENTER , 0, 0);
	}
	
	private PopupWindow initNewPlayerLead() {
		LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View topWindow = mLayoutInflater.inflate(R.layout.new_player_lead, null);
		
		// The lead covers the whole window.
		PopupWindow popupWindow = new PopupWindow(topWindow, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setOutsideTouchable(false);
		
		newPlayerImage = (ImageView) topWindow.findViewById(R.id.new_player_image);
		newPlayerBtn = (ImageView) topWindow.findViewById(R.id.btn_next);
		newPlayerBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Tap one swaps to the second image, tap two to the third image and the finish
				// button, and tap three dismisses the popup and resets count.
				if (count == 0) {
					Drawable imageDrawable = getResources().getDrawable(R.drawable.new_player_2);
					newPlayerImage.setImageDrawable(imageDrawable);
					count ++;
				} else if (count == 1) {
					Drawable imageDrawable = getResources().getDrawable(R.drawable.new_player_3);
					Drawable btnDrawable = getResources().getDrawable(R.drawable.btn_complate);
					newPlayerImage.setImageDrawable(imageDrawable);
					newPlayerBtn.setImageDrawable(btnDrawable);
					count ++;
				} else {
					mPopupWindow.dismiss();
					count = 0;
				}
				
			}
		});
		
		return popupWindow;
	}
	
	@Override
	public void setLocationInfo() {
		
	}
}
