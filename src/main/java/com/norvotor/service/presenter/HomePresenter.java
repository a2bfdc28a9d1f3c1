/*
 * Presenter that turns view requests into DataManager calls and hands each reply back to the
 * attached MyView as a JSON string. Every request method shows a loading indicator, subscribes to
 * a DataManager observable on the io scheduler, observes on the Android main thread, and adds the
 * subscription to one shared CompositeSubscription. Most replies are serialised with Gson and
 * passed to either setData or setVideoData, so a view that starts several requests can partly tell
 * replies apart by which callback fires. Failures show a toast and hide the loading indicator.
 * onCreate must run before any request, because it builds the DataManager and the composite, and
 * onStop cancels whatever is still pending.
 */
package com.norvotor.service.presenter;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.norvotor.app.BasePresenter;
import com.norvotor.base.MyView;
import com.norvotor.service.entity.AccountVerifyBean;
import com.norvotor.service.entity.ClassBean;
import com.norvotor.service.entity.FaceTaskBean;
import com.norvotor.service.entity.OccupationBean;
import com.norvotor.service.entity.RandomBean;
import com.norvotor.service.entity.RegionsBean;
import com.norvotor.service.entity.ReleaseBean;
import com.norvotor.service.entity.UserBean;
import com.norvotor.service.entity.VideoDetailsBean;
import com.norvotor.service.entity.VideoItemBean;
import com.norvotor.service.manager.DataManager;
import com.norvotor.ui.activity.LoginActivity;
import com.norvotor.ui.util.ToastUtils;

import java.util.HashMap;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Keeps the context, the DataManager and the subscription set for one view; mView and isViewAttach
 * are not declared here and come from BasePresenter, which this class extends with MyView as the
 * view type.
 */
public class HomePresenter extends BasePresenter<MyView> {
    /**
     * Context given at construction. It is used to build the DataManager, to show ToastUtils
     * messages in reset_pwd and to start LoginActivity in getUserInfo.
     */
    private Context mContext;
    /**
     * Null until onCreate runs. Every request method dereferences it, so calling one before
     * onCreate throws NullPointerException.
     */
    private DataManager dataManager;
    /**
     * Collects each request's subscription so that onStop can cancel all pending ones in a single
     * call. It is also null until onCreate, and onStop dereferences it as well.
     */
    private CompositeSubscription mCompositeSubscription;

    /**
     * Only stores the context. No DataManager or subscription set exists yet, so onCreate has to
     * follow before any request method is called.
     */
    public HomePresenter(Context context) {
        mContext = context;
    }

    @Override
    public void onCreate() {
        // Both objects are created in this lifecycle callback rather than in the constructor, so
        // the presenter can send requests only after it has run.
        dataManager = new DataManager(mContext);
        mCompositeSubscription = new CompositeSubscription();
    }

    /**
     * Requests cancelled here deliver no further callbacks. For them neither onCompleted nor
     * onError runs, so hideLoading is not called from this class.
     */
    @Override
    public void onStop() {
        // clear() cancels what is pending and, unlike unsubscribe(), leaves the composite open, so
        // requests made after onStop still run.
        if (mCompositeSubscription.hasSubscriptions()) {
            mCompositeSubscription.clear();
        }
    }

    /**
     * Part of the BasePresenter contract. The body is empty, so a message passed in has no effect.
     */
    @Override
    public void getdata(String msg) {

    }

