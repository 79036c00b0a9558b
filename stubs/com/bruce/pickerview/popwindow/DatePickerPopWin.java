// Stand-in for the com.bruce pickerview library's DatePickerPopWin, which no reachable registry
// serves: a dialog holding android.widget.DatePicker under a bar with cancel and confirm buttons.
// It opens at dateChose ("yyyy-MM-dd", today when that does not parse), is bounded by minYear and
// maxYear, and on confirm reports the year, the month (1-12), the day and the date as "yyyy-MM-dd".
package com.bruce.pickerview.popwindow;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DatePickerPopWin {

    public interface OnDatePickedListener {

        void onDatePickCompleted(int year, int month, int day, String dateDesc);
    }

    private final Builder builder;

    private DatePickerPopWin(Builder builder) {
        this.builder = builder;
    }

    /**
     * Shows a centered Dialog holding the platform DatePicker, whereas the library's
     * DatePickerPopWin is a PopupWindow with its own wheel views that rises from the bottom of the
     * activity.
     */
    public void showPopWin(Activity activity) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        final DatePicker picker = new DatePicker(activity);
        Calendar bound = Calendar.getInstance();
        bound.clear();
        bound.set(builder.minYear, Calendar.JANUARY, 1);
        picker.setMinDate(bound.getTimeInMillis());
        bound.set(builder.maxYear, Calendar.DECEMBER, 31);
        picker.setMaxDate(bound.getTimeInMillis());
        Calendar start = Calendar.getInstance();
        if (builder.dateChose != null) {
            try {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                format.setLenient(false);
                start.setTime(format.parse(builder.dateChose));
            } catch (ParseException e) {
                start = Calendar.getInstance();
            }
        }
        picker.updateDate(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));

        LinearLayout bar = new LinearLayout(activity);
        bar.setBackgroundColor(Color.DKGRAY);
        Button cancel = barButton(bar, android.R.id.button2, builder.textCancel, builder.colorCancel);
        Button confirm = barButton(bar, android.R.id.button1, builder.textConfirm, builder.colorConfirm);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int year = picker.getYear();
                int month = picker.getMonth() + 1;
                int day = picker.getDayOfMonth();
                dialog.dismiss();
                if (builder.listener != null)
                    builder.listener.onDatePickCompleted(year, month, day,
                            String.format(Locale.US, "%04d-%02d-%02d", year, month, day));
            }
        });

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(bar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(picker);
        dialog.setContentView(root);
        dialog.show();
    }

    private Button barButton(LinearLayout bar, int id, String text, int color) {
        Button button = new Button(bar.getContext());
        button.setId(id);
        button.setText(text);
        button.setTextColor(color);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, builder.btnTextSize);
        button.setBackgroundColor(Color.TRANSPARENT);
        bar.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    public static class Builder {

        private final OnDatePickedListener listener;
        private String textConfirm = "Confirm";
        private String textCancel = "Cancel";
        private int btnTextSize = 16;
        private int colorCancel = Color.LTGRAY;
        private int colorConfirm = Color.WHITE;
        private int minYear = 1900;
        private int maxYear = 2100;
        private String dateChose;

        /**
         * The context is not kept or used here, unlike the library's builder, which builds its
         * views with it.
         */
        public Builder(Context context, OnDatePickedListener listener) {
            this.listener = listener;
        }

        public Builder textConfirm(String text) {
            textConfirm = text;
            return this;
        }

        public Builder textCancel(String text) {
            textCancel = text;
            return this;
        }

        public Builder btnTextSize(int sp) {
            btnTextSize = sp;
            return this;
        }

        /** Kept for the callers; the platform DatePicker keeps its own text size. */
        public Builder viewTextSize(int sp) {
            return this;
        }

        public Builder colorCancel(int color) {
            colorCancel = color;
            return this;
        }

        public Builder colorConfirm(int color) {
            colorConfirm = color;
            return this;
        }

        public Builder minYear(int year) {
            minYear = year;
            return this;
        }

        public Builder maxYear(int year) {
            maxYear = year;
            return this;
        }

        /** Kept for the callers; the platform DatePicker orders day, month and year by locale. */
        public Builder showDayMonthYear(boolean show) {
            return this;
        }

        /** The date the picker opens at, as "yyyy-MM-dd". */
        public Builder dateChose(String date) {
            dateChose = date;
            return this;
        }

        public DatePickerPopWin build() {
            return new DatePickerPopWin(this);
        }
    }
}
