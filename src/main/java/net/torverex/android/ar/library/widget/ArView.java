/*
 * Inflates one of three label layouts for an ArViewModel according to its level and fills in the
 * name, distance and price texts. Clicking the label asks the owning activity to show the zone by
 * id. The public fields hold the label's bearing and screen placement, which ArTool reads and
 * writes while laying the label out and animating it.
 */
package net.torverex.android.ar.library.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;

import net.torverex.android.ar.library.BaseActivity;
import net.torverex.android.ar.library.R;
import net.torverex.android.ar.library.entity.ArViewModel;

/**
 * 画面上显示的对象
 * 
 */
public class ArView extends LinearLayout {
	public ArViewModel zone;
	public int level;
	
	public double angle;
	public int x;
	public int y;
	/**
	 * Holds the previous x, saved by ArTool.isBetween before it computes a new x, so the translate
	 * animation can slide from the old position to the new one.
	 */
	public int x2;// 备份
	public int y2;// 备份
	
	public TextView placeName;
	public TextView distance;
	public TextView price;
	public TextView listprice;
	
	public int width;
	public int height;
	private LayoutInflater inflater;
	public View view;
	
	/**
	 * When true, ArTool's height-based getLayoutParams positions the label from y2 instead of y.
	 */
	public boolean isOntouch=false;
	
	public ArView(BaseActivity activity,ArViewModel z, int level) {
		super(activity);
		this.zone = z;
		this.level = level;
		
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Levels 1, 2 and 3 pick arview_l, arview_m and arview_s; the stored level also drives
		// layout and radar drawing.
		switch (level) {
		case 1:
			view = inflater.inflate(R.layout.arview_l, this);
			break;
		case 2:
			view = inflater.inflate(R.layout.arview_m, this);
			break;
		case 3:
			view = inflater.inflate(R.layout.arview_s, this);
			break;
		default:
			break;
		}

		placeName = (TextView) view.findViewById(R.id.place_name);
		placeName.setText(z.sAbName + "");

		// Level 3 labels show only the name, so the distance and price views are looked up and
		// filled only for other levels.
		if (level != 3) {
			distance = (TextView) view.findViewById(R.id.distance);
			price = (TextView) view.findViewById(R.id.price);
			listprice = (TextView) view.findViewById(R.id.listprice);

			setContent();
		}

		setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				activity.showZoneInfo(zone.id);
			}
		});
	}

	/**
	 * 设置显示时，透明度改变动画的区间
	 */
	public void setShowAlpha(int size, int parentH) {

	}

	/**
	 * 设置动画结束后，view的visibility
	 */
	public void setShowViewVisible() {
	}

	/**
	 * 设置隐藏时，透明度改变动画的区间
	 */
	public void setHideAlpha(int size, int parentH) {

	}

	/**
	 * 设置动画结束后，view的visibility
	 */
	public void setHideViewVisible() {

	}

	/**
	 * 设置view显示内容
	 */
	public void setContent() {
		setDistance();

		String txtPrice = "";
		String txtListPrice = "";
		DecimalFormat df = new DecimalFormat("#.##");

		// Prices are integers divided by 100 for display. For example, list price 1999 and price
		// 1500 show ￥15 and 省4.99. A zero price shows the list price with 未上架, and a zero list
		// price shows 免费.
		if (this.zone.iListPrice > 0) {
			if (this.zone.iPrice > 0) {
				txtPrice = "￥" + df.format(this.zone.iPrice / 100.0);
				txtListPrice = "省"
						+ df.format((this.zone.iListPrice - this.zone.iPrice) / 100.0);
			} else {
				txtPrice = "￥" + df.format(this.zone.iListPrice / 100.0);
				txtListPrice = "未上架";
			}
		} else {
			txtPrice = "免费";
		}
		price.setText(txtPrice);
		listprice.setText(txtListPrice);
	}

	public void setDistance() {
		String disStr = "";
		if (this.zone.distance.intValue() != 0) {
			// Above 1000 the value is shown in km with two decimals by integer-dividing by 10 and
			// then dividing by 100, so 1234 becomes 1.23km. Values from 1 to 1000 show metres, and
			// 0 shows N/A.
			if (this.zone.distance.intValue() > 1000) {
				disStr = (this.zone.distance.intValue() / 10) / 100f + "km";
			} else {
				disStr = this.zone.distance.intValue() + "m";
			}
		} else {
			disStr = "N/A";
		}
		distance.setText("(" + disStr + ")");
	}

	@Override
	public String toString() {
		return "ArView [x=" + x + ", y=" + y + ", y2=" + y2 + ", placeName="
				+ placeName.getText() + "]";
	}

}
