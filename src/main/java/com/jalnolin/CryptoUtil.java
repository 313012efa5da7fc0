package com.jalnolin;

/**
 * The same crypto helpers under the name some screens use; everything lives in CryptoUtils.
 */
public class CryptoUtil extends CryptoUtils {
}
