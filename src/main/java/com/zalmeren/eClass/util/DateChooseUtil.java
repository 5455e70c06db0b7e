/*
 * Shows a dialog with five wheel pickers for year, month, day, hour and minute and reports the
 * chosen moment as a formatted string. The constructor splits a starting time string into
 * zero-padded parts, builds the dialog, fills every picker with its value list, selects the
 * starting values and attaches change listeners. The current choice lives in string fields that
 * the picker listeners overwrite. Changing the year or month rebuilds the day list to that month's
 * length and pulls the day back if it no longer fits. Callers set a listener, call showDialog, and
 * on the OK callback read the result from returnDate.
 */
package com.zalmeren.eClass.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;

import com.zalmeren.eClass.R;
import com.zalmeren.eClass.view.PickerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One instance owns one dialog; its fields are filled in the constructor and kept for every
 * showing.
 */
public class DateChooseUtil implements PickerView.onSelectListener {

    /**
     * Zero-padded labels for each picker; days is rebuilt in place whenever the month length
     * changes.
     */
    private List<String> years;
    private List<String> months;
    private List<String> days;
    private List<String> hours;
    private List<String> minutes;

    /**
     * Maps a day index from 0 to 30 to its label from "01" to "31". It keeps all 31 labels so the
     * day list can be refilled after it has been cleared.
     */
    private HashMap<Integer, String> mDayHas;

    private PickerView mYearPV;
    private PickerView mMonthPV;
    private PickerView mDayPV;
    private PickerView mHourPV;
    private PickerView mMinutePV;

    private Dialog dialog;

    private Activity mActivity;

    private String mInitTime;
    /**
     * The current selection, held as zero-padded two-digit strings, or four digits for the year.
     */
    private String mYear;
    private String mMonth;
    private String mDay;
    private String mHour;
    private String mMinute;

    /**
     * Index of the selected day in the day picker, kept in step with mDay so the picker can be
     * reselected after its list is rebuilt.
     */
    private int mDayPosition;

    private Button cancelTv;
    private Button sureTv;

    private OnClickListener mListener;

    public DateChooseUtil(Activity activity, String initTime) {
        super();
        mDayHas = new HashMap<>();
        years = new ArrayList<>();
        months = new ArrayList<>();
        days = new ArrayList<>();
        hours = new ArrayList<>();
        minutes = new ArrayList<>();
        mActivity = activity;
        mInitTime = initTime;
        // The fixed character positions assume the layout returnDate produces: "2018年05月06日 09:30"
        // gives year 0-3, month 5-6, day 8-9, hour 12-13 and minute 15-16. A string shorter than
        // 17 characters throws StringIndexOutOfBoundsException.
        mYear = initTime.substring(0, 4);
        mMonth = initTime.substring(5, 7);
        mDay = initTime.substring(8, 10);
        mHour = initTime.substring(12, 14);
        mMinute = initTime.substring(15, 17);
        // Order matters: setData and setPVListener use the pickers that init looks up, so init
        // must run first.
        init();
        setData();
        setPVListener();
    }

    private void init() {
        dialog = new Dialog(mActivity, R.style.MyDialog);
        // A touch outside the dialog dismisses it without calling either button callback.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.date_choose);
        mYearPV = (PickerView) dialog.findViewById(R.id.year);
        mMonthPV = (PickerView) dialog.findViewById(R.id.month);
        mDayPV = (PickerView) dialog.findViewById(R.id.day);
        mHourPV = (PickerView) dialog.findViewById(R.id.hour);
        mMinutePV = (PickerView) dialog.findViewById(R.id.minute);

        cancelTv = (Button) dialog.findViewById(R.id.cancel_new);
        sureTv = (Button) dialog.findViewById(R.id.sure_new);
    }

    private void setData() {
        // The years offered are 2016 to 2025. A starting year outside that range matches no entry,
        // so setContent leaves the year picker at its default position.
        for (int i = 0; i < 10; i++) {
            years.add(i, String.valueOf(i + 2016));
        }
        for (int i = 0; i < 12; i++) {
            // Month labels are i + 1, so i below 9 covers 1 to 9 and needs the leading zero: i = 8
            // gives "09" and i = 9 gives "10".
            if (i < 9) {
                months.add(i, "0" + String.valueOf(i + 1));
            } else {
                months.add(i, String.valueOf(i + 1));
            }
        }
        for (int i = 0; i < 31; i++) {
            if (i < 9) {
                days.add(i, "0" + String.valueOf(i + 1));
                mDayHas.put(i, "0" + String.valueOf(i + 1));
            } else {
                days.add(i, String.valueOf(i + 1));
                mDayHas.put(i, String.valueOf(i + 1));
            }
        }
        for (int i = 0; i < 24; i++) {
            // Hours and minutes are labelled by i itself, so the padding test is i <= 9 rather
            // than i < 9.
            if (i <= 9) {
                hours.add(i, "0" + String.valueOf(i));
            } else {
                hours.add(i, String.valueOf(i));
            }
        }
        for (int i = 0; i < 60; i++) {
            if (i <= 9) {
                minutes.add(i, "0" + String.valueOf(i));
            } else {
                minutes.add(i, String.valueOf(i));
            }
        }
        // Hands the lists to the pickers and selects the starting values; setContent then trims
        // the day list to the starting month.
        setContent(years, months, days, hours, minutes);
    }

