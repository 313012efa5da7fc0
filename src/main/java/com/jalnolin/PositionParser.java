/*
 * Reads an animated position from a JSON object. The "k" key holds keyframes; the "x" and "y" keys
 * hold separate float values. Other keys are skipped. A string under "x" or "y" is skipped as an
 * expression and adds one warning to the composition. If "k" was read, its keyframes are returned;
 * otherwise a path value is built from whatever x and y were found, and either may be null.
 */
package com.jalnolin;

import android.graphics.PointF;

import java.io.EOFException;
import java.util.ArrayList;

public class PositionParser {
   /**
    * Here selectName returns the index of the matching key: 0 for "k", 1 for "x" and 2 for "y".
    * Any other name falls to the default branch.
    */
   public static JsonReader2.FieldNameOptions POSITION_KEYS = JsonReader2.FieldNameOptions.of("k", "x", "y");

   public static KeyframeSource<PointF, PointF> parseSplitPosition(JsonReader2 reader, LottieComposition composition) throws DataIOException, EOFException {
      AnimatableValue xValue = null;
      boolean hasExpressions = false;
      PointKeyframes keyframes = null;
      AnimatableValue yValue = null;
      reader.beginObject();

      while(reader.peek() != JsonReader2.Token.END_OBJECT) {
         switch(reader.selectName(POSITION_KEYS)) {
         case 0:
            keyframes = parseKeyframes(reader, composition);
            break;
         case 1:
            if (reader.peek() == JsonReader2.Token.STRING) {
               reader.skipValue();
               hasExpressions = true;
            } else {
               xValue = KeyframeParsers.parseFloat(reader, composition);
            }
            break;
         case 2:
            if (reader.peek() == JsonReader2.Token.STRING) {
               reader.skipValue();
               hasExpressions = true;
            } else {
               yValue = KeyframeParsers.parseFloat(reader, composition);
            }
            break;
         default:
            reader.skipName();
            reader.skipValue();
         }
      }

      reader.endObject();
      if (hasExpressions) {
         composition.addWarning("Lottie doesn't support expressions.");
      }

      return (KeyframeSource<PointF, PointF>)(keyframes != null ? keyframes : new PathAnimatableValue(xValue, yValue));
   }

   public static PointKeyframes parseKeyframes(JsonReader2 reader, LottieComposition composition) throws DataIOException, EOFException {
      ArrayList keyframes = new ArrayList();
      // An array holds one parsed keyframe per element. Any other token is read as a single fixed
      // point scaled by the display's dp factor.
      if (reader.peek() == JsonReader2.Token.BEGIN_ARRAY) {
         reader.beginArray();

         while(reader.hasNext()) {
            keyframes.add(PathKeyframeReader.parse(reader, composition));
         }

         reader.endArray();
         // Runs only after the whole array is in the list, so it sees every keyframe.
         KeyframeListUtils.setEndFrames(keyframes);
      } else {
         keyframes.add(new StaticKeyframe(JsonValues.readPoint(reader, DisplayUtils.dpScale())));
      }

      return new PointKeyframes(keyframes);
   }
}
