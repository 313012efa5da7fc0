/*
 * Holds constants shared by any class that uses this interface: boxed Integer and Float values,
 * PointF instances, a DrawState, a ColorFilter and an empty Integer array. Interface fields are
 * implicitly public, static and final, so each name always refers to the same object, but the
 * objects themselves are created once and shared by every user.
 */
package com.jalnolin;

import android.graphics.ColorFilter;
import android.graphics.PointF;

public interface DrawConstants {
    Integer MODE_ONE = Integer.valueOf(1);
    Integer MODE_TWO = Integer.valueOf(2);
    Integer MODE_THREE = Integer.valueOf(3);
    Integer MODE_FOUR = Integer.valueOf(4);
    /**
     * These PointF objects are mutable, so a value written into one is seen by every other class
     * that reads the same constant.
     */
    PointF POINT_A = new PointF();
    PointF POINT_B = new PointF();
    PointF POINT_C = new PointF();
    PointF POINT_D = new PointF();
    Float ZERO_FLOAT = Float.valueOf(0.0f);
    PointF POINT_E = new PointF();
    DrawState DRAW_STATE = new DrawState();
    Float ONE_FLOAT = Float.valueOf(1.0f);
    /**
     * DEFAULT_FLOAT and DEFAULT_FLOAT_ALIAS are not new boxes; both refer to the same object as
     * ZERO_FLOAT.
     */
    Float DEFAULT_FLOAT = ZERO_FLOAT;
    Float DEFAULT_FLOAT_ALIAS = DEFAULT_FLOAT;
    Float TWO_FLOAT = Float.valueOf(2.0f);
    Float THREE_FLOAT = Float.valueOf(3.0f);
    Float FOUR_FLOAT = Float.valueOf(4.0f);
    Float FIVE_FLOAT = Float.valueOf(5.0f);
    Float SIX_FLOAT = Float.valueOf(6.0f);
    Float SEVEN_FLOAT = Float.valueOf(7.0f);
    Float EIGHT_FLOAT = Float.valueOf(8.0f);
    Float NINE_FLOAT = Float.valueOf(9.0f);
    Float TEN_FLOAT = Float.valueOf(10.0f);
    Float ELEVEN_FLOAT = Float.valueOf(11.0f);
    Float TWELVE_FLOAT = Float.valueOf(12.0f);
    Float TWELVE_POINT_ONE_FLOAT = Float.valueOf(12.1f);
    Float THIRTEEN_FLOAT = Float.valueOf(13.0f);
    Float FOURTEEN_FLOAT = Float.valueOf(14.0f);
    ColorFilter DEFAULT_COLOR_FILTER = new ColorFilter();
    /**
     * A zero-length array has no elements to change, so one instance can be shared wherever an
     * empty Integer array is needed.
     */
    Integer[] EMPTY_INTEGER_ARRAY = new Integer[0];
}
