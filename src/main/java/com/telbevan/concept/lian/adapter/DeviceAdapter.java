/*
 * Fills device rows of listview_item from a list of DeviceItem, but only when the adapter was
 * built with type DEVICE; any other type gives a count of zero and no views. Each row shows the
 * device name, an image picked from the device type, and a state icon chosen in this order:
 * online, code starting with "&", tag equal to 3, otherwise offline. getItemViewType uses the same
 * online and "&" tests to sort rows into three recycling pools. upDate only swaps the list, so the
 * caller must call notifyDataSetChanged for the view to redraw.
 */
package com.telbevan.concept.lian.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbevan.concept.Log;
import com.telbevan.concept.R;
import com.telbevan.concept.lian.been.DeviceItem;

import java.util.ArrayList;
import java.util.List;

@SuppressLint({ "ViewHolder", "SimpleDateFormat", "ResourceAsColor" })
public class DeviceAdapter extends BaseAdapter {
	private Context mContext;
	// Roboto font loaded once from assets and applied to every device name.
	private Typeface tf;
	private List<DeviceItem> mDeviceList;
	// Mode given at construction; only DEVICE produces rows.
	private int mType;
	public static final int DEVICE = 1;

	public DeviceAdapter(Context context, List<DeviceItem> list, int type) {
		this.mContext = context;
		this.mDeviceList = list;
		this.mType = type;
		tf = Typeface.createFromAsset(mContext.getAssets(),"fonts/Roboto-Regular.ttf");
	}

