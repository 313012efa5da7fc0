/*
 * Three render modes; all() returns a fresh array in declaration order.
 */
package com.jalnolin;

public enum RenderMode {
	RENDER_OVERRIDE,
	RENDER_OPEN,
	RENDER_OPEN_OVERRIDE;

	public static final RenderMode[] all() {
		return new RenderMode[] {RENDER_OVERRIDE, RENDER_OPEN, RENDER_OPEN_OVERRIDE};
	}
}
