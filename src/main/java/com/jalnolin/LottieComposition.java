/*
 * Holds one parsed animation: bounds, frame range and rate, layers with an id lookup, precomps,
 * images, glyphs, fonts and layer models. init sets all of these at once, and the getters return
 * them. getLayerModel, getPrecomp, getLayerAt and toString dereference these fields, so init must
 * run before they are called. Warnings are logged and kept in a set; warningCount is a separate
 * counter changed only by incrementWarningCount.
 */
package com.jalnolin;

import android.graphics.Rect;

import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class LottieComposition {
  public final PerformanceTracker performanceTracker = new PerformanceTracker();
  /**
   * Being a set, a repeated warning is logged each time but stored once.
   */
  public final HashSet<String> warnings = new HashSet<>();
  public boolean trackingEnabled;

  public Rect bounds;
  public float startFrame;
  public float endFrame;
  public float frameRate;
  public List<Layer> layers;
  public GradientCache<Layer> layerMap;
  public Map<String, List<Layer>> precomps;
  public Map<String, LottieImageAsset> images;
  public int warningCount = 0;
  public CharacterMap<CharacterGlyph> characters;
  public Map<String, Font> fonts;
  public List<ValueMatcher> layerModels;

  public void addWarning(String warning) {
    Logger.warning(warning);
    warnings.add(warning);
  }

  public Rect getBounds() {
    return bounds;
  }

  public CharacterMap<CharacterGlyph> getCharacters() {
    return characters;
  }

  // Duration in milliseconds
  public float getDuration() {
    // Example: frames 0 to 60 at 30 fps give 60 / 30 * 1000 = 2000 ms. The long cast drops
    // fractions, so 1 frame at 3 fps gives 333. A frame rate of 0 yields Infinity or NaN before
    // the cast, which become Long.MAX_VALUE or 0.
    return (long) (getFrameSpan() / frameRate * 1000);
  }

  public float getFrameSpan() {
    return endFrame - startFrame;
  }

  public float getEndFrame() {
    return endFrame;
  }

  public Map<String, Font> getFonts() {
    return fonts;
  }

  public float getFrameRate() {
    return frameRate;
  }

  public Map<String, LottieImageAsset> getImages() {
    return images;
  }

  public List<Layer> getLayers() {
    return layers;
  }

  /**
   * Returns the first model in list order whose matches accepts the name, or null when none does.
   */
  public ValueMatcher getLayerModel(String matchName) {
    final int count1 = layerModels.size();
    for (int i = 0; i < layerModels.size(); i++) {
      ValueMatcher m = layerModels.get(i);
      if (m.matches(matchName)) {
        return m;
      }
    }
    return null;
  }

  public int getWarningCount() {
    return warningCount;
  }

  public PerformanceTracker getPerformanceTracker() {
    return performanceTracker;
  }

  public List<Layer> getPrecomp(String id) {
    return precomps.get(id);
  }

  public float getStartFrame() {
    return startFrame;
  }

  public boolean isTrackingEnabled() {
    return trackingEnabled;
  }

  public void incrementWarningCount(int increaseBy) {
    warningCount += increaseBy;
  }

  /**
   * Stores the given references as they are; later changes to those collections show through the
   * getters.
   */
  public void init(Rect bounds, float startFrame, float endFrame, float frameRate, List<Layer> layers,
      GradientCache<Layer> layerMap, Map<String, List<Layer>> precomps,
      Map<String, LottieImageAsset> images, CharacterMap<CharacterGlyph> characters, Map<String, Font> fonts,
      List<ValueMatcher> layerModels) {
    this.bounds = bounds;
    this.startFrame = startFrame;
    this.endFrame = endFrame;
    this.frameRate = frameRate;
    this.layers = layers;
    this.layerMap = layerMap;
    this.precomps = precomps;
    this.images = images;
    this.characters = characters;
    this.fonts = fonts;
    this.layerModels = layerModels;
  }

  public Layer getLayerAt(long id) {
    Layer layer = layerMap.get(id);
    return layer;
  }

  /**
   * Switches the tracker itself, separately from the trackingEnabled flag.
   */
  public void setPerformanceTracking(boolean enabled) {
    performanceTracker.setEnabled(enabled);
  }

  public void setTrackingEnabled(boolean trackingEnable) {
    trackingEnabled = trackingEnable;
  }

  @Override public String toString() {
    final StringBuilder sb = new StringBuilder("LottieComposition:\n");
    // Each layer renders itself with a tab indent.
    for (Layer layer : layers) {
      sb.append(layer.toString("\t"));
    }
    return sb.toString();
  }
}
