/*
 * Ids of binding variables; InnerBrLookup in DataBinderMapperImpl maps each number back to its
 * name.
 */
package com.dalnezo.makefont;

public class BR {
  public static final int _all = 0;

  public static final int presenter = 1;

  public static final int fontItem = 2;

  public static final int item = 3;
}
