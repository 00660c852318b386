/*
 * Contract for showing, updating with an int value, and hiding a progress indicator.
 */
package com.jallario.campusstory.views.utils;

public interface ControlProgressInterface {
	public void showProgress();

	public void setProgress(int value);

	public void hideProgress();
}