	@Override
	public int getCount() {
		if (DEVICE == mType) {
			return mDeviceList != null ? mDeviceList.size() : 0;
		} else {
			return 0;
		}

	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the DeviceItem; callers look the item up in their own list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public int getItemViewType(int position) {

		// Online is tested first, so an online device whose code starts with "&" still gets type
		// 0. The code must be non-empty, because substring(0, 1) on an empty string throws.
		if (mDeviceList.get(position).isDeviceOnline()) {// 在线设备
			Log.i("DeviceAdapter--->", "getItemViewType:0");
			return 0;
		}
		else if(mDeviceList.get(position).getcode().substring(0, 1).equals("&")) {//本地密码错误的设备
	            Log.i("DeviceAdapter--->", "getItemViewType:2");
			return 2;
		} else {//离线设备
			Log.i("DeviceAdapter--->", "getItemViewType:1");
			return 1;
		}
	}
	// getItemViewType returns values 0 to 2, so this count must stay at least 3.
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public View getView(int position, View rowView, ViewGroup parent) {

		ViewHolder viewHolder = null;

		// In any mode other than DEVICE, getCount returns 0, so no rows are requested and none are
		// built.
		if (mType != DEVICE) {
			return null;
		}

		// A recycled row already holds its ViewHolder as its tag, so the three child views are
		// looked up only once per inflated row.
		if (rowView == null) {
			rowView = View.inflate(mContext, R.layout.listview_item, null);
			viewHolder = new ViewHolder(rowView);
		} else {
			viewHolder = (ViewHolder) rowView.getTag();
		}
		// A namedefault of "0" shows the Devices label plus the name's second word: "Device 7"
		// splits into ["Device", "7"] and shows the label, a space and 7. Only the second word is
		// kept, so "A B C" shows B. Names without a space are shown as they are.
		if(TextUtils.equals(mDeviceList.get(position).getNamedefault(),"0")){
			if(mDeviceList.get(position).getname().contains(" ")){
				String name[] = mDeviceList.get(position).getname().split(" ",-1);
			    viewHolder.DeviceName.setText(mContext.getString(R.string.Devices)+" "+name[1]);
			}
			else{
				 viewHolder.DeviceName.setText(mDeviceList.get(position).getname());
			}
		}	
		else
			viewHolder.DeviceName.setText(mDeviceList.get(position).getname());
		viewHolder.DeviceName.setTypeface(tf);
		if (mDeviceList.get(position).isDeviceOnline()) {
			Log.i("DeviceAdapter--->","探测设备显示在线的位置是："+position+mDeviceList.get(position).getDeviceType());
			viewHolder.DeviceName.setTextColor(mContext.getResources().getColor(R.color.dark_orange));
			// The first matching substring wins, so the order matters: a type containing both
			// "5250" and "5331" gets the 5250 image. Types that match none get the generic
			// device_online image.
			if(mDeviceList.get(position).getDeviceType().contains("5250")){
			    viewHolder.DeviceImage.setBackgroundResource(R.drawable.ht5250online);
			 }
			   else
			 if(mDeviceList.get(position).getDeviceType().contains("5325")){
			    	viewHolder.DeviceImage.setBackgroundResource(R.drawable.ht5325online);
			  }
			    else
			  if(mDeviceList.get(position).getDeviceType().contains("5326")){
			    	viewHolder.DeviceImage.setBackgroundResource(R.drawable.ht5326online);
			  }
			    else
			  if(mDeviceList.get(position).getDeviceType().contains("0550")){
			    	viewHolder.DeviceImage.setBackgroundResource(R.drawable.ht0550online);
			  }
			    else
			  if(mDeviceList.get(position).getDeviceType().contains("5C05")){
			    	viewHolder.DeviceImage.setBackgroundResource(R.drawable.ht5c05online);
			  }
			    else
			  if(mDeviceList.get(position).getDeviceType().contains("5331")){
			    	viewHolder.DeviceImage.setBackgroundResource(R.drawable.ht5331online);
			  }
			    else
			   if(mDeviceList.get(position).getDeviceType().contains("9505")){
			    	viewHolder.DeviceImage.setBackgroundResource(R.drawable.ht9505online);
			  }
			   else viewHolder.DeviceImage.setBackgroundResource(R.drawable.device_online);
			// Image and icon are set on every call because recycled rows keep whatever the
			// previously bound item left in them.
			viewHolder.icon.setBackgroundResource(R.drawable.online);
		} else 
			{
			Log.i("DeviceAdapter--->","探测设备显示不在线的位置是："+position);
		    Log.i("DeviceAdapter--->","探测设备显示不在线的本地密码是："+mDeviceList.get(position).getcode());
		    // Same "&" test as type 2 in getItemViewType; these rows get the password_error icon.
		    if(mDeviceList.get(position).getcode().substring(0, 1).equals("&"))
		     {

		        if(mDeviceList.get(position).getDeviceType().contains("5250")){
		    	viewHolder.DeviceImage.setBackgroundResource(R.drawable.ht5250offline);
				 }
				   else
				 if(mDeviceList.get(position).getDeviceType().contains("5325")){
				    	viewHolder.DeviceImage.setBackgroundResource(R.drawable.ht5325offline);
				  }
				    else
				  if(mDeviceList.get(position).getDeviceType().contains("5326")){
				    	viewHolder.DeviceImage.setBackgroundResource(R.drawable.ht5326offline);
				  }
				    else
				  if(mDeviceList.get(position).getDeviceType().contains("0550")){
				    	viewHolder.DeviceImage.setBackgroundResource(R.drawable.ht0550offline);
				  }
				    else
				  if(mDeviceList.get(position).getDeviceType().contains("5C05")){
				    	viewHolder.DeviceImage.setBackgroundResource(R.drawable.ht5c05offline);
				  }
				    else
				  if(mDeviceList.get(position).getDeviceType().contains("5331")){
				    	viewHolder.DeviceImage.setBackgroundResource(R.drawable.ht5331offline);
				  }
				    else
				   if(mDeviceList.get(position).getDeviceType().contains("9505")){
				    	viewHolder.DeviceImage.setBackgroundResource(R.drawable.ht9505offline);
				  }
				   else viewHolder.DeviceImage.setBackgroundResource(R.drawable.device_offline);
		        viewHolder.icon.setBackgroundResource(R.drawable.password_error);
		   } 
		   else 
			  if (mDeviceList.get(position).getTag()==3) {
		   
		       if(mDeviceList.get(position).getDeviceType().contains("5250")){
				    	viewHolder.DeviceImage.setBackgroundResource(R.drawable.ht5250offline);
				  }
				    else
				  if(mDeviceList.get(position).getDeviceType().contains("5325")){
				    	viewHolder.DeviceImage.setBackgroundResource(R.drawable.ht5325offline);
				  }
				    else
				  if(mDeviceList.get(position).getDeviceType().contains("5326")){
				    	viewHolder.DeviceImage.setBackgroundResource(R.drawable.ht5326offline);
				  }
				    else
				  if(mDeviceList.get(position).getDeviceType().contains("0550")){
				    	viewHolder.DeviceImage.setBackgroundResource(R.drawable.ht0550offline);
				  }
				    else
				  if(mDeviceList.get(position).getDeviceType().contains("5C05")){
				    	viewHolder.DeviceImage.setBackgroundResource(R.drawable.ht5c05offline);
				  }
				    else
				  if(mDeviceList.get(position).getDeviceType().contains("5331")){
				    	viewHolder.DeviceImage.setBackgroundResource(R.drawable.ht5331offline);
				  }
				    else
				   if(mDeviceList.get(position).getDeviceType().contains("9505")){
				    	viewHolder.DeviceImage.setBackgroundResource(R.drawable.ht9505offline);
				  }
				   else viewHolder.DeviceImage.setBackgroundResource(R.drawable.device_offline);
		        viewHolder.icon.setBackgroundResource(R.drawable.password_state);
		     } 
		     else 
		      {
		    	   if(mDeviceList.get(position).getDeviceType().contains("5250")){
		    	    viewHolder.DeviceImage.setBackgroundResource(R.drawable.ht5250offline);
		    	  }
		    	    else
		    	  if(mDeviceList.get(position).getDeviceType().contains("5325")){
		    	    viewHolder.DeviceImage.setBackgroundResource(R.drawable.ht5325offline);
		    	  }
		    	    else
		    	  if(mDeviceList.get(position).getDeviceType().contains("5326")){
		    	    viewHolder.DeviceImage.setBackgroundResource(R.drawable.ht5326offline);
		    	  }
		    	    else
		    	  if(mDeviceList.get(position).getDeviceType().contains("0550")){
		    	    viewHolder.DeviceImage.setBackgroundResource(R.drawable.ht0550offline);
		    	  }
		    	    else
		    	  if(mDeviceList.get(position).getDeviceType().contains("5C05")){
		    	    viewHolder.DeviceImage.setBackgroundResource(R.drawable.ht5c05offline);
		    	  }
		    	    else
		    	  if(mDeviceList.get(position).getDeviceType().contains("5331")){
		    	    viewHolder.DeviceImage.setBackgroundResource(R.drawable.ht5331offline);
		    	  }
		    	    else
		    	   if(mDeviceList.get(position).getDeviceType().contains("9505")){
		    	    viewHolder.DeviceImage.setBackgroundResource(R.drawable.ht9505offline);
		    	  }
		    	   else viewHolder.DeviceImage.setBackgroundResource(R.drawable.device_offline);
		      // Every other offline row gets the plain offline icon.
		      viewHolder.icon.setBackgroundResource(R.drawable.offline);
		      }

		}
		return rowView;
	}

	class ViewHolder {
		ImageView DeviceImage;
		TextView DeviceName;
		ImageView icon;

		public ViewHolder(View view) {
			DeviceImage = (ImageView) view.findViewById(R.id.DeviceImage);
			DeviceName = (TextView) view.findViewById(R.id.DeviceName);
			icon = (ImageView) view.findViewById(R.id.icon);
			// Storing the holder as the row's tag is what lets getView reuse it when the row is
			// recycled.
			view.setTag(this);
		}
	}

	// Replaces the list reference only; nothing is notified here.
	public void upDate(ArrayList<DeviceItem> list) {
		mDeviceList = list;
	}
}
