/*
 * Builds an o24 from a reader: each loop pass switches on the position that reader.N returns for
 * FIELD_NAMES, so cases 0 to 3 fill name, index, shape path and hidden in the order "nm", "ind",
 * "ks", "hd", and other results take the default branch. Fields never set keep null, 0, null and
 * false.
 */
package com.jalnolin;

import java.io.EOFException;

public class ModelParser {
  /**
   * The case numbers in parseModel follow this order, so reordering the names means reordering the
   * cases.
   */
  public static bw1.a FIELD_NAMES =
      bw1.a.a("nm", "ind", "ks", "hd");

  public static o24 parseModel(bw1 reader, wc2 composition)
      throws aw1, EOFException {
    int index = 0;
    String name = null;
    a8 shapePath = null;
    boolean hidden = false;

    while (reader.o()) {
      switch (reader.N(FIELD_NAMES)) {
        case 0:
          name = reader.z();
          break;
        case 1:
          index = reader.w();
          break;
        case 2:
          shapePath = i8.k(reader, composition);
          break;
        case 3:
          hidden = reader.q();
          break;
        default:
          reader.V();
      }
    }

    return new o24(name, index, shapePath, hidden);
  }
}
