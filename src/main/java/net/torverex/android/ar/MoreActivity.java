/*
 * Menu screen in which every item shares one click listener that checks the view id and then opens
 * feedback, about, help or web pages, starts a rating flow, or runs an update check. The update
 * check uses the Umeng update agent with auto-popup turned off, so its listener decides what to
 * show. onDestroy clears that listener so a late result cannot reach a finished screen.
 */
package net.torverex.android.ar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import net.torverex.android.ar.library.BaseActivity;


public class MoreActivity extends BaseActivity {
	/**
	 * Set in onCreate before initMenu, so the listener can use it as the Context for intents and
	 * toasts.
	 */
	private Activity activity = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_layout);
		activity = this;
		initMenu();
	}
	
	
	/**
	 * Starts a check on any network type and installs a listener that shows the update dialog when
	 * an update exists or a toast when the app is current; any other status code shows nothing.
	 */
	public void umengUpdate(final Context context,final boolean isShow) {
		UmengUpdateAgent.update(context);
		// With auto popup off, the dialog appears only through the listener's explicit
		// showUpdateDialog call.
		UmengUpdateAgent.setUpdateAutoPopup(false);
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        
       
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus,UpdateResponse updateInfo) {
				switch (updateStatus) {
				case 0: // update available
					UmengUpdateAgent.showUpdateDialog(context, updateInfo);
					break;
				case 1: // already up to date
					Toast.makeText(context, "已经是最新版本", Toast.LENGTH_SHORT).show();
					break;
				}
			}
		});
	}

	/**
	 * Must run after setContentView; otherwise findViewById returns null and the
	 * setOnClickListener calls throw.
	 */
	public void initMenu() {
		findViewById(R.id.more_page_back_btn).setOnClickListener(mOnClickListener);
		findViewById(R.id.more_page_suggest).setOnClickListener(mOnClickListener);
		findViewById(R.id.more_page_score).setOnClickListener(mOnClickListener);
		findViewById(R.id.more_page_help).setOnClickListener(mOnClickListener);
		findViewById(R.id.more_page_update).setOnClickListener(mOnClickListener);
		findViewById(R.id.more_page_about).setOnClickListener(mOnClickListener);
		findViewById(R.id.more_page_app_dazhe).setOnClickListener(mOnClickListener);
		findViewById(R.id.more_page_app_aid).setOnClickListener(mOnClickListener);
		findViewById(R.id.more_page_app_pengyou).setOnClickListener(mOnClickListener);
		findViewById(R.id.more_page_back_btn).setOnClickListener(mOnClickListener);
		findViewById(R.id.more_page_app_more).setOnClickListener(mOnClickListener);
	}

	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.more_page_suggest) {
				
				Intent intent = new Intent(activity,SuggestActivity.class);
				activity.startActivity(intent);
			
				
			} else if (v.getId() == R.id.more_page_score) {
				// Stays true unless starting the market intent throws, for example when no
				// installed app handles market URIs.
				boolean bHasMarket = true;
			        	try {
			        		Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
			        		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			        		activity.startActivity(intent);
			        	} catch (Exception e) {
			        		bHasMarket = false;
			        		e.printStackTrace();
			        		
			        	}
			        	
			        	// no market app installed: open the web rating page instead
			        	if (!bHasMarket) {
			        		
			        		Intent intent = new Intent(activity,WebPageActivity.class);
			    			intent.putExtra("URL", "http://www.mumayi.com/android-386937.html");
			    			intent.putExtra("title", "给找身边评分");
							activity.startActivity(intent);
			        	}
			} else if (v.getId() == R.id.more_page_help) {
			
				try {
					Intent intent = new Intent(activity,WebPageActivity.class);
	    			intent.putExtra("URL", "file:///android_asset/help.html");
	    			intent.putExtra("title", "帮助中心");
					intent.putExtra("hideRefresh", true);
					intent.putExtra("HASTOOLBAR", false);
					activity.startActivity(intent);
				} catch (Exception ex) {
					Toast.makeText(activity, "帮助文件错误", Toast.LENGTH_SHORT).show();
					ex.printStackTrace();
				}
				
			} else if (v.getId() == R.id.more_page_update) {
				try {
					// The toast appears at once; the result comes later through the listener set
					// in umengUpdate.
					Toast.makeText(MoreActivity.this, "正在检查更新...", Toast.LENGTH_SHORT)
					.show();
					umengUpdate(activity,true);
				} catch (Exception ex) {
					Toast.makeText(activity, "更新失败", Toast.LENGTH_SHORT).show();
					ex.printStackTrace();
				}
				
			} else if (v.getId() == R.id.more_page_about) {
				Intent intent = new Intent(activity,AboutActivity.class);
				activity.startActivity(intent);
			} else if (v.getId() == R.id.more_page_app_more) {
				
				
			} else if (v.getId() == R.id.more_page_app_dazhe) {
				String downloadPath = "http://www.vendor.example/app/discount.apk";

				Uri uri = Uri.parse(downloadPath);
				// ACTION_VIEW hands the download URL to whatever app handles http links;
				// startActivity throws ActivityNotFoundException if none does.
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);

			} else if (v.getId() == R.id.more_page_app_aid) {
				Intent intent = new Intent(activity,WebPageActivity.class);
    			intent.putExtra("URL", "http://wap.vendor.example/download_daoyouzhushou.php");
    			intent.putExtra("title", "导游助手");
				activity.startActivity(intent);
			} else if (v.getId() == R.id.more_page_app_pengyou) {
				String downloadPath = "http://file.partner.example/downloads/client/android/phone/smartertrip.apk";

				Uri uri = Uri.parse(downloadPath);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			} else if (v.getId() == R.id.more_page_back_btn) {
				Log.d("AR","exit more");
				// Closes only this screen, so the activity below it in the back stack is shown
				// again.
				MoreActivity.this.finish();
			}
		}
	};

	@Override
	protected void onDestroy() {
		// A check that answers after this screen is gone has no screen to show its dialog on.
		UmengUpdateAgent.setUpdateListener(null);
		super.onDestroy();
	}
}
