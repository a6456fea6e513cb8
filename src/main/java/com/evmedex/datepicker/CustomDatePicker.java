/*
 * Bottom dialog whose year, month, day, hour and minute wheels only offer times between a begin
 * and an end bound, both cut to whole minutes. show sets every wheel to a clamped start time, then
 * updateRanges narrows the wheels from year down to minute. Any change to year, month, day or hour
 * reruns that narrowing. Confirm, clear and cancel all close the dialog; Callback gets the chosen
 * milliseconds on confirm, or 0 on clear.
 */
package com.evmedex.datepicker;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.NumberPicker;

import com.evmedex.evydress.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期(及时分)选择对话框: 年/月/日/时/分滚轮, 范围限定在起止时间之内;
 * 点"确定"回调所选时间的毫秒数, 点"清除"回调 0.
 */
public class CustomDatePicker implements View.OnClickListener {
    private Context mContext;
    private Callback mCallback;
    /**
     * Bounds with seconds and milliseconds zeroed; updateRanges compares the wheels against them
     * field by field.
     */
    private Calendar mBeginTime, mEndTime;
    private Dialog mPickerDialog;
    private NumberPicker mYear, mMonth, mDay, mHour, mMinute;
    private View mTimeLayout, mClearView;
    /**
     * While false, the hour and minute wheels are hidden and getSelectedTime returns midnight of
     * the chosen day.
     */
    private boolean mCanShowPreciseTime = false;
    /**
     * Read only in setRange, so a change takes effect the next time the ranges are set.
     */
    private boolean mScrollLoop = true;
    private boolean mCanShowAnim = true;

    /**
     * Pads to two digits with ASCII numerals whatever the device locale, so 5 shows as "05"; the
     * year wheel keeps the default format.
     */
    private static final NumberPicker.Formatter TWO_DIGITS = new NumberPicker.Formatter() {
        @Override
        public String format(int value) {
            return String.format(Locale.US, "%02d", value);
        }
    };

    /**
     * Blank or unparseable strings fall back to epoch 0 for the begin bound and to the current
     * time for the end bound.
     */
    public CustomDatePicker(Context context, Callback callback, String beginDateStr, String endDateStr) {
        this(context, callback, parse(beginDateStr, 0), parse(endDateStr, System.currentTimeMillis()));
    }

    public CustomDatePicker(Context context, Callback callback, long beginTimestamp, long endTimestamp) {
        mContext = context;
        mCallback = callback;
        mBeginTime = toMinute(beginTimestamp);
        mEndTime = toMinute(endTimestamp);
        initView();
    }

