/*
 * Reads one JSON object into a Font, matching each field name by its position in FONT_KEYS and
 * reading that field's value. Absent fields leave family, name and style null and ascent at 0.
 */
package com.jalnolin;

import java.io.EOFException;

public class FontParser {
  public static final JsonReader2.FieldNameOptions FONT_KEYS = JsonReader2.FieldNameOptions.of("fFamily", "fName", "fStyle", "ascent");

  public static Font parseFont(JsonReader2 reader) throws DataIOException, EOFException {
    String family = null;
    String name = null;
    String style = null;
    float ascent = 0.0f;

    reader.beginObject();
    while (reader.hasNext()) {
      switch (reader.selectName(FONT_KEYS)) {
        case 0:
          family = reader.nextString();
          break;
        case 1:
          name = reader.nextString();
          break;
        case 2:
          style = reader.nextString();
          break;
        case 3:
          ascent = (float) reader.nextDouble();
          break;
        // An unknown name is skipped along with its value, so the reader moves on to the next
        // field.
        default:
          reader.skipName();
          reader.skipValue();
      }
    }
    reader.endObject();

    return new Font(family, name, style, ascent);
  }
}
