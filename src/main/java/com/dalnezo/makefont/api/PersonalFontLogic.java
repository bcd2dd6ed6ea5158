/*
 * Sends personal-font requests to one server host and reports each answer through a
 * PersonalFontCallback. Each public method builds a list of form parameters and passes a Runnable
 * to ThreadManager.executeWork; that Runnable sends the parameters through HttpUtil's shared
 * instance and then calls the callback. Four of the methods sign their request with a timestamp
 * "t" and a two-round HashUtil token, and the inputs to that token differ from method to method.
 * Answers follow one pattern: a missing result or failed connection gives false with null, and a
 * non-empty body is parsed by Gson into a type specific to the method, with null passed when
 * parsing fails. All methods return void, so results arrive only through the callback.
 */
package com.dalnezo.makefont.api;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.dalnezo.makefont.Logger;
import com.dalnezo.makefont.MainApplication;
import com.dalnezo.makefont.ThreadManager;
import com.dalnezo.makefont.commbean.CheckSafeBean;
import com.dalnezo.makefont.commbean.CommRequestResponse;
import com.dalnezo.makefont.commbean.CreatePersonalFontRequestResponse;
import com.dalnezo.makefont.commbean.FirstExperienceTTFCreateBean;
import com.dalnezo.makefont.commbean.HttpRequestResult;
import com.dalnezo.makefont.commbean.PersonalFontCreateAliyunUploadPath;
import com.dalnezo.makefont.commbean.PersonalFontCreatedInfoResult;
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
 * Holds no request state of its own; every value a request needs is captured as a final argument
 * by the Runnable each method builds.
 */
public class PersonalFontLogic {

	/**
	 * Stays null until the first getInstance call.
	 */
	private static PersonalFontLogic instance;
	/**
	 * Private, so the only way to get an instance is through getInstance.
	 */
	private PersonalFontLogic(){		
	}
	
	/**
	 * Creates the instance when the field is still null; each later call returns that same object.
	 */
	public static PersonalFontLogic getInstance(){
		if (instance == null) {
			instance = new PersonalFontLogic();
		}
		return instance;	
	}
	
