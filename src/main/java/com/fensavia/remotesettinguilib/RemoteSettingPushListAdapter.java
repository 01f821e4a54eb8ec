/*
 * Binds a list of push devices to rows that show each device's name and a checkbox. Ticking or
 * clearing a checkbox writes the new state straight back into the shared item list. Rows are
 * recycled: each one keeps a ViewHolder, and its checkbox tag holds the position it currently
 * shows.
 */
package com.fensavia.remotesettinguilib;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;

public class RemoteSettingPushListAdapter extends BaseAdapter{
    private LayoutInflater myInflater;
    private ArrayList<RemoteSettingPushListItem> _pushDeviceList;
    private CheckBox checked;
    private Activity _activity;

    public RemoteSettingPushListAdapter(Context c, ArrayList<RemoteSettingPushListItem> items, Activity activity){
        myInflater = LayoutInflater.from(c);
        _pushDeviceList = items;
        _activity = activity;
    }
    @Override
    public int getCount() {
        return _pushDeviceList.size();
    }

    @Override
    public Object getItem(int position) {
        return _pushDeviceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Items do not override equals, so indexOf finds the same object. The result equals
        // position unless the same item object appears twice in the list, in which case the first
        // index is returned.
        return _pushDeviceList.indexOf(getItem(position));
    }
    public void setTwoPages(boolean t) {

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // The listener is attached only once, when the row is inflated. A recycled row keeps that
        // listener and finds its current item through the checkbox tag.
        if (convertView == null){
            convertView = myInflater.inflate(R.layout.remote_setting_push_list_item, null);
            TextView name = (TextView)convertView.findViewById(R.id.Push_List_name);
            CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.Push_List_Checked);
            holder = new ViewHolder(_activity,name,checkBox);
            checked = (CheckBox) convertView.findViewById(R.id.Push_List_Checked);
            checked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The row may be recycled, so the current position is kept in the tag
                    _pushDeviceList.get((Integer) buttonView.getTag()).setChecked(isChecked);
                }
            });
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }
        // The tag must be updated before setChecked. If a recycled checkbox changes state, its
        // listener fires and writes the value to the item at the tag's position, which would
        // otherwise still be the row's old position.
        holder.checked.setTag(position);
        holder.setName(_pushDeviceList.get(position).getName());
        holder.setChecked(_pushDeviceList.get(position).getChecked());
        return convertView;
    }

    private class ViewHolder {
        TextView pushName;
        CheckBox checked;

        public ViewHolder(Activity a,TextView name, CheckBox box){
            pushName = name;
            checked = box;

        }
        public void setName(String name){
            pushName.setText(name);
        }
        public void setChecked(boolean value){
            this.checked.setChecked(value);
        }

    }
}
