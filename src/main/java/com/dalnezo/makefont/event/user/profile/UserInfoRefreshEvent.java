package com.dalnezo.makefont.event.user.profile;

/** Asks the screens showing the user's profile to fetch it again. */
public class UserInfoRefreshEvent {
}
