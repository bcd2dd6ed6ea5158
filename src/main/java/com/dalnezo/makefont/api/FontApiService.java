/*
 * Declares the Retrofit endpoints the app calls for fonts, signing, likes, search, custom-font
 * orders and payment, activity votes and feeds. Each method maps to one relative path, which
 * Retrofit resolves against the base URL of the Retrofit instance that builds this interface. Most
 * endpoints post a form-encoded body built from a caller-supplied map; one posts a single platform
 * field and one is a GET with query parameters. Paths under font/ answer with CommonResponse
 * wrappers, while mobile.php paths answer with ResultInfo or endpoint-specific beans. The return
 * type, Observable or Call, decides how callers run each request.
 */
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

import io.reactivex.Observable;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.Call;

/**
 * font 接口
 */
public interface FontApiService {
    /**
     * 个人字体创建接口
     */
    @FormUrlEncoded
    @POST("mobile.php/Handziku/update_dzziku")
    Observable<PersonalFontCreatePostAliyunUploadInfoResult> updatePersonalFontUpload(@FieldMap Map<String, Object> json);

    @FormUrlEncoded
    @POST("mobile.php/Business/g_usersignlist")
    Observable<ResultInfo<ArrayList<FontListItem>>> getUserSignList(@FieldMap Map<String, Object> json);//已签约列表

    /**
     * The payload is a single FontListItem rather than the list returned by the signed-list call
     * above.
     */
    @FormUrlEncoded
    @POST("mobile.php/Business/apply_sign")
    Observable<ResultInfo<FontListItem>> applySign(@FieldMap Map<String, Object> json);//申请签约

    /**
     * Returns Call where the neighbouring methods return Observable. Changing either return type changes how
     * every call site consumes the result.
     */
    @FormUrlEncoded
    @POST("mobile.php/Handziku/g_getzanstate")
    Call<DianZanBean> getLikeState(@FieldMap Map<String, Object> json);//是否已经点赞此字

    /**
     * A Call runs once, either through execute on the calling thread or through enqueue with a
     * callback; running it again needs clone().
     */
    @FormUrlEncoded
    @POST("mobile.php/Handziku/s_good")
    Call<DianZanBean> setGood(@FieldMap Map<String, Object> json);//点赞

    /**
     * The payload is declared as a HashMap<String, String> rather than a typed bean, so callers
     * read its fields by key.
     */
    @FormUrlEncoded
    @POST("mobile.php/Handziku/g_newgetpdfzip")
    Call<ResultInfo<HashMap<String, String>>> getPdfZip(@FieldMap Map<String, Object> json);

    /**
     * Unlike the neighbouring mobile.php calls, the whole body is a HashMap<String, String> with
     * no ResultInfo wrapper.
     */
    @FormUrlEncoded
    @POST("mobile.php/Handziku/edit_zikuinfo")
    Call<HashMap<String, String>> editFontInfo(@FieldMap Map<String, Object> json);

    /**
     * searchFonts and searchUsers take the same kind of map but post to separate paths and decode
     * to different payload beans.
     */
    @FormUrlEncoded
    @POST("font/searchFont.json")
    Call<CommonResponse<SearchResultFonts>> searchFonts(@FieldMap Map<String, Object> json);//搜索

    @FormUrlEncoded
    @POST("font/searchUser.json")
    Call<CommonResponse<SearchResultUsers>> searchUsers(@FieldMap Map<String, Object> json);//搜索

    /**
     * Shares the SearchResultUsers payload with searchUsers, so results from both calls have the
     * same shape.
     */
    @FormUrlEncoded
    @POST("font/recommendUser.json")
    Call<CommonResponse<SearchResultUsers>> recommendUsers(@FieldMap Map<String, Object> json);//推荐用户

    @FormUrlEncoded
    @POST("font/getFontOrder.json")
    Call<CommonResponse<FontCreateOrders>> getFontCreateOrders(@FieldMap Map<String, Object> json);//我的定制订单

    @FormUrlEncoded
    @POST("font/getFontPayStates.json")
    Call<CommonResponse<FontPayStatesBean>> getFontPayStates(@FieldMap Map<String, Object> json);//定制订单支付状态

    /**
     * Decodes to FontItem, the same payload as getFontDetailById below.
     */
    @FormUrlEncoded
    @POST("font/create/font/createFontTtf.json")
    Call<CommonResponse<FontItem>> createFontTtf(@FieldMap Map<String, Object> json);//创建字体

