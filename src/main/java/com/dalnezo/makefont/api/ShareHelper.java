/*
 * Shares text, images, web pages and files to QQ, QZone and WeChat through ShareSDK, reporting
 * each outcome to an optional ShareCallback. Each share method looks up a platform, installs a
 * listener that forwards error, complete and cancel to the callback under a platform name, builds
 * ShareParams, then calls share. The image step is the same in most methods: a local share with no
 * image falls back to a bundled asset copied into AppConfig.handwritingDir on first use. The QQ
 * and WeChat methods first check that the app is installed and return after a toast if it is
 * missing.
 */
package com.dalnezo.makefont.api;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.Platform.ShareParams;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

import com.dalnezo.makefont.AppConfig;
import com.dalnezo.makefont.Logger;
import com.dalnezo.makefont.commutil.AppUtil;
import com.dalnezo.makefont.commutil.FileUtil;
import com.dalnezo.makefont.commview.ToastUtil;
import com.mob.tools.utils.ResHelper;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class ShareHelper {
	/**
	 * Created lazily by the first getInstance call and reused afterwards.
	 */
	private static ShareHelper instance;
	private ShareHelper() {}
	
	public static ShareHelper getInstance() {
		if(instance == null) {
			instance = new ShareHelper();
		}
		return instance;
	}
	
	/**
	 * Any exception from lookup or removal is printed and reported as false; if the lookup returns
	 * null, the resulting NullPointerException is caught the same way.
	 */
	public boolean removeAccount(String name) {
		try {
			Platform platform = ShareSDK.getPlatform(name);
			platform.removeAccount(true);
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}
	
	public void shareToQQ(final Context ctx, boolean shareImg,String title, String content,
			final String imgUrl, String url,
			boolean isImageLocal, final boolean isNewProduction,
			final ShareCallback callback) {
		ShareSDK.removeCookieOnAuthorize(true);
		Platform qqp = ShareSDK.getPlatform(QQ.NAME);
		// This check runs before the listener is set, so a missing app produces only the toast and
		// never calls the callback.
		if(!AppUtil.isPackageInstalled("com.tencent.mobileqq")) {
			//还没有安装哦
			ToastUtil.showIn(ctx, "要不您先装上咱再分享？", Toast.LENGTH_LONG);
			return;
		}
		// A cache-clearing failure is only printed, so the share goes ahead.
		try {
			ResHelper.clearCache(ctx);
		} catch (Throwable t) {
			t.printStackTrace();
		}
		// Callback may be null; every outcome is reported under QQ.NAME.
		qqp.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onError(Platform arg0, int arg1, Throwable arg2) {
                if(callback!=null) {
                	callback.onShareError(QQ.NAME);
				}
                arg2.printStackTrace();
            }
            @Override
            public void onComplete(Platform arg0, int action, HashMap<String, Object> arg2) {
            	if(callback!=null) {
            		callback.onShareComplete(QQ.NAME);
            	}
            }
            @Override
            public void onCancel(Platform arg0, int arg1) {
            	if(callback!=null) {
            		callback.onShareCancel(QQ.NAME);
            	}
            }
        });
		
		 ShareParams sp = new Platform.ShareParams();
    	 // Image rule, e.g. isImageLocal=true, imgUrl="" and isNewProduction=false gives path
    	 // handwritingDir+"wxshare.png"; a non-empty local imgUrl is used as a path; when
    	 // isImageLocal is false, imgUrl is passed as a URL even if it is null.
    	 if(isImageLocal) {
    		if(imgUrl == null || "".equalsIgnoreCase(imgUrl)) {
    			if(isNewProduction) {
    				File file = new File(AppConfig.handwritingDir + "wxsharenew1.png");
    				if(!file.exists()) {
        				// A failed copy is only printed, and the image path is set anyway, so it
        				// can point to a file that does not exist.
        				try {
    						FileUtil.copyAssetFile("wxsharenew1.png", AppConfig.handwritingDir); 
    					} catch (Exception e) {
    						e.printStackTrace();
    					}
        			}
        			sp.setImagePath(AppConfig.handwritingDir + "wxsharenew1.png");//确保SDcard下面存在此张图片
    			} else {
    				File file = new File(AppConfig.handwritingDir + "wxshare.png");
        			if(!file.exists()) {
        				try {
        					FileUtil.copyAssetFile("wxshare.png", AppConfig.handwritingDir); 
        				} catch (Exception e) {
        					e.printStackTrace();
        				}
        			}
        			sp.setImagePath(AppConfig.handwritingDir + "wxshare.png");//确保SDcard下面存在此张图片
        		}
    			
    		} else {
    			sp.setImagePath(imgUrl);
    		}
		} else {
			sp.setImageUrl(imgUrl);
		}
		
		 // A null url falls back to the default share page; "" + content turns a null content into
		 // the text "null".
		 if(shareImg) {
			 Logger.logError("", ""); 
			 sp.setTitle(title);
	    	 sp.setTitleUrl(url!=null?url:"http://handwriting.example/share/weibo.htm");
	         sp.setText("" + content);
		 } 
	    
		 // When shareImg is false and url is null or empty, neither branch runs, so only the image
		 // parameters are sent.
		 if(!shareImg && url != null && !(url.equalsIgnoreCase(""))) { //text method
	    	 Logger.logError("", "share SHARE_TEXT=" + content); 
	         sp.setText("" + content);
	         sp.setTitle(title);
	    	 sp.setTitleUrl(url);
		 }
	   
	    // The outcome arrives later through the listener set above, not as a return value.
	    qqp.SSOSetting(false);
	    qqp.share(sp);
	}
	
	/**
	 * Unlike shareToQQ, there is no install check, and title, text and link are set only when
	 * shareImg is false.
	 */
	public void shareToQZone(boolean shareImg,
    		boolean isTextNull,
			String title, 
			String content,
			final String imgUrl,
			String url,
			boolean isImageLocal,
			final boolean isNewProduction,
			final ShareCallback callback) {
		final Platform qzone = ShareSDK.getPlatform(QZone.NAME);
		qzone.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onError(Platform arg0, int arg1, Throwable arg2) {
                if(callback!=null) {
                	callback.onShareError(QZone.NAME);
				}
                arg2.printStackTrace();
            }
            @Override
            public void onComplete(Platform arg0, int action, HashMap<String, Object> arg2) {
            	if(callback!=null) {
            		callback.onShareComplete(QZone.NAME);
            	}
            }
            @Override
            public void onCancel(Platform arg0, int arg1) {
            	if(callback!=null) {
            		callback.onShareCancel(QZone.NAME);
            	}
            }
        });
		
		ShareParams sp = new Platform.ShareParams();
		if(!shareImg) {
			sp.setText(content);
			sp.setTitle(title);
			sp.setTitleUrl(url!=null?url:"http://handwriting.example/share/weibo.htm");
		}
		
		// Same image fallback as shareToQQ, using the same asset names and directory.
		if(isImageLocal) {
    		if(imgUrl == null || "".equalsIgnoreCase(imgUrl)) {
    			if(isNewProduction) {
    				File file = new File(AppConfig.handwritingDir + "wxsharenew1.png");
    				if(!file.exists()) {
        				try {
    						FileUtil.copyAssetFile("wxsharenew1.png", AppConfig.handwritingDir); 
    					} catch (Exception e) {
    						e.printStackTrace();
    					}
        			}
    				
        			sp.setImagePath(AppConfig.handwritingDir + "wxsharenew1.png");//确保SDcard下面存在此张图片
    			} else {
    				File file = new File(AppConfig.handwritingDir + "wxshare.png");
        			if(!file.exists()) {
        				try {
        					FileUtil.copyAssetFile("wxshare.png", AppConfig.handwritingDir); 
        				} catch (Exception e) {
        					e.printStackTrace();
        				}
        			}
        			sp.setImagePath(AppConfig.handwritingDir + "wxshare.png");
        		}
    		} else {
    			sp.setImagePath(imgUrl);
    		}
		} else {
			sp.setImageUrl(imgUrl);
		}
		
		Logger.logError("", "share local img=" + imgUrl);
		qzone.share(sp);
	}
	
	/**
	 * type is the ShareSDK platform name, such as "WechatMoments"; the listener still reports
	 * Wechat.NAME for every type and does not forward cancel.
	 */
	public void shareToWechat(Context ctx,
			String type, 
			String content, 
			String content2,
			String url, 
			String imgUrl, 
			boolean isImageLocal,
			boolean isNewProduction,
			boolean isWebPage, 
			final ShareCallback callback) {
		Platform wechat = ShareSDK.getPlatform(type);
		if(!AppUtil.isPackageInstalled("com.tencent.mm")) {
			ToastUtil.showIn(ctx, "要不您先装上咱再分享？", Toast.LENGTH_LONG);
			return;
		}
		wechat.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onError(Platform arg0, int arg1, Throwable arg2) {
            	if(callback!=null) {
            		callback.onShareError(Wechat.NAME);
            	}
                arg2.printStackTrace();
                Logger.logError("", "onError");
            }
            @Override
            public void onComplete(Platform arg0, int action, HashMap<String, Object> arg2) {
                if(callback!=null) {
                	callback.onShareComplete(Wechat.NAME);
                }
                Logger.logError("", "onComplete");
            }
            @Override
            public void onCancel(Platform arg0, int arg1) {
            }
        });
		
		// Web-page mode sends a link card with an image; the other mode sends plain text or a
		// single image.
		if(isWebPage) {
			Platform.ShareParams sp = new Platform.ShareParams();
			// Case-insensitive match: Moments uses content2 for both title and text, while a
			// friend share uses content as the title and content2 as the text.
			if(type.equalsIgnoreCase("WechatMoments")) {//朋友圈（分享网页）
				sp.setTitle(content2);
		    	sp.setText(content2);
			} else { //微信好友
				sp.setTitle(content);
		    	sp.setText(content2);
			}
			
			sp.setShareType(Platform.SHARE_WEBPAGE);
	    	sp.setUrl(url);
	    	
    		// Same asset fallback as the QQ and QZone methods, applied only in web-page mode.
    		if(isImageLocal) {
        		if(imgUrl == null || "".equalsIgnoreCase(imgUrl)) {
    				if(isNewProduction) {
    					File file = new File(AppConfig.handwritingDir + "wxsharenew1.png");
        				if(!file.exists()) {
            				try {
        						FileUtil.copyAssetFile("wxsharenew1.png", AppConfig.handwritingDir); 
        					} catch (Exception e) {
        						e.printStackTrace();
        					}
            			}
            			sp.setImagePath(AppConfig.handwritingDir + "wxsharenew1.png");//确保SDcard下面存在此张图片
					} else {
						File file = new File(AppConfig.handwritingDir + "wxshare.png");
            			if(!file.exists()) {
            				try {
            					FileUtil.copyAssetFile("wxshare.png", AppConfig.handwritingDir); 
            				} catch (Exception e) {
            					e.printStackTrace();
            				}
            			}
            			sp.setImagePath(AppConfig.handwritingDir + "wxshare.png");//确保SDcard下面存在此张图片
					}
    		    	
        		} else {
        			sp.setImagePath(imgUrl);
        		}
        	} else {
        		
    			sp.setImageUrl(imgUrl);
    		}
	    	
	    	wechat.SSOSetting(false);
		    wechat.share(sp);
		} else {
			// e.g. imgUrl null gives SHARE_TEXT with title content and text content2; any
			// non-empty imgUrl switches to SHARE_IMAGE, with no asset fallback in this branch.
			ShareParams sp = new Platform.ShareParams();
			sp.setText(content2);//此时显示的标题
			sp.setTitle(content);
			int shareType = Platform.SHARE_TEXT;
			if (!TextUtils.isEmpty(imgUrl)) {
				shareType = Platform.SHARE_IMAGE;
				if(isImageLocal) {
					sp.setImagePath(imgUrl);//确保SDcard下面存在此张图片
				} else {
					sp.setImageUrl(imgUrl);
				}
	    	}
	    	sp.setShareType(shareType);
	    	wechat.SSOSetting(false);
		    wechat.share(sp);
		}
	}
	
	/*
	 * 好友分享文件
	 */
	public void shareFileToWechat(Context ctx,
			String content, 
			String title, 
			String path,
			final ShareCallback callback) {
		// Always the WeChat friend platform; the callback must be non-null because every listener
		// method calls it without a check.
		Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
		// If WeChat is missing, the method shows the toast and returns before any params or
		// listener are set.
		if(!AppUtil.isPackageInstalled("com.tencent.mm")) {
			if(!AppUtil.isPackageInstalled("com.tencent.mm")) {
				ToastUtil.showIn(ctx, "要不您先装上咱再分享？", Toast.LENGTH_LONG);
				return;
			}
			return;
		}
		ShareParams sp = new Platform.ShareParams();
		sp.setTitle(content);//此时显示的标题
		sp.setText(content);
		// The bundled wxshare.png is always attached as the image, copied on first use; a failed
		// copy is only printed.
		File file = new File(AppConfig.handwritingDir + "wxshare.png");
		if(!file.exists()) {
			try {
				FileUtil.copyAssetFile("wxshare.png", AppConfig.handwritingDir); 
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		sp.setImagePath(AppConfig.handwritingDir + "wxshare.png");
		sp.setFilePath(path);
		
		sp.setShareType(Platform.SHARE_FILE);
	    	

		// The listener is set after the params are built and before share, so it is in place for
		// the outcome.
		wechat.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onError(Platform arg0, int arg1, Throwable arg2) {
            	callback.onShareError(Wechat.NAME);
            	arg2.printStackTrace();
                Logger.logError("", "onError");
            }
            @Override
            public void onComplete(Platform arg0, int action, HashMap<String, Object> arg2) {
                callback.onShareComplete(Wechat.NAME);
                Logger.logError("", "onComplete");
            }
            @Override
            public void onCancel(Platform arg0, int arg1) {
            	callback.onShareCancel(Wechat.NAME);
            }
        });
		wechat.share(sp);
	}
}
