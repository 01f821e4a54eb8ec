/*
 * Holds one recording schedule entry whose day selection corresponds to a slot index: slots 0 to
 * 13 are fixed days counted from a base date, 14 to 16 day groups, 17 to 23 single weekdays from
 * Sunday, and 24 every day. setIndex() turns a slot into a day selection through a list, while
 * CountIndex() turns the selection, plus the stored year, month and day for a fixed day, into a
 * slot through a map and the day difference from the base date. A base date from setBaseDate() is
 * needed before CountIndex() on a fixed-day entry, and lets dateOverScheduleSetting() tell whether
 * such an entry has passed.
 */
package tw.com.fensavia.streaminglib;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import tw.com.fensavia.streaminglib.RemoteSetting.RecordSchedulerDateMode1;
import tw.com.fensavia.streaminglib.RemoteSetting.RecordSchedulerEnableMode1;

public class RecordSchedulerItemMode1 
{
	private Calendar baseDate = null;
	/**
	 * Day selection to slot; the inverse of the list below for each selection except FixedDay,
	 * whose 14 slots all map back to it.
	 */
	private HashMap<RecordSchedulerDateMode1, Integer> recordSchedulerDateMode1Map = new HashMap<RecordSchedulerDateMode1, Integer>();
	/**
	 * Slot to day selection, 25 entries for slots 0 to 24, filled by the constructor.
	 */
	private ArrayList<RecordSchedulerDateMode1> recordSchedulerDateMode1List = new ArrayList<RecordSchedulerDateMode1>();
	private RecordSchedulerEnableMode1 enable = RecordSchedulerEnableMode1.Disable;
	private RecordSchedulerDateMode1 recordDate = RecordSchedulerDateMode1.Everyday;
	
	/**
	 * Cached slot: set directly by setIndex() or recomputed by CountIndex(); recordIndex() returns
	 * it without recomputing.
	 */
	private int index = 0;
	private int camera = 0;
	private int year = 0;
	private int month = 0;
	private int day = 0;
	private int startHourOfDate = 0;
	private int startMinutefOfHour = 0;
	private int endHourOfDate = 0;
	private int endMinuteOfHour = 0;
	
	/**
	 * Slot numbers are positions in the list built below, so the map values and the list order
	 * must agree.
	 */
	private static interface Setting_Definition
	{
		public static final int RECORD_SCHEDULE_INDEX_FIXEDDAY_START = 0;
		public static final int RECORD_SCHEDULE_INDEX_WEEKDAY_START = 14;	
		public static final int RECORD_SCHEDULE_INDEX_EVERY_SUNDAY = 17;
		public static final int RECORD_SCHEDULE_INDEX_EVERYDAY = 24;
	}
	
	public RecordSchedulerItemMode1()
	{
		generateDateToIndexMap();
	}
	
	public RecordSchedulerItemMode1(RecordSchedulerEnableMode1 enable, 
									int camera, 
									RecordSchedulerDateMode1 recordDate, 
									int year,
									int month,
									int day,
									int startHourOfDate, 
									int startMinutefOfHour, 
									int endHourOfDate, 
									int endMinuteOfHour)
	{	
		this.enable = enable;
		this.camera = camera;
		this.recordDate = recordDate;
		this.year = year;
		this.month = month;
		this.day = day;
		this.startHourOfDate = startHourOfDate;
		this.startMinutefOfHour = startMinutefOfHour;
		this.endHourOfDate = endHourOfDate;
		this.endMinuteOfHour = endMinuteOfHour;
		
		generateDateToIndexMap();
	}
	
