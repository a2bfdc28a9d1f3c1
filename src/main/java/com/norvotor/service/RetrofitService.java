/*
 * Declares the server's endpoints for Retrofit; RetrofitHelper.getServer turns this interface into
 * a live client, and RetrofitHelper owns the base URL and the token header. Each method returns an
 * RxJava Observable that sends its request only when subscribed, once per subscription, and emits
 * the Gson-parsed reply or an error. Several replies share one bean type: UserBean for the account
 * calls, VideoItemBean for the video lists and ReleaseBean for the user's works. Int and String
 * arguments both reach the form as text, so a page number travels as "1" either way.
 */
package com.norvotor.service;

import com.norvotor.service.entity.AccountVerifyBean;
import com.norvotor.service.entity.Book;
import com.norvotor.service.entity.ClassBean;
import com.norvotor.service.entity.FaceTaskBean;
import com.norvotor.service.entity.OccupationBean;
import com.norvotor.service.entity.RandomBean;
import com.norvotor.service.entity.RegionsBean;
import com.norvotor.service.entity.ReleaseBean;
import com.norvotor.service.entity.ThirdBandData;
import com.norvotor.service.entity.UserBean;
import com.norvotor.service.entity.VideoDetailsBean;
import com.norvotor.service.entity.VideoItemBean;

import java.util.Map;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import rx.Observable;

/**
 * The server's calls: each is a form POST to api/<method name>, fields named as the server expects
 * (shared/API.md). The user's token travels as a header added by RetrofitHelper.
 */
public interface RetrofitService {

    /**
     * start and count are ints, written into the form as decimal text, so start 0 and count 20 go
     * out as start=0 and count=20.
     */
    @FormUrlEncoded
    @POST("api/getSearchBooks")
    Observable<Book> getSearchBooks(@Field("name") String name, @Field("tag") String tag, @Field("start") int start, @Field("count") int count);

    @FormUrlEncoded
    @POST("api/upRecommendVideo")
    Observable<VideoItemBean> upRecommendVideo(@Field("name") String name, @Field("reason") String reason, @Field("start") String start, @Field("end") String end, @Field("img") String img);

    @FormUrlEncoded
    @POST("api/uploadEmbedVideo")
    Observable<UserBean> uploadEmbedVideo(@Field("type") String type, @Field("videoid") String videoid, @Field("src") String src, @Field("withaudio") String withaudio);

    @FormUrlEncoded
    @POST("api/vip_Apply")
    Observable<UserBean> vip_Apply(@Field("name") String name, @Field("mobile") String mobile, @Field("wechat") String wechat, @Field("reason") String reason);

    /**
     * page is text rather than a number, so callers format it themselves, for example "1" for the
     * first page.
     */
    @FormUrlEncoded
    @POST("api/getVideoList")
    Observable<VideoItemBean> getVideoList(@Field("cat") String cat, @Field("page") String page);

    @FormUrlEncoded
    @POST("api/getBainianVideo")
    Observable<VideoItemBean> getBainianVideo(@Field("page") String page);

    @FormUrlEncoded
    @POST("api/getHotvideolist")
    Observable<VideoItemBean> getHotvideolist(@Field("page") String page);

    @FormUrlEncoded
    @POST("api/getMatchvideolist")
    Observable<RandomBean> getMatchvideolist(@Field("type") String type);

    /**
     * The reply's data.is_verify tells whether face material exists; HomeActivity.setRandom
     * branches on that value.
     */
    @FormUrlEncoded
    @POST("api/account_verify")
    Observable<AccountVerifyBean> account_verify(@Field("videoid") String videoid);

    @FormUrlEncoded
    @POST("api/getClassvideolist")
    Observable<VideoItemBean> getClassvideolist(@Field("cat") String cat, @Field("page") String page);

    @FormUrlEncoded
    @POST("api/uploadTableSentiment")
    Observable<UserBean> uploadTableSentiment(@Field("url") String url, @Field("video_id") String video_id);

    @FormUrlEncoded
    @POST("api/change_mobile")
    Observable<UserBean> change_mobile(@Field("mobile") String mobile, @Field("code") String code);

    /**
     * The reply's data.token becomes the "token" header of later requests once the bean is stored
     * through SpUtils, because RetrofitHelper reads the stored user again for each request.
     */
    @FormUrlEncoded
    @POST("api/Login")
    Observable<UserBean> Login(@Field("account") String account, @Field("pwd") String pwd);

    /**
     * work_id goes out as text although ReleaseBean holds it as an int; FaceTaskActivity passes
     * the extra it received and asks for page "1".
     */
    @FormUrlEncoded
    @POST("api/facetask")
    Observable<FaceTaskBean> facetask(@Field("work_id") String work_id, @Field("page") String page);

