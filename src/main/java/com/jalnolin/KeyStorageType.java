/*
 * Three key storage choices: automatic, hardware or software.
 */
package com.jalnolin;

public enum KeyStorageType {

  AUTOMATIC,

  HARDWARE,

  SOFTWARE
}
