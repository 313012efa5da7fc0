package com.jalnolin.jkbmpay.common;

/**
 * Told which compound drawable of a CustomEditText was tapped.
 */
public interface DrawableClickListener {

    enum Position {
        TOP, BOTTOM, LEFT, RIGHT
    }

    void onClick(Position target);
}
