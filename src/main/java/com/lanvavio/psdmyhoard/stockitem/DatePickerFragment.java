/*
 * Shows a date dialog that starts on the date this fragment was created, then stores the picked
 * date and passes it to the host activity, which must implement DateChosenListener or the cast
 * throws.
 */
package com.lanvavio.psdmyhoard.stockitem;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment
implements DatePickerDialog.OnDateSetListener {
	
	// Fragment Interface
	public interface DateChosenListener{
		/**
		 * month is zero-based, as the picker and Calendar report it.
		 */
		public void onDateChosen(int year, int month, int day);
	}
	
	// DatePickerDialog.OnDateSetListener
	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		this.year = year;
		this.month = month;
		this.day = day;
		((DateChosenListener)getActivity()).onDateChosen(this.year,this.month,this.day);		
	}	
	
	/**
	 * Read when the fragment is created, so a dialog opened later still starts on that day.
	 */
	private Calendar calendar = Calendar.getInstance();
	int year;
	int month;
	int day;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		this.year = calendar.get(Calendar.YEAR);
		this.month = calendar.get(Calendar.MONTH);
		this.day = calendar.get(Calendar.DAY_OF_MONTH);

		// Create a new instance of DatePickerDialog and return it
		return new DatePickerDialog(getActivity(), this, year, month, day);
	}


	
}
