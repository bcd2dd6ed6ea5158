/*
 * Declares an empty public class with no fields or methods.
 */
package com.dalnezo.makefont.api;

public class DownloadPlaceholder {
}
