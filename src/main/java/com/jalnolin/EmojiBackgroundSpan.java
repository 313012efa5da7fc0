/*
 * Draws an emoji span, first painting a filled rectangle behind it when c.b().i() is true, then
 * passing the glyph drawing to the span's params object. The fill paint is one static instance,
 * created on first use and shared by every span of this class.
 */
package com.jalnolin;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;

import androidx.emoji2.text.c;

public final class EmojiBackgroundSpan extends EmojiSpanBase {
    public static Paint backgroundPaint;

    public EmojiBackgroundSpan(EmojiSpanParams emojiSpanParams){
        super(emojiSpanParams);
    }

    /**
     * Created on the first call and reused afterwards; the fill color is read from c.b().c() only
     * at that moment, so a later change there never reaches the paint.
     */
    public static Paint getBackgroundPaint() {
        if(backgroundPaint==null){
            backgroundPaint=new TextPaint();
            backgroundPaint.setColor(c.b().c());
            backgroundPaint.setStyle(Paint.Style.FILL);
        }
        return backgroundPaint;
    }

    @Override
    public void draw(Canvas canvas, @SuppressLint("UnknownNullness") CharSequence charSequence,
                     int i, int i1, float v, int i2, int i3, int i4, Paint paint) {
        // Fill the span's area with the indicator color when the emoji indicator is enabled
        if(c.b().i()){
            canvas.drawRect(v, i2, v+getWidth(), i4, getBackgroundPaint());
        }
        getEmojiSpanParams().draw(canvas, v, i3, paint);
    }
}