    private void setPVListener() {
        mYearPV.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                mYear = text;
                // The year only changes the February length, but the day list is rebuilt on every
                // change.
                daysOneMonth();
            }
        });
        mMonthPV.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                mMonth = text;
                daysOneMonth();
            }
        });
        mDayPV.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                mDay = text;
                // Labels are 1-based and zero-padded, so "07" becomes position 6.
                mDayPosition = Integer.parseInt(text) - 1;
            }
        });
        mHourPV.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                mHour = text;
            }
        });
        mMinutePV.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                mMinute = text;
            }
        });
    }

    //外部接口
    public DateChooseUtil setListener(final OnClickListener listener) {
        // The buttons do nothing until this is called. Each one dismisses the dialog before
        // notifying, and the method returns this so it can be chained with showDialog.
        mListener = listener;
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mListener.onCancelClick();
            }
        });
        sureTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mListener.onOkClick();
            }
        });
        return this;
    }

    @Override
    public void onSelect(String text) {

    }

    private void daysOneMonth() {
        // These locals shadow the fields of the same names; writes through this.mDay below update
        // the stored selection.
        int mYear = Integer.parseInt(this.mYear);
        int mMonth = Integer.parseInt(this.mMonth);
        int mDay = Integer.parseInt(this.mDay);

        // The same list object given to the day picker is cleared and refilled from mDayHas, then
        // passed to setData again.
        days.clear();
        // Any year divisible by 4 takes this branch, so 2020 gets a 29-day February and 2021 a
        // 28-day one.
        if ((mYear % 400 == 0) || ((mYear % 400 != 0) && (mYear % 4 == 0))) {
            switch (mMonth) {
                case 1:
                    for (int i = 0; i < 31; i++) {
                        days.add(i, mDayHas.get(i));
                    }
                    break;
                case 2:
                    for (int i = 0; i < 29; i++) {
                        days.add(i, mDayHas.get(i));
                    }

                    // A day past the month's end is pulled back to the last day. For example,
                    // picking 31 January and then February in 2020 leaves day 29 at position 28.
                    if (mDay > 29) {
                        this.mDay = "29";
                        mDayPosition = 28;
                    }
                    break;
                case 3:
                    for (int i = 0; i < 31; i++) {
                        days.add(i, mDayHas.get(i));
                    }
                    break;
                case 4:
                    for (int i = 0; i < 30; i++) {
                        days.add(i, mDayHas.get(i));
                    }
                    // Thirty-day months clamp day 31 to 30, at position 29. The 31-day months need
                    // no check because every day from 1 to 31 fits.
                    if (mDay > 30) {
                        this.mDay = "30";
                        mDayPosition = 29;
                    }
                    break;
                case 5:
                    for (int i = 0; i < 31; i++) {
                        days.add(i, mDayHas.get(i));
                    }
                    break;
                case 6:
                    for (int i = 0; i < 30; i++) {
                        days.add(i, mDayHas.get(i));
                    }

                    if (mDay > 30) {
                        this.mDay = "30";
                        mDayPosition = 29;
                    }
                    break;
                case 7:
                    for (int i = 0; i < 31; i++) {
                        days.add(i, mDayHas.get(i));
                    }
                    break;
                case 8:
                    for (int i = 0; i < 31; i++) {
                        days.add(i, mDayHas.get(i));
                    }
                    break;
                case 9:
                    for (int i = 0; i < 30; i++) {
                        days.add(i, mDayHas.get(i));
                    }

                    if (mDay > 30) {
                        this.mDay = "30";
                        mDayPosition = 29;
                    }
                    break;
                case 10:
                    for (int i = 0; i < 31; i++) {
                        days.add(i, mDayHas.get(i));
                    }
                    break;
                case 11:
                    for (int i = 0; i < 30; i++) {
                        days.add(i, mDayHas.get(i));
                    }

                    if (mDay > 30) {
                        this.mDay = "30";
                        mDayPosition = 29;
                    }
                    break;
                case 12:
                    for (int i = 0; i < 31; i++) {
                        days.add(i, mDayHas.get(i));
                    }
                    break;
                default:
                    break;
            }
        } else {
            switch (mMonth) {
                case 1:
                    for (int i = 0; i < 31; i++) {
                        days.add(i, mDayHas.get(i));
                    }
                    break;
                case 2:
                    for (int i = 0; i < 28; i++) {
                        days.add(i, mDayHas.get(i));
                    }

                    // Outside a leap year February is cut to 28 entries, so day 29, 30 or 31
                    // becomes 28, at position 27.
                    if (mDay > 28) {
                        this.mDay = "28";
                        mDayPosition = 27;
                    }
                    break;
                case 3:
                    for (int i = 0; i < 31; i++) {
                        days.add(i, mDayHas.get(i));
                    }
                    break;
                case 4:
                    for (int i = 0; i < 30; i++) {
                        days.add(i, mDayHas.get(i));
                    }

                    if (mDay > 30) {
                        this.mDay = "30";
                        mDayPosition = 29;
                    }
                    break;
                case 5:
                    for (int i = 0; i < 31; i++) {
                        days.add(i, mDayHas.get(i));
                    }
                    break;
                case 6:
                    for (int i = 0; i < 30; i++) {
                        days.add(i, mDayHas.get(i));
                    }

                    if (mDay > 30) {
                        this.mDay = "30";
                        mDayPosition = 29;
                    }
                    break;
                case 7:
                    for (int i = 0; i < 31; i++) {
                        days.add(i, mDayHas.get(i));
                    }
                    break;
                case 8:
                    for (int i = 0; i < 31; i++) {
                        days.add(i, mDayHas.get(i));
                    }
                    break;
                case 9:
                    for (int i = 0; i < 30; i++) {
                        days.add(i, mDayHas.get(i));
                    }

                    if (mDay > 30) {
                        this.mDay = "30";
                        mDayPosition = 29;
                    }
                    break;
                case 10:
                    for (int i = 0; i < 31; i++) {
                        days.add(i, mDayHas.get(i));
                    }
                    break;
                case 11:
                    for (int i = 0; i < 30; i++) {
                        days.add(i, mDayHas.get(i));
                    }

                    if (mDay > 30) {
                        this.mDay = "30";
                        mDayPosition = 29;
                    }
                    break;
                case 12:
                    for (int i = 0; i < 31; i++) {
                        days.add(i, mDayHas.get(i));
                    }
                    break;
                default:
                    break;
            }
        }
        mDayPV.setData(days);
        // Reselects the day by index, which stays unchanged when the day still fits: moving from
        // 30 April to May keeps position 29.
        mDayPV.setmCurrentSelected(mDayPosition);
    }

    public void showDialog() {
        dialog.show();
    }

    /**
     * Each loop finds the starting value's index by exact string match, so values must be
     * zero-padded like the lists; "5" would match no month. Only the day index is stored, so that
     * daysOneMonth can reselect it after trimming.
     */
    public void setContent(List<String> years, List<String> months, List<String> days, List<String> hours,
            List<String> minutes) {
        mYearPV.setData(years);
        mMonthPV.setData(months);
        mDayPV.setData(days);
        mHourPV.setData(hours);
        mMinutePV.setData(minutes);

        for (int i = 0; i < years.size(); i++) {
            if (mYear.equals(years.get(i))) {
                mYearPV.setmCurrentSelected(i);
                break;
            }
        }

        for (int i = 0; i < months.size(); i++) {
            if (mMonth.equals(months.get(i))) {
                mMonthPV.setmCurrentSelected(i);
                break;
            }
        }

        for (int i = 0; i < days.size(); i++) {
            if (mDay.equals(days.get(i))) {
                mDayPV.setmCurrentSelected(i);
                mDayPosition = i;
                break;
            }
        }

        for (int i = 0; i < hours.size(); i++) {
            if (mHour.equals(hours.get(i))) {
                mHourPV.setmCurrentSelected(i);
                break;
            }
        }

        for (int i = 0; i < minutes.size(); i++) {
            if (mMinute.equals(minutes.get(i))) {
                mMinutePV.setmCurrentSelected(i);
                break;
            }
        }
        // Trims the full 31-day list to the starting month and clamps an impossible starting day,
        // such as 31 April.
        daysOneMonth();
    }

    public String returnDate() {
        // Uses the exact layout the constructor parses, so the result can seed a new instance.
        String date = mYear + "年" + mMonth + "月" + mDay + "日" + " " + mHour + ":" + mMinute;
        return date;
    }

    /**
     * Callbacks for the dialog buttons. onOkClick fires after the dialog is dismissed, and the
     * chosen value is read from returnDate.
     */
    public interface OnClickListener {
        void onOkClick();

        void onCancelClick();
    }

}
