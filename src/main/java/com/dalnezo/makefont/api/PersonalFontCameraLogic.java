/*
 * Sends the requests of the personal-font photo flow to the font server and reports each result
 * through a ResponseCallback. Every public method builds a NameValuePair list inside a work item
 * handed to ThreadManager. The list holds the app version, ptype and sys values and, for most
 * requests, a timestamp t and a token hashed from request fields; HttpUtil.sendRequest then posts
 * it. Replies are sorted the same way everywhere: no connection gives success false, an empty or
 * unparsable body gives true with null, and valid JSON gives true with the Gson-parsed bean.
 * Callbacks are invoked inside that work item, not on the caller's stack.
 */
package com.dalnezo.makefont.api;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.dalnezo.makefont.Logger;
import com.dalnezo.makefont.MainApplication;
import com.dalnezo.makefont.ThreadManager;
import com.dalnezo.makefont.commbean.BigPicItem;
import com.dalnezo.makefont.commbean.CameraSplittedSmallPicNamesArr;
import com.dalnezo.makefont.commbean.CommRequestResponse;
import com.dalnezo.makefont.commbean.CreatePersonalFontRequestResponse;
import com.dalnezo.makefont.commbean.HttpRequestResult;
import com.dalnezo.makefont.commbean.PersonalFontCameraSendAliyunUploadInfoResult;
import com.dalnezo.makefont.commbean.UploadCameraLocalFontnamePicInfo;
import com.dalnezo.makefont.commutil.AppUtil;
import com.dalnezo.makefont.commutil.DeviceUtil;
import com.dalnezo.makefont.commutil.HashUtil;
import com.dalnezo.makefont.commutil.HttpUtil;
import com.dalnezo.makefont.commutil.TimeUtil;
import com.dalnezo.makefont.commutil.http.BasicNameValuePair;
import com.dalnezo.makefont.commutil.http.NameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人字库-照片拍字
 */
public class PersonalFontCameraLogic {

	
	/**
	 * Created on the first getInstance call; later calls return the same object.
	 */
	private static PersonalFontCameraLogic instance = null;
	private PersonalFontCameraLogic() { }
	public static PersonalFontCameraLogic getInstance() {
		if (instance == null) {
			instance = new PersonalFontCameraLogic();
		}
		return instance;
	}
	
