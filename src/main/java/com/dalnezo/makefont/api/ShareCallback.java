/*
 * Share outcome hooks with empty bodies, each given the platform name.
 */
package com.dalnezo.makefont.api;

public class ShareCallback {
	public void onShareComplete(String name) {};
	public void onShareError(String name) {};
	public void onShareCancel(String name) {};
}
