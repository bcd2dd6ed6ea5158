/*
 * Result hook: onSuccess gets the typed result, onFailure an error message.
 */
package com.dalnezo.makefont.api;

public interface ResultCallback<T> {
	void onSuccess(T result);
	void onFailure(String msg);
}
