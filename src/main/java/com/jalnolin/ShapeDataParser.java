/*
 * Reads one shape from JSON into a ShapeData made of cubic segments. The object holds a closed
 * flag "c" and three point lists: vertices "v", in-tangents "i" and out-tangents "o", each read by
 * PathPointParser with the given scale. Tangents are offsets from their vertex and are added to it
 * here to give absolute control points. One optional array wrapped around the object is consumed
 * as well.
 */
package com.jalnolin;

import android.graphics.PointF;

import java.io.EOFException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShapeDataParser implements ValueParser<ShapeData> {
  public static final ShapeDataParser INSTANCE = new ShapeDataParser();

  public static final JsonReader2.Options NAMES = JsonReader2.Options.of("c", "v", "i", "o");

  @Override public ShapeData parse(JsonReader2 reader, float scale) throws JsonParseException, EOFException {
    // Sometimes the points data is directly inside a list.
    if (reader.peek() == JsonReader2.Token.BEGIN_ARRAY) {
      reader.beginArray();
    }
    reader.beginObject();
    boolean closed = false;
    List<PointF> pointsArray = null;
    List<PointF> inTangents = null;
    List<PointF> outTangents = null;
    while (reader.hasNext()) {
      // selectName returns the key's index in NAMES; unknown keys are skipped together with their
      // values.
      switch (reader.selectName(NAMES)) {
        case 0:
          closed =  reader.nextBoolean();
          break;
        case 1:
          pointsArray = PathPointParser.parsePoints(reader, scale);
          break;
        case 2:
          inTangents = PathPointParser.parsePoints(reader, scale);
          break;
        case 3:
          outTangents = PathPointParser.parsePoints(reader, scale);
          break;
        default:
          reader.skipName();
          reader.skipValue();
      }
    }
    reader.endObject();
    if (reader.peek() == JsonReader2.Token.END_ARRAY) {
      reader.endArray();
    }

    // All three lists are required, even for an empty shape.
    if (pointsArray == null || inTangents == null || outTangents == null) {
      throw new IllegalArgumentException("Shape data was missing information.");
    }
    // With no vertices, the result is an open shape at the origin with no segments.
    if (pointsArray.isEmpty()) {
      return new ShapeData(new PointF(), false, Collections.<CubicSegment>emptyList());
    }
    int length = pointsArray.size();
    PointF vertex = pointsArray.get(0);
    List<CubicSegment> segments = new ArrayList<>(length);
    // Segment i runs from vertex i-1 to vertex i, with controls v[i-1]+o[i-1] and v[i]+i[i]. For
    // example, v0 (0,0), v1 (10,0), o0 (3,0) and i1 (-3,0) give controls (3,0) and (7,0), ending
    // at (10,0). Both tangent lists must be at least as long as the vertex list.
    for (int i = 1; i < length; i++) {
      PointF currentPoint = pointsArray.get(i);
      PointF previousPoint = pointsArray.get(i - 1);

      PointF cp1 = outTangents.get(i - 1);
      PointF cp2 = inTangents.get(i);
      PointF vertex2 = GeometryUtil.addPoints(previousPoint, cp1);
      PointF cp22 = GeometryUtil.addPoints(currentPoint, cp2);

      segments.add(new CubicSegment(vertex2, cp22, currentPoint));
    }
    // A closed shape gets one more segment from the last vertex back to the first, using the last
    // out-tangent and the first in-tangent.
    if (closed) {
      PointF currentPoint = pointsArray.get(0);
      PointF previousPoint = pointsArray.get(length - 1);

      PointF cp1 = outTangents.get(length - 1);
      PointF cp2 = inTangents.get(0);
      PointF vertex2 = GeometryUtil.addPoints(previousPoint, cp1);
      PointF cp22 = GeometryUtil.addPoints(currentPoint, cp2);

      segments.add(new CubicSegment(vertex2, cp22, currentPoint));
    }
    // The first vertex is the start point; each segment holds its two control points and its end
    // point.
    return new ShapeData(vertex, closed, segments);
  }
}
