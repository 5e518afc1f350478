/*
 * Shows language rows, each a flag image and a label taken from two parallel arrays, and paints
 * the row at selectedPosition dark orange. The row count comes from the image array, so the text
 * array must be at least as long. setSelectedPosition does not notify, so the caller must refresh
 * the list to see the new highlight.
 */
package com.telbevan.concept.lian.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbevan.concept.R;

public class MyAdapter extends BaseAdapter {
	/**
	 * -1 matches no row, so nothing is highlighted at first.
	 */
	private int selectedPosition = -1;//选中的位置  
	private Context mContext;
    private String[] langTexts;	
    private int[] langImages;
	public MyAdapter(Context context, int[] images, String[] texts) {
		this.mContext = context;	
		this.langImages=images;
	    this.langTexts=texts;	
	}

	@Override
	public int getCount() {
	    return langImages!=null?langImages.length:0;       
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	  
	public void setSelectedPosition(int position) {  
	    	selectedPosition = position;  
	}  
	@Override
	public View getView(int position, View rowView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (rowView == null) {
			rowView = View.inflate(mContext, R.layout.listview_langitem,null);
			viewHolder = new ViewHolder(rowView);
		} else {
			viewHolder = (ViewHolder) rowView.getTag();
		}
		viewHolder.LangFlag.setBackgroundResource(langImages[position]);
		viewHolder.LangTv.setText(langTexts[position]);
	    if (position == selectedPosition) {  
	            /*动态改变选中item的背景颜色*/ 
	    	rowView.setBackgroundColor(mContext.getResources().getColor(R.color.dark_orange));  
	        } else {
	             // A recycled row may still carry the highlight colour, so every unselected row is
	             // set back to the selector background.
	             rowView.setBackgroundResource(R.drawable.selector_item_bg);
	        }  
	   return rowView;	
	}

	class ViewHolder {
		ImageView LangFlag;
		TextView LangTv;
		public ViewHolder(View view) {
			LangFlag = (ImageView) view.findViewById(R.id.LangFlag);
			LangTv = (TextView) view.findViewById(R.id.LangTv);
			view.setTag(this);
		}
	}
}
