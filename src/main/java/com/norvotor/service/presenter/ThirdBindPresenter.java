/*
 * Runs the app's account and video requests for one view and hands each result back as a JSON
 * string. The owner must call onCreate before anything else: it builds the DataManager and the
 * CompositeSubscription that every request method uses. Each request method follows the same path.
 * It shows a loading indicator, subscribes to a DataManager observable on the IO scheduler, and
 * receives callbacks on the Android main thread. Each result bean is serialized with Gson and
 * passed to one of the view's setters. onStop cancels whatever is still running through the shared
 * composite, and each callback touches mView only while isViewAttach() returns true.
 */
package com.norvotor.service.presenter;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.norvotor.app.BasePresenter;
import com.norvotor.service.entity.AccountVerifyBean;
import com.norvotor.service.entity.ClassBean;
import com.norvotor.service.entity.OccupationBean;
import com.norvotor.service.entity.RandomBean;
import com.norvotor.service.entity.RegionsBean;
import com.norvotor.service.entity.ReleaseBean;
import com.norvotor.service.entity.ThirdBandData;
import com.norvotor.service.entity.UserBean;
import com.norvotor.service.entity.VideoDetailsBean;
import com.norvotor.service.entity.VideoItemBean;
import com.norvotor.service.manager.DataManager;
import com.norvotor.service.view.ThirdBindView;
import com.norvotor.ui.activity.LoginActivity;
import com.norvotor.ui.util.ToastUtils;

import java.util.HashMap;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Binding the base class to ThirdBindView lets every callback reach setData, setVideoData,
 * setUnBind and setBinddata through the inherited mView, so the view must implement all of them
 * even if it uses only a few.
 */
public class ThirdBindPresenter extends BasePresenter<ThirdBindView> {

    /**
     * Assigned in onCreate, not in the constructor, and every request method dereferences it, so
     * calling any request before onCreate throws a NullPointerException.
     */
    private DataManager dataManager;
    /**
     * Held for the presenter's whole lifetime and used in three places: to build the DataManager,
     * to show server messages in reset_pwd, and to launch LoginActivity from getUserInfo.
     */
    private Context mContext;
    /**
     * Collects the Subscription returned by every request started here, so that onStop can cancel
     * all of them in one call. Like dataManager, it stays null until onCreate runs.
     */
    private CompositeSubscription mCompositeSubscription;


    /**
     * Only stores the context and creates no network objects, so a presenter that is constructed
     * but never passed through onCreate cannot run requests or onStop.
     */
    public ThirdBindPresenter(Context context) {
        mContext = context;
    }

    @Override
    public void getdata(String msg) {

    }


    @Override
    public void onCreate() {
        // The DataManager gets the stored context, so onCreate must follow the constructor and
        // cannot come before it.
        dataManager = new DataManager(mContext);
        // A new composite is created on each onCreate call, so calling it twice replaces the old
        // set, and requests added to the old one are no longer reached by onStop.
        mCompositeSubscription = new CompositeSubscription();
    }

    @Override
    public void onStop() {
        // clear() cancels the live requests and leaves the composite open, so later requests
        // still deliver.
        if (mCompositeSubscription.hasSubscriptions()) {
            mCompositeSubscription.clear();
        }
    }

    //获取视频列表
    public void getVideoList(String cat, String page) {
        // showLoading runs on the caller's thread before the request starts, and without the
        // isViewAttach guard that the callbacks use, so a view must be attached whenever any
        // request method is called.
        mView.showLoading("加载中");
        // Every request method in this class uses this chain. DataManager builds the observable,
        // subscribeOn(Schedulers.io()) moves the network work off the main thread, and
        // observeOn(AndroidSchedulers.mainThread()) brings all callbacks back so they may touch
        // the view. The resulting Subscription is added to the composite.
        mCompositeSubscription.add(dataManager.getVideoList(cat, page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<VideoItemBean>() {
                    // In RxJava, onCompleted and onError are mutually exclusive terminal events,
                    // so a request that finishes hides the loading indicator through exactly one
                    // of these two callbacks.
                    @Override
                    public void onCompleted() {
                        if (isViewAttach()) {
                            mView.hideLoading();
                        }
                    }

                    // The Throwable is dropped and the view only gets a fixed toast. The
                    // video-list, bind, unbind, bind-info, release-list and recommend-upload
                    // methods use "数据加载失败", while the other methods use "加载失败".
                    @Override
                    public void onError(Throwable e) {
                        if (isViewAttach()) {
                            mView.showToast("数据加载失败");
                            mView.hideLoading();
                        }
                    }

                    @Override
                    public void onNext(VideoItemBean bean) {
                        if (isViewAttach()) {//注意检查是否绑定了view
                            // A new Gson serializes the bean on each emission, so the view
                            // receives a String and must parse it back itself. Video lists arrive
                            // through setVideoData rather than setData.
                            mView.setVideoData(new Gson().toJson(bean));
                        }
                    }
                }));
    }

