/*
 * Pairs a SizedEntry with a file and reports the file's current length as its size.
 */
package com.jalnolin;

import java.io.File;

public class FileBackedEntry extends SizedEntry {
  public File file;

  public FileBackedEntry(SizedEntry adaptiveEntry, File file) {
    super(adaptiveEntry);
    this.file = file;
  }

  @Override
  public long getSize() {
    return file.length();
  }
}
