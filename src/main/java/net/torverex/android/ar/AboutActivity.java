/*
 * Shows an about screen whose version label switches on each tap between a short form (the app
 * name plus versionName) and a detailed form that adds a build date taken from the installed APK
 * file. Both strings are read from PackageManager each time they are shown. The bDetail flag
 * records which form is on screen, so the click handler knows which one to switch to.
 */
package net.torverex.android.ar;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import net.torverex.android.ar.library.BaseActivity;

public class AboutActivity extends BaseActivity{
	private TextView version = null;
	/**
	 * True while the detailed text is shown; it starts false because onCreate sets the short text
	 * first.
	 */
	private boolean bDetail = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		findViewById(R.id.about_page_back_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AboutActivity.this.finish();
			}
		});
		
		
		version = (TextView) findViewById(R.id.text_version);
		
		version.setText(getVersion());
		
		version.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (bDetail) {
					version.setText(getVersion());
					bDetail = false;
				} else {
					version.setText(getVersionDetail());
					bDetail = true;
				}
			}
		});

	}
	
	
	/**
	 * Returns the name and versionName, plus a second line "(Build" followed by the file's yyMMdd
	 * date when the APK file exists. If reading the file fails, only that line is dropped; if the
	 * package lookup fails, the result is null.
	 */
	public String getVersionDetail()
	{
		PackageManager manager = this.getPackageManager();
		String versionName = null;
		try {
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			String bstr = "";
			try {
				// build date is taken from the APK file's modification time
				String dir = info.applicationInfo.publicSourceDir;
				File file = new File(dir);
				if (file.exists()) {
					// Two-digit year, month and day, so the build tag is always six digits.
					SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd");
					Calendar cal = Calendar.getInstance();
					cal.setTimeInMillis(file.lastModified());
					
					bstr = String.format("(Build%s)", sdf.format(cal.getTime()));
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
			if (TextUtils.isEmpty(bstr)) {
				versionName = String.format("找身边　V%s", info.versionName);
			} else {
				versionName = String.format("找身边　V%s\n%s", info.versionName,bstr);
			}
			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return versionName;
	}
	
	
	/**
	 * Returns the app name prefix followed by the full versionName, or null if the package lookup
	 * throws.
	 */
	public String getVersion() {
		PackageManager manager = this.getPackageManager();
		String versionName = null;
		try {
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			String v = info.versionName;
			int index = v.indexOf("\\.");
			if (index != -1) {
				index = v.indexOf("\\.", index + 1);
			}

			if (index != -1) {
				v = v.substring(0, index);
			}

			versionName = "找身边　V" + info.versionName;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return versionName;
	}

}
