/*
 * Wraps an AlertDialog around a DatePicker and a TimePicker inflated from a layout.
 * dateTimePicKDialog builds, fills and shows the dialog in one call and returns it already shown.
 * The picker views are stored in fields, and the confirm listener reads those fields when it is
 * clicked. Cancel only closes the dialog and leaves the text view and the property unchanged.
 */
package cn.quavonix.aq.customize.datetimepicker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.quavonix.aq.R;
import cn.quavonix.aq.customize.addview.AddProperty.Property;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Date and time picker for a date property. It starts at the date shown in the text view (or now
 * when that text is no date) and on confirm writes the choice, as "yy-MM-dd HH:mm", into both the
 * text view and the property.
 */
public class CustomPickerDialog {

    /**
     * SimpleDateFormat reads a two-digit year into the century window around the current date.
     */
    private static final String FORMAT = "yy-MM-dd HH:mm";

    private Activity activity;
    private DatePicker datePicker;
    private TimePicker timePicker;

    public CustomPickerDialog(Activity activity) {
        this.activity = activity;
    }

    public AlertDialog dateTimePicKDialog(final TextView tvDate, final Property property) {
        // One formatter does both the parse here and the format on confirm, so text written back
        // by this dialog parses again the next time it opens.
        final SimpleDateFormat sdf = new SimpleDateFormat(FORMAT);
        Calendar calendar = Calendar.getInstance();
        try {
            // If the text does not parse, for example when it is empty, the exception is only
            // logged and the calendar keeps the current time, so the pickers start at now.
            calendar.setTime(sdf.parse(tvDate.getText().toString()));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        View view = View.inflate(activity, R.layout.dialog_date_time_picker, null);
        datePicker = (DatePicker) view.findViewById(R.id.date_picker);
        timePicker = (TimePicker) view.findViewById(R.id.time_picker);
        // Calendar months are zero-based, as DatePicker expects, so no offset is needed.
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), null);
        timePicker.setIs24HourView(true);
        // setHour and setMinute on TimePicker exist only from API level 23.
        timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(calendar.get(Calendar.MINUTE));

        return new AlertDialog.Builder(activity)
                .setTitle(R.string.date_time_picker_title)
                .setView(view)
                .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A fresh Calendar keeps the seconds and milliseconds of now, because
                        // set() replaces only year through minute. The pattern drops those fields
                        // anyway.
                        Calendar chosen = Calendar.getInstance();
                        chosen.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                                timePicker.getHour(), timePicker.getMinute());
                        String strTime = sdf.format(chosen.getTime());
                        tvDate.setText(strTime);
                        // The property receives exactly the string shown to the user, in FORMAT.
                        property.setValue(strTime);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
