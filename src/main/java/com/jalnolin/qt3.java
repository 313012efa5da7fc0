/*
 * Draws a group of content several times. Each copy gets the transform for its index plus an
 * offset, and an alpha derived from a start and an end opacity. The copies and offset animations
 * come from the repeater passed in and report changes through a(), which invalidates the drawable.
 * e() must run before drawing or path queries, because it gathers the contents listed before this
 * one into the wa0 group that g(), h(), b() and d() delegate to.
 */
package com.jalnolin;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

public class qt3 implements wq0, l53, hh1, de.b, yz1 {
    public final Matrix matrix = new Matrix();
    public final Path path = new Path();
    public final ad2 lottieDrawable;
    public final de<Float, Float> copies;
    public final de<Float, Float> offset;
    public final bh4 transform;
    public wa0 content;
    public final String name;
    public final boolean hidden;
    public final ee layer;

    /**
     * Registers the copies and offset animations on the layer and attaches this to each of them.
     * The transform is also bound to the layer, with this passed to it.
     */
    public qt3(ad2 lottieDrawable, ee layer, pt3 repeater) {
        this.lottieDrawable = lottieDrawable;
        this.layer = layer;
        this.name = repeater.c();
        this.hidden = repeater.f();

        copies = repeater.b().l();
        layer.j(copies);
        copies.a(this);
        offset = repeater.d().l();
        layer.j(offset);
        offset.a(this);

        transform = repeater.e().b();
        transform.a(layer);
        transform.b(this);
    }

    @Override
    public void a() {
        lottieDrawable.invalidateSelf();
    }

    @Override
    public void b(List<va0> contentsToAdd, List<va0> contentsBefore) {
        content.b(contentsToAdd, contentsBefore);
    }

    /**
     * The transform claims the property first. Otherwise jd2.q sets the copies callback and jd2.r
     * the offset callback; any other property is ignored.
     */
    @Override
    public <T> void c(T property, nd2<T> callback) {
        if (transform.c(property, callback)) {
            return;
        }

        if (property == jd2.q) {
            copies.m((nd2<Float>) callback);
        } else if (property == jd2.r) {
            offset.m((nd2<Float>) callback);
        }
    }

    @Override
    public void d(RectF outBounds, Matrix matrix, boolean inverse) {
        content.d(outBounds, matrix, inverse);
    }

    /**
     * Works only once: after content is set, later calls return at once. Every element before this
     * one in the iterator is collected and removed, then reversed back to list order and wrapped
     * in a group named Repeater.
     */
    @Override
    public void e(ListIterator<va0> programGroupIterator) {
        if (content != null) {
            return;
        }
        // Rewind the iterator back past this content.
        while (programGroupIterator.hasPrevious() && programGroupIterator.previous() != this) {
        }

        List<va0> contentsAfter = new ArrayList<>();
        while (programGroupIterator.hasPrevious()) {
            contentsAfter.add(programGroupIterator.previous());
            programGroupIterator.remove();
        }
        Collections.reverse(contentsAfter);
        content = new wa0(lottieDrawable, layer, "Repeater", hidden, contentsAfter, null);
    }

    @Override
    public void f(
            wz1 keyPath,
            int depth,
            List<wz1> accumulator,
            wz1 currentPartialKeyPath) {
        kn2.m(keyPath, depth, accumulator, currentPartialKeyPath, this);
    }

    /**
     * Copies is truncated to an int, and copies are drawn from the highest index down. The shared
     * matrix is reset to the parent on each pass before the transform for that index is
     * pre-concatenated. With copies 3, the indices are 2, 1, 0, and the fractions passed to kn2.k
     * are 2/3, 1/3 and 0.
     */
    @Override
    public void g(Canvas canvas, Matrix parentMatrix, int parentAlpha) {
        float copies = this.copies.h();
        float offset = this.offset.h();
        float startOpacity = transform.i().h() / 100f;
        float endOpacity = transform.e().h() / 100f;

        for (int i = (int) copies - 1; i >= 0; i--) {
            matrix.set(parentMatrix);
            Matrix offsetMatrix = this.matrix;
            bh4 transformKeyframeAnimation = this.transform;
            float index = i;
            offsetMatrix.preConcat(transformKeyframeAnimation.g(index + offset));
            float alpha = parentAlpha * kn2.k(startOpacity, endOpacity, index / copies);
            content.g(canvas, matrix, (int) alpha);
        }
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Adds the content path once per copy, each under the transform for index plus offset, into a
     * reused path that is reset first. The same Path object is returned on every call.
     */
    @Override
    public Path h() {
        Path path = content.h();
        this.path.reset();

        float copies = this.copies.h();
        float offset = this.offset.h();

        for (int i = (int) copies - 1; i >= 0; i--) {
            matrix.set(transform.g(i + offset));
            this.path.addPath(path, matrix);
        }
        return this.path;
    }
}