	private void generateDateToIndexMap()
	{
		recordSchedulerDateMode1Map.clear();
		recordSchedulerDateMode1Map.put(RecordSchedulerDateMode1.FixedDay,  Setting_Definition.RECORD_SCHEDULE_INDEX_FIXEDDAY_START);
		recordSchedulerDateMode1Map.put(RecordSchedulerDateMode1.Mon_Fri,   Setting_Definition.RECORD_SCHEDULE_INDEX_WEEKDAY_START);
		recordSchedulerDateMode1Map.put(RecordSchedulerDateMode1.Mon_Sat,   Setting_Definition.RECORD_SCHEDULE_INDEX_WEEKDAY_START + 1);
        recordSchedulerDateMode1Map.put(RecordSchedulerDateMode1.Sat_Sun,   Setting_Definition.RECORD_SCHEDULE_INDEX_WEEKDAY_START + 2);
        recordSchedulerDateMode1Map.put(RecordSchedulerDateMode1.Sun,   	Setting_Definition.RECORD_SCHEDULE_INDEX_EVERY_SUNDAY);
        recordSchedulerDateMode1Map.put(RecordSchedulerDateMode1.Mun,   	Setting_Definition.RECORD_SCHEDULE_INDEX_EVERY_SUNDAY + 1);
        recordSchedulerDateMode1Map.put(RecordSchedulerDateMode1.Tue,   	Setting_Definition.RECORD_SCHEDULE_INDEX_EVERY_SUNDAY + 2);
        recordSchedulerDateMode1Map.put(RecordSchedulerDateMode1.Wed,   	Setting_Definition.RECORD_SCHEDULE_INDEX_EVERY_SUNDAY + 3);
        recordSchedulerDateMode1Map.put(RecordSchedulerDateMode1.Thr,   	Setting_Definition.RECORD_SCHEDULE_INDEX_EVERY_SUNDAY + 4);
        recordSchedulerDateMode1Map.put(RecordSchedulerDateMode1.Fri,   	Setting_Definition.RECORD_SCHEDULE_INDEX_EVERY_SUNDAY + 5);
        recordSchedulerDateMode1Map.put(RecordSchedulerDateMode1.Sat,   	Setting_Definition.RECORD_SCHEDULE_INDEX_EVERY_SUNDAY + 6);
        recordSchedulerDateMode1Map.put(RecordSchedulerDateMode1.Everyday,  Setting_Definition.RECORD_SCHEDULE_INDEX_EVERYDAY);
        
        // The bound works out to 14, giving FixedDay slots 0 to 13, so Mon_Fri lands at 14 as the
        // map expects.
        for(int i = 0; i < Setting_Definition.RECORD_SCHEDULE_INDEX_FIXEDDAY_START + 14; i++)
        {
        	recordSchedulerDateMode1List.add(RecordSchedulerDateMode1.FixedDay);
        }
        recordSchedulerDateMode1List.add(RecordSchedulerDateMode1.Mon_Fri);
        recordSchedulerDateMode1List.add(RecordSchedulerDateMode1.Mon_Sat);
        recordSchedulerDateMode1List.add(RecordSchedulerDateMode1.Sat_Sun);
        recordSchedulerDateMode1List.add(RecordSchedulerDateMode1.Sun);
        recordSchedulerDateMode1List.add(RecordSchedulerDateMode1.Mun);
        recordSchedulerDateMode1List.add(RecordSchedulerDateMode1.Tue);
        recordSchedulerDateMode1List.add(RecordSchedulerDateMode1.Wed);
        recordSchedulerDateMode1List.add(RecordSchedulerDateMode1.Thr);
        recordSchedulerDateMode1List.add(RecordSchedulerDateMode1.Fri);
        recordSchedulerDateMode1List.add(RecordSchedulerDateMode1.Sat);
        recordSchedulerDateMode1List.add(RecordSchedulerDateMode1.Everyday);
	}
	
    /**
     * Whole days from the base date to the stored date, both taken at midnight: base 1 March 14:30
     * and date 3 March give 2, the day before gives -1.
     */
    private int getDateDifference()
    {
    	Calendar c = (Calendar) baseDate.clone();
    	Calendar d = Calendar.getInstance();
 
    	c.set(Calendar.HOUR_OF_DAY, 0);   
        c.set(Calendar.MINUTE, 0);   
        c.set(Calendar.SECOND, 0);   
        c.set(Calendar.MILLISECOND, 0);   
        
        d.set(Calendar.YEAR, year);
        // Calendar months count from 0, so a stored month of 3 becomes 2.
        d.set(Calendar.MONTH, month - 1);
        d.set(Calendar.DAY_OF_MONTH, day);
        d.set(Calendar.HOUR_OF_DAY, 0);
        d.set(Calendar.MINUTE, 0);
        d.set(Calendar.SECOND, 0);
        d.set(Calendar.MILLISECOND, 0);
        
        long timeStart = c.getTimeInMillis();
        long timeEnd = d.getTimeInMillis();
        long oneDay = 1000 * 60 * 60 * 24;
        // Rounded, so a day of 23 or 25 hours (a daylight-saving switch) still counts as one.
    	return (int) Math.round((timeEnd - timeStart) / (double) oneDay);
    }
    
