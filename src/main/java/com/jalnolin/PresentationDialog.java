package com.jalnolin;

import android.app.Presentation;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Display;
import android.view.View;

/**
 * Covers a presentation display (a cast or mirrored screen) with a plain black view, so the
 * app's screens are not shown there.
 */
public class PresentationDialog extends Presentation {

    public PresentationDialog(Context outerContext, Display display) {
        super(outerContext, display);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View cover = new View(getContext());
        cover.setBackgroundColor(Color.BLACK);
        setContentView(cover);
    }
}
