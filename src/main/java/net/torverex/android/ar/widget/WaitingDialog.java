/*
 * Untitled progress dialog with a settable message; its context must be an Activity, and
 * dismissing does nothing once that Activity is finishing.
 */
package net.torverex.android.ar.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.torverex.android.ar.R;

public class WaitingDialog extends Dialog{
	Activity activity = null;
	
	public WaitingDialog(Context context) {
    	super(context, R.style.NormalDialog);
    	this.activity = (Activity)context;
    	setOwnerActivity((Activity)context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.waiting_dialog);
        ProgressBar pb = (ProgressBar)findViewById(R.id.progressBar);
        // Turns off bitmap filtering on the spinner drawable, so it is not smoothed when scaled.
        pb.getIndeterminateDrawable().setFilterBitmap(false);
    }
    
    public void setMessage(String message){
    	((TextView)findViewById(R.id.message)).setText(message);
    }
    
    public void dismiss() {
    	if(!activity.isFinishing()){
    		super.dismiss();
    	}
    }
}
