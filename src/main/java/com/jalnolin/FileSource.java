/*
 * Declares a single method through which an implementer hands out a File.
 */
package com.jalnolin;

import java.io.File;

public interface FileSource {
    File getFile();
}
