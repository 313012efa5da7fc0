/*
 * Parses a JSON keyframe list for one animated property and wraps it in the matching animatable
 * type. Every method ends in KeyframeListParser.parse with a ValueParser for the value type and a
 * scale. The scale is 1.0 unless the method applies MiscUtils.dpScale(), which it always does for
 * vector and path properties and for float properties when isDp is true.
 */
package com.jalnolin;

import java.io.EOFException;
import java.util.List;

public class KeyframeParsers {

    public static <T> List<Keyframe<T>> parseKeyframes(JsonReader2 reader, float scale, LottieComposition composition, ValueParser<T> valueParser) throws JsonParseException, EOFException {
        // The scale argument moves after composition here, as KeyframeListParser.parse expects.
        return KeyframeListParser.parse(reader, composition, scale, valueParser);
    }

    public static <T> List<Keyframe<T>> parseKeyframes(JsonReader2 reader, LottieComposition composition, ValueParser<T> valueParser) throws JsonParseException, EOFException {
        // Uses a scale of 1.0, so parsed values keep the units found in the JSON.
        return KeyframeListParser.parse(reader, composition, 1.0f, valueParser);
    }

    public static AnimatableIntegerValue parseScalarProperty(JsonReader2 reader, LottieComposition composition) throws JsonParseException, EOFException {
        return new AnimatableIntegerValue(parseKeyframes(reader, composition, IntegerParser.INSTANCE));
    }

    public static AnimatableColorValue parseColorProperty(JsonReader2 reader, LottieComposition composition) throws JsonParseException, EOFException {
        // The lambda ignores its scale argument, so colors are never scaled.
        return new AnimatableColorValue(parseKeyframes(reader, composition, (r, s) -> JsonValues.readColor(r)));
    }

    public static AnimatableFloatValue parseScaledFloatProperty(
            JsonReader2 reader,
            LottieComposition composition) throws JsonParseException, EOFException {
        // Same as parseFloatProperty with isDp true, so values are multiplied by the dp scale.
        return parseFloatProperty(reader, composition, true);
    }

    public static AnimatableFloatValue parseFloatProperty(
            JsonReader2 reader,
            LottieComposition composition,
            boolean isDp) throws JsonParseException, EOFException {
        return new AnimatableFloatValue(
                parseKeyframes(reader, isDp ? MiscUtils.dpScale() : 1f, composition, FloatParser.INSTANCE));
    }

    public static ValueKeyframeAnimation parseIntegerProperty(JsonReader2 reader,
                                                 LottieComposition composition, int value)
            throws JsonParseException, EOFException {
        // Every keyframe value is read by a FixedIntParser built from the given value.
        return new ValueKeyframeAnimation(parseKeyframes(reader, composition, new FixedIntParser(value)));
    }

    public static AnimatableRotationValue parsePointProperty(JsonReader2 reader, LottieComposition composition) throws JsonParseException, EOFException {
        // Despite its name, this builds an AnimatableRotationValue read with RotationParser,
        // unscaled.
        return new AnimatableRotationValue(parseKeyframes(reader, composition, RotationParser.INSTANCE));
    }

    public static PointKeyframeAnimation parseVectorProperty(JsonReader2 reader, LottieComposition composition) throws JsonParseException, EOFException {
        // Points are scaled by dpScale, so JSON coordinates are converted to screen density.
        return new PointKeyframeAnimation(
                parseKeyframes(reader, MiscUtils.dpScale(), composition, PointFParser.INSTANCE));
    }

    public static AnimatableScaleValue parseGradientProperty(
            JsonReader2 reader,
            LottieComposition composition) throws JsonParseException, EOFException {
        // Builds an AnimatableScaleValue from FloatPairAdapter values at scale 1.0.
        return new AnimatableScaleValue(parseKeyframes(reader, composition, FloatPairAdapter.INSTANCE));
    }

    public static PathKeyframeAnimation parsePathProperty(JsonReader2 reader,
                                                   LottieComposition composition) throws JsonParseException, EOFException {
        // Path data is scaled by dpScale like vector points.
        return new PathKeyframeAnimation(
                parseKeyframes(reader, MiscUtils.dpScale(), composition, ShapeDataParser.INSTANCE));
    }
}
