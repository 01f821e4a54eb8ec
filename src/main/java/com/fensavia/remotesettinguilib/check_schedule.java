/*
 * Decides whether a record schedule being added or edited clashes with the other schedules in a
 * list. The constructor expands every other schedule into concrete start/end windows over 14 days
 * from a base date, and sorts them into four per-camera buckets, with camera 0 copied into all
 * four. isOverlap expands the checked schedule the same way and compares its windows against its
 * camera's bucket, or against all buckets for camera 0. isExist instead looks for another entry
 * with identical fields. Both checks skip the entry at the checked index, so an item can be tested
 * against a list that still contains it.
 */
package com.fensavia.remotesettinguilib;

import java.util.ArrayList;
import java.util.Calendar;

import tw.com.fensavia.streaminglib.RecordSchedulerItemMode1;



class check_schedule
{
	/**
	 * Private list filled by the constructor with the caller's items, so adding or removing
	 * entries in the caller's list afterwards does not change it.
	 */
	private ArrayList<RecordSchedulerItemMode1> _scheduleList = new ArrayList<RecordSchedulerItemMode1>();
	/**
	 * Number of consecutive days, counted from the base date, over which repeating schedules are
	 * expanded into windows.
	 */
	private final int _daysInSchedule = 14;
	/**
	 * One window list per camera slot, with camera n at index n-1; filled once by
	 * generateBaseSchedule and only read afterwards.
	 */
	private ArrayList<ArrayList<startEndDateTime>> _scheduleTimeList = new ArrayList<ArrayList<startEndDateTime>>(); 
	private RecordSchedulerItemMode1 _checkSchedule;
	/**
	 * Position of _checkSchedule in _scheduleList, skipped by both checks; an index outside the
	 * list skips nothing.
	 */
	private int _checkIndex;
	private Calendar _baseDate;
	
	public check_schedule(ArrayList<RecordSchedulerItemMode1> scheduleList, RecordSchedulerItemMode1 checkSchedule, int checkScheduleIndex, Calendar baseDate)
	{
		_scheduleList.addAll(scheduleList);
		_checkSchedule = checkSchedule;
		_checkIndex = checkScheduleIndex;	
		// Cloned so the windows do not shift if the caller changes its calendar later; every
		// window is built from further clones of this one.
		_baseDate = (Calendar) baseDate.clone();
		
		// The four buckets must exist before generateBaseSchedule runs, because it indexes them by
		// camera.
		for(int i = 0; i < 4; i++)
			_scheduleTimeList.add(new ArrayList<startEndDateTime>());
		
		// generate base schedule to append new schedule
		generateBaseSchedule();
	}
	
	
	
	/**
	 * True when any padded window of the checked schedule touches or crosses a window of another
	 * schedule on the same camera; see checkOverLap.
	 */
	public boolean isOverlap()
	{
		return checkOverLap();	
	}
	
	/**
	 * Linear scan for another entry whose camera, repeat mode, date fields and start/end times all
	 * equal those of the checked schedule; the first match returns true.
	 */
	public boolean isExist()
	{
		for(int i = 0; i < _scheduleList.size(); i++)
		{
			if(i == _checkIndex)
				continue;
			
			if(_scheduleList.get(i).recordCamera() == _checkSchedule.recordCamera() &&
					_scheduleList.get(i).recordDate() == _checkSchedule.recordDate()&&
					_scheduleList.get(i).recordYear() == _checkSchedule.recordYear()&&
					_scheduleList.get(i).recordMonth() == _checkSchedule.recordMonth()&&
					_scheduleList.get(i).recordDay() == _checkSchedule.recordDay()&&
					_scheduleList.get(i).recordStartHour() == _checkSchedule.recordStartHour()&&
					_scheduleList.get(i).recordMonth() == _checkSchedule.recordMonth()&&
					_scheduleList.get(i).recordStartMinute() == _checkSchedule.recordStartMinute()&&
					_scheduleList.get(i).recordEndHour() == _checkSchedule.recordEndHour()&&
					_scheduleList.get(i).recordEndMinute() == _checkSchedule.recordEndMinute())
				return true;		
		}
		
		return false;
	}
	
