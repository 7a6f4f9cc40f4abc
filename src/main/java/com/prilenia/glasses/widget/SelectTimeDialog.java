package com.prilenia.glasses.widget;

import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 24-hour time picker that writes the chosen time into the given TextView as HH:mm. It opens on
 * the time the TextView shows, or on now.
 */
public class SelectTimeDialog extends TimePickerDialog {

	public SelectTimeDialog(Context context, final TextView timeTv) {
		this(context, timeTv, shownTime(timeTv));
	}

	private SelectTimeDialog(Context context, final TextView timeTv, Calendar time) {
		super(context, new TimePickerDialog.OnTimeSetListener() {

			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				timeTv.setText(String.format(Locale.US, "%02d:%02d", hourOfDay, minute));
			}
		}, time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE), true);
		setTitle("选择时间");
	}

	private static Calendar shownTime(TextView timeTv) {
		Calendar time = Calendar.getInstance();
		try {
			time.setTime(new SimpleDateFormat("HH:mm", Locale.US).parse(timeTv.getText().toString()));
		} catch (ParseException e) {
			// an empty or other text opens on now
		}
		return time;
	}

}
