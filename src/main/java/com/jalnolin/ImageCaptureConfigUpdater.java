/*
 * Builds on the base request configuration: when a mode is set, the mapper turns an
 * ImageCaptureConfig's mode into request options, which are then added to the builder. Any other
 * options type throws IllegalArgumentException, but only after the superclass has already
 * configured the builder with it.
 */
package com.jalnolin;

public final class ImageCaptureConfigUpdater extends DefaultRequestConfigurer {
	public final CaptureOptionsMapper mapper;
	/**
	 * A shared instance that holds its own CaptureOptionsMapper.
	 */
	public static final ImageCaptureConfigUpdater DEFAULT = new ImageCaptureConfigUpdater(new CaptureOptionsMapper());

	public ImageCaptureConfigUpdater(CaptureOptionsMapper captureOptionsMapper) {
		this.mapper = captureOptionsMapper;
	}

	@Override
	public void configureRequest(ConfigurableOptions<?> configurableOptions, RequestConfig.ConfigBuilder configBuilder) {
		super.configureRequest(configurableOptions, configBuilder);
		if (configurableOptions instanceof ImageCaptureConfig) {
			ImageCaptureConfig imageCaptureConfig = (ImageCaptureConfig) configurableOptions;
			CameraOptions.RequestOptions requestOptions = new CameraOptions.RequestOptions();
			if (imageCaptureConfig.hasMode()) {
				this.mapper.map(imageCaptureConfig.getMode(), requestOptions);
			}

			// This is reached even when hasMode is false, so every accepted config adds one
			// options object to the builder.
			configBuilder.addOptions(requestOptions.build());
		} else {
			throw new IllegalArgumentException("config is not ImageCaptureConfig");
		}
	}
}
