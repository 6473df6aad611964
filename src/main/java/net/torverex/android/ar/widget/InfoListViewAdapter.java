/*
 * Feeds a list view with rows built from ArViewModel items: name, address, distance, price and a
 * five-star rating. The adapter keeps its own list, which changeData swaps, and getView fills a
 * recycled or newly inflated row from the item at that position.
 */
package net.torverex.android.ar.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.torverex.android.ar.R;
import net.torverex.android.ar.library.entity.ArViewModel;

public class InfoListViewAdapter extends BaseAdapter{
	private List<ArViewModel> data = new ArrayList<ArViewModel>();
	private LayoutInflater inflater = null; 
	
	public InfoListViewAdapter(LayoutInflater inflater,List<ArViewModel> array){
		this.data.addAll(array);
		this.inflater = inflater;
	}
	
	/**
	 * Replaces the contents in place; nothing here notifies the list view, so a redraw needs
	 * notifyDataSetChanged from the caller.
	 */
	public void changeData(List<ArViewModel> array){
		data.clear();
		data.addAll(array);
	}
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = inflater.inflate(R.layout.info_detail_list_item, null);
		}
		ViewGroup view = (ViewGroup)convertView;
		ArViewModel info = data.get(position);
		
		TextView name = (TextView)view.findViewById(R.id.info_name);
		TextView addr = (TextView)view.findViewById(R.id.info_address);
		TextView distance = (TextView)view.findViewById(R.id.info_distance);
		TextView curPrice = (TextView)view.findViewById(R.id.info_cur_price);
		TextView oldPrice = (TextView)view.findViewById(R.id.info_old_price);
		ImageView grade[] = new ImageView[]{
				(ImageView)view.findViewById(R.id.info_grade1),
				(ImageView)view.findViewById(R.id.info_grade2),
				(ImageView)view.findViewById(R.id.info_grade3),
				(ImageView)view.findViewById(R.id.info_grade4),
				(ImageView)view.findViewById(R.id.info_grade5)
		};
		
		// Set on every bind because rows are recycled; oldPrice gets no text here.
		oldPrice.getPaint().setStrikeThruText(true);
		if(info.getiPrice()>0){
			// Integer division by 100 drops the remainder: 12345 shows as the currency sign and
			// 123; zero or less leaves the field empty.
			curPrice.setText(String.format("\u00a5%d",info.getiPrice()/100));
		}else{
			curPrice.setText("");
		}
		// All stars are reset first so a recycled row keeps none from its earlier item.
		for(int i=0;i< 5 ;i++){
			grade[i].setImageResource(R.drawable.xingxing2);
		}
		if(info.getStartRting()>=0){
			int len = info.getStartRting();
			// Capping at five keeps the index inside the array.
			len = len > 5 ? 5:len;
			for(int i = 0; i< len ; i++){
				grade[i].setImageResource(R.drawable.xingxing1);
			}
		}
		name.setText(info.getsName());
		addr.setText(info.getsAddress());
		// Metres become kilometres with one decimal, e.g. 2360 gives 2.4KM.
		distance.setText(String.format("%.1fKM",info.getDistance().intValue()/1000.f));
		return convertView;
	}
}