    /**
     * 分类视频列表
     *
     * @param cat  分类ID
     * @param page
     */
    public void getVideoList(String cat, String page) {
        // Shown synchronously on the caller's thread before the request starts. Later it is hidden
        // from onCompleted or onError. Rx treats these as mutually exclusive terminal events, so
        // both of them must call hideLoading.
        mView.showLoading("加载中");
        // subscribeOn moves the DataManager work onto the io scheduler. observeOn brings every
        // callback back to the main thread, where the view can be updated. add registers the
        // subscription so onStop can cancel it.
        mCompositeSubscription.add(dataManager.getVideoList(cat, page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<VideoItemBean>() {

                    @Override
                    public void onCompleted() {
                        // Runs after the last onNext on the success path. The attach check skips
                        // the view when isViewAttach reports it as detached.
                        if (isViewAttach()) mView.hideLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Error path. The toast and hideLoading stand in for onCompleted, which Rx
                        // does not call after onError.
                        if (isViewAttach()) {
                            mView.showToast("数据加载失败");
                            mView.hideLoading();
                        }
                    }

                    // Called once for each item the observable emits. If DataManager emits several
                    // items, setVideoData runs once for each of them.
                    @Override
                    public void onNext(VideoItemBean bean) {
                        if (isViewAttach()) {
                            // The bean is turned back into JSON with a new Gson instance, so the
                            // view receives a string and parses it itself. The category list
                            // arrives on setVideoData.
                            mView.setVideoData(new Gson().toJson(bean));
                        }
                    }

                }));
    }

    /***
     * 获取展示视频
     *
     * @param page
     **/
    public void getDisplay_video(String page) {
        mView.showLoading("加载中");
        // Uses the same pipeline and callbacks as getVideoList; only the DataManager call differs.
        // Both methods deliver VideoItemBean JSON to setVideoData, so a view that uses both cannot
        // tell the replies apart by callback.
        mCompositeSubscription.add(dataManager.getDisplay_video(page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<VideoItemBean>() {

                    @Override
                    public void onCompleted() {
                        if (isViewAttach()) mView.hideLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (isViewAttach()) {
                            mView.showToast("数据加载失败");
                            mView.hideLoading();
                        }
                    }

                    @Override
                    public void onNext(VideoItemBean bean) {
                        if (isViewAttach()) {
                            mView.setVideoData(new Gson().toJson(bean));
                        }
                    }
                }));
    }

