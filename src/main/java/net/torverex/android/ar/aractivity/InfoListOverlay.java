/*
 * Shows a panel of AR points of interest that the host switches among a hide state, a drag state,
 * a shown state and a single-item pop-up. The hide state keeps the list and location bar visible
 * but has no title. setData fills a ListView through InfoListViewAdapter, and tapping a row or the
 * pop-up opens that item's web page in WebPageActivity. While shown, the panel asks the
 * application's location service once a second, through a Handler, until a formatted address
 * arrives, then writes it in the location bar. init must run first, from onFinishInflate or by
 * hand, because it creates the data list and looks up the child views.
 */
package net.torverex.android.ar.aractivity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.torverex.android.ar.ArApplication;
import net.torverex.android.ar.R;
import net.torverex.android.ar.WebPageActivity;
import net.torverex.android.ar.library.entity.ArViewModel;
import net.torverex.android.ar.widget.InfoListViewAdapter;
import net.torverex.android.util.MyLocation;

public class InfoListOverlay extends LinearLayout{
	
	public static final int VIEW_STATE_HIDE=0;
	public static final int VIEW_STATE_SHOW=1;
	public static final int VIEW_STATE_DRAG=2;
	
	/**
	 * Only onTouchEvent reads this; onHide and onPop set HIDE, onDrag sets DRAG and onShow sets
	 * SHOW.
	 */
	private int viewState=VIEW_STATE_HIDE;

	private View title=null;
	private TextView titleText=null;
	private View titleCloseBtn=null;//标题栏的按钮
    
    private View singleItem=null;//主界面图标拖拽的时候，弹出的信息界面
    
    private ArrayList<ArViewModel> dataList=null;
    private InfoListViewAdapter dataAdapter=null;
    private ListView dataListView=null;
	
	public InfoListOverlay(Context context) {
		super(context);
	}
	public InfoListOverlay(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The children exist only once the layout is inflated. Built in code, the caller adds them and
	 * then calls init.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		init();
	}