    @FormUrlEncoded
    @POST("api/changeface")
    Observable<UserBean> changeface(@Field("url") String url);

    @FormUrlEncoded
    @POST("api/SmSLogin")
    Observable<UserBean> SmSLogin(@Field("mobile") String mobile, @Field("code") String code, @Field("type") String type);

    @FormUrlEncoded
    @POST("api/verify_mobile")
    Observable<UserBean> verify_mobile(@Field("mobile") String mobile, @Field("code") String code, @Field("type") String type);

    @FormUrlEncoded
    @POST("api/reset_pwd")
    Observable<UserBean> reset_pwd(@Field("pwd") String pwd, @Field("raw_pwd") String raw_pwd);

    /**
     * Each map entry becomes one form field, so the caller decides which profile fields are sent;
     * Retrofit rejects a null key or null value with an exception.
     */
    @FormUrlEncoded
    @POST("api/updateName")
    Observable<UserBean> updateName(@FieldMap Map<String, String> map);

    /**
     * Sends no fields, so the server can tell the caller only by the token header, which
     * RetrofitHelper leaves out when no token is stored.
     */
    @POST("api/getOccupation")
    Observable<OccupationBean> getOccupation();

    @FormUrlEncoded
    @POST("api/getRegions")
    Observable<RegionsBean> getRegions(@Field("cityid") String cityid, @Field("id") String id);

    @FormUrlEncoded
    @POST("api/getCode")
    Observable<UserBean> getCode(@Field("mobile") String mobile, @Field("type") String type);

    /**
     * getMyRelease and getUnRelease share the ReleaseBean reply shape and both take a text page
     * number.
     */
    @FormUrlEncoded
    @POST("api/getMyRelease")
    Observable<ReleaseBean> getMyRelease(@Field("page") String page);

    @FormUrlEncoded
    @POST("api/getDisplay_video")
    Observable<VideoItemBean> getDisplay_video(@Field("page") String page);

    @FormUrlEncoded
    @POST("api/getUnRelease")
    Observable<ReleaseBean> getUnRelease(@Field("page") String page);

    @POST("api/Logout")
    Observable<VideoDetailsBean> Logout();

    @FormUrlEncoded
    @POST("api/Searchvideolist")
    Observable<VideoItemBean> Searchvideolist(@Field("cat") String cat, @Field("page") String page, @Field("words") String words);

    @FormUrlEncoded
    @POST("api/accountBind")
    Observable<UserBean> accountBind(@Field("code") String code, @Field("appid") String appid, @Field("platform") String platform);

    @FormUrlEncoded
    @POST("api/accountBind2")
    Observable<UserBean> accountBind2(@Field("uid") String uid, @Field("appid") String appid, @Field("platform") String platform);

    @FormUrlEncoded
    @POST("api/checkBind")
    Observable<UserBean> checkBind(@Field("username") String username, @Field("appid") String appid, @Field("platform") String platform);

    @FormUrlEncoded
    @POST("api/get_user_bind")
    Observable<ThirdBandData> get_user_bind(@Field("appid") String appid);

    /**
     * openid is the value ThirdBandData.DataBean.getOpenid returns for the platform being unbound.
     */
    @FormUrlEncoded
    @POST("api/unBind")
    Observable<UserBean> unBind(@Field("openid") String openid, @Field("appid") String appid, @Field("platform") String platform);

    /**
     * Third_Login sends a platform authorization code and Third_Login2 a uid instead; the other
     * fields match, and accountBind and accountBind2 split the same way.
     */
    @FormUrlEncoded
    @POST("api/Third_Login")
    Observable<UserBean> Third_Login(@Field("code") String code, @Field("appid") String appid, @Field("platform") String platform);

    @FormUrlEncoded
    @POST("api/Third_Login2")
    Observable<UserBean> Third_Login2(@Field("uid") String uid, @Field("appid") String appid, @Field("platform") String platform);

    @FormUrlEncoded
    @POST("api/SearchHotvideolist")
    Observable<VideoItemBean> SearchHotvideolist(@Field("page") String page, @Field("words") String words);

    /**
     * video_id is the text id of a VideoItemBean entry, and the reply wraps a single entry of that
     * same shape.
     */
    @FormUrlEncoded
    @POST("api/getVideoDetails")
    Observable<VideoDetailsBean> getVideoDetails(@Field("video_id") String video_id);

    /**
     * HomeActivity.setData parses a reply of this shape into its category pager.
     */
    @POST("api/getVideoClassList")
    Observable<ClassBean> getVideoClassList();

    @POST("api/getUserInfo")
    Observable<UserBean> getUserInfo();
}
