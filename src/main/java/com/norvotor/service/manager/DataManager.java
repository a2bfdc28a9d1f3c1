/*
 * Wraps the RetrofitService obtained from RetrofitHelper and exposes one method per server call,
 * each returning that service's rx Observable with no operators added. Because nothing here
 * subscribes, a request runs only when a caller subscribes, and the caller picks the threads;
 * ClassVideoPresenter, for example, subscribes on the io scheduler and observes on the main
 * thread. Most methods forward their arguments unchanged, while getMatchvideolist, SmSLogin,
 * verify_mobile, verify_bandmobile and uploadEmbedVideo add a fixed string argument of their own.
 */
package com.norvotor.service.manager;

import android.content.Context;

import com.norvotor.service.RetrofitHelper;
import com.norvotor.service.RetrofitService;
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

import java.util.HashMap;

import rx.Observable;

public class DataManager {
	/**
	 * Set once in the constructor and never replaced; every method below delegates to it.
	 */
	private RetrofitService mRetrofitservice;
	public DataManager(Context context){
		// Each new DataManager asks RetrofitHelper for the service again with its own context, so
		// ClassVideoPresenter builds one in onCreate before it can call any request method.
		mRetrofitservice = RetrofitHelper.getInstance(context).getServer();
	}

	/**
	 * The only method with int paging arguments: start and count go out as ints, whereas the video
	 * list methods below take page as a String.
	 */
	public Observable<Book> getSearchBooks(String name, String tag, int start, int count){
        return mRetrofitservice.getSearchBooks(name, tag, start, count);
    }

    public Observable<VideoItemBean> upRecommendVideo(String name, String reason, String start, String end, String img){
        return mRetrofitservice.upRecommendVideo(name, reason, start, end, img);
    }

    public Observable<UserBean> uploadEmbedVideo(String videoid, String src, String withaudio){
        // Always sends "2" as the first argument. The caller supplies only videoid, src and withaudio.
        return mRetrofitservice.uploadEmbedVideo("2", videoid, src, withaudio);
    }

    public Observable<UserBean> vip_Apply(String name, String mobile, String wechat, String reason){
        return mRetrofitservice.vip_Apply(name, mobile, wechat, reason);
    }

    public Observable<VideoItemBean> getVideoList(String cat, String page){
        return mRetrofitservice.getVideoList(cat, page);
    }

    public Observable<VideoItemBean> getBainianVideo(String page){
        return mRetrofitservice.getBainianVideo(page);
    }

    public Observable<VideoItemBean> getHotvideolist(String page){
        return mRetrofitservice.getHotvideolist(page);
    }
    
    public Observable<RandomBean> getMatchvideolist(){
        // Always passes "1" as the only argument, so every call makes the same request; the
        // RandomBean reply holds one DataBean, not a list.
        return mRetrofitservice.getMatchvideolist("1");
    }
    public Observable<AccountVerifyBean> account_verify(String videoid){
        return mRetrofitservice.account_verify(videoid);
    }

    public Observable<VideoItemBean> getClassvideolist(String cat, String page){
        return mRetrofitservice.getClassvideolist(cat, page);
    }

    public Observable<UserBean> uploadTableSentiment(String url, String video_id){
        return mRetrofitservice.uploadTableSentiment(url, video_id);
    }

    public Observable<UserBean> change_mobile(String mobile, String code){
        return mRetrofitservice.change_mobile(mobile, code);
    }

    public Observable<UserBean> Login(String account, String pwd){
        return mRetrofitservice.Login(account, pwd);
    }

    /**
     * work_id and page are forwarded as strings; the FaceTaskBean reply carries a list of WorkBean
     * entries.
     */
    public Observable<FaceTaskBean> facetask(String work_id, String page){
        return mRetrofitservice.facetask(work_id, page);
    }

    public Observable<UserBean> changeface(String url){
        return mRetrofitservice.changeface(url);
    }

