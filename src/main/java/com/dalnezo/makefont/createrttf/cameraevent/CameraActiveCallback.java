/*
 * Base listener for the remote template requests: each method is an empty hook for one result
 * type, so a caller overrides only the hooks it needs.
 */
package com.dalnezo.makefont.createrttf.cameraevent;

import com.dalnezo.makefont.commbean.ModelFontStateBean;
import com.dalnezo.makefont.commbean.ModelUrlBean;
import com.dalnezo.makefont.commbean.MovableActiveList;
import com.dalnezo.makefont.commbean.MovableCodePageList;
import com.dalnezo.makefont.commbean.MovableTemplateList;

public class CameraActiveCallback {

    /**
     * In the calls shown, a false flag always comes with null, and a true flag may also carry
     * null.
     */
    public void onModelFontState(boolean isSuccess, ModelFontStateBean result){}

    public void onModelUrl(boolean isSuccess, ModelUrlBean result){}

    public void onActiveList(boolean isSuccess, MovableActiveList result){}

    public void onCodePageList(boolean isSuccess, MovableCodePageList result){}

    public void onTemplateList(boolean isSuccess, MovableTemplateList result){}
}
