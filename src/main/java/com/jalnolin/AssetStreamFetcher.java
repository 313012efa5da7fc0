package com.jalnolin;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

public class AssetStreamFetcher implements StreamProvider {
  public final AssetManager assets;

  public AssetStreamFetcher(AssetManager assets) {
    this.assets = assets;
  }

  // Drops the leading character of the path before opening the asset
  @Override
  public InputStream open(String assetPath) {
    // An empty path throws. For example, "/fonts/a.ttf" opens "fonts/a.ttf".
    String convertedPath = assetPath.substring(1);

    try {
      return assets.open(convertedPath);
    } catch (IOException e) {
      // A missing or unreadable asset gives null, so callers must check for it.
      return null;
    }
  }

}
