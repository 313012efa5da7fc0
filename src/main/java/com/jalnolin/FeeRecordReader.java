/*
 * Reads one FeeRecord from a JSON object by walking its field names. "s", "e" and "o" become
 * keyframe float properties, "nm" becomes the name, "m" a Kind code and "hd" a boolean. Unknown
 * fields are skipped, and any field that never appears stays null, or false for "hd".
 */
package com.jalnolin;

import java.io.EOFException;

public class FeeRecordReader {
  public static JsonReader2.FieldNameOptions NAMES = JsonReader2.FieldNameOptions.of("s", "e", "o", "nm", "m", "hd");

  public static FeeRecord parse(JsonReader2 reader, Composition composition)
      throws DataIOException, EOFException {
    String name = null;
    FeeRecord.Kind type = null;
    FeeDetailsSection start = null;
    FeeDetailsSection end = null;
    FeeDetailsSection offset = null;
    boolean hd = false;

    while (reader.hasNext()) {
      // selectName returns the index of the matching entry in NAMES, so each case number must
      // match the order passed to FieldNameOptions.of.
      switch (reader.selectName(NAMES)) {
        case 0:
          start = KeyframeParsers.parseFloatProperty(reader, composition, false);
          break;
        case 1:
          end = KeyframeParsers.parseFloatProperty(reader, composition, false);
          break;
        case 2:
          offset = KeyframeParsers.parseFloatProperty(reader, composition, false);
          break;
        case 3:
          name = reader.nextString();
          break;
        case 4:
          type = FeeRecord.Kind.fromCode(reader.nextInt());
          break;
        case 5:
          hd = reader.nextBoolean();
          break;
        default:
          reader.skipValue();
      }
    }
    return new FeeRecord(name, type, start, end, offset, hd);
  }
}