	/**
	 * 创建个人字体
	 * 
	 * @param goal_num 目标字数
	 * @param num 字数
	 * @param desc 描述
	 * @param actId 活动ID，为"-1"时不上传
	 * @param ziku_name 字体名称
	 * @param uid 用户ID
	 * @param brush_width 画笔大小
	 * @param brush_type 笔型
	 * @param style_id 样式ID
	 * @param mode 字体模式
	 * @param ziku_type 字库类型
	 */
	public void createPersonalFont(final String goal_num, final String num, final String desc, final String actId, final String ziku_name, 
			final int uid, final String brush_width, final String brush_type, final String style_id, 
			final String mode, final String ziku_type, final PersonalFontCallback callback) {
		Logger.logInfo("LogicPersonalFont", "createPersonalFont");
		ThreadManager.getInstance();
		// The request is built and sent inside this Runnable, so the callback is invoked from
		// whatever thread executeWork runs it on, not from the caller's frame.
		ThreadManager.executeWork(new Runnable() {

			@Override
			public void run() {
				
				// 1.基本参数
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// act_id is skipped only when actId equals "-1" ignoring case. A null actId still
				// passes this test, because equalsIgnoreCase(null) returns false, so it is added
				// with a null value.
				if(!"-1".equalsIgnoreCase(actId)){
					params.add(new BasicNameValuePair("act_id", actId));
				}
				params.add(new BasicNameValuePair("ziku_name", ziku_name));
				params.add(new BasicNameValuePair("user_id", uid + ""));
				params.add(new BasicNameValuePair("goal_num", goal_num));
				params.add(new BasicNameValuePair("ziku_type", ziku_type));
				params.add(new BasicNameValuePair("brush_width", brush_width));
				params.add(new BasicNameValuePair("brush_type", brush_type));
				params.add(new BasicNameValuePair("style_id", style_id));
				params.add(new BasicNameValuePair("mode", mode));

				// 2.type
				params.add(new BasicNameValuePair("type", "2"));
				// 3.字体的描述
				params.add(new BasicNameValuePair("desc", desc));
				// 4.num
				params.add(new BasicNameValuePair("num", num));

				// 5.版本号
				String version_name = AppUtil.getVersionName(MainApplication
						.getInstance());
				params.add(new BasicNameValuePair("clientSW", version_name));

				// 6.平台类型
				String platform_type = DeviceUtil.getPlatformType();
				params.add(new BasicNameValuePair("ptype", platform_type));
				// 7.系统版本号
				String system_version = DeviceUtil.getSystemVersion();
				params.add(new BasicNameValuePair("sys", system_version));

				// 8.时间戳
				String timestamp = TimeUtil.getTimestamp() + "";
				// 9.token
				String token = HashUtil.hash(DeviceUtil.getSystemVersion()
						+ timestamp);
				// Second hashing round. The first round hashed the system version followed by the
				// timestamp. This round hashes uid, that digest and style_id joined as text. With
				// uid 7 and style_id "3", the input is "7", then the first digest, then "3". The
				// "t" value sent next is the same timestamp string used in the first round.
				token = HashUtil.hash(uid + token + style_id);
				params.add(new BasicNameValuePair("t", timestamp + ""));
				params.add(new BasicNameValuePair("token", token));

				HttpRequestResult requestResult = HttpUtil.getInstance()
						.sendRequest("https://api.fontapp.example/mobile.php?c=Handziku&a=s_ziku", params, true);
				// A null result or a failed connection gives false with a null response. Otherwise
				// success is true, even when the body is empty or cannot be parsed; in those cases
				// the response is null.
				if (requestResult != null && requestResult.isConnectionOk()) {
					Logger.logInfo("LogicPersonalFont", "createPersonalFont responseCode:" + requestResult.responseCode);
					if (TextUtils.isEmpty(requestResult.result)) {
						Logger.logInfo("LogicPersonalFont", "createPersonalFont response:空");
						if (callback != null) {
							callback.onCreatePersonalFontResponse(true, null);
						}
					} else {
						// With no callback, a non-empty body is neither logged nor parsed, because
						// both steps sit inside this check.
						if (callback != null) {
							Logger.logInfo("LogicPersonalFont", "createPersonalFont response:" + requestResult.result);
							CreatePersonalFontRequestResponse response = null;
							// Parse errors are caught and printed, so a malformed body falls
							// through to the true-with-null callback instead of ending the
							// Runnable with an exception.
							try {
								response = new Gson().fromJson(
										requestResult.result,
										CreatePersonalFontRequestResponse.class);
							} catch (Exception e) {
								e.printStackTrace();
							}
							if (response != null) {
								callback.onCreatePersonalFontResponse(true, response);
							} else {
								callback.onCreatePersonalFontResponse(true, null);
							}
						}
					}
				} else {
					if (callback != null) {
						callback.onCreatePersonalFontResponse(false, null);
					}
				}
			}
		});
	}
	
