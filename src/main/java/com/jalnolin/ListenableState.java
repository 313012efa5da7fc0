/*
 * Abstract holder of a ResultState that lets ResultCallback listeners be added and removed.
 */
package com.jalnolin;

public abstract class ListenableState {

	public abstract ResultState getState();
	
	public abstract void addListener(final ResultCallback listener);
	
	public abstract void removeListener(final ResultCallback listener);
}
