/*
 * Shows a date picker dialog in one of two modes and reports the chosen date to a listener. The
 * factories put the mode, an optional date string and, in episode mode, an
 * EpisodeTimePublishOption into the arguments Bundle. onCreateDialog reads those arguments back to
 * build the dialog, and onDateSet passes the result on according to the mode. The listener lives
 * only in a plain field set by the factory, not in the Bundle.
 */
package com.melvelio.aravali.views.widgets

import android.app.DatePickerDialog
import android.app.Dialog
import android.os.Bundle
import android.widget.DatePicker
import androidx.fragment.app.DialogFragment
import com.melvelio.aravali.R
import com.melvelio.aravali.model.EpisodeTimePublishOption
import com.melvelio.aravali.utils.TimeUtils
import java.util.Calendar

class DatePickerFragment : DialogFragment(), DatePickerDialog.OnDateSetListener {
    var calendar: Calendar = Calendar.getInstance()
    var listener: DatePickerFragmentListener? = null
    var pickerType = 0
    var episodeTimePublishOption: EpisodeTimePublishOption? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        // Use the current date as the default date in the picker
        val c = Calendar.getInstance()
        // These fields are read before DATE is applied; the dialog is moved to the parsed date
        // once it is read, and the TIME_OPTION branch builds a dialog from it.
        val year = c[Calendar.YEAR]
        val month = c[Calendar.MONTH]
        val day = c[Calendar.DAY_OF_MONTH]

        // Create a new instance of DatePickerDialog and return it
        var datePickerDialog: DatePickerDialog = DatePickerDialog(activity, R.style.DatePicker, this, year, month, day)
        val arguments = arguments
        if (arguments != null) {
            if (arguments.containsKey(TYPE)) {
                // A missing or unreadable TYPE leaves 0, which is PICKER_DOB.
                pickerType = arguments.getInt(TYPE, 0)
            }
            if (arguments.containsKey(DATE)) {
                val date = arguments.getString(DATE)
                if (!date.isNullOrEmpty()) {
                    // activity!! throws if the fragment is not attached when the dialog is
                    // created.
                    c.time = TimeUtils.string2DateFormat(date, activity!!)
                    datePickerDialog.updateDate(c[Calendar.YEAR], c[Calendar.MONTH], c[Calendar.DAY_OF_MONTH])
                }
            }
            if (arguments.containsKey(TIME_OPTION)){
                episodeTimePublishOption = arguments.getParcelable(TIME_OPTION)
                // This dialog replaces the one built above. c already holds the parsed date if
                // DATE was given, so the episode dialog opens on that date, or on today otherwise.
                datePickerDialog = setCalendarForEpisode(c)
            }
        }
        return datePickerDialog
    }

    override fun onDateSet(view: DatePicker, year: Int, month: Int, day: Int) {
        if (listener != null) {
            // A fresh calendar starts at the current time, so only year, month and day are
            // replaced and the time of day stays as now. The month is zero-based, as both
            // DatePicker and Calendar.MONTH use it.
            val calendar = Calendar.getInstance()
            calendar.set(Calendar.MONTH, month)
            calendar.set(Calendar.DAY_OF_MONTH, day)
            calendar.set(Calendar.YEAR, year)
            // Any other pickerType value sends nothing to the listener.
            when (pickerType) {
                PICKER_DOB -> {
                    listener?.onDateSet(calendar)
                }

                PICKER_EPISODE -> {
                    listener?.onDateSet(calendar, episodeTimePublishOption)
                }
            }
        }
    }

    fun setCalendarForEpisode(c : Calendar): DatePickerDialog {
        val startYear = c[Calendar.YEAR]
        val startMonth = c[Calendar.MONTH]
        val startDay = c[Calendar.DAY_OF_MONTH]

        // Create a new instance of DatePickerDialog and return it
        val datePickerDialog = DatePickerDialog(activity, R.style.DatePicker, this, startYear, startMonth, startDay)
        // Subtracting one second keeps today selectable even though minDate is set a moment after
        // the dialog was created.
        datePickerDialog.datePicker.minDate = System.currentTimeMillis() - 1000
        // 1000*60*60*24*7 = 604,800,000 ms, which fits in Int before toLong. This limits selection
        // to seven days from now.
        datePickerDialog.datePicker.maxDate = System.currentTimeMillis() + (1000 * 60 * 60 * 24 * 7).toLong()

        return datePickerDialog
    }

    fun setDatePickerListener(listener: DatePickerFragmentListener) {
        this.listener = listener
    }

    companion object {
        private const val TYPE = "type"
        private const val DATE = "date"
        private const val TIME_OPTION = "time_option"
        private const val PICKER_DOB = 0
        private const val PICKER_EPISODE = 1

        /**
         * An empty date leaves out the DATE key, so the picker opens on today.
         */
        fun newInstance(listener: DatePickerFragmentListener, date: String): DatePickerFragment {
            val fragment = DatePickerFragment()
            fragment.setDatePickerListener(listener)
            val bundle = Bundle()
            bundle.putInt(TYPE, PICKER_DOB)
            if (date.isNotEmpty()) {
                bundle.putString(DATE, date)
            }
            fragment.arguments = bundle
            return fragment
        }

        /**
         * Episode mode: the meta option is returned unchanged to the listener alongside the picked
         * date.
         */
        fun newInstance(listener: DatePickerFragmentListener, meta: EpisodeTimePublishOption, date: String): DatePickerFragment {
            val fragment = DatePickerFragment()
            fragment.setDatePickerListener(listener)
            val bundle = Bundle()
            bundle.putParcelable(TIME_OPTION, meta)
            bundle.putInt(TYPE, PICKER_EPISODE)

            if (date.isNotEmpty()) {
                bundle.putString(DATE, date)
            }
            fragment.arguments = bundle
            return fragment
        }
    }

    interface DatePickerFragmentListener {
        /**
         * The date-of-birth path calls this without meta, so it arrives as null.
         */
        fun onDateSet(calendar: Calendar, meta: Any? = null)
    }
}