    /**
     * createPayOrder and queryPayOrder both decode to PayOrderBean, so an order has the same shape
     * when it is created and when it is queried.
     */
    @FormUrlEncoded
    @POST("font/order/createOrder.json")
    Call<CommonResponse<PayOrderBean>> createPayOrder(@FieldMap Map<String, Object> json);//创建支付订单

    @FormUrlEncoded
    @POST("font/order/queryOrder.json")
    Call<CommonResponse<PayOrderBean>> queryPayOrder(@FieldMap Map<String, Object> json);//查询支付订单

    /**
     * The only method here that posts a single named field; the form body is just
     * platform=<value>.
     */
    @FormUrlEncoded
    @POST("font/system/getConfigInfo.html")
    Call<CommonResponse<SystemOnlineConfig>> getOnlineConfig(@Field("platform") String platform);//配置

    /**
     * The only GET. The path is the bare mobile.php entry point, so the query map supplies every
     * parameter, appended to the URL instead of sent in a body; null values are rejected here too.
     */
    @GET("mobile.php")
    Call<FontCreating> getFontCreating(@QueryMap Map<String, Object> json);//字体创建状态

    @FormUrlEncoded
    @POST("font/getUserFontList.json")
    Call<CommonResponse<MainMakeFontList>> getUserFontList(@FieldMap Map<String, Object> json); //在线字体

    @FormUrlEncoded
    @POST("font/fontWritePageInit.json")
    Call<CommonResponse<JavaUseFontPageData>> getFontWritePageInit(@FieldMap Map<String, Object> json); //写字字体

    @FormUrlEncoded
    @POST("font/initFontPage.json")
    Call<CommonResponse<JavaFontListHeader>> getFontListHeader(@FieldMap Map<String, Object> json);//字体列表头部

    @FormUrlEncoded
    @POST("font/getHotFontList.json")
    Call<CommonResponse<JavaFontListHotNew>> getHotFontList(@FieldMap Map<String, Object> json);///字体列表推荐字体

    @FormUrlEncoded
    @POST("font/getNewestFontList.json")
    Call<CommonResponse<JavaFontListHotNew>> getNewestFontList(@FieldMap Map<String, Object> json);//字体列表最新字体

    /**
     * Decodes to the same FontItem payload as createFontTtf.
     */
    @FormUrlEncoded
    @POST("font/getFontDetailByFontId.json")
    Call<CommonResponse<FontItem>> getFontDetailById(@FieldMap Map<String, Object> json);//字体详情

    @FormUrlEncoded
    @POST("font/production/getProductionDetail.json")
    Call<CommonResponse<ProductionItem>> getProductionDetail(@FieldMap Map<String, Object> json);//作品详情

    /**
     * The payload type is Object, so callers get only the CommonResponse wrapper fields in typed
     * form.
     */
    @FormUrlEncoded
    @POST("font/sendFontFile.json")
    Call<CommonResponse<Object>> sendFontFile(@FieldMap Map<String, Object> json);

    @FormUrlEncoded
    @POST("font/getFontInfo.json")
    Call<CommonResponse<FontDir>> getFontInfo(@FieldMap Map<String, Object> json);//字体信息

    @FormUrlEncoded
    @POST("font/getFontExcellent.json")
    Call<CommonResponse<BoutiqueBean>> getFontExcellent(@FieldMap Map<String, Object> json);//整点精品

    /**
     * createPersonalFont and addPersonalFont post to different paths but share
     * CreatePersonalFontRequestResponse as their result.
     */
    @FormUrlEncoded
    @POST("mobile.php/Handziku/s_ziku")
    Call<CreatePersonalFontRequestResponse> createPersonalFont(@FieldMap Map<String, Object> json);//创建定制字体

    @FormUrlEncoded
    @POST("mobile.php/Handziku/s_addfont")
    Call<CreatePersonalFontRequestResponse> addPersonalFont(@FieldMap Map<String, Object> json);

    @FormUrlEncoded
    @POST("mobile.php/Business/g_channelinfo")
    Call<ResultInfo<ArrayList<FontChannelBean>>> getChannelInfo(@FieldMap Map<String, Object> json);

    @FormUrlEncoded
    @POST("mobile.php/Handziku/update_state")
    Call<CommRequestResponse> updateState(@FieldMap Map<String, Object> json);//修改状态

    @FormUrlEncoded
    @POST("mobile.php/Handziku/g_bannerlist")
    Call<BannerList> getBannerList(@FieldMap Map<String, Object> json);//获取轮播图信息

