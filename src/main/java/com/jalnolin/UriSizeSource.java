package com.jalnolin;

import android.content.Context;
import android.net.Uri;

/** {@link SizeSource} whose size is the data size given by a {@link Uri}. */
public class UriSizeSource extends SizeSource {

  public Context context;
  public Uri uri;

  public UriSizeSource(SizeSource parent, Context context, Uri uri) {
    super(parent);
    this.context = context;
    this.uri = uri;
  }

  @Override
  public long getSize() {
    return ContentLengths.getLength(context, uri);
  }
}
