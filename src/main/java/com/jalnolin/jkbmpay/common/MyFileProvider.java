/*
 * A FileProvider subclass with no added behaviour, which gives the app its own provider class
 * name.
 */
package com.jalnolin.jkbmpay.common;

import androidx.core.content.FileProvider;

public class MyFileProvider extends FileProvider {
}
