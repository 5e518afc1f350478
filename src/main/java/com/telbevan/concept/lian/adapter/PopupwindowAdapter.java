/*
 * Shows WifiScanResult rows with the SSID, a lock icon and a signal-level drawable. The adapter
 * keeps the caller's own list reference, so in-place changes appear once updateList or
 * notifyDataSetChanged runs, and a null list yields zero rows.
 */
package com.telbevan.concept.lian.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbevan.concept.Log;
import com.telbevan.concept.R;
import com.telbevan.concept.lian.been.WifiScanResult;

import java.util.List;

public class PopupwindowAdapter extends BaseAdapter {
	private List<WifiScanResult> list;
	private LayoutInflater inflater;
	private static final String TAG = "PopupwindowAdapter";

	public PopupwindowAdapter(Context context, List<WifiScanResult> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;

	}

	/**
	 * 更新数据
	 */
	public void updateList(List<WifiScanResult> list) {
		// The list must not be null here, because the log line calls size() on it.
		this.list = list;
		Log.i(TAG, "---PopupwindowAdapter---list.size(): " + list.size());
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the WifiScanResult; returns 0 while the list is null.
		return list == null ? 0 : position;
	}

	@Override
	public long getItemId(int position) {
		return list == null ? 0 : position;
	}

	@SuppressLint({ "ViewHolder", "InflateParams" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.wifi_listitem, null);
			holder = new MViewHolder();
			holder.wifi_ssid = (TextView) convertView.findViewById(R.id.ssid);
			holder.wifi_level = (ImageView) convertView.findViewById(R.id.wifi_level);
			holder.wifi_lock = (ImageView) convertView.findViewById(R.id.iv_wifi_lock);
			convertView.setTag(holder);
		} else {
			holder = (MViewHolder) convertView.getTag();
		}

		WifiScanResult result = list.get(position);

		holder.wifi_ssid.setText(result.getSsid());

		// The lock shows for encrypted networks; INVISIBLE keeps its space, so the SSIDs stay
		// aligned.
		holder.wifi_lock.setVisibility(result.isNoKey() ? View.INVISIBLE : View.VISIBLE);

		Log.i(TAG, "scanResult.SSID=" + result);

		int level = getLevel(result.getDbm());

		Log.i(TAG, "getView: " + level);
		Log.i(TAG, "getView: raw" + result.getDbm());
		// The level from getLevel is handed to the image's drawable, whose resource decides how
		// each level looks.
		holder.wifi_level.getDrawable().setLevel(level);

		return convertView;
	}

	/**
	 * 信号值转换为 0-4 的等级
	 */
	private int getLevel(int dbm) {
		// Each band includes its upper bound: 5 gives 0, 6 to 20 gives 1, 25 gives 2, 40 gives 3,
		// and anything above 40 gives 4.
		if (dbm <= 5) {
			return 0;
		} else if (dbm <= 20) {
			return 1;
		} else if (dbm <= 30) {
			return 2;
		} else if (dbm <= 40) {
			return 3;
		} else {
			return 4;
		}
	}

	/**
	 * Holds the row's three views; getView stores it as the row tag.
	 */
	private class MViewHolder {
		ImageView wifi_level;
		ImageView wifi_lock;
		TextView wifi_ssid;
			
	}
}
