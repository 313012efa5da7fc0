/*
 * Fills a CaptureSettings.ConfigBuilder from the capture options. Stored CaptureSettings supply
 * the template, callbacks and options, and defaults are used when none are stored. A
 * CaptureRequestBuilder over the same options then maps that template to the one set on the
 * builder, and adds a wrapped session callback and its request options.
 */
package com.jalnolin;

public class DefaultRequestConfigurer implements CaptureSettings.ConfigExtender {
  public static final DefaultRequestConfigurer INSTANCE = new DefaultRequestConfigurer();

  @Override
  public void configureRequest(ConfigurableOptions<?> captureConfigBuilder, CaptureSettings.ConfigBuilder imageCaptureBuilder) {
    CaptureSettings imageCaptureConfig = captureConfigBuilder.getCaptureSettings((CaptureSettings) null);
    ConfigOption captureMode = OptionBundle.defaultOptions();
    int jpegQuality = CaptureSettings.defaultSettings().getTemplate();
    int minResolution;
    if (imageCaptureConfig != null) {
      jpegQuality = imageCaptureConfig.getTemplate();
      imageCaptureBuilder.addCallbacks(imageCaptureConfig.getCallbacks());
      captureMode = imageCaptureConfig.getOptions();
    }

    imageCaptureBuilder.setOptions(captureMode);
    CaptureRequestBuilder builder = new CaptureRequestBuilder(captureConfigBuilder);
    minResolution = builder.getTemplate(jpegQuality);
    imageCaptureBuilder.setTemplate(minResolution);
    imageCaptureBuilder.addCallback(CallbackContainer.wrap(builder.getSessionCallback(NoOpCallbacks.create())));
    imageCaptureBuilder.addOptions(builder.getRequestOptions());
  }
}
