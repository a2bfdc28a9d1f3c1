/*
 * Runs each backend call that DataManager exposes on an IO thread, switches the result back to the
 * Android main thread, and hands the response bean to the attached HomeView as a JSON string
 * produced by Gson. onCreate must run before any request method, because it builds the DataManager
 * and the CompositeSubscription that every request uses; onStop clears that composite to cancel
 * pending calls. Each request method follows the same pattern: show a loading indicator,
 * subscribe, forward onNext to one of the view's setters, and hide the indicator on completion or
 * error. A few handlers check the bean's code and branch to a toast or the login screen instead.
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
import com.norvotor.service.entity.UserBean;
import com.norvotor.service.entity.VideoDetailsBean;
import com.norvotor.service.entity.VideoItemBean;
import com.norvotor.service.manager.DataManager;
import com.norvotor.service.view.HomeView;
import com.norvotor.ui.activity.LoginActivity;
import com.norvotor.ui.util.ToastUtils;

import java.util.HashMap;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Holds one DataManager and one composite between onCreate calls. Every result lands in one of
 * four HomeView setters (setData, setVideoData, setRandom, setUserinfo), and several requests
 * share a setter, so the view must know which call it made to read a reply correctly.
 */
public class HomeIndexPresenter extends BasePresenter<HomeView> {
    /**
     * Null until onCreate runs, so every request method depends on onCreate having been called
     * first.
     */
    private DataManager dataManager;
    /**
     * Collects the Subscription of every request so onStop can cancel them together; also created
     * in onCreate.
     */
    private CompositeSubscription mCompositeSubscription;
    /**
     * Used to build DataManager, to show the reset_pwd error toast, and to start LoginActivity
     * from getUserInfo.
     */
    private Context mContext;

    /**
     * Only stores the context; no request can run until onCreate builds the collaborators.
     */
    public HomeIndexPresenter(Context context) {
        this.mContext = context;
    }

    /**
     * Required by BasePresenter but does nothing here; results flow through the request methods
     * below instead.
     */
    @Override
    public void getdata(String msg) {
    }

    @Override
    public void onCreate() {
        dataManager = new DataManager(mContext);
        // A fresh composite is made on each onCreate call, so subscriptions held by an earlier one
        // are not carried over.
        mCompositeSubscription = new CompositeSubscription();
    }

    /**
     * Cancels work on stop. The composite stays usable, so requests made after onStop still run.
     */
    @Override
    public void onStop() {
        // The guard skips the clear when nothing is pending.
        if (mCompositeSubscription.hasSubscriptions()) {
            // clear() drops in-flight requests so their callbacks do not reach a stopped view, and
            // unlike unsubscribe() leaves the composite open for later requests.
            mCompositeSubscription.clear();
        }
    }


