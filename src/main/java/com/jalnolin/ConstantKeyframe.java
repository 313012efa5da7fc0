/*
 * Animates nothing: it is built on an empty keyframe list and reports 1.0 from c(). Both h() and
 * i() answer with the value produced by handing the stored constant twice, with zero floats, to
 * the callback held in field e. Setting progress only records it in field d.
 */
package com.jalnolin;

import java.util.Collections;

public class ConstantKeyframe<K, A> extends BaseKeyframeAnimation<K, A> {
    public final A constantValue;
    public final FrameInfo<A> frameInfo = new FrameInfo<>();

    public ConstantKeyframe(LottieValueCallback<A> lottieValueCallback) {
        // The one-argument form leaves the constant null, so the callback receives null for both
        // value arguments.
        this(lottieValueCallback, null);
    }

    public ConstantKeyframe(LottieValueCallback<A> lottieValueCallback, A constantValue) {
        super(Collections.emptyList());
        m(lottieValueCallback);
        this.constantValue = constantValue;
    }

    @Override // com.jalnolin.BaseKeyframeAnimation
    public A h() {
        LottieValueCallback<A> lottieValueCallback = this.e;
        A value = this.constantValue;
        return lottieValueCallback.b(0.0f, 0.0f, value, value, f(), f(), f());
    }

    @Override // com.jalnolin.BaseKeyframeAnimation
    public float c() {
        return 1.0f;
    }

    @Override // com.jalnolin.BaseKeyframeAnimation
    public A i(Keyframe<K> keyframe, float f) {
        return h();
    }

    @Override // com.jalnolin.BaseKeyframeAnimation
    public void j() {
        // Runs the base-class step only when a callback is present in field e.
        if (this.e != null) {
            super.j();
        }
    }

    @Override // com.jalnolin.BaseKeyframeAnimation
    public void l(float f) {
        this.d = f;
    }
}
