/*
 * Singleton factory that wraps a Marker2 in a JavaSourceElement, which holds the element as a
 * RuntimeJavaElement and always reports SourceFile.NO_SOURCE_FILE as its source.
 */
package com.jalnolin;

public final class JavaSourceElementFactory implements SourceElementFactory {
    public static final JavaSourceElementFactory INSTANCE = new JavaSourceElementFactory();

    public JavaSourceElementFactory() {
    }

    @Override
    public JavaElementSource create(Marker2 javaElement) {
        Intrinsics.f(javaElement, "javaElement");
        // The cast throws ClassCastException for any Marker2 that is not a RuntimeJavaElement.
        return new JavaSourceElementFactory.JavaSourceElement((RuntimeJavaElement)javaElement);
    }

    public static final class JavaSourceElement implements JavaElementSource {
        public final RuntimeJavaElement javaElement;

        @Override
        public SourceFile getSource() {
            // Every element returns the same NO_SOURCE_FILE constant, whatever element it wraps.
            SourceFile source = SourceFile.NO_SOURCE_FILE;
            Intrinsics.e(source, "NO_SOURCE_FILE");
            return source;
        }

        @Override
        public RuntimeJavaElement getJavaElement() {
            return this.javaElement;
        }

        @Override
        public String toString() {
            String name = JavaSourceElement.class.getName();
            // Prints the class name, then the wrapped element, for example "…JavaSourceElement: "
            // followed by the element's own toString.
            return name + ": " + this.getJavaElement();
        }

        public JavaSourceElement(RuntimeJavaElement javaElement) {
            Intrinsics.f(javaElement, "javaElement");
            this.javaElement = javaElement;
        }
    }
}
