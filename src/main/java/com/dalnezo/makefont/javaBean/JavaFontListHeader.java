/*
 * Models a font-list header payload: banners, recommended fonts, ads, per-brand theme channels and
 * recommended-page settings, all as serializable nested types with public fields.
 * BannerInfo.performOnClicked turns a banner tap into a screen launch chosen by the banner type,
 * and sends analytics events around it. FontThemeChannel.getFontThemeUrl picks a download path by
 * matching the running device's brand to a channel key.
 */
package com.dalnezo.makefont.javaBean;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.dalnezo.makefont.commutil.AppUtil;
import com.dalnezo.makefont.commutil.EventReporter;
import com.dalnezo.makefont.commutil.http.StringUtil;
import com.dalnezo.makefont.commview.ToastUtil;
import com.dalnezo.makefont.htmlshow.EventShowActivty;
import com.dalnezo.makefont.main.event.ActivityAwardEvent;
import com.dalnezo.makefont.main.event.ActivityBannerActive;
import com.dalnezo.makefont.main.event.ActivityBannerCard;
import com.dalnezo.makefont.main.event.ActivityBannerEvent;
import com.dalnezo.makefont.main.event.ActivityProductEvent;
import com.dalnezo.makefont.settings.myfonts.FontDetailActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class JavaFontListHeader implements Serializable
{
	public static final long serialVersionUID = -3483757251775039074L;
	public ArrayList<BannerInfo> bannerList;

	public static class BannerInfo implements Serializable
	{
		public String bannerId ;
		public int type;// 	1-H5, 2-活动详情，3-字库详情，4-活动大卡片 5 - 作品，6-获奖
		public int acttype;
		public String actName;//活动名称
		public String title;//卡片标题
		public String content;//卡片正文
		public String bannerPic;//  banner 位图片URL
		public String homePage;//  首页链接地址
		public String detail ;//type=1 h5链接
		public String doc_id ;// 	字库Id
		public String userId;//用户Id
		public String userName ;//用户名
		public String step ;// 	活动当前状态
		public String fontName; //字体名称
		public String ttfUrl; //专属字体的URL
		public String ttfLevel; //是否支持自由造字

		/**
		 * @param son 为 true 时记录统计事件
		 */
		public void performOnClicked(boolean son,int index, Activity activity) {
			// Only index 0 and 1 send this extra report, with codes 100 and 101; other indexes
			// send nothing here.
			if (son){
				if(index == 0){
					EventReporter.reportEvent(activity,null,100);
				}
				if(index == 1){
					EventReporter.reportEvent(activity,null,101);
				}
			}

			// Everything below runs inside one try, so any exception, whether from starting an
			// activity or from indexing eventNames, is printed and stops the remaining steps,
			// including the final analytics event.
			try {
				Log.e("banner", "type=" + type);
				HashMap<String ,String> m = new HashMap<>();
				String eventId = "";
				// Each known type sets eventId and starts its screen with detail as the target: a
				// URL for type 1, the actID extra for types 2, 5 and 6, the first argument of
				// FontDetailActivity.launch for type 3, and the shareUrl extra for type 4.
				switch (type) {
					case 1:
						eventId = "on_click_h5";
						String url = detail;
						Intent it = new Intent(activity, EventShowActivty.class);
						it.putExtra("url", url);
						it.putExtra("content", content);
						it.putExtra("title", title);
						activity.startActivity(it);
						break;
					case 2: //活动首页
						eventId = "on_click_font_event";
						HashMap<String, String> map = new HashMap<>();
						map.put("on_click_font_event", "banner-" + actName);
						// Types 2, 5 and 6 send this eventNames[203] event even when son is false,
						// unlike the event sent after the switch.
						MobclickAgent.onEvent(activity, EventReporter.eventNames[203], map);
						// acttype 1 opens ActivityBannerEvent; every other value, including 0,
						// opens ActivityBannerActive with the same extras.
						if (acttype == 1) {
							Intent intentbn = new Intent(activity, ActivityBannerEvent.class);
							intentbn.putExtra("actID", detail);
							intentbn.putExtra("actName", actName);
							activity.startActivity(intentbn);
						} else {
							Intent intentbn = new Intent(activity, ActivityBannerActive.class);
							intentbn.putExtra("actID", detail);
							intentbn.putExtra("actName", actName);
							activity.startActivity(intentbn);
						}
						break;
					case 3: //字库详情
						eventId = "on_click_font_detail";
						FontDetailActivity.launch(activity, detail, fontName, userId, userName, 0, null);
						break;
					case 4://活动大卡片
						eventId = "on_click_banner_card";
						Intent intentCard = new Intent(activity, ActivityBannerCard.class);
						intentCard.putExtra("shareUrl", detail);
						intentCard.putExtra("content", content);
						intentCard.putExtra("title", title);
						activity.startActivity(intentCard);
						break;
					case 5://	5 - 作品
						eventId = "on_click_product_event";
						HashMap<String, String> map1 = new HashMap<>();
						map1.put("on_click_product_event", "banner-" + actName);
						MobclickAgent.onEvent(activity, EventReporter.eventNames[203], map1);
						Intent intentItem = new Intent(activity, ActivityProductEvent.class);
						intentItem.putExtra("actID", detail);
						intentItem.putExtra("actName", actName);
						activity.startActivity(intentItem);
						break;
					case 6://	6-获奖
						eventId = "on_click_award_event";
						HashMap<String, String> mapAward = new HashMap<>();
						mapAward.put("on_click_award_event", "banner-" + actName);
						MobclickAgent.onEvent(activity, EventReporter.eventNames[203], mapAward);
						Intent intentAward = new Intent(activity, ActivityAwardEvent.class);
						intentAward.putExtra("actID", detail);
						intentAward.putExtra("actName", actName);
						activity.startActivity(intentAward);
						break;
					default:
						// An unknown type only shows a toast; eventId stays empty, so no click
						// event is sent for it.
						ToastUtil.showIn(activity,"您的版本过低，无法参与当前活动",ToastUtil.defaultDuration);
						break;

				}
				// Sent only when son is true and a known type matched; the event name is picked by
				// index, so index 1 uses eventNames[258], and the map holds eventId mapped to
				// "banner-" plus actName.
				if (!StringUtil.isEmpty(eventId) && son){
					m.put(eventId , "banner-"+ actName);
					MobclickAgent.onEvent(activity, EventReporter.eventNames[index + 257], m);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * 字库列表项中的字库信息
	 */
	public ArrayList<FontRecomendInfo> fontExcellentListByPlatform;
	public static class FontRecomendInfo implements Serializable {
		public String fontName;
		public String fontId;
		public String coverPicture; //头像
		public String previewPicture;
		public String putaway; //1 已上架  0 未上架
		public String fontNameImagePath; //名称
		public String isDelete;
		public String listOrder;
		public String price;
		public String platform; // 0：WEB端，1：IOS端，2：Android端，3：新版本PC端（根据这个区分版本）',
		public String recommendOrder; //   '排序，0-N',
		public String creater; //创建者
		public String userId; //内容发布者ID
		public String userName; //发布者昵称
	}

	/**
	 * 广告推荐
	 */
	public ArrayList<RecomendAd> advertisingList; //广告
	public static class RecomendAd implements Serializable {
		public String path;
		public String imagePath;
		public String name;
		public String type; //用于区分行为
	}

	/***
	 * 平台相关
	 */
	public ArrayList<FontThemeChannel> advertisingChannelList;
	public static class FontThemeChannel implements Serializable {
		public String type;
		public String name;
		public String imagePath;
		public ArrayList<FontThemeChannelPath> channelPath;
		/**
		 * 根据当前渠道获取下载路径
		 */
		public String getFontThemeUrl() {
			HashMap<String, String> map = new HashMap<>();
			// A null or empty channelPath leaves the map empty, so the lookup below returns null;
			// when two entries share a channel, the later path wins.
			if (channelPath != null && channelPath.size() > 0) {
				for (FontThemeChannelPath path : channelPath) {
					map.put(path.channel, path.path);
				}
			}
			// Only these four brands are matched, each to a lowercase key; any other device type,
			// or a brand with no matching channel entry, yields null.
			switch (AppUtil.getDeviceType()) {
				case HuaWei:
					return map.get("huawei");
				case XiaoMi:
					return map.get("xiaomi");
				case Oppo:
					return map.get("oppo");
				case Vivo:
					return map.get("vivo");
			}
			return null;
		}

		public static class FontThemeChannelPath implements Serializable {
			public String channel; //渠道
			public String path; //下载路径
		}
	}

	/**
	 * 字库推荐页设置内容
	 */
	public RecomendHtml fontRecommendSettings;
	public static class RecomendHtml implements Serializable {
		public String name;
		public String contentPath;
		public String coverPic;
		public String shareContent;
		public String type; //1-字体 2-作品
		public String typeValue; //字体id 或者作品id
	}

	@Override
	public String toString()
	{
		// Prints only bannerList and fontExcellentListByPlatform; ads, channels and page settings
		// are left out.
		return "JavaFontList{" +
				"bannerList=" + bannerList +
				", fontExcellentListByPlatform=" + fontExcellentListByPlatform +
				'}';
	}
}
