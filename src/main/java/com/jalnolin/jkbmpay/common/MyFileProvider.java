package com.jalnolin.jkbmpay.common;

import com.jalnolin.FileProviderUtil;

public class MyFileProvider extends FileProviderUtil {
}
