/*
 * Date-picking screen whose DatePicker and CalendarView mirror each other; it returns the chosen
 * day as a Calendar extra. onCreate reads the optional "back_value" and "labeltitle_value" extras,
 * starts both widgets on the current date and cross-wires their change listeners. doFinish checks
 * the picked day and, if it is allowed, sets RESULT_OK with the "Calendar" extra. clickAnnulla
 * finishes without setting a result.
 */
package com.custom.android.multikus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CalendarView;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.custom.android.ordermanager.R;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class CustomDatePicker extends Activity {
	
	public DatePicker datePicker;
	public CalendarView calendarView;
	public boolean fromBack = false;

    /**
     * Finishing with no result gives the caller RESULT_CANCELED.
     */
    public void clickAnnulla(View v)
    {
    	finish();
    }

    public void doFinish(View v) 
    {
        int day = datePicker.getDayOfMonth();
        int month = datePicker.getMonth();
        int year = datePicker.getYear();

        // Months are zero-based in both DatePicker and GregorianCalendar, and the new calendar's
        // time is midnight of the chosen day.
        Calendar targetCalendar = new GregorianCalendar(year,month,day);
    	
        
        // today holds the current time while targetCalendar holds midnight, so the current day is
        // recognised by year and day of year. Unless fromBack is set, today passes, tomorrow
        // passes because it is after now, and yesterday is refused with a toast.
        Calendar today = Calendar.getInstance();
	  	  
      //controllo che sia una data consentita, può essere antecedente a quella attuale 
	  //se è un back
  	  if (!fromBack && (today.get(Calendar.YEAR) != year || today.get(Calendar.DAY_OF_YEAR) != targetCalendar.get(Calendar.DAY_OF_YEAR)) && !targetCalendar.after(today))
	  {
			  String msg =  getString(R.string.DATE_ILLEGAL);
			  Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		
			  return;
	  }

  	  
        Intent result = new Intent();
        result.putExtra("Calendar",targetCalendar);
        
        setResult(RESULT_OK, result);
        
        finish();
    } 
	   
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
     	// Touches outside the dialog window do not close it.
     	setFinishOnTouchOutside(false);

        setContentView(R.layout.activity_custom_datepicker);
        
        if (this.getIntent().getExtras() != null && this.getIntent().getExtras().containsKey("back_value")) {
        	// Only the exact string "true" allows past dates.
        	if ((this.getIntent().getExtras().getString("back_value").equals("true"))) {
        		fromBack = true;
        	}
        }
        
        if (this.getIntent().getExtras() != null && this.getIntent().getExtras().containsKey("labeltitle_value")) {
        	TextView title = (TextView)this.findViewById(R.id.lista_clienti_text_search);
        	title.setText(this.getIntent().getExtras().getString("labeltitle_value"));
        }
        
        Calendar c = Calendar.getInstance();
        int day = c.get(Calendar.DAY_OF_MONTH);
        int month = c.get(Calendar.MONTH);
        int year = c.get(Calendar.YEAR);
		
        datePicker = (DatePicker)findViewById(R.id.pren_date_datePicker);
        calendarView = (CalendarView)findViewById(R.id.pren_date_calendarView);
        
      // Each widget's change listener updates the other, which keeps them in step.
      datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
			public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				Calendar newC = new GregorianCalendar(year, monthOfYear, dayOfMonth);
				
				calendarView.setDate(newC.getTimeInMillis());
			}
		});
        
      calendarView.setDate(c.getTimeInMillis());
      calendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener()
      {
		public void onSelectedDayChange(CalendarView view, int year, int month,
				int dayOfMonth) 
		{
			datePicker.updateDate(year, month, dayOfMonth);
		}      	  
    });
      
      
    }
}
