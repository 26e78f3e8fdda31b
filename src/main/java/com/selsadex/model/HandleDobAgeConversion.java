package com.selsadex.model;

import com.selsadex.observer.DobInformer;
import com.selsadex.utils.DeviceUtilities;

import java.util.Calendar;
import java.util.Date;

/**
 * Handles the business logic for interconversion between dob & age
 * It finds the date and age difference, given only one input(dob or age) and the 
 * current date from Calendar.getInstance() and returns the parameters to update the views
 */
public class HandleDobAgeConversion {
	
	private com.selsadex.observer.DobInformer dobInformer;
	private boolean     ageViewShowing;
	/**
	 * Used by setDateUsingAge as the day and month of the derived date. Calendar months count from
	 * 0, so the default is the 1st of January.
	 */
	private int         dayOfMonth = 1;
	private int         monthOfYear = 0;

	public void setDobInformer(com.selsadex.observer.DobInformer dobInformer) {
		this.dobInformer = dobInformer;
	}

	/** A DobInformer told through separate calls for a worked-out date of birth and age. */
	public static abstract class DobInformer implements com.selsadex.observer.DobInformer {
		public abstract void onDobCalculated(String dateOfBirth);

		public abstract void onAgeCalculated(int age);

		@Override
		public void update(AGE_TYPE type, Object value) {
			if (type == AGE_TYPE.AGE) {
				onAgeCalculated((Integer) value);
			} else {
				onDobCalculated((String) value);
			}
		}
	}

	public void setAgeViewShowing(boolean ageShown) {
		this.ageViewShowing = ageShown;
	}
	
	public boolean isAgeViewShowing() {
		return ageViewShowing;
	}
	
	/**
	 * Age is the year difference only; the day and month of the given date do not lower it. The
	 * informer is told only when one has been set.
	 */
	public void setAgeUsingDate(Date date) {
		Calendar ageCal 	= Calendar.getInstance();
		Calendar cDateCal 	= Calendar.getInstance();
		
		cDateCal.setTime(date);
		
		int currentYear 	= ageCal.get(Calendar.YEAR);
		int currentMonth 	= ageCal.get(Calendar.MONTH);
		int currentDay 		= ageCal.get(Calendar.DAY_OF_MONTH);
	
		int cDateYear 		= cDateCal.get(Calendar.YEAR);
		int cDateMonth 		= cDateCal.get(Calendar.MONTH);
		int cDateDay 		= cDateCal.get(Calendar.DAY_OF_MONTH);
		
		int age = 0;
		if (currentYear >= cDateYear){
			if (currentMonth >= cDateMonth){
				if (currentDay >= cDateDay){
				}
			}
		}
		// age is the difference of the years only
		age = currentYear - cDateYear;
		if (dobInformer != null) {
			dobInformer.update(DobInformer.AGE_TYPE.AGE, age);
		}
	}

	/**
	 * The sign of age is dropped, so -30 and 30 both give the current year minus 30. When the age
	 * view is not showing, today's date is reported and age is ignored.
	 */
	public void setDobUsingAge(int age) {
		setDateUsingAge(age);
	}

	public void setDateUsingAge(int age) {
		Calendar cDateCal = null;
		Calendar currentCal = Calendar.getInstance();
		
        int year = currentCal.get(Calendar.YEAR) - Math.abs(age);
     
        cDateCal = Calendar.getInstance();
        if  (ageViewShowing) {
        	cDateCal.set(Calendar.MONTH, monthOfYear);
 			cDateCal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
 			cDateCal.set(Calendar.YEAR, year);
        }
        else {
        	cDateCal = currentCal;
        }
        
		// The pattern gives text such as "01 Jan, 1990".
		String dateInString 
		= DeviceUtilities.changeDateFormat(cDateCal.getTime(), "dd MMM, yyyy");
		if (dobInformer != null) {
			dobInformer.update(DobInformer.AGE_TYPE.DOB, dateInString);
		}
	}

}
