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

/**
 * Thin pass-through to RetrofitService. Every method returns the service's Observable unchanged,
 * so the caller picks the threads and owns the subscription.
 */
public class DataManager {
	private RetrofitService mRetrofitservice;
	/**
	 * The service is fetched once per DataManager from the RetrofitHelper instance for this
	 * context. Every call below goes through that one object.
	 */
	public DataManager(Context context){
		mRetrofitservice = RetrofitHelper.getInstance(context).getServer();
	}

	/**
	 * start and count are ints here, while most other methods take their paging values as Strings.
	 * Callers convert before calling the other methods.
	 */
	public Observable<Book> getSearchBooks(String name, String tag, int start, int count){
        return mRetrofitservice.getSearchBooks(name, tag, start, count);
    }

    public Observable<VideoItemBean> upRecommendVideo(String name, String tag, String start, String count, String img){
        return mRetrofitservice.upRecommendVideo(name, tag, start, count, img);
    }

    public Observable<UserBean> uploadEmbedVideo(String tag, String start, String count){
        // Always sends "2" as the first argument. The caller supplies only tag, start and count.
        return mRetrofitservice.uploadEmbedVideo("2", tag, start, count);
    }

    public Observable<UserBean> vip_Apply(String name, String tag, String start, String count){
        return mRetrofitservice.vip_Apply(name, tag, start, count);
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
        // Takes no arguments and always sends "1".
        return mRetrofitservice.getMatchvideolist("1");
    }
    public Observable<AccountVerifyBean> account_verify(String videoid){
        return mRetrofitservice.account_verify(videoid);
    }

    public Observable<VideoItemBean> getClassvideolist(String cat, String page){
        return mRetrofitservice.getClassvideolist(cat, page);
    }

    public Observable<UserBean> uploadTableSentiment(String cat, String page){
        return mRetrofitservice.uploadTableSentiment(cat, page);
    }

    public Observable<UserBean> change_mobile(String cat, String page){
        return mRetrofitservice.change_mobile(cat, page);
    }

    public Observable<UserBean> Login(String name, String pwd){
        return mRetrofitservice.Login(name, pwd);
    }

    public Observable<FaceTaskBean> facetask(String name, String pwd){
        return mRetrofitservice.facetask(name, pwd);
    }

    public Observable<UserBean> changeface(String name){
        return mRetrofitservice.changeface(name);
    }

    public Observable<UserBean> SmSLogin(String name, String pwd){
        // Sends "1" as the third argument on every call.
        return mRetrofitservice.SmSLogin(name, pwd, "1");
    }

    /**
     * verify_mobile and verify_bandmobile call the same service method. They differ only in the
     * third argument: "2" here and "3" in verify_bandmobile.
     */
    public Observable<UserBean> verify_mobile(String name, String pwd){
        return mRetrofitservice.verify_mobile(name, pwd, "2");
    }

    public Observable<UserBean> verify_bandmobile(String name, String pwd){
        return mRetrofitservice.verify_mobile(name, pwd, "3");
    }

    public Observable<UserBean> reset_pwd(String name, String pwd){
        return mRetrofitservice.reset_pwd(name, pwd);
    }

    public Observable<UserBean> updateName(HashMap<String, String> name){
        return mRetrofitservice.updateName(name);
    }

    public Observable<OccupationBean> getOccupation(){
        return mRetrofitservice.getOccupation();
    }

    public Observable<RegionsBean> getRegions(String cityid, String id){
        return mRetrofitservice.getRegions(cityid, id);
    }

    public Observable<UserBean> getCode(String name, String pwd){
        return mRetrofitservice.getCode(name, pwd);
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
     * Logout is typed as VideoDetailsBean, so subscribers must observe that type rather than
     * UserBean.
     */
    public Observable<VideoDetailsBean> Logout(){
        return mRetrofitservice.Logout();
    }

    public Observable<VideoItemBean> Searchvideolist(String cat, String page, String words){
        return mRetrofitservice.Searchvideolist(cat, page, words);
    }

    public Observable<UserBean> accountBind(String cat, String page, String words){
        return mRetrofitservice.accountBind(cat, page, words);
    }

    /**
     * accountBind2 has the same parameters as accountBind but calls a separate service method.
     * Third_Login2 below mirrors Third_Login in the same way.
     */
    public Observable<UserBean> accountBind2(String cat, String page, String words){
        return mRetrofitservice.accountBind2(cat, page, words);
    }

    public Observable<UserBean> checkBind(String cat, String page, String words){
        return mRetrofitservice.checkBind(cat, page, words);
    }

    public Observable<ThirdBandData> get_user_bind(String cat){
        return mRetrofitservice.get_user_bind(cat);
    }

    public Observable<UserBean> unBind(String cat, String page, String words){
        return mRetrofitservice.unBind(cat, page, words);
    }

    public Observable<UserBean> Third_Login(String cat, String page, String words){
        return mRetrofitservice.Third_Login(cat, page, words);
    }

    public Observable<UserBean> Third_Login2(String cat, String page, String words){
        return mRetrofitservice.Third_Login2(cat, page, words);
    }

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