    private void initView() {
        mPickerDialog = new Dialog(mContext);
        mPickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mPickerDialog.setContentView(R.layout.lib_datepicker);
        Window window = mPickerDialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        mYear = (NumberPicker) mPickerDialog.findViewById(R.id.lib_dp_year);
        mMonth = (NumberPicker) mPickerDialog.findViewById(R.id.lib_dp_month);
        mDay = (NumberPicker) mPickerDialog.findViewById(R.id.lib_dp_day);
        mHour = (NumberPicker) mPickerDialog.findViewById(R.id.lib_dp_hour);
        mMinute = (NumberPicker) mPickerDialog.findViewById(R.id.lib_dp_minute);
        mTimeLayout = mPickerDialog.findViewById(R.id.lib_dp_time);
        mClearView = mPickerDialog.findViewById(R.id.lib_dp_clear);
        mMonth.setFormatter(TWO_DIGITS);
        mDay.setFormatter(TWO_DIGITS);
        mHour.setFormatter(TWO_DIGITS);
        mMinute.setFormatter(TWO_DIGITS);
        // The minute wheel gets no listener because no other wheel's range depends on it.
        NumberPicker.OnValueChangeListener changeListener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateRanges();
            }
        };
        mYear.setOnValueChangedListener(changeListener);
        mMonth.setOnValueChangedListener(changeListener);
        mDay.setOnValueChangedListener(changeListener);
        mHour.setOnValueChangedListener(changeListener);
        mPickerDialog.findViewById(R.id.tv_confirm).setOnClickListener(this);
        mPickerDialog.findViewById(R.id.lib_dp_cancel).setOnClickListener(this);
        mClearView.setOnClickListener(this);
        mTimeLayout.setVisibility(mCanShowPreciseTime ? View.VISIBLE : View.GONE);
    }

    public Dialog getmPickerDialog() {
        return mPickerDialog;
    }

    public void setCancelable(boolean cancelable) {
        mPickerDialog.setCancelable(cancelable);
    }

    public void setCanShowPreciseTime(boolean canShowPreciseTime) {
        mCanShowPreciseTime = canShowPreciseTime;
        mTimeLayout.setVisibility(canShowPreciseTime ? View.VISIBLE : View.GONE);
    }

    public void setScrollLoop(boolean scrollLoop) {
        mScrollLoop = scrollLoop;
    }

    public void setCanShowAnim(boolean canShowAnim) {
        mCanShowAnim = canShowAnim;
    }

    public void setCanShowClear(boolean canShowClear) {
        mClearView.setVisibility(canShowClear ? View.VISIBLE : View.GONE);
    }

    /**
     * 打开对话框并定位到 time ("yyyy-MM-dd HH:mm" 或 "yyyy-MM-dd"); 为空或无效时定位到当前时间.
     */
    public void show(String time) {
        // Clamps the start time into the bounds: a time after the end shows the end, and one
        // before the begin shows the begin.
        long timestamp = parse(time, System.currentTimeMillis());
        timestamp = Math.max(mBeginTime.getTimeInMillis(), Math.min(mEndTime.getTimeInMillis(), timestamp));
        Calendar selected = Calendar.getInstance();
        selected.setTimeInMillis(timestamp);
        // Each wheel first gets its full natural range and the start value, and only then does
        // updateRanges narrow it. Calendar.MONTH counts from 0, hence the +1.
        setRange(mYear, mBeginTime.get(Calendar.YEAR), mEndTime.get(Calendar.YEAR));
        mYear.setValue(selected.get(Calendar.YEAR));
        setRange(mMonth, 1, 12);
        mMonth.setValue(selected.get(Calendar.MONTH) + 1);
        setRange(mDay, 1, 31);
        mDay.setValue(selected.get(Calendar.DAY_OF_MONTH));
        setRange(mHour, 0, 23);
        mHour.setValue(selected.get(Calendar.HOUR_OF_DAY));
        setRange(mMinute, 0, 59);
        mMinute.setValue(selected.get(Calendar.MINUTE));
        updateRanges();
        Window window = mPickerDialog.getWindow();
        if (window != null) {
            window.setWindowAnimations(mCanShowAnim ? android.R.style.Animation_Dialog : 0);
        }
        mPickerDialog.show();
    }

    @Override
    public void onClick(View v) {
        // Any other click, such as cancel, only dismisses without calling back.
        int id = v.getId();
        if (id == R.id.tv_confirm) {
            if (mCallback != null) {
                mCallback.onTimeSelected(getSelectedTime());
            }
        } else if (id == R.id.lib_dp_clear) {
            if (mCallback != null) {
                mCallback.onTimeSelected(0);
            }
        }
        mPickerDialog.dismiss();
    }

    private long getSelectedTime() {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes seconds and milliseconds, so the result is a whole minute in the default
        // time zone.
        calendar.clear();
        calendar.set(mYear.getValue(), mMonth.getValue() - 1, mDay.getValue(),
                mCanShowPreciseTime ? mHour.getValue() : 0, mCanShowPreciseTime ? mMinute.getValue() : 0);
        return calendar.getTimeInMillis();
    }

    // 按起止时间和当月天数收窄月、日、时、分的可选范围
    private void updateRanges() {
        // A bound limits a wheel only while every larger field equals that bound. For example,
        // with the begin time on day 15 at 10:30 and the begin year and month chosen, days run
        // from 15. Day 15 then limits hours to 10–23, and hour 10 limits minutes to 30–59.
        int year = mYear.getValue();
        boolean atBegin = year == mBeginTime.get(Calendar.YEAR);
        boolean atEnd = year == mEndTime.get(Calendar.YEAR);
        setRange(mMonth, atBegin ? mBeginTime.get(Calendar.MONTH) + 1 : 1,
                atEnd ? mEndTime.get(Calendar.MONTH) + 1 : 12);
        // Read after narrowing, so the value already lies inside the month range just set.
        int month = mMonth.getValue();
        atBegin = atBegin && month == mBeginTime.get(Calendar.MONTH) + 1;
        atEnd = atEnd && month == mEndTime.get(Calendar.MONTH) + 1;
        Calendar monthCalendar = Calendar.getInstance();
        monthCalendar.clear();
        // Day 1 of the chosen month, so getActualMaximum gives that month's length, such as 29 for
        // February in a leap year.
        monthCalendar.set(year, month - 1, 1);
        setRange(mDay, atBegin ? mBeginTime.get(Calendar.DAY_OF_MONTH) : 1,
                atEnd ? mEndTime.get(Calendar.DAY_OF_MONTH) : monthCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        int day = mDay.getValue();
        atBegin = atBegin && day == mBeginTime.get(Calendar.DAY_OF_MONTH);
        atEnd = atEnd && day == mEndTime.get(Calendar.DAY_OF_MONTH);
        setRange(mHour, atBegin ? mBeginTime.get(Calendar.HOUR_OF_DAY) : 0,
                atEnd ? mEndTime.get(Calendar.HOUR_OF_DAY) : 23);
        int hour = mHour.getValue();
        atBegin = atBegin && hour == mBeginTime.get(Calendar.HOUR_OF_DAY);
        atEnd = atEnd && hour == mEndTime.get(Calendar.HOUR_OF_DAY);
        setRange(mMinute, atBegin ? mBeginTime.get(Calendar.MINUTE) : 0,
                atEnd ? mEndTime.get(Calendar.MINUTE) : 59);
    }

    private void setRange(NumberPicker picker, int min, int max) {
        // 先调整不会使 min > max 的一端
        if (min > picker.getMaxValue()) {
            // Going from 1–12 to 13–20 raises the max first, so the picker never holds min 13 with
            // max 12.
            picker.setMaxValue(max);
            picker.setMinValue(min);
        } else {
            picker.setMinValue(min);
            picker.setMaxValue(max);
        }
        // Reapplied after both bounds change, so the loop setting holds for the final range.
        picker.setWrapSelectorWheel(mScrollLoop);
    }

    private static Calendar toMinute(long timestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * Trimmed input longer than ten characters is read with hours and minutes; anything shorter is
     * read as a date only. Null, blank or unparseable input returns defaultValue.
     */
    private static long parse(String time, long defaultValue) {
        if (time == null || time.trim().length() == 0) {
            return defaultValue;
        }
        String pattern = time.trim().length() > 10 ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd";
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(time.trim()).getTime();
        } catch (ParseException e) {
            return defaultValue;
        }
    }

    public interface Callback {
        void onTimeSelected(long timestamp);
    }
}
