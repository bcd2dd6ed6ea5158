package com.dalnezo.makefont.commbean;

/**
 * Carries one integer flag in the public field is_safe.
 */
public class CheckSafeBean {
    public int is_safe;
}