    //第三方账号绑定
    public void accountBind(String code, String appid, String platform) {
        // The code, appid and platform go to DataManager.accountBind as given, and the UserBean
        // result goes to setData. Third_Login and Login also report a UserBean through setData, so
        // a view that issues more than one of them cannot tell from the callback which request
        // answered.
        mView.showLoading("加载中");
        mCompositeSubscription.add(dataManager.accountBind(code, appid, platform)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UserBean>() {
                    @Override
                    public void onCompleted() {
                        if (isViewAttach()) {
                            mView.hideLoading();
                        }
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
                        if (isViewAttach()) {//注意检查是否绑定了view
                            mView.setData(new Gson().toJson(bean));
                        }
                    }
                }));
    }

    //第三方账号绑定2
    public void accountBind2(String uid, String appid, String platform) {
        mView.showLoading("加载中");
        // Differs from accountBind only in passing a uid instead of a code to DataManager. Its
        // loading, error and delivery behaviour is the same, and its result also goes to setData.
        mCompositeSubscription.add(dataManager.accountBind2(uid, appid, platform)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UserBean>() {
                    @Override
                    public void onCompleted() {
                        if (isViewAttach()) {
                            mView.hideLoading();
                        }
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
                        if (isViewAttach()) {//注意检查是否绑定了view
                            mView.setData(new Gson().toJson(bean));
                        }
                    }
                }));
    }

    //第三方绑定检查
    public void checkBind(String username, String appid, String platform) {
        mView.showLoading("加载中");
        // The username, appid and platform are sent to DataManager.checkBind. Unlike the other
        // bind calls, its result is delivered through setVideoData.
        mCompositeSubscription.add(dataManager.checkBind(username, appid, platform)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UserBean>() {
                    @Override
                    public void onCompleted() {
                        if (isViewAttach()) {
                            mView.hideLoading();
                        }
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
                        if (isViewAttach()) {//注意检查是否绑定了view
                            // platform is the method parameter captured by the anonymous Observer,
                            // and it is set on the bean before serialization. For example,
                            // checkBind("u", "a", "qq") calls bean.setPlatform("qq") and then
                            // passes the resulting JSON to setVideoData.
                            bean.setPlatform(platform);
                            mView.setVideoData(new Gson().toJson(bean));
                        }
                    }
                }));
    }

    //第三方登录
    public void Third_Login(String code, String appid, String platform) {
        mView.showLoading("加载中");
        // Sends the code, appid and platform to DataManager.Third_Login and delivers the UserBean
        // through setData, in the same way as accountBind and Login.
        mCompositeSubscription.add(dataManager.Third_Login(code, appid, platform)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UserBean>() {
                    @Override
                    public void onCompleted() {
                        if (isViewAttach()) {
                            mView.hideLoading();
                        }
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
                        if (isViewAttach()) {//注意检查是否绑定了view
                            mView.setData(new Gson().toJson(bean));
                        }
                    }
                }));
    }

    //解绑
    public void unBind(String openid, String appid, String platform) {
        mView.showLoading("加载中");
        // The openid, appid and platform go to DataManager.unBind. This is the only request here
        // whose result goes through setUnBind, so that callback always carries an unbind answer.
        mCompositeSubscription.add(dataManager.unBind(openid, appid, platform)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UserBean>() {
                    @Override
                    public void onCompleted() {
                        if (isViewAttach()) {
                            mView.hideLoading();
                        }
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
                        if (isViewAttach()) {//注意检查是否绑定了view
                            mView.setUnBind(new Gson().toJson(bean));
                        }
                    }
                }));
    }

    //获取第三方绑定信息
    public void get_user_bind(String appid) {
        mView.showLoading("加载中");
        // Takes only an appid and observes a ThirdBandData rather than a UserBean. It is the only
        // request reported through setBinddata.
        mCompositeSubscription.add(dataManager.get_user_bind(appid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ThirdBandData>() {
                    @Override
                    public void onCompleted() {
                        if (isViewAttach()) {
                            mView.hideLoading();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (isViewAttach()) {
                            mView.showToast("数据加载失败");
                            mView.hideLoading();
                        }
                    }

                    @Override
                    public void onNext(ThirdBandData bean) {
                        if (isViewAttach()) {//注意检查是否绑定了view
                            mView.setBinddata(new Gson().toJson(bean));
                        }
                    }
                }));
    }

    //已解锁视频
    public void getMyRelease(String page) {
        mView.showLoading("加载中");
        // getMyRelease and getUnRelease each pass their page string to a different DataManager
        // call, but both deliver a ReleaseBean through setVideoData. A view that uses both must
        // therefore keep track of which list it requested.
        mCompositeSubscription.add(dataManager.getMyRelease(page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ReleaseBean>() {
                    @Override
                    public void onCompleted() {
                        if (isViewAttach()) {
                            mView.hideLoading();
                        }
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
                        if (isViewAttach()) {//注意检查是否绑定了view
                            mView.setVideoData(new Gson().toJson(bean));
                        }
                    }
                }));
    }

    //账号验证
    public void AccountVerify(String videoid) {
        mView.showLoading("加载中");
        // The videoid is passed to DataManager.account_verify, and the AccountVerifyBean result
        // goes to setData. On failure the view gets the "加载失败" toast.
        mCompositeSubscription.add(dataManager.account_verify(videoid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<AccountVerifyBean>() {
                    @Override
                    public void onCompleted() {
                        if (isViewAttach()) {
                            mView.hideLoading();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (isViewAttach()) {
                            mView.showToast("加载失败");
                            mView.hideLoading();
                        }
                    }

                    @Override
                    public void onNext(AccountVerifyBean bean) {
                        if (isViewAttach()) {//注意检查是否绑定了view
                            mView.setData(new Gson().toJson(bean));
                        }
                    }
                }));
    }

    public void upRecommendVideo(String name, String reason, String start, String end, String img) {
        mView.showLoading("加载中");
        // The five strings are forwarded unchanged, in the order name, reason, start, end, img,
        // with no checks here. Any empty or null value reaches DataManager as it is, and the
        // VideoItemBean reply goes to setData.
        mCompositeSubscription.add(dataManager.upRecommendVideo(name, reason, start, end, img)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<VideoItemBean>() {
                    @Override
                    public void onCompleted() {
                        if (isViewAttach()) {
                            mView.hideLoading();
                        }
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
                        if (isViewAttach()) {//注意检查是否绑定了view
                            mView.setData(new Gson().toJson(bean));
                        }
                    }
                }));
    }

    //未解锁视频
    public void getUnRelease(String page) {
        mView.showLoading("加载中");
        mCompositeSubscription.add(dataManager.getUnRelease(page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ReleaseBean>() {
                    @Override
                    public void onCompleted() {
                        if (isViewAttach()) {
                            mView.hideLoading();
                        }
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
                        if (isViewAttach()) {//注意检查是否绑定了view
                            mView.setVideoData(new Gson().toJson(bean));
                        }
                    }
                }));
    }

    //登录
    public void Login(String account, String pwd) {
        mView.showLoading("加载中");
        // The account and pwd strings reach DataManager.Login untouched, and the UserBean comes
        // back through setData. No result code is inspected here, so the view decides from the
        // JSON whether the login succeeded.
        mCompositeSubscription.add(dataManager.Login(account, pwd)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UserBean>() {
                    @Override
                    public void onCompleted() {
                        if (isViewAttach()) {
                            mView.hideLoading();
                        }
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
                        if (isViewAttach()) {//注意检查是否绑定了view
                            mView.setData(new Gson().toJson(bean));
                        }
                    }
                }));
    }

    //重置密码
    public void reset_pwd(String pwd, String raw_pwd) {
        mView.showLoading("加载中");
        // pwd and raw_pwd are passed in that order to DataManager.reset_pwd. Unlike most methods,
        // the reply is checked before anything reaches the view.
        mCompositeSubscription.add(dataManager.reset_pwd(pwd, raw_pwd)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UserBean>() {
                    @Override
                    public void onCompleted() {
                        if (isViewAttach()) {
                            mView.hideLoading();
                        }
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
                        if (isViewAttach()) {//注意检查是否绑定了view
                            // Only code 0 counts as success. For example, a reply with code 0 goes
                            // to setVideoData as JSON. A reply with code 1 shows its msg through
                            // ToastUtils, and the view gets no data callback, though onCompleted
                            // still hides the loading indicator.
                            if (bean.getCode() == 0) {
                                mView.setVideoData(new Gson().toJson(bean));
                            } else {
                                // This toast goes through ToastUtils with mContext rather than
                                // mView.showToast, so it appears even though the view's own toast
                                // method is bypassed.
                                ToastUtils.show(mContext, bean.getMsg());
                            }
                        }
                    }
                }));
    }

    //更改手机号
    public void change_mobile(String mobile, String code) {
        mView.showLoading("加载中");
        // The mobile and code go to DataManager.change_mobile, and the UserBean reply reaches
        // setData without any result-code check.
        mCompositeSubscription.add(dataManager.change_mobile(mobile, code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UserBean>() {
                    @Override
                    public void onCompleted() {
                        if (isViewAttach()) {
                            mView.hideLoading();
                        }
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
                        if (isViewAttach()) {//注意检查是否绑定了view
                            mView.setData(new Gson().toJson(bean));
                        }
                    }
                }));
    }

    //验证手机号
    public void verify_mobile(String mobile, String code) {
        mView.showLoading("加载中");
        // verify_mobile and verify_bandmobile call different DataManager methods with the same
        // mobile and code arguments. Both report the UserBean through setData.
        mCompositeSubscription.add(dataManager.verify_mobile(mobile, code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UserBean>() {
                    @Override
                    public void onCompleted() {
                        if (isViewAttach()) {
                            mView.hideLoading();
                        }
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
                        if (isViewAttach()) {//注意检查是否绑定了view
                            mView.setData(new Gson().toJson(bean));
                        }
                    }
                }));
    }

    //验证绑定手机号
    public void verify_bandmobile(String mobile, String code) {
        mView.showLoading("加载中");
        // The handling is identical to verify_mobile, including the "加载失败" failure toast. The only
        // difference is the DataManager endpoint.
        mCompositeSubscription.add(dataManager.verify_bandmobile(mobile, code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UserBean>() {
                    @Override
                    public void onCompleted() {
                        if (isViewAttach()) {
                            mView.hideLoading();
                        }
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
                        if (isViewAttach()) {//注意检查是否绑定了view
                            mView.setData(new Gson().toJson(bean));
                        }
                    }
                }));
    }

    //相关视频推荐
    public void getMatchvideolist() {
        mView.showLoading("加载中");
        // Takes no parameters; the RandomBean reply is serialized and delivered through setData.
        mCompositeSubscription.add(dataManager.getMatchvideolist()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RandomBean>() {
                    @Override
                    public void onCompleted() {
                        if (isViewAttach()) {
                            mView.hideLoading();
                        }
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
                        if (isViewAttach()) {//注意检查是否绑定了view
                            mView.setData(new Gson().toJson(bean));
                        }
                    }
                }));
    }

    //获取用户信息
    public void getUserInfo() {
        mView.showLoading("加载中");
        // Fetches the current user's profile; the result code decides whether the view or the
        // login screen receives control.
        mCompositeSubscription.add(dataManager.getUserInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UserBean>() {
                    @Override
                    public void onCompleted() {
                        if (isViewAttach()) {
                            mView.hideLoading();
                        }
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
                        if (isViewAttach()) {//注意检查是否绑定了view
                            // For example, a reply with code 0 is passed to setData. Any other
                            // code skips setData and opens LoginActivity instead, while the
                            // loading indicator is still hidden by onCompleted.
                            if (bean.getCode() == 0) {
                                mView.setData(new Gson().toJson(bean));
                            } else {
                                // The Intent is built and started from mContext, not from the
                                // view, so the login screen opens whichever context the presenter
                                // was constructed with.
                                Intent intent = new Intent(mContext, LoginActivity.class);
                                mContext.startActivity(intent);
                            }
                        }
                    }
                }));
    }

    //修改用户信息
    public void updateInfo(HashMap<String, String> map) {
        mView.showLoading("加载中");
        // The map is handed to DataManager.updateName as given, so its keys and values decide
        // which profile fields are sent. The UserBean reply goes to setVideoData.
        mCompositeSubscription.add(dataManager.updateName(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UserBean>() {
                    @Override
                    public void onCompleted() {
                        if (isViewAttach()) {
                            mView.hideLoading();
                        }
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
                        if (isViewAttach()) {//注意检查是否绑定了view
                            mView.setVideoData(new Gson().toJson(bean));
                        }
                    }
                }));
    }

    //获取职业
    public void getOccupation() {
        mView.showLoading("加载中");
        // Takes no input; the OccupationBean list goes to setData.
        mCompositeSubscription.add(dataManager.getOccupation()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<OccupationBean>() {
                    @Override
                    public void onCompleted() {
                        if (isViewAttach()) {
                            mView.hideLoading();
                        }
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
                        if (isViewAttach()) {//注意检查是否绑定了view
                            mView.setData(new Gson().toJson(bean));
                        }
                    }
                }));
    }

    //获取地区
    public void getRegions(String cityid, String id) {
        mView.showLoading("加载中");
        // cityid and id are passed in that order to DataManager.getRegions, and the RegionsBean
        // reply reaches setData.
        mCompositeSubscription.add(dataManager.getRegions(cityid, id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RegionsBean>() {
                    @Override
                    public void onCompleted() {
                        if (isViewAttach()) {
                            mView.hideLoading();
                        }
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
                        if (isViewAttach()) {//注意检查是否绑定了view
                            mView.setData(new Gson().toJson(bean));
                        }
                    }
                }));
    }

    //验证码登录
    public void SmsLogin(String mobile, String code) {
        mView.showLoading("加载中");
        // Calls DataManager.SmSLogin and reports through setVideoData, whereas the password Login
        // reports through setData. A view that offers both logins can therefore tell them apart by
        // callback.
        mCompositeSubscription.add(dataManager.SmSLogin(mobile, code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UserBean>() {
                    @Override
                    public void onCompleted() {
                        if (isViewAttach()) {
                            mView.hideLoading();
                        }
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
                        if (isViewAttach()) {//注意检查是否绑定了view
                            mView.setVideoData(new Gson().toJson(bean));
                        }
                    }
                }));
    }

    //退出登录
    public void Logout() {
        mView.showLoading("加载中");
        // The reply is observed as a VideoDetailsBean rather than a UserBean, and is serialized to
        // setData.
        mCompositeSubscription.add(dataManager.Logout()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<VideoDetailsBean>() {
                    @Override
                    public void onCompleted() {
                        if (isViewAttach()) {
                            mView.hideLoading();
                        }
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
                        if (isViewAttach()) {//注意检查是否绑定了view
                            mView.setData(new Gson().toJson(bean));
                        }
                    }
                }));
    }

    //获取验证码
    public void getCode(String mobile, String type) {
        mView.showLoading("加载中");
        // The mobile and type are sent to DataManager.getCode. A failure still shows the "加载失败"
        // toast, while on success the view sees only hideLoading from onCompleted.
        mCompositeSubscription.add(dataManager.getCode(mobile, type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UserBean>() {
                    @Override
                    public void onCompleted() {
                        if (isViewAttach()) {
                            mView.hideLoading();
                        }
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
                        if (isViewAttach()) {//注意检查是否绑定了view

                        }
                    }
                }));
    }

    //获取验证码
    public void getBandCode(String mobile, String type) {
        mView.showLoading("加载中");
        // Issues the same dataManager.getCode request with the same arguments as getCode. The
        // difference is that here the UserBean reply is passed on through setVideoData.
        mCompositeSubscription.add(dataManager.getCode(mobile, type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UserBean>() {
                    @Override
                    public void onCompleted() {
                        if (isViewAttach()) {
                            mView.hideLoading();
                        }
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
                        if (isViewAttach()) {//注意检查是否绑定了view
                            mView.setVideoData(new Gson().toJson(bean));
                        }
                    }
                }));
    }

    //获取视频分类列表
    public void getSearchBooks(String name, String tag, int start, int count) {
        mView.showLoading("加载中");
        // Requests the video class list from DataManager.getVideoClassList, and the ClassBean
        // reply is serialized to setData.
        mCompositeSubscription.add(dataManager.getVideoClassList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ClassBean>() {
                    @Override
                    public void onCompleted() {
                        if (isViewAttach()) {
                            mView.hideLoading();
                        }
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
                        if (isViewAttach()) {//注意检查是否绑定了view
                            mView.setData(new Gson().toJson(bean));
                        }
                    }
                }));
    }
}