    /**
     * SmSLogin, verify_mobile and verify_bandmobile each append a fixed last argument: "1" here,
     * "2" and "3" below, and the latter two share one service method.
     */
    public Observable<UserBean> SmSLogin(String mobile, String code){
        return mRetrofitservice.SmSLogin(mobile, code, "1");
    }

    public Observable<UserBean> verify_mobile(String mobile, String code){
        return mRetrofitservice.verify_mobile(mobile, code, "2");
    }

    /**
     * Same service call as verify_mobile, told apart only by sending "3" instead of "2".
     */
    public Observable<UserBean> verify_bandmobile(String mobile, String code){
        return mRetrofitservice.verify_mobile(mobile, code, "3");
    }

    public Observable<UserBean> reset_pwd(String pwd, String raw_pwd){
        return mRetrofitservice.reset_pwd(pwd, raw_pwd);
    }

    /**
     * The map is passed on as given, so the caller decides which keys are sent.
     */
    public Observable<UserBean> updateName(HashMap<String, String> map){
        return mRetrofitservice.updateName(map);
    }

    public Observable<OccupationBean> getOccupation(){
        return mRetrofitservice.getOccupation();
    }

    public Observable<RegionsBean> getRegions(String cityid, String id){
        return mRetrofitservice.getRegions(cityid, id);
    }

    public Observable<UserBean> getCode(String mobile, String type){
        return mRetrofitservice.getCode(mobile, type);
    }

    public Observable<ReleaseBean> getMyRelease(String page){
        return mRetrofitservice.getMyRelease(page);
    }

    public Observable<VideoItemBean> getDisplay_video(String page){
        return mRetrofitservice.getDisplay_video(page);
    }

    public Observable<ReleaseBean> getUnRelease(String page){
        return mRetrofitservice.getUnRelease(page);
    }

    /**
     * Logout's reply is typed as VideoDetailsBean, not UserBean, so subscribers receive that
     * class.
     */
    public Observable<VideoDetailsBean> Logout(){
        return mRetrofitservice.Logout();
    }

    public Observable<VideoItemBean> Searchvideolist(String cat, String page, String words){
        return mRetrofitservice.Searchvideolist(cat, page, words);
    }

    /**
     * accountBind takes a code while accountBind2 takes a uid; both forward appid and platform
     * unchanged, and the Third_Login pair below follows the same split.
     */
    public Observable<UserBean> accountBind(String code, String appid, String platform){
        return mRetrofitservice.accountBind(code, appid, platform);
    }

    public Observable<UserBean> accountBind2(String uid, String appid, String platform){
        return mRetrofitservice.accountBind2(uid, appid, platform);
    }

    public Observable<UserBean> checkBind(String username, String appid, String platform){
        return mRetrofitservice.checkBind(username, appid, platform);
    }

    public Observable<ThirdBandData> get_user_bind(String appid){
        return mRetrofitservice.get_user_bind(appid);
    }

    public Observable<UserBean> unBind(String openid, String appid, String platform){
        return mRetrofitservice.unBind(openid, appid, platform);
    }

    public Observable<UserBean> Third_Login(String code, String appid, String platform){
        return mRetrofitservice.Third_Login(code, appid, platform);
    }

    public Observable<UserBean> Third_Login2(String uid, String appid, String platform){
        return mRetrofitservice.Third_Login2(uid, appid, platform);
    }

    /**
     * Unlike Searchvideolist, this search takes no cat argument.
     */
    public Observable<VideoItemBean> SearchHotvideolist(String page, String words){
        return mRetrofitservice.SearchHotvideolist(page, words);
    }
    public Observable<VideoDetailsBean> getVideoDetails(String video_id){
        return mRetrofitservice.getVideoDetails(video_id);
    }
    public Observable<ClassBean> getVideoClassList(){
        return mRetrofitservice.getVideoClassList();
    }
    public Observable<UserBean> getUserInfo(){
        return mRetrofitservice.getUserInfo();
    }

}
