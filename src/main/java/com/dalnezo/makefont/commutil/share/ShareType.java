/*
 * Share kinds, each carrying the integer that ShareBuilder hands to the ShareSDK share parameters
 * through getType.
 */
package com.dalnezo.makefont.commutil.share;

/**
 *  分享类型.
 */

public enum ShareType {

    TYPE_DEFAULT (0),
    TYPE_TEXT (1),
    TYPE_IMAGE (2),
    TYPE_WEB_PAGE (4),
    TYPE_MUSIC (5),
    TYPE_VIDEO (6),
    TYPE_APPS (7),
    TYPE_FILE (8),
    TYPE_EMOJI (9),
    TYPE_ZHI_FU_BAO (10),
    TYPE_WX_MINI_GROGRAM (11),
    TYPE_OPEN_APP (12)
    ;

    /**
     * The numbers are not consecutive, so the ordinal cannot stand in for this value.
     */
    private final int mType;

    ShareType(int type) {
        mType = type;
    }

    public int getType() {
        return mType;
    }
}
