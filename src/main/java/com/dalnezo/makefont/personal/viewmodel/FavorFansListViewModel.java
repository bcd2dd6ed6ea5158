/*
 * Loads a paged user list, either fans or favourites as chosen by the fans flag, through
 * ApiManager and sends the data, empty and error states and the total count to the view. Paging
 * uses a cursor made of the last item's user_id and date. The cursor is kept between calls and
 * cleared on refresh, so pages must be requested in order. updateFollowState changes items of the
 * caller's list in place after a follow change and keeps the cached total in step.
 */
package com.dalnezo.makefont.personal.viewmodel;

import android.text.TextUtils;

import com.dalnezo.makefont.Logger;
import com.dalnezo.makefont.api.ApiManager;
import com.dalnezo.makefont.api.ResultCallback;
import com.dalnezo.makefont.api.UserInfo;
import com.dalnezo.makefont.base.BaseListViewModel;
import com.dalnezo.makefont.commbean.FavouriteOrFansList;
import com.dalnezo.makefont.commbean.FavouriteOrFansListItem;

import java.util.List;

public class FavorFansListViewModel extends BaseListViewModel {

    private FavorFansListView<FavouriteOrFansListItem> view;

    /**
     * Paging cursor: the user_id and date of the last item of the latest non-empty page, sent with
     * the next request and reset to empty strings on refresh.
     */
    private String lastUserId;
    private String lastDate;
    /**
     * The server's total as a string, kept so updateFollowState can adjust it locally without a
     * reload.
     */
    private String totalCount;

    public FavorFansListViewModel(FavorFansListView<FavouriteOrFansListItem> v) {
        this.view = v;
    }

    public void loadList(boolean fans, int userId, int curPage, boolean isRefresh) {
        if (isRefresh) {
            lastUserId = "";
            lastDate = "";
        }
        ApiManager.getInstance().getFriendOrFansList(fans, userId, curPage, lastUserId, lastDate, new ResultCallback<FavouriteOrFansList>() {
            @Override
            public void onSuccess(FavouriteOrFansList data) {
                totalCount = data.count;
                // A non-empty page moves the cursor. An empty page on refresh means there is
                // nothing to show, and on load-more it means paging has ended.
                if (data.data != null && data.data.size() > 0) {
                    lastUserId = data.data.get(data.data.size() - 1).user_id;
                    lastDate = data.data.get(data.data.size() - 1).date;
                    view.showData(data.data, isRefresh);
                } else {
                    if (isRefresh) {
                        view.showError();
                    } else {
                        view.onLoadFinish();
                    }
                }
                // The count is shown on every success that carries one, even when the page is
                // empty.
                if (data.count != null) {
                    view.showMessage(data.count);
                }

            }

            @Override
            public void onFailure(String errorMsg) {
                if (isRefresh) {
                    view.showEmpty();
                } else {
                    view.onLoadStart();
                }
            }
        });
    }

    /**
     * Nothing happens when followId is empty or data is null or empty. The loop does not stop at
     * the first match, so every item with that user_id is changed.
     */
    public void updateFollowState(boolean isFans, int userId, List<FavouriteOrFansListItem> data, String followId, int followStatus) {
        if (TextUtils.isEmpty(followId) || data == null || data.size() <= 0) {
            return;
        }
        for (FavouriteOrFansListItem item : data) {
            if (followId.equals(String.valueOf(item.user_id))) {

                Logger.logError("qHp", "update adapter data");
                // Status 0 or 2 adds one fan and sets state "1" or "2". Status -1 removes one,
                // clamped so "0" stays "0" rather than becoming "-1". Any other value leaves the
                // item unchanged.
                switch (followStatus) {
                    case 0:
                        item.state = "1";
                        item.fensi_count = String.valueOf(toInt(item.fensi_count) + 1);
                        break;
                    case 2:
                        item.state = "2";
                        item.fensi_count = String.valueOf(toInt(item.fensi_count) + 1);
                        break;
                    case -1: {
                        item.state = "0";
                        int fansCount = toInt(item.fensi_count) - 1;
                        if (fansCount < 0) {
                            fansCount = 0;
                        }
                        item.fensi_count = String.valueOf(fansCount);
                        break;
                    }

                }
                // The total changes only on the current user's own non-fans list: -1 subtracts one
                // and any other status adds one, so "12" becomes "11" on unfollow.
                if (!isFans && userId == UserInfo.getInstance().getUserId()) {
                    //修改了自己收藏的人, 改变收藏数量
                    totalCount = String.valueOf(followStatus == -1 ? toInt(totalCount)
                            - 1 : toInt(totalCount) + 1);
                    view.showMessage(totalCount);
                }
                view.onLoadComplete();
            }
        }
    }

    /**
     * Null or empty becomes 0. A non-numeric string makes Integer.valueOf throw
     * NumberFormatException to the caller.
     */
    private int toInt(String s) {
        return TextUtils.isEmpty(s) ? 0 : Integer.valueOf(s);
    }
}
