/*
 * Declares the Retrofit endpoints the app calls on its server. Each method returns an unexecuted
 * Call that the caller enqueues or executes. The args map becomes query parameters on GET methods
 * and form-encoded body fields on POST methods. Paths are relative, so Retrofit resolves them
 * against the client's base URL. Each response is parsed into the typed bean shown, most often
 * wrapped in ResultInfo.
 */
package com.dalnezo.makefont.api;

import com.dalnezo.makefont.commbean.AppFederationToken;
import com.dalnezo.makefont.commbean.CheckWordResponse;
import com.dalnezo.makefont.commbean.DianZanBean;
import com.dalnezo.makefont.commbean.EventBean;
import com.dalnezo.makefont.commbean.FontDetailItem;
import com.dalnezo.makefont.commbean.FontSubjectBean;
import com.dalnezo.makefont.commbean.ProductContent;
import com.dalnezo.makefont.commbean.ProductTemplate;
import com.dalnezo.makefont.commbean.ProductTemplateCategory;
import com.dalnezo.makefont.commbean.ResultInfo;
import com.dalnezo.makefont.javaBean.MainMyFontsWrittenItem;
import com.dalnezo.makefont.javaBean.MainMyFontsWrittenList;

import java.util.ArrayList;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

public interface ApiService2 {
	
	/**
	 * The controller and action are fixed in the annotation, and Retrofit appends the map entries
	 * after that existing query string.
	 */
	@GET("mobile.php?c=Paybasic&a=get_msectime")
	Call<ResultInfo<String>> getServerTime(@QueryMap Map<String, Object> args);
	
	/**
	 * This path and the ones on getFontSubjects and getFontDetails carry no query, so the three
	 * requests differ only by the entries in args; only the declared response type tells them
	 * apart.
	 */
	@GET("mobile.php")
	Call<MainMyFontsWrittenList> getMyFontsWritten(@QueryMap Map<String, Object> args);
	
	@GET("mobile.php/Sjproduction/g_subject")
	Call<ResultInfo<ArrayList<ProductTemplateCategory>>> getProductCategories(@QueryMap Map<String, Object> args);
	
	@GET("mobile.php/Sjproduction/g_subject_model")
	Call<ResultInfo<ArrayList<ProductTemplate>>> getProductTemplates(@QueryMap Map<String, Object> args);
	
	@FormUrlEncoded
	@POST("mobile.php/Sjproduction/s_production")
	Call<ProductContent> saveProduction(@FieldMap Map<String, Object> args);
	
	@FormUrlEncoded
	@POST("mobile.php/Sjproduction/update_production")
	Call<ProductContent> updateProduction(@FieldMap Map<String, Object> args);
	
	@FormUrlEncoded
	@POST("mobile.php/Sjproduction/test_words")
	Call<CheckWordResponse> checkWords(@FieldMap Map<String, Object> args);
	
	@FormUrlEncoded
	@POST("mobile.php/Sts/encrypt_getAuthToken")
	Call<ResultInfo<AppFederationToken>> getAuthToken(@FieldMap Map<String, Object> args);
	
	@GET("mobile.php")
	Call<ResultInfo<ArrayList<FontSubjectBean>>> getFontSubjects(@QueryMap Map<String, Object> args);
	
	@GET("mobile.php")
	Call<ResultInfo<ArrayList<FontDetailItem>>> getFontDetails(@QueryMap Map<String, Object> args);
	
	@FormUrlEncoded
	@POST("mobile.php?c=Paybasic&a=get_myziku")
	Call<ResultInfo<ArrayList<FontDetailItem>>> getMyFontList(@FieldMap Map<String, Object> args);
	
	@FormUrlEncoded
	@POST("mobile.php?c=Paybasic&a=get_myorders")
	Call<ResultInfo<ArrayList<MainMyFontsWrittenItem>>> getMyOrders(@FieldMap Map<String, Object> args);
	
	@FormUrlEncoded
	@POST("mobile.php?c=Paybasic&a=get_neworderdetail")
	Call<ResultInfo<ArrayList<MainMyFontsWrittenItem>>> getOrderDetail(@FieldMap Map<String, Object> args);
	
	@FormUrlEncoded
	@POST("mobile.php/Activity/g_act_productlist")
	Call<ResultInfo<EventBean>> getActivityProducts(@FieldMap Map<String, Object> args);
	
	@FormUrlEncoded
	@POST("mobile.php?c=Sjproduction&a=get_prozanstate")
	Call<DianZanBean> getLikeState(@FieldMap Map<String, Object> args);
	
	@FormUrlEncoded
	@POST("mobile.php?c=Sjproduction&a=zan_production")
	Call<DianZanBean> likeProduction(@FieldMap Map<String, Object> args);
}
