/*
 * Holds three strings (time, id and info) and carries them across a Parcel. createFromParcel reads
 * them in the same order that writeToParcel writes them, so the two must change together.
 */
package com.fensavia.remotesettinguilib;

import android.os.Parcel;
import android.os.Parcelable;

public class PushInfo implements Parcelable {
	
	public static final Parcelable.Creator<PushInfo> CREATOR = new Parcelable.Creator<PushInfo>() {
		
		public PushInfo createFromParcel (Parcel in) {
			
			PushInfo push_info = new PushInfo();
			
			push_info.timeStr = in.readString();
			push_info.idStr = in.readString();
			push_info.infoStr = in.readString();
			
			return push_info;
		}

		public PushInfo[] newArray (int size) {
			
			return new PushInfo[size];
		}
	};

	/**
	 * Defaults to empty strings, so a fresh instance returns "" rather than null from its getters.
	 */
	private String timeStr = "";
	private String idStr = "";
	private String infoStr = "";
	
	public String getTime() {
		
		return timeStr;
	}
	
	public void setTime (String instr) {
		
		timeStr = instr;
	}
	
	public String getId() {
		
		return idStr;
	}
	
	public void setId (String instr) {
		
		idStr = instr;
	}
	
	public String getInfo() {
		
		return infoStr;
	}
	
	public void setInfo (String instr) {
		
		infoStr = instr;
	}
	
	@Override
	public void writeToParcel (Parcel dest, int flags) {
		
		dest.writeString (timeStr);
		dest.writeString (idStr);
		dest.writeString (infoStr);
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no special content flags are reported.
		return 0;
	}
}
