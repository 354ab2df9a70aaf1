package com.torralia.viewer.video;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.torralia.viewer.R;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;

/**
 * Month grid of the timeline calendar popup: a row of week-day names, then six weeks. The popup's
 * arrows page the month; a tapped day is marked and reported as downDate, which is also the start
 * and the end of the selection.
 */
public class CalendarView extends View {
    private static final int WEEKS = 6;
    /**
     * First day of the month shown.
     */
    private Calendar month = Calendar.getInstance();
    private Date downDate;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void OnItemClick(Date selectedStartDate, Date selectedEndDate, Date downDate);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        month.set(Calendar.DAY_OF_MONTH, 1);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Shows the previous month and returns it.
     */
    public Calendar clickLeftMonth() {
        month.add(Calendar.MONTH, -1);
        invalidate();
        return (Calendar) month.clone();
    }

    /**
     * Shows the next month and returns it.
     */
    public Calendar clickRightMonth() {
        month.add(Calendar.MONTH, 1);
        invalidate();
        return (Calendar) month.clone();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, width / 7 * (WEEKS + 1));
    }

    /**
     * Day in grid cell index (0 = first cell of the first week). The grid starts on the locale's
     * first day of the week, so it may begin in the previous month and end in the next.
     */
    private Calendar dayAt(int index) {
        Calendar day = (Calendar) month.clone();
        int lead = (month.get(Calendar.DAY_OF_WEEK) - month.getFirstDayOfWeek() + 7) % 7;
        day.add(Calendar.DAY_OF_MONTH, index - lead);
        return day;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getWidth() / 7f;
        float baseline = cell / 2 - (paint.ascent() + paint.descent()) / 2;
        String[] weekdays = new DateFormatSymbols().getShortWeekdays(); // 1 = Sunday ... 7 = Saturday
        paint.setColor(Color.GRAY);
        for (int col = 0; col < 7; col++) {
            canvas.drawText(weekdays[(month.getFirstDayOfWeek() - 1 + col) % 7 + 1], cell * col + cell / 2, baseline, paint);
        }
        Calendar down = Calendar.getInstance();
        if (downDate != null) {
            down.setTime(downDate);
        }
        for (int i = 0; i < WEEKS * 7; i++) {
            Calendar day = dayAt(i);
            float x = cell * (i % 7) + cell / 2;
            float top = cell * (i / 7 + 1);
            boolean selected = downDate != null && day.get(Calendar.YEAR) == down.get(Calendar.YEAR)
                    && day.get(Calendar.DAY_OF_YEAR) == down.get(Calendar.DAY_OF_YEAR);
            if (selected) {
                paint.setColor(getResources().getColor(R.color.color_main_foreground));
                canvas.drawCircle(x, top + cell / 2, cell * 0.4f, paint);
                paint.setColor(Color.WHITE);
            } else if (day.get(Calendar.MONTH) == month.get(Calendar.MONTH)) {
                paint.setColor(Color.BLACK);
            } else {
                paint.setColor(Color.LTGRAY);
            }
            canvas.drawText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)), x, top + baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float cell = getWidth() / 7f;
            int week = (int) (event.getY() / cell) - 1;
            int col = (int) (event.getX() / cell);
            if (week >= 0 && week < WEEKS && col >= 0 && col < 7) {
                downDate = dayAt(week * 7 + col).getTime();
                invalidate();
                if (onItemClickListener != null) {
                    onItemClickListener.OnItemClick(downDate, downDate, downDate);
                }
            }
        }
        return true;
    }
}