	/**
	 * Expands one schedule into its windows. Both ends start as copies of the base date with the
	 * schedule's hour and minute and zero seconds. A start later than the end moves the end to the
	 * next day, a 00:00 start moves the start back a day, and both ends are padded by 4 seconds.
	 * Example: 23:00–00:00 on base date D gives D 22:59:56 to D+1 00:00:04. Repeating modes then
	 * step both calendars one day at a time for 14 days, adding a window whenever the weekday
	 * matches.
	 */
	private ArrayList<startEndDateTime> generateStartEndTimeList(RecordSchedulerItemMode1 recordSchedule)
	{
		ArrayList<startEndDateTime> startEndDateTimeList = new ArrayList<startEndDateTime>();
		Calendar startDateTime = (Calendar) _baseDate.clone();
		Calendar endDateTime = (Calendar) _baseDate.clone();
		
		startDateTime.set(Calendar.HOUR_OF_DAY, recordSchedule.recordStartHour());
		startDateTime.set(Calendar.MINUTE, recordSchedule.recordStartMinute());
		startDateTime.set(Calendar.SECOND, 0);
		endDateTime.set(Calendar.HOUR_OF_DAY, recordSchedule.recordEndHour());
		endDateTime.set(Calendar.MINUTE, recordSchedule.recordEndMinute());
		endDateTime.set(Calendar.SECOND, 0);
				
	    // ALERT SETTING may be from 23:00~00:00 - fix issue 
	    if(recordSchedule.recordStartHour() > recordSchedule.recordEndHour() || 
	    		( recordSchedule.recordStartHour() == recordSchedule.recordEndHour() && recordSchedule.recordStartMinute() > recordSchedule.recordEndMinute()))
	    	endDateTime.add(Calendar.DATE, 1);
	    
	    // if the recording start time is 00:00, 
	    // the start date moves back one day
	    if(recordSchedule.recordStartHour() == 0 && recordSchedule.recordStartMinute() == 0)
	    	startDateTime.add(Calendar.DATE, -1);
		
    	// check 4 second diff, if these schedule are overlapped, then can't do append
	    startDateTime.add(Calendar.SECOND, -4);	
	    // The padding makes every window 8 seconds longer, so a schedule ending at 11:00 and
	    // another starting at 11:00 on the same camera are reported as overlapping: 11:00:04 falls
	    // inside 10:59:56–12:00:04.
	    endDateTime.add(Calendar.SECOND, 4);	
		
		switch(recordSchedule.recordDate())
		{
		// A one-off schedule replaces year, month and day with its own date; Calendar months are
		// zero-based, hence the -1. Overwriting the date discards the day shifts made above, so
		// they are applied again just below.
		case FixedDay:
			startDateTime.set(Calendar.YEAR, recordSchedule.recordYear());
			startDateTime.set(Calendar.MONTH, recordSchedule.recordMonth() - 1);
			startDateTime.set(Calendar.DATE, recordSchedule.recordDay());	
			
			endDateTime.set(Calendar.YEAR, recordSchedule.recordYear());
			endDateTime.set(Calendar.MONTH, recordSchedule.recordMonth() - 1);
			endDateTime.set(Calendar.DATE, recordSchedule.recordDay());	
			
		    // ALERT SETTING may be from 23:00~00:00 - fix issue 
		    if(recordSchedule.recordStartHour() > recordSchedule.recordEndHour() || 
		    		( recordSchedule.recordStartHour() == recordSchedule.recordEndHour() && recordSchedule.recordStartMinute() > recordSchedule.recordEndMinute()))
		    	endDateTime.add(Calendar.DATE, 1);
		    
		    if(recordSchedule.recordStartHour() == 0 && recordSchedule.recordStartMinute() == 0)
		    	startDateTime.add(Calendar.DATE, -1);
			
			startEndDateTimeList.add(new startEndDateTime(startDateTime, endDateTime));
			break;
		case Mon_Fri:
			// The weekday tested is that of the start calendar after the shifts above. Fourteen
			// consecutive days hold each weekday exactly twice, so this mode yields 10 windows.
			for(int i = 0; i < _daysInSchedule; i++)
			{
				int dayOfWeek = startDateTime.get(Calendar.DAY_OF_WEEK);
				
				if(dayOfWeek == Calendar.MONDAY || dayOfWeek == Calendar.TUESDAY ||
						dayOfWeek == Calendar.WEDNESDAY || dayOfWeek == Calendar.THURSDAY ||
						dayOfWeek == Calendar.FRIDAY)
					startEndDateTimeList.add(new startEndDateTime(startDateTime, endDateTime));	
								
				// Both ends advance together so each window keeps its length; startEndDateTime
				// clones its arguments, so these moves leave windows already added unchanged.
				startDateTime.add(Calendar.DATE, 1);
				endDateTime.add(Calendar.DATE, 1);						
			}
			break;
		case Mon_Sat:
			for(int i = 0; i < _daysInSchedule; i++)
			{
				int dayOfWeek = startDateTime.get(Calendar.DAY_OF_WEEK);
				
				if(dayOfWeek == Calendar.MONDAY || dayOfWeek == Calendar.TUESDAY ||
						dayOfWeek == Calendar.WEDNESDAY || dayOfWeek == Calendar.THURSDAY ||
						dayOfWeek == Calendar.FRIDAY || dayOfWeek == Calendar.SATURDAY)
				{
					startEndDateTimeList.add(new startEndDateTime(startDateTime, endDateTime));	
				}
				
								
				startDateTime.add(Calendar.DATE, 1);
				endDateTime.add(Calendar.DATE, 1);
			}			
			break;
		case Sat_Sun:
			for(int i = 0; i < _daysInSchedule; i++)
			{
				int dayOfWeek = startDateTime.get(Calendar.DAY_OF_WEEK);
				
				if(dayOfWeek == Calendar.SATURDAY || dayOfWeek == Calendar.SUNDAY)
				{
					startEndDateTimeList.add(new startEndDateTime(startDateTime, endDateTime));	
				}
								
				
				startDateTime.add(Calendar.DATE, 1);
				endDateTime.add(Calendar.DATE, 1);
			}					
			break;	
		case Sun:
			for(int i = 0; i < _daysInSchedule; i++)
			{
				int dayOfWeek = startDateTime.get(Calendar.DAY_OF_WEEK);
				
				if(dayOfWeek == Calendar.SUNDAY)
				{
					startEndDateTimeList.add(new startEndDateTime(startDateTime, endDateTime));	
				}
								
				startDateTime.add(Calendar.DATE, 1);
				endDateTime.add(Calendar.DATE, 1);
			}					
			break;
		case Mun:
			for(int i = 0; i < _daysInSchedule; i++)
			{
				int dayOfWeek = startDateTime.get(Calendar.DAY_OF_WEEK);
				
				if(dayOfWeek == Calendar.MONDAY)
				{
					startEndDateTimeList.add(new startEndDateTime(startDateTime, endDateTime));	
				}
								
				startDateTime.add(Calendar.DATE, 1);
				endDateTime.add(Calendar.DATE, 1);
			}					
			break;
		case Tue:
			for(int i = 0; i < _daysInSchedule; i++)
			{
				int dayOfWeek = startDateTime.get(Calendar.DAY_OF_WEEK);
				
				if(dayOfWeek == Calendar.TUESDAY)
				{
					startEndDateTimeList.add(new startEndDateTime(startDateTime, endDateTime));	
				}
								
				startDateTime.add(Calendar.DATE, 1);
				endDateTime.add(Calendar.DATE, 1);
			}									
			break;
		case Wed:
			for(int i = 0; i < _daysInSchedule; i++)
			{
				int dayOfWeek = startDateTime.get(Calendar.DAY_OF_WEEK);
				
				if(dayOfWeek == Calendar.WEDNESDAY)
				{
					startEndDateTimeList.add(new startEndDateTime(startDateTime, endDateTime));	
				}
								
				startDateTime.add(Calendar.DATE, 1);
				endDateTime.add(Calendar.DATE, 1);
			}													
			break;	
		case Thr:
			for(int i = 0; i < _daysInSchedule; i++)
			{
				int dayOfWeek = startDateTime.get(Calendar.DAY_OF_WEEK);
				
				if(dayOfWeek == Calendar.THURSDAY)
				{
					startEndDateTimeList.add(new startEndDateTime(startDateTime, endDateTime));	
				}
								
				startDateTime.add(Calendar.DATE, 1);
				endDateTime.add(Calendar.DATE, 1);
			}															
			break;		
		case Fri:
			for(int i = 0; i < _daysInSchedule; i++)
			{
				int dayOfWeek = startDateTime.get(Calendar.DAY_OF_WEEK);
				
				if(dayOfWeek == Calendar.FRIDAY)
				{
					startEndDateTimeList.add(new startEndDateTime(startDateTime, endDateTime));	
				}
								
				startDateTime.add(Calendar.DATE, 1);
				endDateTime.add(Calendar.DATE, 1);
			}																		
			break;	
		case Sat:
			for(int i = 0; i < _daysInSchedule; i++)
			{
				int dayOfWeek = startDateTime.get(Calendar.DAY_OF_WEEK);
				
				if(dayOfWeek == Calendar.SATURDAY)
				{
					startEndDateTimeList.add(new startEndDateTime(startDateTime, endDateTime));	
				}
								
				startDateTime.add(Calendar.DATE, 1);
				endDateTime.add(Calendar.DATE, 1);
			}																						
			break;		
		// All 14 days get a window, with no weekday test.
		case Everyday:
			for(int i = 0; i < _daysInSchedule; i++)
			{	
					startEndDateTimeList.add(new startEndDateTime(startDateTime, endDateTime));	
								
				startDateTime.add(Calendar.DATE, 1);
				endDateTime.add(Calendar.DATE, 1);
			}																							
			break;						
		}
		
		// If the mode matches no case the list is empty, and that schedule can then never report
		// an overlap.
		return startEndDateTimeList;
	}
	
