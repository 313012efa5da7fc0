// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves: only the
// members the app calls, with plain drawing instead of the library's renderers.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

public class BarChart extends Chart<BarData> {

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private int maxVisibleValueCount = 100;
    private boolean pinchZoom;
    private boolean drawBarShadow;
    private boolean drawGridBackground;
    private boolean doubleTapToZoom = true;
    private float visibleXMin;
    private float visibleXMax = Float.MAX_VALUE;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setMaxVisibleValueCount(int count) {
        maxVisibleValueCount = count;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public void setDrawBarShadow(boolean enabled) {
        drawBarShadow = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        doubleTapToZoom = enabled;
    }

    public void setVisibleXRange(float minXRange, float maxXRange) {
        visibleXMin = minXRange;
        visibleXMax = maxXRange;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null) {
            return;
        }
        int count = 0;
        float max = 0f;
        for (IBarDataSet set : data.getDataSets()) {
            count = Math.max(count, set.getValues().size());
            for (BarEntry e : set.getValues()) {
                max = Math.max(max, e.getY());
            }
        }
        if (count == 0 || max <= 0f) {
            return;
        }
        float labelSpace = dp(16);
        float slot = getWidth() / (float) count;
        float plotHeight = getHeight() - labelSpace;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(dp(data.getValueTextSize()));
        for (IBarDataSet set : data.getDataSets()) {
            for (int i = 0; i < set.getValues().size(); i++) {
                BarEntry e = set.getValues().get(i);
                float left = slot * e.getX() + slot * 0.15f;
                float top = plotHeight * (1f - e.getY() / max * 0.9f);
                paint.setColor(set.getColor(i));
                canvas.drawRect(left, top, left + slot * 0.7f, plotHeight, paint);
                paint.setColor(Color.DKGRAY);
                if (set.isDrawValuesEnabled() && count <= maxVisibleValueCount) {
                    canvas.drawText(String.valueOf(e.getY()), left + slot * 0.35f, top - dp(2), paint);
                }
                if (xAxis.isEnabled() && xAxis.isDrawLabelsEnabled()) {
                    canvas.drawText(xAxis.getValueFormatter().getFormattedValue(e.getX()), left + slot * 0.35f, getHeight() - dp(3), paint);
                }
            }
        }
    }
}
