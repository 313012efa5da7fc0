/*
 * Declares an element that reports its containing SourceFile, and supplies NO_SOURCE, a shared
 * placeholder that prints as NO_SOURCE and returns SourceFile.a, throwing IllegalStateException if
 * that field is null.
 */
package com.jalnolin;

public interface SourceElement {
    public static final SourceElement NO_SOURCE = new SourceElement() {
        @Override
        public SourceFile getContainingFile() {
            SourceFile sourceFile = SourceFile.a;
            if (sourceFile == null) {
                reportNullReturn(0);
            }
            return sourceFile;
        }

        public String toString() {
            return "NO_SOURCE";
        }

        // Fails when a method declared as never returning null produced null
        public static void reportNullReturn(int i) {
            Object[] objArr = new Object[3];
            objArr[0] = "kotlin/reflect/jvm/internal/impl/descriptors/SourceElement$1";
            objArr[1] = "getContainingFile";
            objArr[2] = "@NotNull method %s.%s must not return null";
            // The message is built with String.format from the class and method names in the
            // array.
            throw new IllegalStateException(String.format((String) objArr[2], objArr[0], objArr[1]));
        }
    };

    SourceFile getContainingFile();
}
