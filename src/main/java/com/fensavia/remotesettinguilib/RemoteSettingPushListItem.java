/*
 * Wraps one push entry, whose key is an index and whose value is a display name, together with a
 * checked flag.
 */
package com.fensavia.remotesettinguilib;

import java.util.Map;

public class RemoteSettingPushListItem {
    /**
     * Items start checked, so a new list keeps every device until the user unticks one.
     */
    private boolean checked = true;
    private Map.Entry<Integer,String> listEntry;

    public RemoteSettingPushListItem(Map.Entry<Integer,String> entry){
        listEntry = entry;
    }


    public void setChecked(boolean flag){
        checked = flag;
    }


    public boolean getChecked(){
        return checked;
    }

    public Map.Entry<Integer,String> getEntry(){
        return listEntry;
    }

    public String getName(){
        if(listEntry != null)
            return  listEntry.getValue();
        else
            return null;
    }
    /**
     * Unboxes the key, and unlike getName does not check for a null entry.
     */
    public int getIndex(){
        return  listEntry.getKey();
    }
}
