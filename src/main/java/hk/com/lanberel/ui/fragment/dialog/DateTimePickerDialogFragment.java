/*
 * Dialog that shows a date picker and, in mode 0, a 24-hour time picker. When the set button is
 * pressed, it formats the chosen values into a string for a DateTimeSetListener and then closes.
 * newInstance fixes the mode before the view is built, and onCreateView reads it both to hide the
 * time picker and to pick the output format.
 */
package hk.com.lanberel.ui.fragment.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TimePicker;

import hk.com.lanberel.boa.trade.R;

public class DateTimePickerDialogFragment extends DialogFragment {

    private int mode = 0;// 0: date and time, 1: date only

    public DateTimePickerDialogFragment() {

    }

    public interface DateTimeSetListener {

        //format YYYY-MM-DD HH:MM, or YYYY-MM-DD in date only mode
        public void onDateTimeSet(String dateTimeString);
    }

    DateTimeSetListener callback = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_date_time_picker, container, false);
        final DatePicker datePicker = (DatePicker) rootView.findViewById(R.id.date_picker);
        final TimePicker timePicker = (TimePicker) rootView.findViewById(R.id.time_picker);
        if (this.mode == 1) {
            timePicker.setVisibility(View.GONE);
        } else {
            timePicker.setIs24HourView(true);
        }
        rootView.findViewById(R.id.date_time_set).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) {
                    if (callback != null) {
                        String year = String.format("%d", datePicker.getYear());
                        // DatePicker months are zero-based, so month index 2 becomes "03". Day,
                        // hour and minute are likewise padded to two digits, giving for example
                        // "09:05" for the time.
                        String month = String.format("%02d", datePicker.getMonth() + 1);
                        String day = String.format("%02d", datePicker.getDayOfMonth());
                        String date = String.format("%s-%s-%s", year, month, day);

                        String hour = "";
                        String minute = "";
                        if (mode == 0) {
                            hour = String.format("%02d", timePicker.getCurrentHour());
                            minute = String.format("%02d", timePicker.getCurrentMinute());
                        }

                        String time = String.format("%s:%s", hour, minute);
                        // Mode 0 reports date and time joined by a space, mode 1 reports the date
                        // alone, and any other mode reports nothing.
                        if (mode == 0) {
                            String dateTime = String.format("%s %s", date, time);
                            callback.onDateTimeSet(dateTime);
                        } else if (mode == 1) {
                            callback.onDateTimeSet(date);
                        }
                    }
                }
                // The dialog closes on every press, whether or not a callback is set or a value
                // was sent.
                dismiss();
            }
        });
        return rootView;
    }

    public void setCallback(DateTimeSetListener callback) {
        this.callback = callback;
    }

    /**
     * Uses a titleless style and sets mode directly on the new instance; only 0 and 1 produce
     * output.
     */
    public static DateTimePickerDialogFragment newInstance(int mode) {
        DateTimePickerDialogFragment df = new DateTimePickerDialogFragment();
        df.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        df.mode = mode;
        return df;
    }
}
