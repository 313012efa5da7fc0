/*
 * Reads one JSON object into a TextDocument, mapping each short key to a field by its index in
 * NAMES. Every field starts from a default, so any key may be absent. Unknown keys are skipped
 * with their values, and the object is closed before the document is built.
 */
package com.jalnolin;

import java.io.EOFException;

public class TextDocumentParser implements ValueParser<TextDocument> {
  /**
   * Order matters: each name's index is its switch case in parse, so t is case 0 (text) and of is
   * case 10 (boxText).
   */
  public static final JsonReader2.FieldNameOptions NAMES = JsonReader2.FieldNameOptions.of("t", "f", "s", "j", "tr", "lh", "ls", "fc", "sc", "sw", "of");
  public static final TextDocumentParser INSTANCE = new TextDocumentParser();

  @Override
  public TextDocument parse(JsonReader2 reader, float scale) throws DataIOException, EOFException {

    String text = null;
    String fontName = null;
    TextDocument.Justification justification = TextDocument.Justification.CENTER;
    int tracking = 0;
    float size = 0.0F;
    float lineHeight = 0.0F;
    float baselineShift = 0.0F;
    int fillColor = 0;
    int strokeColor = 0;
    float strokeWidth = 0.0F;
    boolean boxText = true;
    reader.beginObject();

    // The outer loop runs once: after the inner loop drains the keys, the method returns.
    while(true) {
      while(reader.hasNext()) {
        switch(reader.selectName(NAMES)) {
          case 0:
            text = reader.nextString();
            break;
          case 1:
            fontName = reader.nextString();
            break;
          case 2:
            size = (float)reader.nextDouble();
            break;
          case 3:
            int j = reader.nextInt();
            // Only indices from 0 up to CENTER's ordinal index the enum, so values()[j] stays in
            // range; anything else, such as -1, falls back to CENTER.
            if (j <= TextDocument.Justification.CENTER.ordinal() && j >= 0) {
              justification = TextDocument.Justification.values()[j];
            } else {
              justification = TextDocument.Justification.CENTER;
            }
            break;
          case 4:
            tracking = reader.nextInt();
            break;
          case 5:
            lineHeight = (float)reader.nextDouble();
            break;
          case 6:
            baselineShift = (float)reader.nextDouble();
            break;
          case 7:
            fillColor = JsonValues.readColor(reader);
            break;
          case 8:
            strokeColor = JsonValues.readColor(reader);
            break;
          case 9:
            strokeWidth = (float)reader.nextDouble();
            break;
          case 10:
            boxText = reader.nextBoolean();
            break;
          // Both the name and its value must be consumed, or the next hasNext or selectName call
          // would read the skipped value as a key.
          default:
            reader.skipName();
            reader.skipValue();
        }
      }

      reader.endObject();
      return new TextDocument(text, fontName, size, justification, tracking, lineHeight, baselineShift, fillColor, strokeColor, strokeWidth, boxText);
    }
  }
}
