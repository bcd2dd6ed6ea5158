package com.dalnezo.makefont.core.bus.events;

/** Posted when the server has recorded a share of the sign-in card. */
public class ShareRecordedEvent {
}
