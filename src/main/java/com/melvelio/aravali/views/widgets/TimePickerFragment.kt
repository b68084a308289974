/*
 * Shows a 12-hour time picker dialog and reports the chosen hour and minute through a listener,
 * written into a calendar handed in at creation. newInstance stores the calendar and option in the
 * fragment arguments and sets the listener directly. onCreateDialog reads the arguments back, and
 * onTimeSet needs both the listener and the calendar before it calls out.
 */
package com.melvelio.aravali.views.widgets

import android.app.Dialog
import android.app.TimePickerDialog
import android.os.Bundle
import android.widget.TimePicker
import androidx.fragment.app.DialogFragment
import com.melvelio.aravali.R
import com.melvelio.aravali.model.EpisodeTimePublishOption
import java.util.Calendar

class TimePickerFragment : DialogFragment(), TimePickerDialog.OnTimeSetListener {

    var episodeTimePublishOption: EpisodeTimePublishOption? = null
    var listener: TimePickerFragmentListener? = null
    var calendar: Calendar? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val c = Calendar.getInstance()
        val minute = c.get(Calendar.MINUTE)
        // Past the full hour, the picker starts at the next hour
        if (minute > 0) c.add(Calendar.HOUR_OF_DAY, 1)
        // At 14:20 the calendar moves to 15:20, so the picker opens at hour 15 with the minute
        // read before the shift, 20; the final false selects the 12-hour display.
        val picker = TimePickerDialog(
            activity,
            R.style.DatePicker, this,
            c.get(Calendar.HOUR_OF_DAY),
            minute, false
        )

        // The arguments are read here, so calendar and option are only filled in once the dialog
        // has been created.
        if (arguments != null) {
            if (arguments!!.containsKey(TIME_OPTION)) {
                episodeTimePublishOption = arguments!!.getParcelable(TIME_OPTION)
            }
            if (arguments!!.containsKey(CALENDAR)) {
                calendar = arguments!!.getSerializable(CALENDAR) as Calendar?
            }
        }

        return picker
    }

    /**
     * Changes only the hour and minute of the calendar object in place, leaving its date and
     * seconds as given, and does nothing when listener or calendar is null.
     */
    override fun onTimeSet(view: TimePicker, hourOfDay: Int, minute: Int) {
        if (listener != null && calendar != null) {
            calendar!![Calendar.HOUR_OF_DAY] = hourOfDay
            calendar!![Calendar.MINUTE] = minute

            if (listener != null) {
                listener!!.onTimeSet(calendar!!, episodeTimePublishOption)
            }
        }
    }

    fun setTimePickerListener(listener: TimePickerFragmentListener) {
        this.listener = listener
    }

    interface TimePickerFragmentListener {
        fun onTimeSet(calendar: Calendar, meta: EpisodeTimePublishOption?)
    }

    companion object {

        private const val TIME_OPTION = "time_option"
        private const val CALENDAR = "calendar"

        /**
         * The listener is held only in a field, not in the arguments bundle.
         */
        fun newInstance(
            listener: TimePickerFragmentListener, calendar: Calendar,
            meta: EpisodeTimePublishOption
        ): TimePickerFragment {
            val timePickerFragment = TimePickerFragment()
            timePickerFragment.setTimePickerListener(listener)

            val args = Bundle()
            args.putParcelable(TIME_OPTION, meta)
            args.putSerializable(CALENDAR, calendar)
            timePickerFragment.arguments = args

            return timePickerFragment
        }
    }
}
