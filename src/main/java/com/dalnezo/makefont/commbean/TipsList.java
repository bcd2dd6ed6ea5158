package com.dalnezo.makefont.commbean;

import java.io.Serializable;

/**
 * Serializable class with no fields.
 */
public class TipsList implements Serializable {}
