/*
 * Loads video lists for a view. Each request method shows a loading state, runs a DataManager call
 * on the io scheduler, and handles the reply on the Android main thread, where the bean is
 * converted back to JSON for the view. onCreate must run first, since it creates the DataManager
 * and CompositeSubscription every request uses, and onStop cancels whatever is still pending.
 * Callbacks touch mView only while isViewAttach is true, but showLoading runs before subscribing
 * and needs mView set at that moment.
 */
package com.norvotor.service.presenter;

import android.content.Context;

import com.google.gson.Gson;
import com.norvotor.app.BasePresenter;
import com.norvotor.base.MyView;
import com.norvotor.service.entity.VideoItemBean;
import com.norvotor.service.manager.DataManager;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * 分类
 */
public class ClassVideoPresenter extends BasePresenter<MyView> {
	private Context mContext; 
	/**
	 * dataManager and mCompositeSubscription stay null until onCreate, so any request method
	 * called earlier throws a NullPointerException.
	 */
	private DataManager dataManager ;
	/**
	 * Collects every request subscription so onStop can cancel all of them together.
	 */
	private CompositeSubscription mCompositeSubscription;
	public ClassVideoPresenter(Context mContext) {
		super();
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
		// Clearing cancels every request still running and leaves the composite usable for new
		// requests.
		if (mCompositeSubscription.hasSubscriptions()) {
			mCompositeSubscription.clear();
		}
	}
    /**
     * 	获取分类视频列表
     * @param cat
     * @param page
     */
	public void getClassvideolist(String cat, String page) {
		// Category "0" sends no request and shows no loading. cat must not be null, or equals throws.
		if (!cat.equals("0")) {
			//加载中状态
			mView.showLoading("加载中");
			// subscribeOn keeps the network call off the main thread and observeOn returns the
			// callbacks to it, where the view can be updated; adding the subscription to the
			// composite lets onStop cancel it, after which none of the callbacks run.
			mCompositeSubscription.add(dataManager.getClassvideolist(cat, page)
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Observer<VideoItemBean>() {
						@Override
						public void onCompleted() {
							// Skips the view once it is detached, so a reply arriving late changes
							// nothing on screen.
							if(isViewAttach()){
								mView.hideLoading(); 
							}
						}
						@Override
						public void onError(Throwable e) {
							if(isViewAttach()){
								mView.showToast("数据加载失败");
								mView.hideLoading();
							}
						}
						@Override
						public void onNext(VideoItemBean bean) {
							if(isViewAttach()){
								// A new Gson is built for each item, and setVideoData receives a
								// String rather than the bean.
								mView.setVideoData(new Gson().toJson(bean));
							}
						}
					}));
		}

		
	}
    /**
     *	 百年华章
     * @param page
     */
	public void getBainianVideo (String page) {
		//加载中状态
		mView.showLoading("加载中");
		// Same flow as getClassvideolist but without a category check, so every call shows loading
		// and sends a request.
		mCompositeSubscription.add(dataManager.getBainianVideo(page)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<VideoItemBean>() {
					@Override
					public void onCompleted() {
						if(isViewAttach()){
							mView.hideLoading(); 
						}
					}
					@Override
					public void onError(Throwable e) {
						if(isViewAttach()){
							mView.showToast("数据加载失败");
							mView.hideLoading();
						}
					}
					@Override
					public void onNext(VideoItemBean bean) {
						if(isViewAttach()){
							mView.setVideoData(new Gson().toJson(bean));
						}
					}
				}));
	}
    /**
     *	热门
     * @param page
     */
	public void getHotvideolist (String page) {
		mView.showLoading("加载中");
		mCompositeSubscription.add(dataManager.getHotvideolist(page)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<VideoItemBean>() {
					@Override
					public void onCompleted() {
						if(isViewAttach()){
							mView.hideLoading(); 
						}
					}
					@Override
					public void onError(Throwable e) {
						if(isViewAttach()){
							mView.showToast("数据加载失败");
							mView.hideLoading();
						}
					}
					@Override
					public void onNext(VideoItemBean bean) {
						if(isViewAttach()){
							mView.setVideoData(new Gson().toJson(bean));
						}
					}
				}));
		
	}
    /**
     *  搜索视频
     * @param cat
     * @param page
     * @param words
     */
	public void Searchvideolist (String cat,String page,String words) {

		mView.showLoading("加载中");
		mCompositeSubscription.add(dataManager.Searchvideolist(cat,page, words)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<VideoItemBean>() {
					@Override
					public void onCompleted() {
						if(isViewAttach()){
							mView.hideLoading(); 
						}
					}
					@Override
					public void onError(Throwable e) {
						if(isViewAttach()){
							mView.showToast("数据加载失败");
							mView.hideLoading();
						}
					}
					@Override
					public void onNext(VideoItemBean bean) {
						if(isViewAttach()){
							// Unlike the list methods above, search results go to setData rather
							// than setVideoData.
							mView.setData(new Gson().toJson(bean));
						}
					}
				}));
	}

	/**
	 *	获取热搜视频列表
	 * @param words  关键词
	 */
	public void SearchHotvideolist(String page,String words ) {
		mView.showLoading("加载中");
		// Same flow as Searchvideolist without a cat argument; results also go to setData.
		mCompositeSubscription.add(dataManager.SearchHotvideolist(page, words)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<VideoItemBean>() {
					@Override
					public void onCompleted() {
						if(isViewAttach()){
							mView.hideLoading(); 
						}
					}
					@Override
					public void onError(Throwable e) {
						if(isViewAttach()){
							mView.showToast("数据加载失败");
							mView.hideLoading();
						}
					}
					@Override
					public void onNext(VideoItemBean bean) {
						if(isViewAttach()){
							mView.setData(new Gson().toJson(bean));
						}
					}
				}));
	}

}
