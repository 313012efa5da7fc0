/*
 * Picasso transformation that crops the middle square of a bitmap and redraws it as an
 * anti-aliased circle of the same diameter, returning the new bitmap.
 */
package com.jalnolin;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.squareup.picasso.Transformation;

/********************************************************************
* CircleTransform.java
*
*           To create circle image
*********************************************************************/
public class CircleTransform implements Transformation {
    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap resultBitmap = null;
        try {
            int imageWidth = source.getWidth();
            int imageHeight = source.getHeight();
            // The shorter side sets the square, so a 400x300 image gives diameter 300 and crop
            // offsets 50 and 0.
            int diameter = Math.min(imageWidth, imageHeight);

            Bitmap squaredBitmap = Bitmap.createBitmap(source, (imageWidth - diameter) / 2,
                    (imageHeight - diameter) / 2, diameter, diameter);

            // createBitmap can hand back the source itself when nothing is cropped, and recycling
            // it then would free the pixels still being drawn.
            if (squaredBitmap != source) {
                source.recycle();
            }

            // getConfig can be null, so ARGB_8888 is used as the fallback.
            Bitmap.Config config = squaredBitmap.getConfig() != null
                    ? squaredBitmap.getConfig()
                    : Bitmap.Config.ARGB_8888;

            resultBitmap = Bitmap.createBitmap(diameter, diameter, config);

            Canvas canvas = new Canvas(resultBitmap);
            Paint paint = new Paint();
            BitmapShader shader = new BitmapShader(squaredBitmap, Shader.TileMode.CLAMP,
                    Shader.TileMode.CLAMP);
            paint.setShader(shader);
            paint.setAntiAlias(true);

            float radius = diameter / 2f;
            canvas.drawCircle(radius, radius, radius, paint);

            squaredBitmap.recycle();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return resultBitmap;
    }

    @Override
    public String key() {
        return "circle";
    }
}
