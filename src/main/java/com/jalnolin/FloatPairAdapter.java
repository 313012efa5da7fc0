/*
 * Parses a pair of numbers, bare or wrapped in a JSON array, into a FloatPair scaled as
 * percentages of scale.
 */
package com.jalnolin;

import java.io.EOFException;

public class FloatPairAdapter implements JsonValueParser<FloatPair> {

  public static final FloatPairAdapter INSTANCE = new FloatPairAdapter();

  @Override
  public FloatPair read(JsonReader2 reader, float scale) throws DataIOException, EOFException {
    boolean isArray = reader.peek() == JsonReader2.Token.BEGIN_ARRAY;

    if (isArray) {
      reader.beginArray();
    }

    float x = (float) reader.nextDouble();
    float y = (float) reader.nextDouble();
    while (reader.hasNext()) {
      reader.skipValue();
    }

    if (isArray) {
      reader.endArray();
    }

    // Each value is a percentage of scale: [50, 200] with scale 2 gives (1.0, 4.0).
    return new FloatPair((x / 100) * scale, (y / 100) * scale);
  }
}
