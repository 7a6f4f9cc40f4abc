package com.prilenia.glasses.widget;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Date picker that writes the chosen day into the given TextView as yyyy-MM-dd. It opens on the
 * day the TextView shows, or on today.
 */
public class SelectDayDialog extends DatePickerDialog {

	public SelectDayDialog(Context context, final TextView dateTv) {
		this(context, dateTv, shownDay(dateTv));
	}

	private SelectDayDialog(Context context, final TextView dateTv, Calendar day) {
		super(context, new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				dateTv.setText(String.format(Locale.US, "%04d-%02d-%02d", year, monthOfYear + 1, dayOfMonth));
			}
		}, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		setTitle("选择日期");
	}

	private static Calendar shownDay(TextView dateTv) {
		Calendar day = Calendar.getInstance();
		try {
			day.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(dateTv.getText().toString()));
		} catch (ParseException e) {
			// an empty or other text opens on today
		}
		return day;
	}

}
