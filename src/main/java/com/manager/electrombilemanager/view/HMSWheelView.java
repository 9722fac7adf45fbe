/*
 * Three NumberPicker wheels for hour, minute and second, laid out side by side with equal weight,
 * that report each value as a two-digit string. The view itself listens for changes on all three
 * wheels and tells them apart by picker identity. Setting the listener pushes the current values
 * right away, so the listener starts in sync without waiting for a change.
 */
package com.manager.electrombilemanager.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.manager.electrombilemanager.listener.HMSWheelListener;

/**
 * 时、分、秒三个滚轮
 */
public class HMSWheelView extends LinearLayout implements NumberPicker.OnValueChangeListener {

    NumberPicker npHour;
    NumberPicker npMin;
    NumberPicker npSecond;
    HMSWheelListener mListener;

    public HMSWheelView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        npHour = addWheel(23);
        npMin = addWheel(59);
        npSecond = addWheel(59);
    }

    private NumberPicker addWheel(int max) {
        NumberPicker picker = new NumberPicker(getContext());
        picker.setMinValue(0);
        picker.setMaxValue(max);
        // Displayed labels are zero-padded copies of 0 to max, indexed by value.
        String[] values = new String[max + 1];
        for (int i = 0; i <= max; i++) {
            values[i] = format(i);
        }
        picker.setDisplayedValues(values);
        picker.setOnValueChangedListener(this);
        addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    public void setHMSWheelListener(HMSWheelListener listener) {
        // The listener must not be null, because it is called right away.
        mListener = listener;
        listener.onHourChange(format(npHour.getValue()));
        listener.onMinChange(format(npMin.getValue()));
        listener.onSecondChange(format(npSecond.getValue()));
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        if (mListener == null) {
            return;
        }
        if (picker == npHour) {
            mListener.onHourChange(format(newVal));
        } else if (picker == npMin) {
            mListener.onMinChange(format(newVal));
        } else {
            mListener.onSecondChange(format(newVal));
        }
    }

    private String format(int value) {
        // Pads single digits: 7 becomes "07" and 12 stays "12".
        return value < 10 ? "0" + value : String.valueOf(value);
    }
}
