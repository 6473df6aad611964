/*
 * Draws the main menu overlay, which toggles between a collapsed back button labeled with the
 * current choice and an expanded left menu of three entries plus a More link. Labels, data types
 * and data sizes come from resource arrays indexed by menu position, so each array needs at least
 * as many entries as menuIds. Choosing an entry collapses the menu and reports its position, its
 * data type and the whole size array to the OnMenuSelectListener. isShowing records the expanded
 * state, and showMenu() reapplies it, for example from onResume.
 */
package net.torverex.android.ar.aractivity;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import net.torverex.android.ar.MoreActivity;
import net.torverex.android.ar.R;

public class MenuOverlay extends FrameLayout{
	
	public static interface OnMenuSelectListener{
		/**
		 * A call with pos -1, type 0 and a null size marks a tap on the back button that opens the
		 * menu, not a choice.
		 */
		public void onMenuSelect(View menuView, int pos, int dataType, int[] size);
	}

	/**
	 * This order fixes the position passed to the listener and the index into the three resource
	 * arrays.
	 */
	private int[] menuIds={
		R.id.main_menu_all,
		R.id.main_menu_zone,
		R.id.main_menu_hotel,
	};
	private String[] menuText=null;
	private int[] menuDataSize=null;
	private int[] menuDataType=null;

	private ViewGroup leftMenuView=null;
	
	private ViewGroup backMenuView=null;
	private TextView backMenuViewText=null;
	
	private boolean isShowing=false;
	private int selectedMenuPos=0;
	
	private OnMenuSelectListener onMenuSelectListener=null;
	
	public MenuOverlay(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		init();
	}
	public MenuOverlay(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init();
	}
	public MenuOverlay(Context context) {
		super(context);
		
		init();
	}
	
	private void init(){
		
		LayoutInflater layoutInflater=(LayoutInflater) 
				getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// The layout is inflated with this view as parent for its layout params but not attached,
		// then added explicitly.
		View view=layoutInflater.inflate(R.layout.menu_layout, this, false);
		this.addView(view);
		
		menuText=getContext().getResources().getStringArray(R.array.main_menu_text);
		menuDataSize=getContext().getResources().getIntArray(R.array.main_menu_data_size);
		menuDataType=getContext().getResources().getIntArray(R.array.main_menu_data_type);
		
		for(int i=0;i<menuIds.length;i++){
			findViewById(menuIds[i]).setOnClickListener(menuClickListener);
		}
		
		leftMenuView=(ViewGroup) findViewById(R.id.leftMenu);
		
		// While the menu is expanded, a tap on the empty area reselects the current position,
		// which collapses the menu without changing the choice. While it is collapsed, the touch
		// is reported unhandled and passes through.
		findViewById(R.id.menu_blank_area).setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				boolean handle=false;
				if( MenuOverlay.this.isShowing ){
					onSelectMenu(selectedMenuPos);
					handle=true;
				}
				
				return handle;
			}
		});
		
		findViewById(R.id.leftMenu_MORE).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getContext(), MoreActivity.class);
				getContext().startActivity(intent);
			}
		});
		
		selectedMenuPos=0;
		
		backMenuView=(ViewGroup) findViewById(R.id.back_menu_btn);
		backMenuViewText=(TextView) backMenuView.findViewById(R.id.caidan_btn_text);
		backMenuViewText.setText(menuText[selectedMenuPos]);
		// The listener is notified before the menu expands.
		backMenuView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if ( onMenuSelectListener!=null ){
					onMenuSelectListener.onMenuSelect(v, -1, 0, null);
				}
				
				onChangeMenu();
			}
		});
		
		// The overlay starts collapsed, showing the first label.
		onSelectMenu(selectedMenuPos);
	}
	
	private OnClickListener menuClickListener=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// The clicked view is matched to an index by id; views whose ids are not in menuIds
			// are ignored.
			for(int i=0;i<menuIds.length;i++){
				if(v.getId()==menuIds[i]){
					onSelectMenu(i);
					if(onMenuSelectListener!=null){
						onMenuSelectListener.onMenuSelect(v, i, menuDataType[i], menuDataSize);
					}
					
					break;
				}
			}
			
		}
	};
	
	public OnMenuSelectListener getOnMenuSelectListener() {
		return onMenuSelectListener;
	}
	public void setOnMenuSelectListener(OnMenuSelectListener onMenuSelectListener) {
		this.onMenuSelectListener = onMenuSelectListener;
	}
	
	public boolean isShowing(){
		return this.isShowing;
	}
	
	/**
	 * Collapses the menu and relabels the back button; it does not notify the listener itself.
	 */
	public void onSelectMenu(int position){
		isShowing=false;
		selectedMenuPos=position;
		
		this.leftMenuView.setVisibility(View.GONE);
		backMenuViewText.setText(menuText[selectedMenuPos]);
		this.backMenuView.setVisibility(View.VISIBLE);
	}
	
	public void onChangeMenu(){
		isShowing=true;
		
		this.backMenuView.setVisibility(View.GONE);
		this.leftMenuView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Both parts are hidden but isShowing is left as it is, so a later showMenu() restores the
	 * previous state.
	 */
	public void hideMenu(){
		this.leftMenuView.setVisibility(View.GONE);
		this.backMenuView.setVisibility(View.GONE);
	}
	public void showMenu(boolean isShowing){
		this.isShowing=isShowing;
		showMenu();
	}
	public void showMenu(){
		if( isShowing ){
			this.backMenuView.setVisibility(View.GONE);
			this.leftMenuView.setVisibility(View.VISIBLE);
		}
		else{
			this.leftMenuView.setVisibility(View.GONE);
			this.backMenuView.setVisibility(View.VISIBLE);
		}
	}
	public void onResume(){
		showMenu();
	}
}
