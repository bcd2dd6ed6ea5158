/*
 * Holds an empty-bodied hook that FriendManager.updateRelationShip calls with its outcome, so
 * subclasses override only this method.
 */
package com.dalnezo.makefont.main.api;

import com.dalnezo.makefont.commbean.FavorStateBean;

public class FollowCallback {

    public void onFavorStateResult(boolean success, FavorStateBean message) {

    }
}
