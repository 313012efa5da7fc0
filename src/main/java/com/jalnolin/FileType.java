/*
 * File kinds identified by extension, each able to give a matching temporary file name.
 */
package com.jalnolin;

public enum FileType
{

    JSON(".json"), ZIP(".zip");

    public final String extension;

    FileType(String extension) {
        this.extension = extension;
    }

    public String getTempName() {
        // For example, ZIP yields ".temp.zip".
        return ".temp"+extension;
    }

    public String toString()
    {
        return extension;
    }


}
