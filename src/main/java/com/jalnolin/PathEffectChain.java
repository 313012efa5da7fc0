/*
 * Keeps ph4 effects in a list; applyEffects passes the same Path object to hp4.b once for each
 * stored effect.
 */
package com.jalnolin;

import android.graphics.Path;

import java.util.ArrayList;
import java.util.List;

public class PathEffectChain {
    public List<ph4> effects = new ArrayList();

    public void addEffect(ph4 pathEffect) {
        this.effects.add(pathEffect);
    }

    public void applyEffects(Path src) {
        // Applied in reverse order of addition
        for (int i = this.effects.size() - 1; i >= 0; i--) {
            hp4.b(src, this.effects.get(i));
        }
    }
}
