/*
 * Parses a Lottie layer transform from a JsonReader2 into a TransformModel. parse matches each key
 * against TRANSFORM_PROPERTY_NAMES by position, hands the value to the matching parser, and skips
 * unknown keys. A rotation with no usable first keyframe is padded with a zero keyframe. The
 * static predicates then clear the anchor point, position, rotation, scale, skew and skew angle
 * when they hold only their neutral value.
 */
package com.jalnolin;

import android.graphics.PointF;

import java.io.EOFException;

public class TransformParser {

  /**
   * Each name's index is its case number in parse: a anchor, p position, s scale, rz and r
   * rotation, o opacity, so and eo start and end opacity, sk skew, sa skew angle.
   */
  public static JsonReader2.FieldNameOptions TRANSFORM_PROPERTY_NAMES = JsonReader2.FieldNameOptions.of(
      "a", "p", "s", "rz", "r", "o", "so", "eo", "sk", "sa");

  public static JsonReader2.FieldNameOptions VALUE_KEY_NAMES = JsonReader2.FieldNameOptions.of("k");

  public static boolean isEmptyTransform(TransformData anchorPoint) {
    return anchorPoint == null
        || (anchorPoint.k() && ((PointF) anchorPoint.m().get(0).b).equals(0, 0));
  }

  /**
   * A PathAnimatableValue is never treated as zero. Any other value counts as zero when null, or
   * when k() is true and the first entry of m() holds the point (0, 0).
   */
  public static boolean isZeroPointValue(AnimatableValue<PointF, PointF> position) {
    return position == null
        || (!(position instanceof PathAnimatableValue)
            && position.k()
            && ((PointF) position.m().get(0).b).equals(0, 0));
  }

  public static boolean isZeroFloatValue(AnimatableFloatValue skew) {
    return skew == null || (skew.k() && skew.m().get(0).b == 0f);
  }

  public static boolean isUnitScale(AnimatableScaleValue scale) {
    return scale == null || (scale.k() && ((ScaleXY) scale.m().get(0).b).a(1f, 1f));
  }

  public static boolean isZeroRotation(AnimatableFloatValue skewAngle) {
    return skewAngle == null || (skewAngle.k() && skewAngle.m().get(0).b == 0f);
  }

  public static boolean isZeroStartOpacity(AnimatableFloatValue opacity) {
    return opacity == null || (opacity.k() && opacity.m().get(0).b == 0f);
  }

  public static TransformModel parse(JsonReader2 reader, LottieComposition composition)
      throws DataIOException, EOFException {
    boolean isInExpresso;
    // The enclosing braces are consumed only when the reader sits on BEGIN_OBJECT, so parsing also
    // works if the caller has already opened the object. The matching endObject runs under the
    // same flag.
    if (reader.peek() == JsonReader2.Token.BEGIN_OBJECT) {
      isInExpresso = true;
    } else {
      isInExpresso = false;
    }
    if (isInExpresso) {
      reader.beginObject();
    }

    AnimatableFloatValue rotation = null;
    TransformData anchorPoint = null;
    AnimatableValue<PointF, PointF> position = null;
    AnimatableScaleValue scale = null;
    AnimatableFloatValue skew = null;
    AnimatableFloatValue skewAngle = null;
    AnimatableRotationValue opacity = null;
    AnimatableFloatValue startOpacity = null;
    AnimatableFloatValue endOpacity = null;

    while (reader.hasNext()) {
      switch (reader.selectName(TRANSFORM_PROPERTY_NAMES)) {
        case 0:
          // The anchor point sits under a nested k key; any other key in that object is skipped.
          reader.beginObject();
          while (reader.hasNext()) {
            switch (reader.selectName(VALUE_KEY_NAMES)) {
              case 0:
                anchorPoint = KeyframeParserHelper.parseKeyframes(reader, composition);
                break;
              default:
                reader.skipName();
                reader.skipValue();
            }
          }
          reader.endObject();
          break;
        case 1:
          position = KeyframeParserHelper.parseSplitPosition(reader, composition);
          break;
        case 2:
          scale = AnimatableValueParser.j(reader, composition);
          break;
        case 3:
          // The 3D key still parses, after a warning is recorded on the composition. Both rz and r
          // write rotation, so whichever comes later in the JSON wins.
          composition.a("Lottie doesn't support 3D layers.");
          rotation = AnimatableValueParser.f(reader, composition, false);
          if (rotation.m().isEmpty()) {
            rotation
                .m()
                .add(
                    new Keyframe<Float>(
                        composition, 0f, 0f, null, 0f, composition.f()));
          } else if (rotation.m().get(0).b == null) {
            rotation
                .m()
                .set(
                    0,
                    new Keyframe<Float>(
                        composition, 0f, 0f, null, 0f, composition.f()));
          }
          break;
        case 4:
          rotation = AnimatableValueParser.f(reader, composition, false);
          // A rotation without a usable first keyframe gets a zero keyframe
          if (rotation.m().isEmpty()) {
            rotation
                .m()
                .add(
                    new Keyframe<Float>(
                        composition, 0f, 0f, null, 0f, composition.f()));
          } else if (rotation.m().get(0).b == null) {
            rotation
                .m()
                .set(
                    0,
                    new Keyframe<Float>(
                        composition, 0f, 0f, null, 0f, composition.f()));
          }
          break;
        case 5:
          opacity = AnimatableValueParser.h(reader, composition);
          break;
        case 6:
          startOpacity = AnimatableValueParser.f(reader, composition, false);
          break;
        case 7:
          endOpacity = AnimatableValueParser.f(reader, composition, false);
          break;
        case 8:
          skew = AnimatableValueParser.f(reader, composition, false);
          break;
        case 9:
          skewAngle = AnimatableValueParser.f(reader, composition, false);
          break;
        default:
          reader.skipName();
          reader.skipValue();
      }
    }
    if (isInExpresso) {
      reader.endObject();
    }
    // Values that have no effect are dropped
    anchorPoint = isEmptyTransform(anchorPoint) ? null : anchorPoint;
    position = isZeroPointValue(position) ? null : position;
    rotation = isZeroFloatValue(rotation) ? null : rotation;
    scale = isUnitScale(scale) ? null : scale;
    // Skew and skew angle are cleared when zero by the same test as rotation, because these
    // predicate bodies are identical. Opacity, start opacity and end opacity are never cleared.
    skew = isZeroStartOpacity(skew) ? null : skew;
    skewAngle = isZeroRotation(skewAngle) ? null : skewAngle;
    // The argument order differs from the declaration order above: scale comes before rotation.
    return new TransformModel(
        anchorPoint, position, scale, rotation, opacity, startOpacity, endOpacity, skew, skewAngle);
  }
}
