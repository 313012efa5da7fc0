package com.jalnolin;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Stores a bitmap and its rotation
 */
public class RotatedBitmap {

    public Bitmap bitmap;

    /**
     * Rotation of the bitmap in degrees, reduced modulo 360 in the constructor
     */
    public int rotation;

    public RotatedBitmap(Bitmap bitmap, int rotation) {
        this.bitmap = bitmap;
        // The sign is kept: -90 stays -90 and 450 becomes 90. setRotation stores its value as
        // given.
        this.rotation = rotation % 360;
    }

    /**
     * The corresponding bitmap
     **/
    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * The actual height at which the bitmap should be drawn
     * Desired height = actual height of bitmap if it is not rotated by 270 or 90
     * Desired height = actual width of bitmap if it is rotated by 270 or 90
     */
    public int getDisplayHeight() {
        if (bitmap == null){
            return 0;
        }
        //bitmap is rotated by 270 or 90
        if (isQuarterTurned()){

            return bitmap.getWidth();
        }
        else {
            return bitmap.getHeight();
        }
    }

    /**
     * A transform matrix to draw the bitmap rotated around its center
     */
    public Matrix getTransformMatrix(){

        Matrix matrix = new Matrix();
        if(bitmap == null || rotation == 0){
            return matrix;
        }

        // Integer halves; odd sizes lose half a pixel.
        int cx = bitmap.getWidth() / 2;
        int cy = bitmap.getHeight() / 2;

        // Move to the center to rotate
        matrix.preTranslate(-cx,-cy);
        matrix.postRotate(rotation);
        // Example: a 200x100 bitmap at 90 degrees moves by (-100,-50), rotates, then lands at
        // (50,100), the centre of its 100x200 display box.
        matrix.postTranslate(getDisplayWidth() / 2, getDisplayHeight() / 2);

        return matrix;

    }

    public int getRotation() {
        return rotation;
    }

    /**
     * The actual width at which the bitmap should be drawn
     * Desired width = actual width of bitmap if it is not rotated by 270 or 90
     * Desired width = actual height of bitmap if it is rotated by 270 or 90
     */
    public int getDisplayWidth() {
        if(bitmap == null){
            return 0;
        }
        //bitmap is rotated by 270 or 90
        if (isQuarterTurned()){
            return bitmap.getHeight();
        }
        else {
            return bitmap.getWidth();
        }
    }

    /**
     * Checks if the image is rotated by 270 or 90
     * @return true if quarter rotated
     */
    public boolean isQuarterTurned(){
        // 270/90 = 3 is odd, so true; 180/90 = 2, so false; -90 gives -1, also true.
        return (rotation / 90) % 2 != 0;
    }

    /**
     * The bitmap is cleared afterwards, so display sizes become 0 and the matrix becomes identity.
     */
    public void recycle() {
        if(bitmap != null){
            bitmap.recycle();
            bitmap = null;
        }
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }
}
