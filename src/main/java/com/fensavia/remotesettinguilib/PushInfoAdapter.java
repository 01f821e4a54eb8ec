/*
 * Feeds a list of PushInfo entries to a ListView, with one push_info_list_item row per entry.
 * getView reuses recycled rows through a ViewHolder stored as the row's tag, so the three
 * TextViews are looked up only when a row is first inflated. It then fills the row's three
 * TextViews from the entry at that position.
 */
package com.fensavia.remotesettinguilib;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class PushInfoAdapter extends BaseAdapter {
	
	private Activity _activity;
	private LayoutInflater myInflater;
	private ArrayList<PushInfo> _pushInfoList;
	
	public PushInfoAdapter (Context context, Activity a, ArrayList<PushInfo> pushInfoList) {
		
		myInflater = LayoutInflater.from (context);
		_pushInfoList = pushInfoList;
		_activity = a;
	}

	@Override
	public int getCount() {
		return _pushInfoList.size();
	}

	@Override
	public Object getItem (int position) {
		return _pushInfoList.get (position);
	}

	@Override
	public long getItemId (int position) {
		// indexOf returns the first match, so if the same object sits in the list twice, the later
		// position gets the earlier index as its id.
		return _pushInfoList.indexOf (getItem(position));
	}

	@Override
	public View getView (int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		
		// Only a fresh row needs inflating and view lookups; a recycled row already carries its
		// holder as its tag.
		if (convertView == null) {
			
			convertView = myInflater.inflate (R.layout.push_info_list_item, null);
			
			TextView time_text = (TextView) convertView.findViewById (R.id.Push_Info_Time);
			TextView id_text = (TextView) convertView.findViewById (R.id.Push_Info_ID);
			TextView info_text = (TextView) convertView.findViewById (R.id.Push_Info_Info);
			
			holder = new ViewHolder (_activity, time_text, id_text, info_text);
			convertView.setTag (holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Every field is set on each call, since a recycled row still shows the previous entry's
		// text.
		holder.setTime (_pushInfoList.get (position).getTime());
		holder.setId (_pushInfoList.get (position).getId());
		holder.setInfo (_pushInfoList.get (position).getInfo());
		return convertView;
	}
	
	private class ViewHolder {
		
		TextView _time;
		TextView _id;
		TextView _info;
		
		public ViewHolder (Activity a, TextView time, TextView id, TextView info) {

			_time = time;
			_id = id;
			_info = info;
		}
		
		public void setTime (String instr) {
			_time.setText (instr);
		}
		
		public void setId (String instr) {
			_id.setText (instr);
		}
		
		public void setInfo (String instr) {
			_info.setText (instr);
		}
	}

}
