/*
 * Keeps a copy of integer-keyed push entries in insertion order, plus a separate map of entries
 * marked for deletion, which can be added, removed or cleared. Both getters return new ArrayLists
 * holding each map's entries in insertion order.
 */
package tw.com.fensavia.streaminglib;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map.Entry;

public class RemotePushSetting {
	private LinkedHashMap<Integer,String>	_pushList;
	private LinkedHashMap<Integer,String>	_delPushList;

	public RemotePushSetting(LinkedHashMap<Integer,String> _set ) {
		// Copies the given entries, so later changes to the caller's map do not show here; a null
		// argument throws NullPointerException.
		this._pushList = new LinkedHashMap<Integer,String>();
		this._delPushList = new LinkedHashMap<Integer,String>();
		
		_pushList.putAll(_set);
	}

	/**
	 * The list is new, but its elements are the map's own entries, so setValue on one of them
	 * changes _pushList.
	 */
	public ArrayList<Entry<Integer,String>> getPushList() {
		ArrayList<Entry<Integer,String>> pqueue = new ArrayList<Entry<Integer,String>>();
		Iterator<Entry<Integer,String>> itr = this._pushList.entrySet().iterator();
		while(itr.hasNext()) {
			pqueue.add(itr.next());
		}
	
		return pqueue;
	}
	
	/**
	 * Putting a key that is already present replaces its value and keeps its original position in
	 * the order.
	 */
	public void PutDelPushEntry( Entry<Integer,String> _entry ) {
		this._delPushList.put(_entry.getKey(), _entry.getValue());
	}

	/**
	 * Only the key is used, so an entry with the same key and any value removes the mark.
	 */
	public void removeDelPushEntry( Entry<Integer,String> _entry ) {
		this._delPushList.remove(_entry.getKey());
	}
	
	public void ClearDelPush( ) {
		this._delPushList.clear();
	}

	public ArrayList<Entry<Integer,String>> getDelPushList() {
		ArrayList<Entry<Integer,String>> dpqueue = new ArrayList<Entry<Integer,String>>();
		Iterator<Entry<Integer,String>> itr = this._delPushList.entrySet().iterator();
		while(itr.hasNext()) {
			dpqueue.add(itr.next());
		}
		
		return dpqueue;
	}
}