	/**
	 * Expands every schedule except the checked one and appends its windows to its camera's
	 * bucket: camera 0 goes into all four, camera n into bucket n-1, so a camera number above 4
	 * makes get throw IndexOutOfBoundsException.
	 */
	private void generateBaseSchedule()
	{		
		for(int i = 0; i < _scheduleList.size(); i++)
		{
			if(_checkIndex == i)
				continue;

			RecordSchedulerItemMode1 recordSchedule = _scheduleList.get(i);
			ArrayList<startEndDateTime> scheduleTimeList = generateStartEndTimeList(recordSchedule);
			
			if(recordSchedule.recordCamera() == 0)
			{
				for(int j = 0; j < 4; j++)
					_scheduleTimeList.get(j).addAll(scheduleTimeList);
			}
			else
			{
				int index = (recordSchedule.recordCamera() - 1);
				_scheduleTimeList.get(index).addAll(scheduleTimeList);
			}
		}
		
	}
	
	/**
	 * Compares every window of scheduleTimeA with every window of the base list and returns at the
	 * first clash, so the cost is the product of the two sizes. Bounds are inclusive: equal
	 * instants count as overlapping.
	 */
	private boolean checkScheduleTime(ArrayList<startEndDateTime> scheduleTimeBase, ArrayList<startEndDateTime> scheduleTimeA)
	{
		for(int i = 0; i < scheduleTimeA.size(); i++)
		{	
			for(int j = 0; j < scheduleTimeBase.size(); j++)
			{				
				startEndDateTime scheduleTime1 = scheduleTimeA.get(i);
				startEndDateTime scheduleTime2 = scheduleTimeBase.get(j); 
				
				boolean startDateTimeOverLap = false;
				boolean endDateTimeOverLap = false;
				boolean includeEachOther = false;
				
				// A's start lies within B, both ends included.
				if( (scheduleTime1.startDateTime.after(scheduleTime2.startDateTime)||scheduleTime1.startDateTime.equals(scheduleTime2.startDateTime)) && 
					(scheduleTime1.startDateTime.before(scheduleTime2.endDateTime)||scheduleTime1.startDateTime.equals(scheduleTime2.endDateTime)) )
				{
					startDateTimeOverLap = true;
				}
				
				// A's end lies within B, both ends included.
				if( (scheduleTime1.endDateTime.after(scheduleTime2.startDateTime())||scheduleTime1.endDateTime.equals(scheduleTime2.startDateTime)) && 
					(scheduleTime1.endDateTime.before(scheduleTime2.endDateTime)||scheduleTime1.endDateTime.equals(scheduleTime2.endDateTime)) )
				{
					endDateTimeOverLap = true;
				}
				
				// A strictly encloses B, a case the two tests above miss because neither end of A
				// falls within B; for example, A 09:00–12:00 against B 10:00–11:00.
				if(scheduleTime1.startDateTime.before(scheduleTime2.startDateTime) && scheduleTime1.endDateTime.after(scheduleTime2.endDateTime))
				{
					includeEachOther = true;
				}
				
				if(startDateTimeOverLap || endDateTimeOverLap || includeEachOther)
					return true;				
				
			}
		}		
		
		return false;
	}
	