    /**
     * Unlike the two feeds below, the follow feed decodes into DynamicBeanList and not
     * ResultInfo<ArrayList<DynamicBean>>.
     */
    @FormUrlEncoded
    @POST("mobile.php/Dynamic/follow_dynamic")
    Call<DynamicBeanList> getFollowDynamics(@FieldMap Map<String, Object> json);//关注者动态

    @FormUrlEncoded
    @POST("mobile.php/Dynamic/g_zigaolist")
    Call<ResultInfo<ArrayList<DynamicBean>>> getZigaoList(@FieldMap Map<String, Object> json);//字稿动态

    @FormUrlEncoded
    @POST("mobile.php/Dynamic/g_zishuolist")
    Call<ResultInfo<ArrayList<DynamicBean>>> getZishuoList(@FieldMap Map<String, Object> json);//字说动态

    /**
     * The three list endpoints from here decode to the same ResultInfo<ArrayList<FontListItem>>,
     * so one list adapter type can take any of them.
     */
    @FormUrlEncoded
    @POST("mobile.php/Business/g_signlist")
    Call<ResultInfo<ArrayList<FontListItem>>> getSignList(@FieldMap Map<String, Object> json);//官方签约字体列表

    @FormUrlEncoded
    @POST("mobile.php/Business/g_chanellist")
    Call<ResultInfo<ArrayList<FontListItem>>> getChannelList(@FieldMap Map<String, Object> json);//字体列表

    @FormUrlEncoded
    @POST("mobile.php/Business/get_businessziku")
    Call<ResultInfo<ArrayList<FontListItem>>> getBusinessFonts(@FieldMap Map<String, Object> json);//合作方字体列表接口

    /**
     * These and all the methods below return Observable. Retrofit can only build them when an
     * RxJava 2 call adapter factory is registered on its builder, and the request is sent again on
     * each subscription.
     */
    @FormUrlEncoded
    @POST("mobile.php/Activity/g_getvotestate")
    Observable<ResultInfo<VoteStateBean>> getVoteState(@FieldMap Map<String, Object> json);

    /**
     * Voting returns the same VoteStateBean as the state query, so a caller can refresh vote state
     * from the vote response.
     */
    @FormUrlEncoded
    @POST("mobile.php/Activity/vote_ziku")
    Observable<ResultInfo<VoteStateBean>> voteFont(@FieldMap Map<String, Object> json);

    @FormUrlEncoded
    @POST("mobile.php/Activity/g_useractziku")
    Observable<ResultInfo<AwardFontBean>> getUserAwardFonts(@FieldMap Map<String, Object> json);

    @FormUrlEncoded
    @POST("mobile.php/Activity/g_act_info")
    Observable<ResultInfo<AwardInfoBean>> getActivityInfo(@FieldMap Map<String, Object> json);

    /*******************动态*******************/
    @FormUrlEncoded
    @POST("mobile.php/Activity/g_newlist")
    Observable<ResultInfo<ArrayList<DynamicBean>>> getNewActivityList(@FieldMap Map<String, Object> json);//最新动态

    @FormUrlEncoded
    @POST("mobile.php/Activity/g_hotlist")
    Observable<ResultInfo<ArrayList<DynamicBean>>> getHotList(@FieldMap Map<String, Object> json);//最热动态

    @FormUrlEncoded
    @POST("mobile.php/Activity/g_maxlist")
    Observable<ResultInfo<ArrayList<DynamicBean>>> getMaxList(@FieldMap Map<String, Object> json);//用户中心最新动态

    /**
     * The path has neither the mobile.php nor the font/ prefix, so it resolves directly under the
     * base URL, and the result bean has no ResultInfo or CommonResponse wrapper.
     */
    @FormUrlEncoded
    @POST("getRabbitMqIndexByFontId.html")
    Observable<FontQueueNumList> getQueueIndexByFontId(@FieldMap Map<String, Object> json);//查询字体在字酷的队列中的位置

    @FormUrlEncoded
    @POST("mobile.php/Users/g_userbind")
    Observable<UserTelBindStateResult> getUserBindState(@FieldMap Map<String, Object> json);//获取用户手机号绑定状态

    //生成字体
    @FormUrlEncoded
    @POST("font/getFontStates.json")
    Observable<CommonResponse<FontStateBean>> getFontStates(@FieldMap Map<String, Object> json);

}