    /**
     * A fixed day maps to slot diffDay when that is 0 to 13, else to 0: five days after the base
     * date gives slot 5, twenty days after gives 0.
     */
    private int getIndexFromDate()
    {  	
    	if(recordDate == RecordSchedulerDateMode1.FixedDay)
    	{
        	int diffDay = getDateDifference();
        	int index = 0;
        	if(diffDay >= 0 && diffDay < 14)
        	{
        		index = diffDay;
        	}
        	return index;
    	}
    	
    	return recordSchedulerDateMode1Map.get(recordDate);
    }
    
	/**
	 * Only fixed-day entries can be over; any other selection, or no base date yet, gives false.
	 * diffDay is the entry's date minus the base date, and any positive value is never over.
	 */
	public boolean dateOverScheduleSetting()
	{
		boolean isDateOver = false;
		
		if(recordDate == RecordSchedulerDateMode1.FixedDay)
		{
			if(baseDate == null)
				return false;
			
			int diffDay = getDateDifference();  
			
			if(diffDay == -1)
			{
				// yesterday's schedule is over unless it runs past midnight and has not ended yet
				if(startHourOfDate < endHourOfDate || 
					(startHourOfDate == endHourOfDate && startMinutefOfHour <= endMinuteOfHour))
				{	
					isDateOver = true;
				}
				else if(baseDate.get(Calendar.HOUR_OF_DAY) > endHourOfDate || 
						(baseDate.get(Calendar.HOUR_OF_DAY) == endHourOfDate && baseDate.get(Calendar.MINUTE) >= endMinuteOfHour))
				{
					isDateOver = true;
				}
			}
			else if ( diffDay < -1 )
			{
				isDateOver = true;
			}
			else if ( diffDay == 0 )
			{
				// Today's window is over once the base time reaches its end, but only if it does
				// not cross midnight: 09:00 to 17:00 is over from 17:00, 22:00 to 02:00 never
				// today. Equal start and end are never over today, though yesterday they count as
				// over.
				if(startHourOfDate < endHourOfDate || 
						(startHourOfDate == endHourOfDate && startMinutefOfHour < endMinuteOfHour))
				{	
					if(baseDate.get(Calendar.HOUR_OF_DAY) > endHourOfDate || 
							(baseDate.get(Calendar.HOUR_OF_DAY) == endHourOfDate && baseDate.get(Calendar.MINUTE) >= endMinuteOfHour))
					{
						isDateOver = true;
					}
				}
			}
		}

		return isDateOver;
	}

	/**
	 * Keeps a copy, so later changes to the caller's calendar do not move it; null is ignored and
	 * the earlier base date stays.
	 */
	public void setBaseDate(Calendar date)
    {
    	if(date != null)
    	{
    		baseDate = (Calendar) date.clone();
    	}
    }
    
	public RecordSchedulerEnableMode1 recordEnableModeMode1()
	{
		return enable;
	}
	
	/**
	 * Needs calling again after the day selection, date or base date changes, since index is not
	 * recomputed on its own.
	 */
	public void CountIndex()
	{	
		index = getIndexFromDate();
	}
	
	public int recordCamera()
	{
		return camera;
	}
	
	public RecordSchedulerDateMode1 recordDate()
	{
		return recordDate;
	}
	
	public int recordIndex()
	{
		return index;
	}
	
	public int recordYear()
	{
		return year;
	}
	
	public int recordMonth()
	{
		return month;
	}
	
	public int recordDay()
	{
		return day;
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
	
	public void setRecordEnableModeMode1(RecordSchedulerEnableMode1 mode)
	{
		enable = mode;
	}
	
	public void setCamera(int cameraNum)
	{
		camera = cameraNum;
	}
	
	public void setDate(RecordSchedulerDateMode1 date)
	{
		recordDate = date;
	}
	
	/**
	 * Also sets the day selection from the slot; a slot of 25 or more falls back to entry 0,
	 * FixedDay, while index keeps the value given, e.g. 30.
	 */
	public void setIndex(int i)
	{
		index = i;
		
		if(index < recordSchedulerDateMode1List .size())
		{
			recordDate = recordSchedulerDateMode1List.get(i);
		}
		else
		{
			recordDate = recordSchedulerDateMode1List.get(0);
		}
	}
	
	public void setYear(int y)
	{
		year = y;
	}
	
	public void setMonth(int m)
	{
		month = m;
	}
	
	public void setDay(int d)
	{
		day = d;
	}
	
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
