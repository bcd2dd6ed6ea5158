package com.dalnezo.makefont.api;

import com.dalnezo.makefont.commbean.AwardFontBean;
import com.dalnezo.makefont.commbean.AwardInfoBean;
import com.dalnezo.makefont.commbean.BannerList;
import com.dalnezo.makefont.commbean.CommRequestResponse;
import com.dalnezo.makefont.commbean.CommonResponse;
import com.dalnezo.makefont.commbean.CreatePersonalFontRequestResponse;
import com.dalnezo.makefont.commbean.DianZanBean;
import com.dalnezo.makefont.commbean.DynamicBean;
import com.dalnezo.makefont.commbean.DynamicBeanList;
import com.dalnezo.makefont.commbean.FontChannelBean;
import com.dalnezo.makefont.commbean.FontCreating;
import com.dalnezo.makefont.commbean.FontListItem;
import com.dalnezo.makefont.commbean.FontQueueNumList;
import com.dalnezo.makefont.commbean.PersonalFontCreatePostAliyunUploadInfoResult;
import com.dalnezo.makefont.commbean.ResultInfo;
import com.dalnezo.makefont.commbean.UserTelBindStateResult;
import com.dalnezo.makefont.commbean.VoteStateBean;
import com.dalnezo.makefont.javaBean.BoutiqueBean;
import com.dalnezo.makefont.javaBean.FontCreateOrders;
import com.dalnezo.makefont.javaBean.FontDir;
import com.dalnezo.makefont.javaBean.FontItem;
import com.dalnezo.makefont.javaBean.FontPayStatesBean;
import com.dalnezo.makefont.javaBean.FontStateBean;
import com.dalnezo.makefont.javaBean.JavaFontListHeader;
import com.dalnezo.makefont.javaBean.JavaFontListHotNew;
import com.dalnezo.makefont.javaBean.JavaUseFontPageData;
import com.dalnezo.makefont.javaBean.MainMakeFontList;
import com.dalnezo.makefont.javaBean.PayOrderBean;
import com.dalnezo.makefont.javaBean.ProductionItem;
import com.dalnezo.makefont.javaBean.SearchResultFonts;
import com.dalnezo.makefont.javaBean.SearchResultUsers;
import com.dalnezo.makefont.javaBean.SystemOnlineConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import io.reactivex.h;
import retrofit2.b.c;
import retrofit2.b.d;
import retrofit2.b.e;
import retrofit2.b.f;
import retrofit2.b.o;
import retrofit2.b.u;
import retrofit2.b_2;

/**
 * font 接口
 */
public interface FontApiService {
    /**
     * 个人字体创建接口
     */
    @e()
    @o(a = "mobile.php/Handziku/update_dzziku")
    h<PersonalFontCreatePostAliyunUploadInfoResult> updatePersonalFontUpload(@d Map<String, Object> json);

    @e()
    @o(a = "mobile.php/Business/g_usersignlist")
    h<ResultInfo<ArrayList<FontListItem>>> getUserSignList(@d Map<String, Object> json);//已签约列表

    @e()
    @o(a = "mobile.php/Business/apply_sign")
    h<ResultInfo<FontListItem>> applySign(@d Map<String, Object> json);//申请签约

    /**
     * Returns b_2 where the neighbouring methods return h. Changing either return type changes how
     * every call site consumes the result.
     */
    @e()
    @o(a = "mobile.php/Handziku/g_getzanstate")
    b_2<DianZanBean> getLikeState(@d Map<String, Object> json);//是否已经点赞此字

    @e()
    @o(a = "mobile.php/Handziku/s_good")
    b_2<DianZanBean> setGood(@d Map<String, Object> json);//点赞

    @e()
    @o(a = "mobile.php/Handziku/g_newgetpdfzip")
    b_2<ResultInfo<HashMap<String, String>>> getPdfZip(@d Map<String, Object> json);

    @e()
    @o(a = "mobile.php/Handziku/edit_zikuinfo")
    b_2<HashMap<String, String>> editFontInfo(@d Map<String, Object> json);

