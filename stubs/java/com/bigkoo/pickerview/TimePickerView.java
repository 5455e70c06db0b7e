package com.bigkoo.pickerview;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Date;

/**
 * Replacement for the picker view library's date-and-time picker, under the names the code uses:
 * a_2 its builder, b_2 its listener; w(Calendar) sets the shown time, s() shows it. Wheels: year,
 * month, day, hour, minute, kept within the range given to the builder.
 */
public class TimePickerView extends BasePickerView {

    public enum Type {
        YEAR_MONTH_DAY_HOUR_MIN
    }

    /** Told the chosen time on confirm. */
    public interface b_2 {
        void onTimeSelect(Date date, View v);
    }

    /** Builder. */
    public static class a_2 {
        private final Context context;
        private final b_2 listener;
        private Type type = Type.YEAR_MONTH_DAY_HOUR_MIN;
        private Integer submitColor;
        private Integer cancelColor;
        private Integer dividerColor;
        private Integer titleColor;
        private Integer titleSize;
        private Integer buttonTextSize;
        private Integer contentSize;
        private String title;
        private Calendar start;
        private Calendar end;

        public a_2(Context context, b_2 listener) {
            this.context = context;
            this.listener = listener;
        }

        /** Which wheels. */
        public a_2 V(Type type) {
            this.type = type;
            return this;
        }

        /** Confirm button colour. */
        public a_2 R(int color) {
            this.submitColor = color;
            return this;
        }

        /** Cancel button colour. */
        public a_2 M(int color) {
            this.cancelColor = color;
            return this;
        }

        /** Divider colour. */
        public a_2 O(int color) {
            this.dividerColor = color;
            return this;
        }

        /** Title text. */
        public a_2 U(String title) {
            this.title = title;
            return this;
        }

        /** Title colour. */
        public a_2 S(int color) {
            this.titleColor = color;
            return this;
        }

        /** Title size (sp). */
        public a_2 T(int size) {
            this.titleSize = size;
            return this;
        }

        /** Button text size (sp). */
        public a_2 Q(int size) {
            this.buttonTextSize = size;
            return this;
        }

        /** Wheel text size (sp). */
        public a_2 N(int size) {
            this.contentSize = size;
            return this;
        }

        /** The earliest and latest time to choose. */
        public a_2 P(Calendar start, Calendar end) {
            this.start = start;
            this.end = end;
            return this;
        }

        /** Builds the picker. */
        public TimePickerView L() {
            TimePickerView view = new TimePickerView(context, listener, start, end);
            if (submitColor != null) view.submitColor = submitColor;
            if (cancelColor != null) view.cancelColor = cancelColor;
            if (dividerColor != null) view.dividerColor = dividerColor;
            if (titleColor != null) view.titleColor = titleColor;
            if (titleSize != null) view.titleTextSize = titleSize;
            if (buttonTextSize != null) view.buttonTextSize = buttonTextSize;
            if (contentSize != null) view.contentTextSize = contentSize;
            if (title != null) view.title = title;
            return view;
        }
    }

    private final b_2 listener;
    private final Calendar start;
    private final Calendar end;
    private Calendar shown = Calendar.getInstance();
    private NumberPicker year, month, day, hour, minute;

    private TimePickerView(Context context, b_2 listener, Calendar start, Calendar end) {
        super(context);
        this.listener = listener;
        this.start = start;
        this.end = end;
    }

    /** The time the wheels open on. */
    public void w(Calendar date) {
        this.shown = (Calendar) date.clone();
    }

    @Override
    protected void addWheels(LinearLayout row) {
        year = newWheel(row);
        month = newWheel(row);
        day = newWheel(row);
        hour = newWheel(row);
        minute = newWheel(row);
        year.setMinValue(start != null ? start.get(Calendar.YEAR) : 1900);
        year.setMaxValue(end != null ? end.get(Calendar.YEAR) : 2100);
        month.setMinValue(1);
        month.setMaxValue(12);
        hour.setMinValue(0);
        hour.setMaxValue(23);
        minute.setMinValue(0);
        minute.setMaxValue(59);
        day.setMinValue(1);
        year.setValue(shown.get(Calendar.YEAR));
        month.setValue(shown.get(Calendar.MONTH) + 1);
        updateDays();
        day.setValue(shown.get(Calendar.DAY_OF_MONTH));
        hour.setValue(shown.get(Calendar.HOUR_OF_DAY));
        minute.setValue(shown.get(Calendar.MINUTE));
        NumberPicker.OnValueChangeListener daysFollow = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDays();
            }
        };
        year.setOnValueChangedListener(daysFollow);
        month.setOnValueChangedListener(daysFollow);
    }

    private void updateDays() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year.getValue(), month.getValue() - 1, 1);
        day.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    @Override
    protected void onSubmit(View v) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year.getValue(), month.getValue() - 1, day.getValue(), hour.getValue(), minute.getValue());
        if (start != null && c.before(start)) {
            c = (Calendar) start.clone();
        }
        if (end != null && c.after(end)) {
            c = (Calendar) end.clone();
        }
        listener.onTimeSelect(c.getTime(), v);
    }
}