	/**
	 *拉取字库模板大图
	 */
	public void fetchBigPic(final String userId,final String zikuId, final ResponseCallback callback) {
		
		// The request runs in the Runnable passed to ThreadManager, so fetchBigPic returns before
		// the server answers.
		ThreadManager.getInstance().executeWork(new Runnable() {
			
			@Override
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("user_id", userId));//用户的id
				params.add(new BasicNameValuePair("ziku_id", zikuId));//当前字库的id
				params.add(new BasicNameValuePair("clientSW", AppUtil.getVersionName(MainApplication.getInstance())));
				params.add(new BasicNameValuePair("ptype", DeviceUtil.getPtype()));
				params.add(new BasicNameValuePair("sys", DeviceUtil.getSys()));
				String timestamp = "" + System.currentTimeMillis();
				params.add(new BasicNameValuePair("t", "" + timestamp));//时间戳
				// token = hash(zikuId + hash(t + sys) + userId), built from the same t string that
				// is sent as the t parameter; changing the order or the t value gives a different
				// token.
				String token = HashUtil.hash(zikuId + HashUtil.hash( timestamp+ DeviceUtil.getSys()) + userId);
				params.add(new BasicNameValuePair("token", token));

		String url = "https://api.fontapp.example/mobile.php?c=Handziku&a=g_getbigpic";
				HttpRequestResult result = HttpUtil.getInstance().sendRequest(url, params, true);
				if (result != null && result.isConnectionOk()) {
					Logger.logInfo("", "getBigPic responseCode:" + result.responseCode);
					// An empty body still reports success true with a null item, so callers must
					// check the item as well as the flag.
					if (TextUtils.isEmpty(result.result)) {
						Logger.logInfo("", "getBigPic response:"+"空");
						if (callback != null) {
							callback.onBigPicResult(true, (BigPicItem) null);
						}
					} else {
						Logger.logInfo("", "getBigPic response:" + result.result);
						if (callback != null) {
							BigPicItem response = null;
							try {
								Gson gson = new Gson();
								// A parse error is caught and printed, and the callback then gets
								// true with null, the same as for an empty body.
								response = gson.fromJson(result.result, BigPicItem.class);
							} catch (Exception e) {
								e.printStackTrace();
							}
							if (response != null) {
								callback.onBigPicResult(true, response);
							} else {
								callback.onBigPicResult(true, (BigPicItem) null);
							}
						}
					}
				} else {
					if (callback != null) {
						// Only a null result or a failed connection reports false here.
						callback.onBigPicResult(false, (BigPicItem) null);
					}
				}
			}
		});
	}


	//创建一个个人字库
	public void createPersonalFont(final String goal_num, final String model_id , final String num , final String desc , final  String act_id , final int pdf_needsize  ,
								   final String ziku_name , final int userId , final String styleId, final ResponseCallback callback) {
		Logger.logInfo("LogicPersonalFontCamera", "createPersonalFont");
		ThreadManager.getInstance().executeWork(new Runnable() {

			@Override
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();

				// act_id is left out entirely when it is "-1"; any other value is added.
				if("-1".equalsIgnoreCase(act_id)) {
				}
				else{
					params.add(new BasicNameValuePair("act_id", act_id));
				}
				params.add(new BasicNameValuePair("ziku_name", ziku_name));//当前字库的名称
				params.add(new BasicNameValuePair("desc", desc));//当前字库的描述
				params.add(new BasicNameValuePair("goal_num", goal_num));
				params.add(new BasicNameValuePair("num", num));
				// userId is an int, so it is sent as its decimal text, and the token below uses
				// that text too.
				params.add(new BasicNameValuePair("user_id", ""+userId));//用户的id
				params.add(new BasicNameValuePair("styleid", styleId));//风格的id
				params.add(new BasicNameValuePair("pdfsize", ""+pdf_needsize));
				params.add(new BasicNameValuePair("clientSW", AppUtil.getVersionName(MainApplication.getInstance())));
				params.add(new BasicNameValuePair("ptype", DeviceUtil.getPtype()));

				// model_id is sent only when it is not empty; a null model_id fails this equality
				// check and so is added.
				if("".equalsIgnoreCase(model_id)) {
				}else{
					params.add(new BasicNameValuePair("model_id", model_id));
				}
				params.add(new BasicNameValuePair("sys", DeviceUtil.getSys()));
				String timestamp = "" + System.currentTimeMillis();
				params.add(new BasicNameValuePair("t", "" + timestamp));//时间戳
				// token = hash(sys + hash(userId + t) + styleId); for userId 12 the inner input is
				// "12" followed by the t string, because an int plus a String concatenates.
				String caulcateToken = HashUtil.hash(DeviceUtil.getSys()+HashUtil.hash(userId+timestamp) + styleId);
				params.add(new BasicNameValuePair("token", caulcateToken));

				String url = "https://api.fontapp.example/mobile.php?c=Handziku&a=s_addfont";
				HttpRequestResult result = HttpUtil.getInstance().sendRequest(url, params, true);
				if (result != null && result.isConnectionOk()) {
					Logger.logInfo("LogicPersonalFontCamera", "createCameraFont responseCode:" + result.responseCode);
					if (TextUtils.isEmpty(result.result)) {
						Logger.logInfo("LogicPersonalFontCamera", "createCameraFont response:"+"空");
						if (callback != null) {
							callback.onCreateFontResult(true, (CreatePersonalFontRequestResponse) null);
						}
					} else {
						Logger.logInfo("LogicPersonalFontCamera", "createCameraFont response:" + result.result);
						if (callback != null) {
							// Same reply handling as fetchBigPic, with
							// CreatePersonalFontRequestResponse as the parsed type.
							CreatePersonalFontRequestResponse response = null;
							try {
								Gson gson = new Gson();
								response = gson.fromJson(result.result, CreatePersonalFontRequestResponse.class);
							} catch (Exception e) {
								e.printStackTrace();
							}
							if (response != null) {
								callback.onCreateFontResult(true, response);
							} else {
								callback.onCreateFontResult(true, (CreatePersonalFontRequestResponse) null);
							}
						}
					}
				} else {
					// A null result or a failed connection is logged and reported as false.
					Logger.logInfo("LogicPersonalFontCamera", "createCameraFont  connection failed" );
					if (callback != null) {
						callback.onCreateFontResult(false, (CreatePersonalFontRequestResponse) null);
					}
				}
			}
		});




	}


	//获取保存在服务器的小图id列表
	public void fetchCameraSmallPics(final String zikuId, final ResponseCallback cb){

		ThreadManager.getInstance().executeWork(new Runnable() {

			@Override
			public void run() {
				// The outer catch turns any exception thrown while building or sending the request
				// into a false callback; parse errors are caught sooner and still report true.
				try {

					// Unlike the other requests, this one sends no t or token, only ziku_id and
					// the device fields.
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("ziku_id", zikuId));            //当前字库的id
					params.add(new BasicNameValuePair("clientSW", AppUtil.getVersionName(MainApplication.getInstance())));
					params.add(new BasicNameValuePair("ptype", DeviceUtil.getPtype()));
					params.add(new BasicNameValuePair("sys", DeviceUtil.getSys()));

					String url = "https://api.fontapp.example/mobile.php?c=Handziku&a=g_getallpic";
					HttpRequestResult result = HttpUtil.getInstance().sendRequest(url, params, true);
					if (result != null && result.isConnectionOk()) {
						Logger.logInfo("LogicPersonalFontCamera", "getCameraFontModelBigPic responseCode:" + result.responseCode);
						if (TextUtils.isEmpty(result.result)) {
							Logger.logInfo("LogicPersonalFontCamera", "getCameraFontModelBigPic response:" + "空");
							if (cb != null) {
								cb.onSmallPicsResult(true, (CameraSplittedSmallPicNamesArr) null);
							}
						} else {
							Logger.logInfo("LogicPersonalFontCamera", "getCameraFontModelBigPic response:" + result.result);
							if (cb != null) {
								CameraSplittedSmallPicNamesArr response = null;
								try {
									Gson gson = new Gson();
									response = gson.fromJson(result.result, CameraSplittedSmallPicNamesArr.class);
								} catch (Exception e) {
									e.printStackTrace();
								}
								if (response != null) {
									cb.onSmallPicsResult(true, response);
								} else {
									cb.onSmallPicsResult(true, (CameraSplittedSmallPicNamesArr) null);
								}
							}
						}
					} else {
						if (cb != null) {
							cb.onSmallPicsResult(false, (CameraSplittedSmallPicNamesArr) null);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (cb != null) {
						cb.onSmallPicsResult(false, (CameraSplittedSmallPicNamesArr) null);
					}
				}
			}
		});
	}


	//阿里云保存小图，向服务器发送请求
	public void postAliyunUploadSplitPicInfo (final String zikuId, final String completeCount , final String newCount, final String itemNum , String imgcontent , Boolean autoInsert , final ResponseCallback cb)
	{
		Logger.logError("Aliyun Upload" , "postAliyunUploadSplitPicInfoToServer");
		ThreadManager.getInstance().executeWork(new Runnable() {

			@Override
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// user_id comes from the UserInfo singleton rather than from a parameter.
				params.add(new BasicNameValuePair("user_id", "" + UserInfo.getInstance().getUserId()));
				params.add(new BasicNameValuePair("ziku_id", zikuId));
				// 完成数量最多上报 6886
				if(Integer.parseInt(completeCount)>6886)
				{
					// For example, completeCount "7000" is sent as "6886" and "120" is sent
					// unchanged. A value parseInt cannot read throws here, and since this method
					// has no catch, no callback is made.
					params.add(new BasicNameValuePair("complete_count", "6886"));
				}
				else {
					params.add(new BasicNameValuePair("complete_count", "" + completeCount));
				}
				params.add(new BasicNameValuePair("ziku_num", itemNum ));
				// imgcontent and autoInsert are used inside the Runnable without being declared
				// final, which Java allows because neither is reassigned.
				params.add(new BasicNameValuePair("imgcontent", imgcontent ));
				params.add(new BasicNameValuePair("clientSW", AppUtil.getVersionName(MainApplication.getInstance())));
				params.add(new BasicNameValuePair("ptype", DeviceUtil.getPtype()));
				params.add(new BasicNameValuePair("sys", DeviceUtil.getSys()));
				params.add(new BasicNameValuePair("new_count", newCount));
				// This timestamp comes from TimeUtil.getTimestamp instead of
				// System.currentTimeMillis; the same string is hashed and also sent as t.
				String timestamp = "" + TimeUtil.getTimestamp();
				String caulcateToken = HashUtil.hash(timestamp + DeviceUtil.getSys());
				// The final token is hash(userId + hash(t + sys) + itemNum).
				caulcateToken = HashUtil.hash(UserInfo.getInstance().getUserId()+caulcateToken+itemNum);

				params.add(new BasicNameValuePair("t", "" + timestamp));//时间戳
				params.add(new BasicNameValuePair("token", caulcateToken));
				HttpRequestResult result = HttpUtil.getInstance().sendRequest("https://api.fontapp.example/mobile.php?c=Handziku&a=save_localseparate", params, true);
				if (result != null && result.isConnectionOk())
				{
					Logger.logInfo("LogicPersonalFontCamera", "getEmailDownloadTTFInfoFromServer responseCode:" + result.responseCode);
					if (TextUtils.isEmpty(result.result))
					{
						Logger.logInfo("LogicPersonalFontCamera", "getEmailDownloadTTFInfoFromServer response:"+"空");
						if (cb != null) {
							// autoInsert is passed back unchanged in every outcome, so the
							// callback receives the flag its request started with.
							cb.onAliyunUploadResult(true,(PersonalFontCameraSendAliyunUploadInfoResult) null,autoInsert);
						}
					} else
					{
						Logger.logInfo("LogicPersonalFontCamera", "getEmailDownloadTTFInfoFromServer response:" + result.result);
						if (cb != null)
						{
							PersonalFontCameraSendAliyunUploadInfoResult response = null;
							try
							{
								Gson gson = new Gson();
								response = gson.fromJson(result.result, PersonalFontCameraSendAliyunUploadInfoResult.class);

							} catch (Exception e)
							{
								e.printStackTrace();
							}
							if (response != null)
							{
								cb.onAliyunUploadResult(true, response,autoInsert);
							} else
							{
								cb.onAliyunUploadResult(true, (PersonalFontCameraSendAliyunUploadInfoResult) null,autoInsert);
							}
						}
					}
				} else
				{
					if (cb != null)
					{
						cb.onAliyunUploadResult(false, (PersonalFontCameraSendAliyunUploadInfoResult)null,autoInsert);
					}
				}
			}
		});
	}

    //获取字库模板
	public void fetchTemplate(final int modelId, final String zikuId, final int userId , final String email, final String level, final ResponseCallback cb){
		Logger.logInfo("LogicPersonalFontCamera", "getCameraFontModelBigPic");
		ThreadManager.getInstance().executeWork(new Runnable() {

			@Override
			public void run() {
				try {

					List<NameValuePair> params = new ArrayList<NameValuePair>();

					params.add(new BasicNameValuePair("ziku_id", zikuId));//当前字库的id
					// model_id is sent only when it is positive; with 0 or less, only ziku_id
					// identifies the font.
					if(modelId>0) {
						params.add(new BasicNameValuePair("model_id", "" + modelId));//模板的id
					}
					params.add(new BasicNameValuePair("user_id", ""+userId));
					params.add(new BasicNameValuePair("email", email));
					params.add(new BasicNameValuePair("level", level));
					params.add(new BasicNameValuePair("clientSW", AppUtil.getVersionName(MainApplication.getInstance())));
					params.add(new BasicNameValuePair("ptype", DeviceUtil.getPtype()));
					params.add(new BasicNameValuePair("sys", DeviceUtil.getSys()));
					params.add(new BasicNameValuePair("is_newapp", "1"));
					String timestamp = "" + System.currentTimeMillis();
					params.add(new BasicNameValuePair("t", "" + timestamp));//时间戳
					String caulcateToken = "";
					// The token mixes in modelId when it is positive and zikuId otherwise. For
					// modelId 5 the inner hash input is t followed by "5"; for modelId 0 it is t
					// followed by the zikuId text. userId and email wrap that inner hash on either
					// side.
					if(modelId>0)
					{
						caulcateToken = HashUtil.hash( userId + HashUtil.hash(timestamp+modelId) + email);
					}
					else{
						caulcateToken = HashUtil.hash( userId + HashUtil.hash(timestamp+zikuId) + email);
					}
					params.add(new BasicNameValuePair("token", caulcateToken));


					HttpRequestResult result = HttpUtil.getInstance().sendRequest("https://api.fontapp.example/mobile.php?c=Handziku&a=g_gettemplate", params, true);
					if (result != null && result.isConnectionOk()) {
						Logger.logInfo("LogicPersonalFontCamera", "getCameraFontModelBigPic responseCode:" + result.responseCode);
						if (TextUtils.isEmpty(result.result)) {
							Logger.logInfo("LogicPersonalFontCamera", "getCameraFontModelBigPic response:"+"空");
							if (cb != null) {
								// email is handed back in every callback, failures included.
								cb.onTemplateResult(true, (CommRequestResponse)null , email);
							}
						} else {
							Logger.logInfo("LogicPersonalFontCamera", "getCameraFontModelBigPic response:" + result.result);
							if (cb != null) {
								CommRequestResponse response = null;
								try {
									Gson gson = new Gson();
									response = gson.fromJson(result.result, CommRequestResponse.class);
								} catch (Exception e) {
									e.printStackTrace();
								}
								if (response != null) {
									cb.onTemplateResult(true, response,email);
								} else {
									cb.onTemplateResult(true, (CommRequestResponse) null,email);
								}
							}
						}
					} else {
						if (cb != null) {
							cb.onTemplateResult(false, (CommRequestResponse) null,email);
						}
					}
				} catch (Exception e) {
					// Any exception while building or sending the request reports false, still
					// with the email.
					e.printStackTrace();
					if (cb != null) {
						cb.onTemplateResult(false, (CommRequestResponse) null,email);
					}
				}
			}
		});
	}



	/**
	 * Posts a save_titlepic request for the given font and user and reports the parsed
	 * UploadCameraLocalFontnamePicInfo, using the same success and null rules as the other
	 * methods.
	 */
	public void uploadCameraLocalFontnamePic(final String userId, final String zikuId, final ResponseCallback cb){
		Logger.logError("Aliyun Upload", "uploadCameraLocalFontnamePic");
		ThreadManager.getInstance().executeWork(new Runnable() {

			@Override
			public void run() {
				try {

					List<NameValuePair> params = new ArrayList<NameValuePair>();

					params.add(new BasicNameValuePair("ziku_id", zikuId));
					params.add(new BasicNameValuePair("user_id", userId));
					params.add(new BasicNameValuePair("clientSW", AppUtil.getVersionName(MainApplication.getInstance())));
					params.add(new BasicNameValuePair("ptype", DeviceUtil.getPtype()));
					params.add(new BasicNameValuePair("sys", DeviceUtil.getSys()));
					String timestamp = "" + System.currentTimeMillis();
					params.add(new BasicNameValuePair("t", "" + timestamp));//时间戳
					String caulcate = HashUtil.hash(zikuId+DeviceUtil.getSys());
					// token = hash(t + hash(zikuId + sys) + userId); here t comes first in the
					// outer hash, unlike the other methods.
					String caulcateToken = HashUtil.hash( timestamp + caulcate + userId);
					params.add(new BasicNameValuePair("token", caulcateToken));

					HttpRequestResult result = HttpUtil.getInstance().sendRequest("https://api.fontapp.example/mobile.php?c=Handziku&a=save_titlepic", params, true);
					if (result != null && result.isConnectionOk()) {
						Logger.logInfo("LogicPersonalFontCamera", "uploadCameraZikuPic responseCode:" + result.responseCode);
						if (TextUtils.isEmpty(result.result)) {
							Logger.logInfo("LogicPersonalFontCamera", "uploadCameraZikuPic response:"+"空");
							if (cb != null) {
								cb.onUploadPicResult(true, (UploadCameraLocalFontnamePicInfo) null);
							}
						} else {
							Logger.logInfo("LogicPersonalFontCamera", "uploadCameraZikuPic response:" + result.result);
							if (cb != null) {
								UploadCameraLocalFontnamePicInfo response = null;
								try {
									Gson gson = new Gson();
									response = gson.fromJson(result.result, UploadCameraLocalFontnamePicInfo.class);
								} catch (Exception e) {
									e.printStackTrace();
								}
								if (response != null) {
									cb.onUploadPicResult(true, response);
								} else {
									cb.onUploadPicResult(true, (UploadCameraLocalFontnamePicInfo) null);
								}
							}
						}
					} else {
						if (cb != null) {
							cb.onUploadPicResult(false, (UploadCameraLocalFontnamePicInfo) null);
						}
					}
				} catch (Exception e) {
					// Exceptions from building or sending the request are logged and reported as
					// success false.
					e.printStackTrace();
					Logger.logError("Aliyun Upload", "Exception:" + e.getMessage());
					if (cb != null) {
						cb.onUploadPicResult(false, (UploadCameraLocalFontnamePicInfo) null);
					}
				}
			}
		});
	}



}
