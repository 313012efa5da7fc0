package com.jalnolin;

import android.graphics.Path;

import java.util.List;

/**
 * 路径关键帧动画类，继承自 BaseKeyframeAnimation。
 * 主要用于处理路径数据的关键帧动画。
 */
public class PathKeyframeAnimation extends BaseKeyframeAnimation<ShapeData, Path> {

    /**
     * 构造函数，初始化关键帧列表。
     *
     * @param keyframes 关键帧列表
     */
    public PathKeyframeAnimation(List<Keyframe<ShapeData>> keyframes) {
        // The keyframe list given here is the one createAnimationState passes to each new
        // PathKeyframeInterpolator.
        super(keyframes); // 调用父类构造函数，传递关键帧列表
    }

    /**
     * 创建动画状态。
     * 使用 PathKeyframeInterpolator 创建一个具体的动画状态实例。
     *
     * @return 动画状态对象
     */
    @Override
    public AnimationState<ShapeData, Path> createAnimationState() {
        // 实现创建动画状态的方法，返回 PathKeyframeInterpolator 实例
        return new PathKeyframeInterpolator(keyframes);
    }
}
