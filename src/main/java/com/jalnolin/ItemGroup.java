/*
 * A type qualifier that also exposes a list of child qualifiers.
 */
package com.jalnolin;

import java.util.List;

public interface ItemGroup extends TypeQualifier {
    List<TypeQualifier> getItems();
}
