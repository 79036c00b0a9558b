/*
 * Callbacks for an error message, an untyped success result, and a popup at coordinates.
 */
package com.astuetz.handler;

public interface EventHandler {
	public void onError(String message);

	public void onSuccess(Object entry);
	
	public void showPopup(int x,int y);
}
