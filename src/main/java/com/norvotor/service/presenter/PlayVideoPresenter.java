/*
 * Runs three network requests for a playback screen and passes each result to the attached view as
 * a JSON string. onCreate must run first. It builds the DataManager from the context given to the
 * constructor, and the CompositeSubscription that every request is added to, so onStop can cancel
 * whatever is still pending. Each request shows a loading message, runs on an io thread and
 * delivers on the Android main thread. It then re-serializes the returned bean with Gson before
 * handing it to mView. Video details and the face-change result both arrive through setVideoData;
 * the account check arrives through setData.
 */
package com.norvotor.service.presenter;

import android.content.Context;

import com.google.gson.Gson;
import com.norvotor.app.BasePresenter;
import com.norvotor.base.MyView;
import com.norvotor.service.entity.AccountVerifyBean;
import com.norvotor.service.entity.UserBean;
import com.norvotor.service.entity.VideoDetailsBean;
import com.norvotor.service.manager.DataManager;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class PlayVideoPresenter extends BasePresenter<MyView> {
    private DataManager dataManager;
    /**
     * Kept so onCreate can build the DataManager from it.
     */
    private Context mContext;
    private CompositeSubscription mCompositeSubscription;

    public PlayVideoPresenter(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public void getdata(String msg) {

    }

    @Override
    public void onCreate() {
        dataManager = new DataManager(mContext);
        mCompositeSubscription = new CompositeSubscription();
    }

    @Override
    public void onStop() {
        // clear() cancels what is pending and leaves the composite open, so requests made after
        // onStop still run.
        if (mCompositeSubscription.hasSubscriptions()) {
            mCompositeSubscription.clear();
        }
    }

    public void getVideoDetails(String video_id) {
        // mView is used here without the isViewAttach() check the callbacks make, so a request
        // needs an attached view at the moment it is started.
        mView.showLoading("加载中");
        // Adding the subscription to the composite is what lets onStop cancel this request; once
        // cleared, none of the callbacks below reach the view.
        mCompositeSubscription.add(dataManager.getVideoDetails(video_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<VideoDetailsBean>() {
                    @Override
                    public void onCompleted() {
                        // In RxJava onCompleted and onError are exclusive, so the loading
                        // indicator is hidden once, by whichever ends the stream; view calls are
                        // skipped when isViewAttach() returns false.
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
                            // The bean is turned back into JSON so the view interface takes a
                            // plain string, which the view parses again.
                            mView.setVideoData(new Gson().toJson(bean));
                        }
                    }
                }));
    }

    public void changeface(String url) {
        mView.showLoading("加载中");
        mCompositeSubscription.add(dataManager.changeface(url)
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
                            // The face-change result goes to setVideoData, the same callback as
                            // video details, so a view using both requests cannot tell them apart
                            // by callback alone.
                            mView.setVideoData(new Gson().toJson(bean));
                        }
                    }
                }));
    }

    public void AccountVerify(String videoid) {
        mView.showLoading("加载中");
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
                        if (isViewAttach()) {
                            // Unlike the other two requests, the account check reports through
                            // setData.
                            mView.setData(new Gson().toJson(bean));
                        }
                    }
                }));
    }
}