    /***
     * 账号绑定
     *
     * @param code
     * @param appid
     * @param platform
     **/
    public void accountBind(String code, String appid, String platform) {
        mView.showLoading("加载中");
        // code, appid and platform are forwarded unchanged. The UserBean reply goes to setData,
        // whereas checkBind sends its UserBean to setVideoData.
        mCompositeSubscription.add(dataManager.accountBind(code, appid,platform)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UserBean>() {

                    @Override
                    public void onCompleted() {
                        if (isViewAttach()) mView.hideLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (isViewAttach()) {
                            mView.showToast("数据加载失败");
                            mView.hideLoading();
                        }
                    }

                    @Override
                    public void onNext(UserBean bean) {
                        if (isViewAttach()) {
                            // The bean's code is not inspected before it is delivered. A reply
                            // that reports failure through its code still reaches setData, and the
                            // view must check it there.
                            mView.setData(new Gson().toJson(bean));
                        }
                    }
                }));
    }

    /***
     * 申请vip
     *
     * @param name
     * @param mobile
     * @param wechat
     * @param reason
     **/
    public void applyvip(String name, String mobile, String wechat, String reason) {
        mView.showLoading("加载中");
        // name, mobile, wechat and reason are forwarded in that order to DataManager.vip_Apply. The
        // result goes to setData.
        mCompositeSubscription.add(dataManager.vip_Apply(name, mobile, wechat,reason)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UserBean>() {

                    @Override
                    public void onCompleted() {
                        if (isViewAttach()) mView.hideLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (isViewAttach()) {
                            mView.showToast("数据加载失败");
                            mView.hideLoading();
                        }
                    }

                    @Override
                    public void onNext(UserBean bean) {
                        if (isViewAttach()) {
                            // As in the other UserBean methods without a code check, every reply,
                            // whatever its code, is passed on as JSON.
                            mView.setData(new Gson().toJson(bean));
                        }
                    }
                }));
    }

    /***
     * 心情上传
     *
     * @param url
     * @param video_id
     **/
    public void uploadTableSentiment(String url, String video_id) {
        mView.showLoading("加载中");
        // url and video_id are passed to DataManager.uploadTableSentiment in that order. The
        // UserBean reply goes to setData.
        mCompositeSubscription.add(dataManager.uploadTableSentiment(url, video_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UserBean>() {

                    @Override
                    public void onCompleted() {
                        if (isViewAttach()) mView.hideLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (isViewAttach()) {
                            mView.showToast("数据加载失败");
                            mView.hideLoading();
                        }
                    }

                    @Override
                    public void onNext(UserBean bean) {
                        if (isViewAttach()) {
                            // Delivered without a code check, so the view decides from the JSON
                            // whether the upload was accepted.
                            mView.setData(new Gson().toJson(bean));
                        }
                    }
                }));
    }

    /***
     * 关联视频上传数据库
     *
     * @param videoid
     * @param src
     * @param withaudio
     ***/
    public void uploadEmbedVideo(String videoid, String src, String withaudio) {
        mView.showLoading("加载中");
        // All three values travel as strings, withaudio included, and they are forwarded in the
        // order videoid, src, withaudio. Nothing is parsed or validated here.
        mCompositeSubscription.add(dataManager.uploadEmbedVideo(videoid, src, withaudio)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UserBean>() {

                    @Override
                    public void onCompleted() {
                        if (isViewAttach()) mView.hideLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (isViewAttach()) {
                            mView.showToast("数据加载失败");
                            mView.hideLoading();
                        }
                    }

                    @Override
                    public void onNext(UserBean bean) {
                        if (isViewAttach()) {
                            mView.setData(new Gson().toJson(bean));
                        }
                    }
                }));
    }

    /***
     * 人脸任务
     *
     * @param work_id
     * @param page
     **/
    public void facetask(String work_id, String page) {
        mView.showLoading("加载中");
        // work_id and page are forwarded unchanged. The reply is a FaceTaskBean rather than a
        // UserBean, yet it reaches the view through the same setData callback.
        mCompositeSubscription.add(dataManager.facetask(work_id, page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<FaceTaskBean>() {

                    @Override
                    public void onCompleted() {
                        if (isViewAttach()) mView.hideLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (isViewAttach()) {
                            mView.showToast("数据加载失败");
                            mView.hideLoading();
                        }
                    }

                    @Override
                    public void onNext(FaceTaskBean bean) {
                        if (isViewAttach()) {
                            // The view must know it asked for a face task, because setData does
                            // not say which request produced the JSON.
                            mView.setData(new Gson().toJson(bean));
                        }
                    }
                }));
    }

    /***
     * 检查是否绑定
     *
     * @param username
     * @param appid
     * @param platform
     **/
    public void checkBind(String username, String appid, String platform) {
        mView.showLoading("加载中");
        // username, appid and platform are forwarded in that order. Unlike accountBind and
        // Third_Login, the reply goes to setVideoData.
        mCompositeSubscription.add(dataManager.checkBind(username, appid, platform)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UserBean>() {

                    @Override
                    public void onCompleted() {
                        if (isViewAttach()) mView.hideLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (isViewAttach()) {
                            mView.showToast("数据加载失败");
                            mView.hideLoading();
                        }
                    }

                    @Override
                    public void onNext(UserBean bean) {
                        if (isViewAttach()) {
                            // The observer captures the platform argument and writes it into the
                            // bean before serialising. As a result the JSON sent to setVideoData
                            // carries the platform the check was made for. For example,
                            // checkBind(user, appId, "demo") produces JSON with its platform set
                            // to "demo", whatever value the reply held.
                            bean.setPlatform(platform);
                            mView.setVideoData(new Gson().toJson(bean));
                        }
                    }
                }));
    }

    /***
     * 第三方登录
     *
     * @param code
     * @param appid
     * @param platform
     **/
    public void Third_Login(String code, String appid, String platform) {
        mView.showLoading("加载中");
        // Takes the same three arguments as accountBind but calls DataManager.Third_Login. The
        // UserBean JSON goes to setData.
        mCompositeSubscription.add(dataManager.Third_Login(code, appid, platform)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UserBean>() {

                    @Override
                    public void onCompleted() {
                        if (isViewAttach()) mView.hideLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (isViewAttach()) {
                            mView.showToast("数据加载失败");
                            mView.hideLoading();
                        }
                    }

                    @Override
                    public void onNext(UserBean bean) {
                        if (isViewAttach()) {
                            mView.setData(new Gson().toJson(bean));
                        }
                    }
                }));
    }

    /***
     * 获取我发布的视频
     *
     * @param page
     **/
    public void getMyRelease(String page) {
        mView.showLoading("加载中");
        // ReleaseBean JSON is sent to setVideoData. getUnRelease uses the same bean type and the
        // same callback, so the caller must track which of the two it started.
        mCompositeSubscription.add(dataManager.getMyRelease(page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ReleaseBean>() {

                    @Override
                    public void onCompleted() {
                        if (isViewAttach()) mView.hideLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (isViewAttach()) {
                            mView.showToast("数据加载失败");
                            mView.hideLoading();
                        }
                    }

                    @Override
                    public void onNext(ReleaseBean bean) {
                        if (isViewAttach()) {
                            mView.setVideoData(new Gson().toJson(bean));
                        }
                    }
                }));
    }

    /***
     * 验证账号
     *
     * @param videoid
     * ***/
    public void AccountVerify(String videoid) {
        mView.showLoading("加载中");
        // The single videoid argument is passed to DataManager.account_verify. The
        // AccountVerifyBean reply goes to setData.
        mCompositeSubscription.add(dataManager.account_verify(videoid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<AccountVerifyBean>() {

                    @Override
                    public void onCompleted() {
                        if (isViewAttach()) mView.hideLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (isViewAttach()) {
                            // This failure toast uses different text from the one in the methods
                            // above. From here to the end of the class, every error path uses this
                            // shorter text.
                            mView.showToast("加载失败");
                            mView.hideLoading();
                        }
                    }

                    @Override
                    public void onNext(AccountVerifyBean bean) {
                        if (isViewAttach()) {
                            mView.setData(new Gson().toJson(bean));
                        }
                    }
                }));
    }

    /***
     * 提交后台
     *
     * @param name
     * @param reason
     * @param start
     * @param end
     * @param img
     ****/
    public void upRecommendVideo(String name, String reason, String start, String end, String img) {
        mView.showLoading("加载中");
        // Five strings are forwarded in the order name, reason, start, end, img. start and end are
        // neither parsed nor range-checked here.
        mCompositeSubscription.add(dataManager.upRecommendVideo(name, reason, start, end, img)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<VideoItemBean>() {
                    @Override
                    public void onCompleted() {
                        if (isViewAttach()) mView.hideLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (isViewAttach()) {
                            mView.showToast("数据加载失败");
                            mView.hideLoading();
                        }
                    }

                    @Override
                    public void onNext(VideoItemBean bean) {
                        if (isViewAttach()) {
                            // The reply is read as a VideoItemBean, the same type the list methods
                            // use. Unlike those methods, it is sent to setData rather than
                            // setVideoData.
                            mView.setData(new Gson().toJson(bean));
                        }
                    }
                }));
    }

    /***
     * 获取未审核
     *
     * @param page
     **/
    public void getUnRelease(String page) {
        mView.showLoading("加载中");
        // Same flow as getMyRelease, with only the DataManager call changed. Both methods deliver
        // ReleaseBean JSON to setVideoData.
        mCompositeSubscription.add(dataManager.getUnRelease(page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ReleaseBean>() {

                    @Override
                    public void onCompleted() {
                        if (isViewAttach()) mView.hideLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (isViewAttach()) {
                            mView.showToast("数据加载失败");
                            mView.hideLoading();
                        }
                    }

                    @Override
                    public void onNext(ReleaseBean bean) {
                        if (isViewAttach()) {
                            mView.setVideoData(new Gson().toJson(bean));
                        }
                    }
                }));
    }

    /***
     * 登录
     *
     * @param account
     * @param pwd
     ***/
    public void Login(String account, String pwd) {
        mView.showLoading("加载中");
        // account and pwd are passed exactly as given. No trimming or empty check happens in this
        // class.
        mCompositeSubscription.add(dataManager.Login(account, pwd)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UserBean>() {

                    @Override
                    public void onCompleted() {
                        if (isViewAttach()) mView.hideLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (isViewAttach()) {
                            mView.showToast("加载失败");
                            mView.hideLoading();
                        }
                    }

                    @Override
                    public void onNext(UserBean bean) {
                        if (isViewAttach()) {
                            // The result goes to setData whatever its code. A login the server
                            // rejects therefore reaches the view as ordinary data, and the view
                            // must inspect the code.
                            mView.setData(new Gson().toJson(bean));
                        }
                    }
                }));
    }

    /***
     * 重置密码
     *
     * @param pwd
     * @param raw_pwd
     * ***/
    public void reset_pwd(String pwd, String raw_pwd) {
        mView.showLoading("加载中");
        // pwd and raw_pwd are forwarded in that order to DataManager.reset_pwd.
        mCompositeSubscription.add(dataManager.reset_pwd(pwd, raw_pwd)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UserBean>() {

                    @Override
                    public void onCompleted() {
                        if (isViewAttach()) mView.hideLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (isViewAttach()) {
                            mView.showToast("加载失败");
                            mView.hideLoading();
                        }
                    }

                    @Override
                    public void onNext(UserBean bean) {
                        if (isViewAttach()) {
                            // Only code 0 counts as success. A reply with code 0 goes to
                            // setVideoData. A reply with any other code, such as 1, shows its msg
                            // and never reaches the view's data callbacks.
                            if (bean.getCode() == 0) {
                                mView.setVideoData(new Gson().toJson(bean));
                            } else {
                                // This message is shown through ToastUtils on mContext, not
                                // through mView.showToast. It still runs only while the view is
                                // attached, because of the enclosing check.
                                ToastUtils.show(mContext, bean.getMsg());
                            }
                        }
                    }
                }));
    }

    /***
     * 修改手机号
     *
     * @param mobile
     * @param code
     **/
    public void change_mobile(String mobile, String code) {
        mView.showLoading("加载中");
        // change_mobile, verify_mobile and verify_bandmobile all take (mobile, code), differ only
        // in the DataManager call, and send the UserBean JSON to setData.
        mCompositeSubscription.add(dataManager.change_mobile(mobile, code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UserBean>() {

                    @Override
                    public void onCompleted() {
                        if (isViewAttach()) mView.hideLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (isViewAttach()) {
                            mView.showToast("加载失败");
                            mView.hideLoading();
                        }
                    }

                    @Override
                    public void onNext(UserBean bean) {
                        if (isViewAttach()) {
                            mView.setData(new Gson().toJson(bean));
                        }
                    }
                }));
    }

    /***
     * 修改手机号验证
     *
     * @param mobile
     * @param code
     **/
    public void verify_mobile(String mobile, String code) {
        mView.showLoading("加载中");
        // Same flow as change_mobile. The view cannot tell the two replies apart by callback, so
        // it must remember which request is pending.
        mCompositeSubscription.add(dataManager.verify_mobile(mobile, code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UserBean>() {

                    @Override
                    public void onCompleted() {
                        if (isViewAttach()) mView.hideLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (isViewAttach()) {
                            mView.showToast("加载失败");
                            mView.hideLoading();
                        }
                    }

                    @Override
                    public void onNext(UserBean bean) {
                        if (isViewAttach()) {
                            mView.setData(new Gson().toJson(bean));
                        }
                    }
                }));
    }

    /***
     * 绑定验证码
     *
     * @param mobile
     * @param code
     ****/
    public void verify_bandmobile(String mobile, String code) {
        mView.showLoading("加载中");
        // Same (mobile, code) pair and setData callback as the two methods above, routed to
        // DataManager.verify_bandmobile.
        mCompositeSubscription.add(dataManager.verify_bandmobile(mobile, code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UserBean>() {

                    @Override
                    public void onCompleted() {
                        if (isViewAttach()) mView.hideLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (isViewAttach()) {
                            mView.showToast("加载失败");
                            mView.hideLoading();
                        }
                    }

                    @Override
                    public void onNext(UserBean bean) {
                        if (isViewAttach()) {
                            mView.setData(new Gson().toJson(bean));
                        }
                    }
                }));
    }

    /***
     * 获取匹配视频
     ****/
    public void getMatchvideolist() {
        mView.showLoading("加载中");
        // Takes no arguments. The RandomBean reply is serialised and passed to setData.
        mCompositeSubscription.add(dataManager.getMatchvideolist()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RandomBean>() {

                    @Override
                    public void onCompleted() {
                        if (isViewAttach()) mView.hideLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (isViewAttach()) {
                            mView.showToast("加载失败");
                            mView.hideLoading();
                        }
                    }

                    @Override
                    public void onNext(RandomBean bean) {
                        if (isViewAttach()) {
                            mView.setData(new Gson().toJson(bean));
                        }
                    }
                }));
    }

    /***
     * 获取用户个人信息，失败时跳转登录页
     *
     * ***/
    public void getUserInfo() {
        mView.showLoading("加载中");
        // Takes no arguments. The reply's code decides whether the view gets data or the login
        // screen opens.
        mCompositeSubscription.add(dataManager.getUserInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UserBean>() {

                    @Override
                    public void onCompleted() {
                        if (isViewAttach()) mView.hideLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (isViewAttach()) {
                            mView.showToast("加载失败");
                            mView.hideLoading();
                        }
                    }

                    @Override
                    public void onNext(UserBean bean) {
                        if (isViewAttach()) {
                            // Code 0 delivers the profile to setData. Any other code starts
                            // LoginActivity from mContext instead, and the view receives no data.
                            if (bean.getCode() == 0) {
                                mView.setData(new Gson().toJson(bean));
                            } else {
                                // This branch runs only for a reply that arrived with a non-zero
                                // code. A transport error takes the onError path, which only shows
                                // a toast and does not open the login screen.
                                mContext.startActivity(new Intent(mContext, LoginActivity.class));
                            }

                        }
                    }
                }));
    }

    /*****
     * 更新用户信息
     *
     * @param map
     ***/
    public void updateInfo(HashMap<String, String> map) {
        mView.showLoading("加载中");
        // The whole map is passed to DataManager.updateName, and its keys and values are not
        // checked here. An empty map is forwarded as it is. The reply goes to setVideoData.
        mCompositeSubscription.add(dataManager.updateName(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UserBean>() {
                    @Override
                    public void onCompleted() {
                        if (isViewAttach()) mView.hideLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (isViewAttach()) {
                            mView.showToast("加载失败");
                            mView.hideLoading();
                        }
                    }

                    @Override
                    public void onNext(UserBean bean) {
                        if (isViewAttach()) {
                            mView.setVideoData(new Gson().toJson(bean));
                        }
                    }
                }));
    }

    /*****
     * 职业信息
     ***/
    public void getOccupation() {
        mView.showLoading("加载中");
        // Takes no arguments. The OccupationBean reply is serialised and passed to setData.
        mCompositeSubscription.add(dataManager.getOccupation()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<OccupationBean>() {
                    @Override
                    public void onCompleted() {
                        if (isViewAttach()) mView.hideLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (isViewAttach()) {
                            mView.showToast("加载失败");
                            mView.hideLoading();
                        }
                    }

                    @Override
                    public void onNext(OccupationBean bean) {
                        if (isViewAttach()) {
                            mView.setData(new Gson().toJson(bean));
                        }
                    }
                }));
    }

    /****
     * 地区列表
     *
     * @param cityid
     * @param id
     ***/
    public void getRegions(String cityid, String id) {
        mView.showLoading("加载中");
        // cityid and id are forwarded in that order. The RegionsBean reply goes to setData.
        mCompositeSubscription.add(dataManager.getRegions(cityid, id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RegionsBean>() {
                    @Override
                    public void onCompleted() {
                        if (isViewAttach()) mView.hideLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (isViewAttach()) {
                            mView.showToast("加载失败");
                            mView.hideLoading();
                        }
                    }

                    @Override
                    public void onNext(RegionsBean bean) {
                        if (isViewAttach()) {
                            mView.setData(new Gson().toJson(bean));
                        }
                    }
                }));
    }

    /***
     * 短信登录
     *
     * @param mobile
     * @param code
     ***/
    public void SmsLogin(String mobile, String code) {
        mView.showLoading("加载中");
        // Calls DataManager.SmSLogin with mobile and code. Unlike Login, the reply goes to
        // setVideoData, so the two login paths report through different callbacks.
        mCompositeSubscription.add(dataManager.SmSLogin(mobile, code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UserBean>() {
                    @Override
                    public void onCompleted() {
                        if (isViewAttach()) mView.hideLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (isViewAttach()) {
                            mView.showToast("加载失败");
                            mView.hideLoading();
                        }
                    }

                    @Override
                    public void onNext(UserBean bean) {
                        if (isViewAttach()) {
                            // Sent without a code check, so the view must read the code from the
                            // JSON to know whether the SMS login succeeded.
                            mView.setVideoData(new Gson().toJson(bean));
                        }
                    }
                }));
    }

    /***
     * 退出
     ****/
    public void Logout() {
        mView.showLoading("加载中");
        // Takes no arguments. The reply is typed as VideoDetailsBean and forwarded to setData as
        // JSON.
        mCompositeSubscription.add(dataManager.Logout()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<VideoDetailsBean>() {
                    @Override
                    public void onCompleted() {
                        if (isViewAttach()) mView.hideLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (isViewAttach()) {
                            mView.showToast("加载失败");
                            mView.hideLoading();
                        }
                    }

                    @Override
                    public void onNext(VideoDetailsBean bean) {
                        if (isViewAttach()) {
                            mView.setData(new Gson().toJson(bean));
                        }
                    }
                }));
    }

    /***
     * 获取验证码
     *
     * @param mobile
     * @param type
     **/
    public void getCode(String mobile, String type) {
        mView.showLoading("加载中");
        // mobile and type are forwarded to DataManager.getCode. getBandCode sends the same call
        // with the same arguments.
        mCompositeSubscription.add(dataManager.getCode(mobile, type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UserBean>() {
                    @Override
                    public void onCompleted() {
                        if (isViewAttach()) mView.hideLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (isViewAttach()) {
                            mView.showToast("加载失败");
                            mView.hideLoading();
                        }
                    }

                    @Override
                    public void onNext(UserBean bean) {
                        // On success nothing reaches the view's data callbacks: only a reply with
                        // a non-zero code shows its msg as a toast. A reply with code 0 produces
                        // no view call except hideLoading in onCompleted.
                        if (isViewAttach() && bean.getCode() != 0) {
                            mView.showToast(bean.getMsg());
                        }
                    }
                }));

    }

    /***
     * 获取绑定验证码
     *
     * @param mobile
     * @param type
     ***/
    public void getBandCode(String mobile, String type) {
        mView.showLoading("加载中");
        // Calls the same DataManager.getCode as getCode. The only difference lies in how the reply
        // is handled.
        mCompositeSubscription.add(dataManager.getCode(mobile, type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UserBean>() {
                    @Override
                    public void onCompleted() {
                        if (isViewAttach()) mView.hideLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (isViewAttach()) {
                            mView.showToast("加载失败");
                            mView.hideLoading();
                        }
                    }

                    @Override
                    public void onNext(UserBean bean) {
                        if (isViewAttach()) {
                            // Every reply, whatever its code, goes to setVideoData as JSON, so the
                            // view itself tells success from failure.
                            mView.setVideoData(new Gson().toJson(bean));
                        }
                    }
                }));
    }


    /**
     * 获取视频分类列表，参数未使用
     *
     * @param name
     * @param tag
     * @param start
     * @param count
     */
    public void getSearchBooks(String name, String tag, int start, int count) {
        mView.showLoading("加载中");
        // The request uses only getVideoClassList, so repeated calls with different arguments all
        // send the same request.
        mCompositeSubscription.add(dataManager.getVideoClassList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ClassBean>() {

                    @Override
                    public void onCompleted() {
                        if (isViewAttach()) mView.hideLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (isViewAttach()) {
                            mView.showToast("加载失败");
                            mView.hideLoading();
                        }
                    }

                    @Override
                    public void onNext(ClassBean bean) {
                        if (isViewAttach()) {
                            // The ClassBean reply is serialised and sent to setData, as in most of
                            // the methods above.
                            mView.setData(new Gson().toJson(bean));
                        }
                    }
                }));
    }


}
