package com.dalnezo.makefont.main.event;

/**
 * The banner's greeting-card screen (banner type 4, extras shareUrl, content and title): it is
 * MakeGreetingCardActivity, which reads exactly those extras.
 */
public class ActivityBannerCard extends MakeGreetingCardActivity {
}
