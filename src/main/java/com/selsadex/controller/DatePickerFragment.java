/*
 * Shows a DatePickerDialog in a DialogFragment, either with all date fields or with the day field
 * hidden for month-and-year picking. newInstance puts a picker id and an optional date string into
 * the arguments. onCreate reads them into pickerId and a Calendar, and onCreateDialog builds the
 * dialog from that Calendar. dateSetListener must be set before the dialog is created to receive
 * the chosen date.
 */
package com.selsadex.controller;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.DatePicker;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;

public class DatePickerFragment extends DialogFragment {
	
	/**
	 * Compared with pickerId by ordinal, so ALL_FIELDS is 0 and MONTH_AND_YEAR is 1.
	 */
	public static enum PICKER_ID {
		ALL_FIELDS, MONTH_AND_YEAR;
	}
	
	private int pickerId;
	
	private Calendar calendar;
	
	public DatePickerDialog.OnDateSetListener dateSetListener;
	
	public DatePickerFragment() {
		// -1 matches no PICKER_ID ordinal; calendar is only set when arguments exist, so instances
		// should come from newInstance.
		pickerId = -1;
	}
	
	public static DatePickerFragment newInstance(int pickerId) {
		DatePickerFragment datePickerFragment = new DatePickerFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("datePickerId", pickerId);
		datePickerFragment.setArguments(bundle);
		
		return datePickerFragment;
	}
	
	/**
	 * The date string is parsed later with the Date(String) constructor; null or blank text leaves
	 * the current date.
	 */
	public static DatePickerFragment newInstance(int pickerId, String dateString) {
		DatePickerFragment datePickerFragment = new DatePickerFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("datePickerId", pickerId);
		bundle.putString("date", dateString);
		datePickerFragment.setArguments(bundle);
		
		return datePickerFragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle bundle = getArguments();
		
		if (bundle != null) {
			pickerId = bundle.getInt("datePickerId");
			calendar = Calendar.getInstance();
			
			if (bundle.containsKey("date")) {
				String date = bundle.getString("date");
				
				if (date != null && date.trim().length() > 0 ) {
					// Date(String) throws IllegalArgumentException on text it cannot parse.
					calendar.setTime(new Date(date));
				}
			}
		}
	}
	
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	
        return createDialog(calendar);
    }
    
    public void setDateSetListener(DatePickerDialog.OnDateSetListener dateSetListener) {
    	this.dateSetListener = dateSetListener;
    }
    
    private DatePickerDialog createDialog(Calendar calendar) {   
        // Calendar.MONTH is zero-based, which is the form DatePickerDialog takes.
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        
        DatePickerDialog datePicker = new DatePickerDialog(getActivity(), dateSetListener, year, month, day);
        
        // Hides the day field through reflection when only month and year are wanted
        try {
    	    Class<?> datePickerDialog = datePicker.getClass();
    	    
    	    // Searches the dialog's fields for mDatePicker and then its fields for a day view
    	    // under either name; if none is found or anything throws, the day stays visible.
    	    for (Field field: datePickerDialog.getDeclaredFields()) {
		    
    	    	if (field.getName().equals("mDatePicker")) {
    	    		field.setAccessible(true);    	    		
    	    		DatePicker dataPickerObject = (DatePicker) field.get(datePicker);
    		 
    	    		for (Field mDatePickerField : field.getType().getDeclaredFields()) {
    	    			if (pickerId == PICKER_ID.MONTH_AND_YEAR.ordinal() &&
    	    				("mDayPicker".equals(mDatePickerField.getName()) ||
    	    				 "mDaySpinner".equals(mDatePickerField.getName()))) {
    	    				
    	    				mDatePickerField.setAccessible(true);
    	    				Object dayObject = mDatePickerField.get(dataPickerObject);
    	    				((View) dayObject).setVisibility(View.GONE);
    	    			}
            		}
    	    	}
		    }
        } catch(Exception ex) {
        	
        }

        return datePicker;
    }
	
}
