/*
 * Holds one recording schedule entry: its enable mode, the day selection it applies to, and a
 * start and end time as hour and minute. It is a plain mutable value with getters and setters;
 * nothing checks the hour and minute ranges or that the end comes after the start.
 */
package tw.com.fensavia.streaminglib;

import tw.com.fensavia.streaminglib.RemoteSetting.RecordSchedulerDate;
import tw.com.fensavia.streaminglib.RemoteSetting.RecordSchedulerEnable;

public class RecordSchedulerItem 
{
	/**
	 * Defaults kept by the no-argument constructor: Clear mode, Everyday, and 00:00 for both
	 * times.
	 */
	private RecordSchedulerEnable recordMode = RecordSchedulerEnable.Clear;
	private RecordSchedulerDate recordDate = RecordSchedulerDate.Everyday;
	private int startHourOfDate = 0;
	private int startMinutefOfHour = 0;
	private int endHourOfDate = 0;
	private int endMinuteOfHour = 0;
	
	public RecordSchedulerItem()
	{
		
	}
	
	public RecordSchedulerItem(RecordSchedulerEnable recordMode,
							   RecordSchedulerDate recordDate, 
							   int startHourOfDate, 
							   int startMinutefOfHour, 
							   int endHourOfDate, 
							   int endMinuteOfHour)
	{
		this.recordMode = recordMode;
		this.recordDate = recordDate;
		this.startHourOfDate = startHourOfDate;
		this.startMinutefOfHour = startMinutefOfHour;
		this.endHourOfDate = endHourOfDate;
		this.endMinuteOfHour = endMinuteOfHour;
	}
	
	public RecordSchedulerEnable recordEnableMode()
	{
		return recordMode;
	}
	
	public RecordSchedulerDate recordDateIndex()
	{
		return recordDate;
	}
	
	public int recordStartHour()
	{
		return startHourOfDate;
	}
	
	public int recordStartMinute()
	{
		return startMinutefOfHour;
	}
	
	public int recordEndHour()
	{
		return endHourOfDate;
	}
	
	public int recordEndMinute()
	{
		return endMinuteOfHour;
	}
	
	public void setRecordEnableMode(RecordSchedulerEnable mode)
	{
		recordMode = mode;
	}
	
	public void setRecordDateIndex(RecordSchedulerDate date)
	{
		recordDate = date;
	}
	
	/**
	 * Start and end are set as hour-minute pairs and stored as given, with no normalising, so
	 * 24:75 is kept unchanged.
	 */
	public void setStartTime(int hour, int minute)
	{
		startHourOfDate = hour;
		startMinutefOfHour = minute;
	}
	
	public void setEndTime(int hour, int minute)
	{
		endHourOfDate = hour;
		endMinuteOfHour = minute;
	}
}