	/**
	 * 根据ziku id上传笔的信息，值为-1的项不上传
	 * 
	 * @param ziku_id 字库的ID
	 * @param brush_type 笔型
	 * @param brush_width 画笔大小
	 * @param mode 字体模式
	 */
	public void postPersonalFontBrushInfo(final int ziku_id, final int brush_type, final int brush_width, final int mode, final PersonalFontCallback callback) {
		Logger.logInfo("LogicPersonalFont", "postPersonalFontBrushInfo");
		ThreadManager.getInstance();
		ThreadManager.executeWork(new Runnable() {

			@Override
			public void run() {
				
				// 1.基本参数
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// Controller and action travel as form parameters here rather than in the URL
				// query. The request is also sent with false as the third sendRequest argument,
				// where createPersonalFont passes true.
				params.add(new BasicNameValuePair("c", "Handziku"));
				params.add(new BasicNameValuePair("a", "edit_brushinfo"));
				params.add(new BasicNameValuePair("ziku_id", ziku_id + ""));
				// A value of -1 leaves its field out. For example, brush_type -1, brush_width 5
				// and mode -1 send only brush_width=5, next to ziku_id and the signing fields.
				if(brush_type!=-1){
					params.add(new BasicNameValuePair("brush_type", brush_type+""));
				}
				if(brush_width!=-1){
					params.add(new BasicNameValuePair("brush_width", brush_width+""));
				}
				if(mode!=-1){
					params.add(new BasicNameValuePair("mode", mode+""));
				}

				// 2.时间戳
				String timestamp = TimeUtil.getTimestamp() + "";
				params.add(new BasicNameValuePair("t", timestamp + ""));
				// 2.1系统版本号
				String system_version = DeviceUtil.getSystemVersion();
				params.add(new BasicNameValuePair("sys", system_version));
				// 3.token
				String token = HashUtil.hash(ziku_id
						+ DeviceUtil.getSystemVersion());
				// The order differs from createPersonalFont. The inner hash covers ziku_id
				// followed by the system version, and this outer hash covers the timestamp
				// followed by that digest. For ziku_id 12, the inner input is "12" joined to the
				// system version string.
				token = HashUtil.hash(timestamp + token);
				params.add(new BasicNameValuePair("token", token));

				HttpRequestResult requestResult = HttpUtil.getInstance()
						.sendRequest("https://api.fontapp.example/mobile.php", params, false);
				if (requestResult != null && requestResult.isConnectionOk()) {
					Logger.logInfo("LogicPersonalFont", "postPersonalFontBrushInfo responseCode:" + requestResult.responseCode);
					if (TextUtils.isEmpty(requestResult.result)) {
						Logger.logInfo("LogicPersonalFont", "postPersonalFontBrushInfo response:空");
						if (callback != null) {
							callback.onCommResponse(true, null);
						}
					} else {
						// Unlike createPersonalFont, the body is logged before the callback check,
						// so it is logged even when callback is null.
						Logger.logInfo("LogicPersonalFont", "postPersonalFontBrushInfo response:" + requestResult.result);
						if (callback != null) {
							CommRequestResponse response = null;
							try {
								response = new Gson().fromJson(requestResult.result, CommRequestResponse.class);
							} catch (Exception e) {
								e.printStackTrace();
							}
							if (response != null) {
								callback.onCommResponse(true, response);
							} else {
								callback.onCommResponse(true, null);
							}
						}
					}
				} else {
					if (callback != null) {
						callback.onCommResponse(false, null);
					}
				}
			}
		});
	}
	
