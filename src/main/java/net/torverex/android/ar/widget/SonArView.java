/*
 * Marker view in an AR scene that fades and slides while a drag moves between the marker and its
 * detail panel. setContent binds the rating bar, logo and panel, picks backgrounds by data type
 * and fills the stars; the alpha and position methods rely on it having run. Drag steps go to
 * setHideAlpha or setShowAlpha, which snap to setHideViewVisible or setShowViewVisible once the
 * drag passes a sixth of the height.
 */
package net.torverex.android.ar.widget;

import android.graphics.Color;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import net.torverex.android.ar.R;
import net.torverex.android.ar.library.BaseArActivity;
import net.torverex.android.ar.library.entity.ArViewModel;
import net.torverex.android.ar.library.widget.ArView;

public class SonArView extends ArView {
	private ImageView[] grade = new ImageView[5];
	private View  grade_layout;
	private ImageView top_image_logo;
	private View detail_layout;
	//第一次进入详细界面
	private boolean isFirstShow  = true;
	//第一次回到ArView
	private boolean isFirstHide = true;
	public SonArView(BaseArActivity context, ArViewModel z, int level) {
		super(context, z, level);
	}
	@Override
	public void setHideAlpha(int i,int h_window) {
		// For height 1200 and i = -100, a is -21 and b is 234; within 200 pixels the view fades
		// and its y shifts by y*i/360.
		int a = (int) ((i*1.0/h_window) * 255);
		int b = 255 + a;
		if(Math.abs(i)<h_window/6) {
			setViewAlpha(b);
			AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams)this.getLayoutParams();
			lp.y += (lp.y*i/(h_window*3/10));
			// Here a level-1 view is held at or below three tenths of the window height.
			if(level == 1 && lp.y<=(h_window/10*3)) lp.y = h_window/10*3;
			setLayoutParams(lp);
		}else {
			setHideViewVisible();
		}
		invalidate();
	}
	@Override
	public void setHideViewVisible() {
		isOntouch = false;
		if(level==2) {//如果是子view
			detail_layout.setVisibility(View.GONE);
			top_image_logo.setVisibility(View.VISIBLE);
			setViewAlpha(255);
		}else{//如果是重叠View
			setViewAlpha(255);
			this.setVisibility(View.VISIBLE);
		}
	}
	@Override
	public void setShowAlpha(int width,int height) {
		// Alpha grows with the drag: width 100 over height 1200 gives 42, about 85 at the
		// one-sixth threshold.
		int a = (int) (255*(width*2.0/height));
		// A drag starts from fully transparent with the detail panel shown; setShowViewVisible
		// re-arms this flag for the next drag.
		if(isFirstShow) {
			setViewAlpha(0);
			detail_layout.setVisibility(View.VISIBLE);
			isFirstShow = false;
		}
		//滑动距离小于高度1/6--透明度改变
		if(width < height / 6) {
			setViewAlpha(a);
			AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams)this.getLayoutParams();
			// The compound assignment casts the double result back to int.
			lp.y += (lp.y*width*1.0/height);
			setLayoutParams(lp);
		}else {		
			setShowViewVisible();
		}
		invalidate();
	}
	@Override
	public void setShowViewVisible() {
		// isOntouch is set true here and false in setHideViewVisible.
		isOntouch = true;
		isFirstShow = true;
		if(level==2) {//子view
			detail_layout.setVisibility(View.VISIBLE);
			top_image_logo.setVisibility(View.GONE);
			setViewAlpha(255);
		}else{//重叠View
			setViewAlpha(255);
			this.setVisibility(View.GONE);
		}
	}
	public void setViewAlpha(int i) {
		price.getBackground().setAlpha(i);
		price.setTextColor(Color.argb(i, 255, 255, 255));
		placeName.setTextColor(Color.argb(i, 0, 0, 0));
		distance.setTextColor(Color.argb(i, 102, 102, 102));
		grade_layout.getBackground().setAlpha(i);
		// Looks the stars up on every call, so grade_layout from setContent must already be set.
		getGradeImageView();
		int len = grade.length;
		for(int k = 0;k < len;k++) {
			grade[k].getBackground().setAlpha(i);
		}
	}
	@Override
	public void setContent() {
		super.setContent();
		grade = new ImageView[5];
		grade_layout = view.findViewById(R.id.grade_layout);
		top_image_logo = (ImageView) view.findViewById(R.id.top_image_logo);
		detail_layout = view.findViewById(R.id.detail_layout);
		int dataType = zone.dataType;
		if(dataType == 1) {//住宿
			price.setBackgroundResource(R.drawable.zhusu_bg1);
			grade_layout.setBackgroundResource(R.drawable.fengjing_bg2);
			view.findViewById(R.id.top_image_logo).setBackgroundResource(R.drawable.zhusu_btn);
		}else if(dataType == 0) {//风景
			price.setBackgroundResource(R.drawable.fengjing_bg1);
			grade_layout.setBackgroundResource(R.drawable.fengjing_bg2);
			view.findViewById(R.id.top_image_logo).setBackgroundResource(R.drawable.fengjing_btn);
		}
		getGradeImageView();
		int ring = zone.startRting;
		// At most five stars are filled; zero or less fills none.
		ring = ring>=5 ? 5:ring;
		for(int i = 0; i< ring ; i++){
			grade[i].setBackgroundResource(R.drawable.xingxing1);
		}
	}
	@Override
	public void setDistance() {
		/*
		 * 距离
		 */
		String km = "N/A";
		if(zone.distance.intValue()!=0) {
			if(zone.distance.intValue()>1000) {
				// Above 1000 metres the last digit is dropped before dividing: 2345 gives 2.34km;
				// exactly 1000 shows as 1000m and zero as N/A.
				km = zone.distance.intValue()/10/100f+"km";
			}else {
				km = zone.distance.intValue()+"m";
			}
		}
		distance.setText(km);
	}
	public void getGradeImageView() {
		grade[0] = (ImageView)grade_layout.findViewById(R.id.info_grade1_arview);
		grade[1] = (ImageView)grade_layout.findViewById(R.id.info_grade2_arview);
		grade[2] = (ImageView)grade_layout.findViewById(R.id.info_grade3_arview);
		grade[3] = (ImageView)grade_layout.findViewById(R.id.info_grade4_arview);
		grade[4] = (ImageView)grade_layout.findViewById(R.id.info_grade5_arview);
	}
}
