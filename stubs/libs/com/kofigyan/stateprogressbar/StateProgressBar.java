// Stand-in for StateProgressBar (com.kofigyan.stateprogressbar), which no registry serves: a row
// of numbered states, those up to the current one filled.
package com.kofigyan.stateprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class StateProgressBar extends View {

    public enum StateNumber {
        ONE(1), TWO(2), THREE(3), FOUR(4), FIVE(5);

        private final int value;

        StateNumber(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private StateNumber maxState = StateNumber.THREE;
    private StateNumber currentState = StateNumber.ONE;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public StateProgressBar(Context context) {
        super(context);
    }

    public StateProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCurrentStateNumber(StateNumber state) {
        currentState = state;
        if (state.getValue() > maxState.getValue()) {
            maxState = state;
        }
        invalidate();
    }

    public void setMaxStateNumber(StateNumber state) {
        maxState = state;
        invalidate();
    }

    public int getCurrentStateNumber() {
        return currentState.getValue();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (40 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int states = maxState.getValue();
        float step = getWidth() / (float) states;
        float radius = Math.min(step, getHeight()) / 3f;
        float cy = getHeight() / 2f;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(radius);
        for (int i = 0; i < states; i++) {
            float cx = step * i + step / 2f;
            boolean done = i < currentState.getValue();
            paint.setColor(done ? Color.rgb(1, 146, 213) : Color.LTGRAY);
            canvas.drawCircle(cx, cy, radius, paint);
            paint.setColor(Color.WHITE);
            canvas.drawText(String.valueOf(i + 1), cx, cy + radius / 3f, paint);
        }
    }
}