    /**
     * Fetches one page of videos. showLoading is called synchronously on the caller's thread
     * before the request starts, while every later view call comes from the main-thread callbacks.
     */
    public void getBainianVideo(String page) {
        mView.showLoading("加载中");
        // add() keeps the subscription so that clear() in onStop can cancel it. The chain runs the
        // network call on Schedulers.io() and, through observeOn, delivers every callback on the
        // main thread.
        mCompositeSubscription.add(

                dataManager.getBainianVideo(page)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<VideoItemBean>() {
                            // Under the RxJava 1 Observer contract, a stream ends with either
                            // onCompleted or onError, never both, so each of these two callbacks
                            // hides the loading indicator itself.
                            @Override
                            public void onCompleted() {
                                // isViewAttach guards every view call here and in the methods
                                // below, so a response that arrives after the view detached is
                                // dropped instead of touching it.
                                if (isViewAttach()) {
                                    mView.hideLoading();
                                }
                            }


                            @Override
                            public void onError(Throwable e) {
                                // The toast is shown before hideLoading. Because onError ends the
                                // stream, this is the only place the indicator is cleared when the
                                // request fails.
                                if (isViewAttach()) {
                                    mView.showToast("数据加载失败");
                                    mView.hideLoading();
                                }
                            }

                            @Override
                            public void onNext(VideoItemBean bean) {
                                if (isViewAttach()) {
                                    // The bean is turned back into JSON so the view receives a
                                    // plain string; a new Gson instance is built for each item.
                                    mView.setVideoData(new Gson().toJson(bean));
                                }
                            }
                        })
        );
    }

    /**
     * Same flow as getBainianVideo, filtered by category cat and page. Both list results arrive in
     * setVideoData, so the view cannot tell them apart by callback.
     */
    public void getVideoList(String cat, String page) {
        mView.showLoading("加载中");
        mCompositeSubscription.add(

                dataManager.getVideoList(cat, page)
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
                                if (isViewAttach()) {
                                    mView.setVideoData(new Gson().toJson(bean));
                                }
                            }
                        })
        );
    }


    /**
     * Loads a page of ReleaseBean data through getMyRelease. The JSON still goes to setVideoData,
     * so the view must parse it knowing which request it issued.
     */
    public void getMyRelease(String page) {
        mView.showLoading("加载中");
        mCompositeSubscription.add(

                dataManager.getMyRelease(page)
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
                                if (isViewAttach()) {
                                    mView.setVideoData(new Gson().toJson(bean));
                                }
                            }
                        })
        );
    }


    /**
     * Sends videoid to account_verify and is the only method here that reports through setRandom.
     * Its error toast uses the shorter 加载失败 text rather than 数据加载失败.
     */
    public void AccountVerify(String videoid) {
        mView.showLoading("加载中");
        mCompositeSubscription.add(

                dataManager.account_verify(videoid)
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
                                if (isViewAttach()) {
                                    mView.setRandom(new Gson().toJson(bean));
                                }
                            }
                        })
        );
    }

    /**
     * Passes the five strings to DataManager unchanged and in the same order. No field is checked
     * here, so empty values reach the request as given. The VideoItemBean reply goes to setData,
     * unlike the list loads.
     */
    public void upRecommendVideo(String name, String reason, String start, String end, String img) {
        mView.showLoading("加载中");
        mCompositeSubscription.add(

                dataManager.upRecommendVideo(name, reason, start, end, img)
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
                                if (isViewAttach()) {
                                    mView.setData(new Gson().toJson(bean));
                                }
                            }
                        })
        );
    }


    /**
     * Mirrors getMyRelease with the getUnRelease endpoint; both deliver ReleaseBean JSON to
     * setVideoData.
     */
    public void getUnRelease(String page) {
        mView.showLoading("加载中");
        mCompositeSubscription.add(

                dataManager.getUnRelease(page)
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
                                if (isViewAttach()) {
                                    mView.setVideoData(new Gson().toJson(bean));
                                }
                            }
                        })
        );
    }

    /**
     * Forwards the UserBean to setData whatever its code, so any success or failure check on the
     * reply is left to the view.
     */
    public void Login(String account, String pwd) {
        mView.showLoading("加载中");
        mCompositeSubscription.add(

                dataManager.Login(account, pwd)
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

                                if (isViewAttach()) {
                                    mView.setData(new Gson().toJson(bean));
                                }
                            }
                        })
        );
    }

    /**
     * Unlike most methods here, this one inspects the reply code before deciding whether the view
     * is called.
     */
    public void reset_pwd(String pwd, String raw_pwd) {
        mView.showLoading("加载中");
        mCompositeSubscription.add(

                dataManager.reset_pwd(pwd, raw_pwd)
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
                                if (isViewAttach()) {
                                    // Code 0 counts as success and is forwarded to setVideoData.
                                    // Any other code shows the bean's message through ToastUtils
                                    // with mContext, so the view receives nothing in that case.
                                    // For example, a reply with code 1 yields only that toast, and
                                    // the indicator is still hidden by onCompleted.
                                    if (bean.getCode() == 0) {
                                        mView.setVideoData(new Gson().toJson(bean));
                                    } else {
                                        ToastUtils.show(mContext, bean.getMsg());
                                    }
                                }
                            }
                        })
        );
    }


    /**
     * Sends mobile and code, and forwards the whole UserBean to setData without checking its code.
     */
    public void verify_mobile(String mobile, String code) {
        mView.showLoading("加载中");
        mCompositeSubscription.add(

                dataManager.verify_mobile(mobile, code)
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
                                if (isViewAttach()) {
                                    mView.setData(new Gson().toJson(bean));
                                }
                            }
                        })
        );
    }


    /**
     * Takes no arguments; the RandomBean reply goes to setData.
     */
    public void getMatchvideolist() {
        mView.showLoading("加载中");
        mCompositeSubscription.add(

                dataManager.getMatchvideolist()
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
                                if (isViewAttach()) {
                                    mView.setData(new Gson().toJson(bean));
                                }
                            }
                        })
        );
    }


    /**
     * Result delivery depends on the code in the returned UserBean, as handled in onNext below.
     */
    public void getUserInfo() {
        mView.showLoading("加载中");
        mCompositeSubscription.add(

                dataManager.getUserInfo()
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
                                if (isViewAttach()) {

                                    // Code 0 sends the user JSON to setUserinfo. Any other code
                                    // opens LoginActivity from mContext, and the view gets no
                                    // data. onCompleted still runs afterwards, so the indicator is
                                    // hidden in both branches.
                                    if (bean.getCode() == 0) {
                                        mView.setUserinfo(new Gson().toJson(bean));
                                    } else {
                                        mContext.startActivity(new Intent(mContext, LoginActivity.class));
                                    }
                                }
                            }
                        })
        );
    }

    /**
     * 修改个人信息
     */
    public void updateInfo(HashMap<String, String> map) {

        // The map goes to DataManager.updateName as the request's fields. The reply is forwarded
        // to setVideoData without a code check.
        mView.showLoading("加载中");
        mCompositeSubscription.add(

                dataManager.updateName(map)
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
                                if (isViewAttach()) {
                                    mView.setVideoData(new Gson().toJson(bean));
                                }
                            }
                        })
        );
    }

    /**
     * Loads OccupationBean data and forwards it to setData.
     */
    public void getOccupation() {
        mView.showLoading("加载中");
        mCompositeSubscription.add(

                dataManager.getOccupation()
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
                                if (isViewAttach()) {
                                    mView.setData(new Gson().toJson(bean));
                                }
                            }
                        })
        );
    }

    /**
     * Passes cityid and id to DataManager as given; the RegionsBean reply goes to setData.
     */
    public void getRegions(String cityid, String id) {
        mView.showLoading("加载中");
        mCompositeSubscription.add(

                dataManager.getRegions(cityid, id)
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
                                if (isViewAttach()) {
                                    mView.setData(new Gson().toJson(bean));
                                }
                            }
                        })
        );
    }

    /**
     * Logs in with mobile and code through SmSLogin. Unlike Login, the UserBean goes to
     * setVideoData, so a view that uses both must read the reply from the setter that matches the
     * call.
     */
    public void SmsLogin(String mobile, String code) {
        mView.showLoading("加载中");
        mCompositeSubscription.add(

                dataManager.SmSLogin(mobile, code)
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
                                if (isViewAttach()) {
                                    mView.setVideoData(new Gson().toJson(bean));
                                }
                            }
                        })
        );
    }

    /**
     * The reply is typed as VideoDetailsBean and forwarded to setData without a code check.
     */
    public void Logout() {
        mView.showLoading("加载中");
        mCompositeSubscription.add(

                dataManager.Logout()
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
                                if (isViewAttach()) {
                                    mView.setData(new Gson().toJson(bean));
                                }
                            }
                        })
        );
    }


    /**
     * Requests a code for mobile with the given type. On success the view gets only hideLoading
     * from onCompleted.
     */
    public void getCode(String mobile, String type) {
        mView.showLoading("加载中");
        mCompositeSubscription.add(

                dataManager.getCode(mobile, type)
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
                                // Only a non-zero code reaches the view, as a toast with the
                                // bean's message; a code of 0 sends nothing. Unlike reset_pwd,
                                // this toast goes through the view rather than ToastUtils.
                                if (isViewAttach() && bean.getCode() != 0) {
                                    mView.showToast(bean.getMsg());
                                }
                            }
                        })
        );
    }


    /**
     * Calls getVideoClassList and forwards the ClassBean reply to setData as JSON.
     */
    public void getSearchBooks(String name, String tag, int start, int count) {
        mView.showLoading("加载中");
        mCompositeSubscription.add(

                dataManager.getVideoClassList()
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

                                if (isViewAttach()) {
                                   mView.setData(new Gson().toJson(bean));
                                }
                            }
                        })
        );
    }
}