    @e()
    @o(a = "font/searchFont.json")
    b_2<CommonResponse<SearchResultFonts>> searchFonts(@d Map<String, Object> json);//搜索

    @e()
    @o(a = "font/searchUser.json")
    b_2<CommonResponse<SearchResultUsers>> searchUsers(@d Map<String, Object> json);//搜索

    @e()
    @o(a = "font/recommendUser.json")
    b_2<CommonResponse<SearchResultUsers>> recommendUsers(@d Map<String, Object> json);//推荐用户

    @e()
    @o(a = "font/getFontOrder.json")
    b_2<CommonResponse<FontCreateOrders>> getFontCreateOrders(@d Map<String, Object> json);//我的定制订单

    @e()
    @o(a = "font/getFontPayStates.json")
    b_2<CommonResponse<FontPayStatesBean>> getFontPayStates(@d Map<String, Object> json);//定制订单支付状态

    @e()
    @o(a = "font/create/font/createFontTtf.json")
    b_2<CommonResponse<FontItem>> createFontTtf(@d Map<String, Object> json);//创建字体

    @e()
    @o(a = "font/order/createOrder.json")
    b_2<CommonResponse<PayOrderBean>> createPayOrder(@d Map<String, Object> json);//创建支付订单

    @e()
    @o(a = "font/order/queryOrder.json")
    b_2<CommonResponse<PayOrderBean>> queryPayOrder(@d Map<String, Object> json);//查询支付订单

    /**
     * The only method taking a single named field instead of a map. Callers pass just the platform
     * string.
     */
    @e()
    @o(a = "font/system/getConfigInfo.html")
    b_2<CommonResponse<SystemOnlineConfig>> getOnlineConfig(@c(a = "platform") String platform);//配置

    @f(a = "mobile.php")
    b_2<FontCreating> getFontCreating(@u Map<String, Object> json);//字体创建状态

    /**
     * Callers build each map themselves; the key names are not checked here.
     */
    @e()
    @o(a = "font/getUserFontList.json")
    b_2<CommonResponse<MainMakeFontList>> getUserFontList(@d Map<String, Object> json); //在线字体

    @e()
    @o(a = "font/fontWritePageInit.json")
    b_2<CommonResponse<JavaUseFontPageData>> getFontWritePageInit(@d Map<String, Object> json); //写字字体

    @e()
    @o(a = "font/initFontPage.json")
    b_2<CommonResponse<JavaFontListHeader>> getFontListHeader(@d Map<String, Object> json);//字体列表头部

    @e()
    @o(a = "font/getHotFontList.json")
    b_2<CommonResponse<JavaFontListHotNew>> getHotFontList(@d Map<String, Object> json);///字体列表推荐字体

    @e()
    @o(a = "font/getNewestFontList.json")
    b_2<CommonResponse<JavaFontListHotNew>> getNewestFontList(@d Map<String, Object> json);//字体列表最新字体

    @e()
    @o(a = "font/getFontDetailByFontId.json")
    b_2<CommonResponse<FontItem>> getFontDetailById(@d Map<String, Object> json);//字体详情

    @e()
    @o(a = "font/production/getProductionDetail.json")
    b_2<CommonResponse<ProductionItem>> getProductionDetail(@d Map<String, Object> json);//作品详情

    @e()
    @o(a = "font/sendFontFile.json")
    b_2<CommonResponse<Object>> sendFontFile(@d Map<String, Object> json);

    @e()
    @o(a = "font/getFontInfo.json")
    b_2<CommonResponse<FontDir>> getFontInfo(@d Map<String, Object> json);//字体信息

    @e()
    @o(a = "font/getFontExcellent.json")
    b_2<CommonResponse<BoutiqueBean>> getFontExcellent(@d Map<String, Object> json);//整点精品

    @e()
    @o(a = "mobile.php/Handziku/s_ziku")
    b_2<CreatePersonalFontRequestResponse> createPersonalFont(@d Map<String, Object> json);//创建定制字体

