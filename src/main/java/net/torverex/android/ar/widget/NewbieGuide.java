/*
 * Full-window guide dialog that closes on any touch, back press or outside tap; the context must
 * be an Activity, as it is cast to one to become the owner.
 */
package net.torverex.android.ar.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.Window;

import net.torverex.android.ar.R;

public class NewbieGuide  extends Dialog implements DialogInterface.OnCancelListener  {
	public NewbieGuide(Context context){
		super(context,R.style.NormalDialog);
		setOwnerActivity((Activity)context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.newbie_guide);
		setCanceledOnTouchOutside(true);
		setCancelable(true);
		setOnCancelListener(this); 
	}
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		this.dismiss();
		return true;
	}
	@Override
	public void onCancel(DialogInterface dialog) {
		this.dismiss();
	}
}
