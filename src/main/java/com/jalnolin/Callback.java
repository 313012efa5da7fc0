/*
 * Declares no members of its own, so implementing it means implementing BaseCallback under this
 * name.
 */
package com.jalnolin;

public interface Callback extends BaseCallback {}