    @e()
    @o(a = "mobile.php/Handziku/s_addfont")
    b_2<CreatePersonalFontRequestResponse> addPersonalFont(@d Map<String, Object> json);

    @e()
    @o(a = "mobile.php/Business/g_channelinfo")
    b_2<ResultInfo<ArrayList<FontChannelBean>>> getChannelInfo(@d Map<String, Object> json);

    @e()
    @o(a = "mobile.php/Handziku/update_state")
    b_2<CommRequestResponse> updateState(@d Map<String, Object> json);//修改状态

    @e()
    @o(a = "mobile.php/Handziku/g_bannerlist")
    b_2<BannerList> getBannerList(@d Map<String, Object> json);//获取轮播图信息

    @e()
    @o(a = "mobile.php/Dynamic/follow_dynamic")
    b_2<DynamicBeanList> getFollowDynamics(@d Map<String, Object> json);//关注者动态

    @e()
    @o(a = "mobile.php/Dynamic/g_zigaolist")
    b_2<ResultInfo<ArrayList<DynamicBean>>> getZigaoList(@d Map<String, Object> json);//字稿动态

    @e()
    @o(a = "mobile.php/Dynamic/g_zishuolist")
    b_2<ResultInfo<ArrayList<DynamicBean>>> getZishuoList(@d Map<String, Object> json);//字说动态

    @e()
    @o(a = "mobile.php/Business/g_signlist")
    b_2<ResultInfo<ArrayList<FontListItem>>> getSignList(@d Map<String, Object> json);//官方签约字体列表

    @e()
    @o(a = "mobile.php/Business/g_chanellist")
    b_2<ResultInfo<ArrayList<FontListItem>>> getChannelList(@d Map<String, Object> json);//字体列表

    @e()
    @o(a = "mobile.php/Business/get_businessziku")
    b_2<ResultInfo<ArrayList<FontListItem>>> getBusinessFonts(@d Map<String, Object> json);//合作方字体列表接口

    @e()
    @o(a = "mobile.php/Activity/g_getvotestate")
    h<ResultInfo<VoteStateBean>> getVoteState(@d Map<String, Object> json);

    @e()
    @o(a = "mobile.php/Activity/vote_ziku")
    h<ResultInfo<VoteStateBean>> voteFont(@d Map<String, Object> json);

    @e()
    @o(a = "mobile.php/Activity/g_useractziku")
    h<ResultInfo<AwardFontBean>> getUserAwardFonts(@d Map<String, Object> json);

    @e()
    @o(a = "mobile.php/Activity/g_act_info")
    h<ResultInfo<AwardInfoBean>> getActivityInfo(@d Map<String, Object> json);

    /*******************动态*******************/
    @e()
    @o(a = "mobile.php/Activity/g_newlist")
    h<ResultInfo<ArrayList<DynamicBean>>> getNewActivityList(@d Map<String, Object> json);//最新动态

    @e()
    @o(a = "mobile.php/Activity/g_hotlist")
    h<ResultInfo<ArrayList<DynamicBean>>> getHotList(@d Map<String, Object> json);//最热动态

    @e()
    @o(a = "mobile.php/Activity/g_maxlist")
    h<ResultInfo<ArrayList<DynamicBean>>> getMaxList(@d Map<String, Object> json);//用户中心最新动态

    /**
     * Unlike the rest, this path has no directory prefix and ends in .html, and its response is
     * not wrapped in CommonResponse or ResultInfo.
     */
    @e()
    @o(a = "getRabbitMqIndexByFontId.html")
    h<FontQueueNumList> getQueueIndexByFontId(@d Map<String, Object> json);//查询字体在字酷的队列中的位置

    @e()
    @o(a = "mobile.php/Users/g_userbind")
    h<UserTelBindStateResult> getUserBindState(@d Map<String, Object> json);//获取用户手机号绑定状态

    //生成字体
    @e()
    @o(a = "font/getFontStates.json")
    h<CommonResponse<FontStateBean>> getFontStates(@d Map<String, Object> json);

}