	/**
	 * 获取阿里云上传路径
	 * 
	 * @param id 用户ID
	 * @param ziku_id 字库的ID
	 * @param iscallback 原样传回给回调
	 */
	public void getAliyunUploadPathFromServer(final int id, final int ziku_id, final boolean iscallback, final PersonalFontCallback callback) {
		Logger.logInfo("LogicPersonalFont", "getAliyunUploadPathFromServer");
		ThreadManager.getInstance();
		ThreadManager.executeWork(new Runnable() {

			@Override
			public void run() {

				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("ziku_id", ziku_id+""));
				params.add(new BasicNameValuePair("user_id", id + ""));

				// 版本号
				String version_name = AppUtil.getVersionName(MainApplication
						.getInstance());
				params.add(new BasicNameValuePair("clientSW", version_name));

				// 平台类型
				String platform_type = DeviceUtil.getPlatformType();
				params.add(new BasicNameValuePair("ptype", platform_type));
				// 系统版本号
				String system_version = DeviceUtil.getSystemVersion();
				params.add(new BasicNameValuePair("sys", system_version));

				// 时间戳
				String timestamp = TimeUtil.getTimestamp() + "";
				// token
				String token = HashUtil.hash(DeviceUtil.getSystemVersion()
						+ timestamp);
				// Signed the same way as createPersonalFont, with id in the place of uid and
				// ziku_id in the place of style_id. The timestamp sent as "t" is the one hashed in
				// the first round.
				token = HashUtil.hash(id + token + ziku_id);
				params.add(new BasicNameValuePair("t", timestamp + ""));
				params.add(new BasicNameValuePair("token", token));

				HttpRequestResult requestResult = HttpUtil.getInstance()
						.sendRequest("https://api.fontapp.example/mobile.php?c=Handziku&a=g_dir", params, true);
				// iscallback is returned unchanged in all outcomes, and this method never reads
				// it.
				if (requestResult != null && requestResult.isConnectionOk()) {
					Logger.logInfo("LogicPersonalFont", "getAliyunUploadPathFromServer responseCode:" + requestResult.responseCode);
					if (TextUtils.isEmpty(requestResult.result)) {
						Logger.logInfo("LogicPersonalFont", "getAliyunUploadPathFromServer response:空");
						if (callback != null) {
							// An empty body still counts as a successful connection, so the
							// callback gets true with a null path.
							callback.onAliyunUploadPathResult(true, null, iscallback);
						}
					} else {
						Logger.logInfo("LogicPersonalFont", "getAliyunUploadPathFromServer response:" + requestResult.result);
						if (callback != null) {
							PersonalFontCreateAliyunUploadPath result = null;
							try {
								result = new Gson().fromJson(requestResult.result, PersonalFontCreateAliyunUploadPath.class);
							} catch (Exception e) {
								e.printStackTrace();
							}
							if (result != null) {
								callback.onAliyunUploadPathResult(true, result, iscallback);
							} else {
								callback.onAliyunUploadPathResult(true, null, iscallback);
							}
						}
					}
				} else {
					if (callback != null) {
						callback.onAliyunUploadPathResult(false, null, iscallback);
					}
				}
			}
		});
	}
	
	/**
	 * 根据字体名去服务器查询是否已经创建
	 * 
	 * @param ziku_name 字体名
	 * @param checkListChanged 原样传回给回调
	 */
	public void getIsFontCreatedFromServer(final String ziku_name, final boolean checkListChanged, final PersonalFontCallback callback) {
		Logger.logInfo("LogicPersonalFont", "getIsFontCreatedFromServer");
		ThreadManager.getInstance();
		ThreadManager.executeWork(new Runnable() {

			@Override
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// Only the name and the client version, platform and system fields are sent. This
				// request carries no timestamp or token.
				params.add(new BasicNameValuePair("ziku_name", ziku_name));

				// 版本号
				String version_name = AppUtil.getVersionName(MainApplication
						.getInstance());
				params.add(new BasicNameValuePair("clientSW", version_name));

				// 平台类型
				String platform_type = DeviceUtil.getPlatformType();
				params.add(new BasicNameValuePair("ptype", platform_type));
				// 系统版本号
				String system_version = DeviceUtil.getSystemVersion();
				params.add(new BasicNameValuePair("sys", system_version));

				HttpRequestResult requestResult = HttpUtil.getInstance()
						.sendRequest("https://api.fontapp.example/mobile.php?c=Handziku&a=g_checkname", params, true);
				if (requestResult != null && requestResult.isConnectionOk()) {
					Logger.logInfo("LogicPersonalFont", "getIsFontCreatedFromServer responseCode:" + requestResult.responseCode);
					if (TextUtils.isEmpty(requestResult.result)) {
						Logger.logInfo("LogicPersonalFont", "getIsFontCreatedFromServer response:空");
						if (callback != null) {
							// checkListChanged is passed back untouched, as iscallback is in
							// getAliyunUploadPathFromServer. An empty body gives true with null.
							callback.onCreatedInfoResult(true, null, checkListChanged);
						}
					} else {
						Logger.logInfo("LogicPersonalFont", "getIsFontCreatedFromServer response:" + requestResult.result);
						if (callback != null) {
							PersonalFontCreatedInfoResult result = null;
							try {
								result = new Gson().fromJson(requestResult.result, PersonalFontCreatedInfoResult.class);
							} catch (Exception e) {
								e.printStackTrace();
							}
							if (result != null) {
								callback.onCreatedInfoResult(true, result, checkListChanged);
							} else {
								callback.onCreatedInfoResult(true, null, checkListChanged);
							}
						}
					}
				} else {
					if (callback != null) {
						callback.onCreatedInfoResult(false, null, checkListChanged);
					}
				}

			}
		});
	}
	
	/**
	 * 通知服务器进行asyn_oss_local异步处理，不关心结果
	 * 
	 * @param zikuId 字库的ID
	 */
	public void triggerAsyncOssLocal(final String zikuId) {
		// Sends with no callback and no token. The HttpRequestResult is dropped, so the caller
		// never learns whether the request reached the server.
		ThreadManager.getInstance();
		ThreadManager.executeWork(new Runnable() {

			@Override
			public void run() {

				// 1.ziku_id
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// zikuId is sent as given. The parameter is a String here, unlike the int ids in
				// the other methods.
				params.add(new BasicNameValuePair("ziku_id", zikuId));

				// 版本号
				String version_name = AppUtil.getVersionName(MainApplication
						.getInstance());
				params.add(new BasicNameValuePair("clientSW", version_name));

				// 平台类型
				String platform_type = DeviceUtil.getPlatformType();
				params.add(new BasicNameValuePair("ptype", platform_type));
				// 系统版本号
				String system_version = DeviceUtil.getSystemVersion();
				params.add(new BasicNameValuePair("sys", system_version));

				HttpUtil.getInstance()
						.sendRequest("https://api.fontapp.example/mobile.php?c=Handziku&a=asyn_oss_local", params, true);
			}
		});
	}
	
	/**
	 * Sends nickName as the single "content" parameter, with no version fields, timestamp or
	 * token.
	 */
	public void checkSafe(final String nickName, final PersonalFontCallback callback) {
		// 是否包含非法词汇
		ThreadManager.getInstance();
		ThreadManager.executeWork(new Runnable() {

			@Override
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("content", nickName));
				HttpRequestResult requestResult =HttpUtil.getInstance().sendRequest("https://api.fontapp.example/mobile.php?c=Handziku&a=checksafe", params, true);
				if(requestResult != null && requestResult.isConnectionOk()){
					// Unlike createPersonalFont, an empty body counts as failure here: false with
					// null, the same as a connection error. A non-empty body that fails to parse
					// still gives true with null.
					if(TextUtils.isEmpty(requestResult.result)){
						if (callback != null) {
							callback.onCheckSafeResult(false, null);
						}
					}else{
						if (callback != null) {
							CheckSafeBean checkSafeResult = null;
                            try {
                            checkSafeResult = new Gson().fromJson(requestResult.result, CheckSafeBean.class);
                            } catch(Exception e) {
                                e.printStackTrace();
                                checkSafeResult = null;
                            }
							if (checkSafeResult != null) {
								callback.onCheckSafeResult(true, checkSafeResult);
							} else {
								callback.onCheckSafeResult(true, null);
							}
						}
					}
                }else{
                    if (callback != null) {
						callback.onCheckSafeResult(false, null);
					}
                }
			}
		});
	}
	
	/**
	 * Sends ziku_id, user_id and count, signed with the same two hashing rounds as
	 * getAliyunUploadPathFromServer, with userId in the first slot and zikuId in the last.
	 */
	public void setFirstExperienceTTFCreateStart(final int userId, final int zikuId, final int count, final PersonalFontCallback callback){
		ThreadManager.getInstance();
		ThreadManager.executeWork(new Runnable() {

			@Override
			public void run() {
				// 1.基本参数
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("ziku_id", zikuId + ""));
				params.add(new BasicNameValuePair("user_id", userId + ""));
				params.add(new BasicNameValuePair("count", count + ""));
				
				// 1.时间戳
				String timestamp = TimeUtil.getTimestamp() + "";
				// 2.token
				String token = HashUtil.hash(DeviceUtil.getSystemVersion()
						+ timestamp);
				// The token is finished before sys is added, so the parameter order is ids, then
				// sys, t and token. Both system version reads go through
				// DeviceUtil.getSystemVersion.
				token = HashUtil.hash(userId + token + zikuId);

				// 2.系统版本号
				params.add(new BasicNameValuePair("sys", DeviceUtil.getSystemVersion()));
				
				params.add(new BasicNameValuePair("t", timestamp + ""));
				params.add(new BasicNameValuePair("token", token));

				HttpRequestResult requestResult = HttpUtil.getInstance()
						.sendRequest("https://api.fontapp.example/mobile.php/Handziku/update_experience", params, false);
				if (requestResult != null && requestResult.isConnectionOk()) {
					// An empty body gives false with null here, as in checkSafe. A body that fails
					// to parse gives true with null.
					if (TextUtils.isEmpty(requestResult.result)) {
						Logger.logError("LogicPersonalFont", "setFirstExperienceTTFCreateStart response: null");
						if (callback != null) {
							callback.onFirstExperienceResult(false, null);
						}
					} else {
						// The body is logged only when it is non-empty. Both this and the
						// empty-body case are logged before the callback null check.
						Logger.logError("LogicPersonalFont", "setFirstExperienceTTFCreateStart response:" + requestResult.result);
						if (callback != null) {
							FirstExperienceTTFCreateBean response = null;
							try {
								response = new Gson().fromJson(requestResult.result, FirstExperienceTTFCreateBean.class);
							} catch (Exception e) {
								e.printStackTrace();
							}
							if (response != null) {
								callback.onFirstExperienceResult(true, response);
							} else {
								callback.onFirstExperienceResult(true, null);
							}
						}
					}
				} else {
					if (callback != null) {
						callback.onFirstExperienceResult(false, null);
					}
				}
			}
		});
	}
}
