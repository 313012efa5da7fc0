/*
 * Builds one path animation from each MaskConfig's shape and one integer animation from its
 * source, in the same order as the input. Index i in either list therefore belongs to shapeData
 * entry i. Both lists are filled once in the constructor, and the getters return them directly.
 */
package com.jalnolin;

import android.graphics.Path;

import java.util.ArrayList;
import java.util.List;

public class ShapeKeyframeGroup {

    public final List<MaskConfig> shapeData;
    public final List<BaseKeyframeAnimation<CubicPath, Path>> pathAnimations;
    public final List<BaseKeyframeAnimation<Integer, Integer>> intAnimations;

    public ShapeKeyframeGroup(List<MaskConfig> shapeData) {
        this.shapeData = shapeData;
        pathAnimations = new ArrayList<>(shapeData.size());
        intAnimations = new ArrayList<>(shapeData.size());
        for (int i = 0; i < shapeData.size(); i++) {
            pathAnimations.add(shapeData.get(i).getShape().createAnimation());
            intAnimations.add(shapeData.get(i).getSource().createAnimation());
        }
    }

    public List<BaseKeyframeAnimation<CubicPath, Path>> getPathAnimations() {
        return pathAnimations;
    }

    public List<MaskConfig> getShapeData() {
        return shapeData;
    }

    public List<BaseKeyframeAnimation<Integer, Integer>> getIntAnimations() {
        return intAnimations;
    }
}
