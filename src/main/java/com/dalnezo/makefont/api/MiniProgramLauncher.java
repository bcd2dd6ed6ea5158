/*
 * Opens a WeChat mini program at the given path by building a launch request for its release build
 * and sending it through an IWXAPI created from the application context.
 */
package com.dalnezo.makefont.api;

import com.dalnezo.makefont.MainApplication;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class MiniProgramLauncher {
    public static void launchMiniProgram(String path) {
        IWXAPI api = WXAPIFactory.createWXAPI(MainApplication.getInstance(), "YOUR_WECHAT_APP_ID");
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = "YOUR_MINI_PROGRAM_ID";
        req.path = path;
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
        api.sendReq(req);
    }

}
