package com.dalnezo.makefont.core.bus.events;

/** Posted when today's sign-in has succeeded. */
public class SignedInEvent {
}