	/**
	 * Builds the checked schedule's windows once, then tests each relevant bucket in turn and
	 * returns true at the first bucket with a clash.
	 */
	private boolean checkOverLap()
	{	
		ArrayList<startEndDateTime> scheduleTimeA = generateStartEndTimeList(_checkSchedule);
				
		for(int i = 0; i < _scheduleTimeList.size(); i++)
		{
			// the schedule need not to be checked
			if((_checkSchedule.recordCamera() != 0) && (_checkSchedule.recordCamera() - 1 != i))
				continue;
			
			ArrayList<startEndDateTime> scheduleTimeBase = _scheduleTimeList.get(i);	
			
			if(checkScheduleTime(scheduleTimeBase, scheduleTimeA))
				return true;
			
		}
		
		return false;		
	}	
	
	
	/**
	 * Holds the two instants of one window in calendar copies of its own; the getters return those
	 * same objects, so changing a returned calendar changes the window.
	 */
	class startEndDateTime
	{
		private Calendar startDateTime;
		private Calendar endDateTime;
		
		public startEndDateTime(Calendar startDateTime, Calendar endDateTime)
		{
			// keep copies, the caller keeps moving its calendars day by day
			this.startDateTime = (Calendar) startDateTime.clone();
			this.endDateTime = (Calendar) endDateTime.clone();
		}
		
		public Calendar startDateTime()
		{
			return startDateTime;
		}
		
		public Calendar endDateTime()
		{
			return endDateTime;
		}
	}
}