	/**
	 * A null argument leaves the current contents untouched. Items are copied into the overlay's
	 * own list, so the adapter always wraps dataList: the first call creates the adapter, and
	 * later calls pass it the same list and refresh it. Each call scrolls back to the top.
	 */
	public void setData(List<ArViewModel> data){
		if(data!=null){
			dataList.clear();
			dataList.addAll(data);
			
			if(dataAdapter==null){
				LayoutInflater inflater=(LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				dataAdapter=new InfoListViewAdapter(inflater, dataList);
				this.dataListView.setAdapter(dataAdapter);
			}
			else{
				dataAdapter.changeData(dataList);
				dataAdapter.notifyDataSetChanged();
			}
			
			this.dataListView.setSelection(0);
		}
	}
	
	/**
	 * Linear scan for the first item whose id matches; returns -1 when there is none, which onPop
	 * uses to ignore unknown ids.
	 */
	private int findPosition(int id){
		int pos=-1;
		
		int len=dataList.size();
		for(int i=0;i<len;i++){
			ArViewModel temp=dataList.get(i);
			
			if( temp.getId()==id ){
				pos=i;
				break;
			}
		}
		
		return pos;
	}
	
	/**
	 * Built with no arguments, the handler is bound to the looper of the thread that constructs
	 * the overlay, normally the UI thread, so its callbacks can touch views.
	 */
	private Handler mHandler=new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case LOCATION_CHECK:
				checkLocationInfo();
				break;
			case LOCATION_REFRESH:
				if(bStopCheckLocation){
					startLocation();
				}
				
				break;
			default:
				super.handleMessage(msg);
			}
		}
	};
	
	TextView locationInfo=null;
	private View locationBar=null;
	
	static final int LOCATION_CHECK=0;
	static final int LOCATION_REFRESH=2;
	private TextView locationProgressBar=null;
	private Animation locationPBAnim=null;
	/**
	 * bStopCheckLocation true means the poll loop must not reschedule itself; locing marks that
	 * the first phase of a loop has run.
	 */
	private boolean bStopCheckLocation=true;
	private boolean locing=false;
	/**
	 * Two-phase poll. Example: startLocation sends CHECK at 0 s, and because locing is false this
	 * only spins the icon and schedules a check at 1 s. At 1 s, with no address yet, it spins
	 * again and schedules 2 s. When an address appears, the text is set and the loop ends.
	 */
	private void checkLocationInfo(){
		
		if( !locing ){
			locationProgressBar.startAnimation(locationPBAnim);
			mHandler.sendEmptyMessageDelayed(LOCATION_CHECK, 1000);
		
			locing=true;
		}
		else{
			
			ArApplication app=(ArApplication) this.getContext().getApplicationContext();
			
			MyLocation ml=app.location.getMyLocation();
			if(ml!=null && ml.getFormatAddress()!=null ){
				// Setting the flag before the test below ends the loop, and resetting locing makes
				// the next startLocation begin again with the first phase.
				bStopCheckLocation=true;
				mHandler.removeMessages(LOCATION_REFRESH);
				
				// District, street and street number are joined with no separator.
				locationInfo.setText(String.format("%s%s%s",
						ml.getDistrict(),
						ml.getStreet(),
						ml.getStreetNumber()
						));
				stopLocation();
				locing=false;
			}
			
			if(!bStopCheckLocation){
				locationProgressBar.startAnimation(locationPBAnim);
				mHandler.sendEmptyMessageDelayed(LOCATION_CHECK, 1000);
			}
		}
	}
	
	/**
	 * pos indexes the adapter. Data types 0 and 1 each build their own URL from the item id, and
	 * any other type only shows a toast.
	 */
	public void showInfoWebPage(int pos){
		ArViewModel info=(ArViewModel) dataAdapter.getItem(pos);
		
		String url=null;
		if(info.getDataType()==0){
			url="http://wap.tourzone.example/zonepage.php?zone_id="+info.id+"&skip=1";
		}
		else if(info.getDataType()==1){
			url="http://m.zhuna.cn/hotel-"+info.id+".html?agent_id=YOUR_AGENT_ID";
		}
		
		if(url==null){
			Toast.makeText(this.getContext(), "info err", Toast.LENGTH_SHORT).show();
		}
		else{
			Intent intent=new Intent(this.getContext(), WebPageActivity.class);
			intent.putExtra("URL", url);
			intent.putExtra("title", info.getsName());
			this.getContext().startActivity(intent);
		}
	}
	
	public void init(){
        dataList=new ArrayList<ArViewModel>();
        
        title=findViewById(R.id.info_list_page_title);
        titleCloseBtn=findViewById(R.id.info_list_page_back_btn);
        titleText=(TextView) findViewById(R.id.info_list_page_title_text);
        titleText.setText("");
        
        // onPop stores the item's adapter position in this view's tag before it is shown, which
        // the click handler below reads.
        singleItem=findViewById(R.id.singleItemLayout);
        singleItem.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showInfoWebPage( (Integer)singleItem.getTag() );
			}
		});
        
        dataListView=(ListView) findViewById(R.id.info_detail_list);
        dataListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				showInfoWebPage(position);
			}
		});
        
        locationBar=findViewById(R.id.location_bar);
        locationInfo=(TextView) findViewById(R.id.location_info);
        locationProgressBar=(TextView) findViewById(R.id.location_pb);
        // Tapping the spinner restarts the location lookup by hand.
        locationProgressBar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLocation();
			}
		});
        
        // A linear interpolator keeps the spin at an even speed.
        locationPBAnim=AnimationUtils.loadAnimation(this.getContext(), R.anim.location_shuaxin);
		LinearInterpolator lir=new LinearInterpolator();
		locationPBAnim.setInterpolator(lir);
	}
	
	public void setOnCloseBtnClickListener(final OnClickListener l){
		titleCloseBtn.setOnClickListener(l);
	}
	
	public void setTitle(final String t){
		titleText.setText(t);
	}
	
	/**
	 * ACTION_MOVE events are dropped and reported unhandled unless the panel is fully shown; every
	 * other event goes to the default LinearLayout handling.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		boolean handle = false;

		if (event.getAction() == MotionEvent.ACTION_MOVE
				&& viewState != VIEW_STATE_SHOW) {
		} else {
			handle = super.onTouchEvent(event);
		}

		return handle;
	}
	
	/**
	 * Clears the stop flag and sends an immediate CHECK, so checkLocationInfo runs on the
	 * handler's next turn.
	 */
	private void startLocation(){
		ArApplication app=(ArApplication) this.getContext().getApplicationContext();
		app.location.start();
		
		bStopCheckLocation=false;
		mHandler.sendEmptyMessage(LOCATION_CHECK);
		locationInfo.setText("正在定位...");
	}
	/**
	 * Removing pending CHECK messages and clearing the animation stops both the poll loop and the
	 * spinner.
	 */
	private void stopLocation(){
		ArApplication app=(ArApplication) this.getContext().getApplicationContext();
		app.location.stop();
		
		bStopCheckLocation=true;
		locationProgressBar.clearAnimation();
		mHandler.removeMessages(LOCATION_CHECK);
	}
	
	public void onDrag(){
		Log.d("AR", "onDrag");
		// The guard keeps repeated drag callbacks from redoing the visibility changes.
		if ( viewState != VIEW_STATE_DRAG ){
			viewState=VIEW_STATE_DRAG;
			
			this.singleItem.setVisibility(View.GONE);
			this.title.setVisibility(View.GONE);
			this.dataListView.setVisibility(View.VISIBLE);
			locationBar.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * The title appears only in this state, and each call starts location polling again.
	 */
	public void onShow(){
		
		Log.d("AR", "onShow");
		viewState=VIEW_STATE_SHOW;
		
		this.singleItem.setVisibility(View.GONE);
		this.title.setVisibility(View.VISIBLE);
		this.dataListView.setVisibility(View.VISIBLE);
		locationBar.setVisibility(View.VISIBLE);
		startLocation();
	}
	/**
	 * The list stays visible without the title, and location polling stops.
	 */
	public void onHide(){
		
		Log.d("AR", "onHide");
		viewState=VIEW_STATE_HIDE;
		this.singleItem.setVisibility(View.GONE);
		this.title.setVisibility(View.GONE);
		this.dataListView.setVisibility(View.VISIBLE);
		locationBar.setVisibility(View.VISIBLE);
		
		stopLocation();
	}
	/**
	 * An id that is not in the list changes nothing.
	 */
	public void onPop(int id){
		
		Log.d("AR", "onPop");
		int pos=findPosition(id);
		
		if(pos!=-1){
			viewState=VIEW_STATE_HIDE;
			
			// singleItem is passed as the view to reuse, so the adapter fills it with that row's
			// data; the tag then holds the position for the click handler.
			dataAdapter.getView(pos, this.singleItem, null);
			this.singleItem.setVisibility(View.VISIBLE);
			singleItem.setTag(pos);
			
			this.title.setVisibility(View.GONE);
			this.dataListView.setVisibility(View.GONE);
			locationBar.setVisibility(View.GONE);
		}
	}
	
}
