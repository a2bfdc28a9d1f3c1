/*
 * Bridges a LoginView to DataManager. Each public request method shows a loading indicator,
 * subscribes to one DataManager Observable on the io scheduler, and receives results on the
 * Android main thread. Each emitted bean is serialised to a JSON string with Gson and handed to
 * setData, setVideoData or setBinddata, so the view parses the JSON and tells requests apart by
 * which callback fires. The DataManager and the CompositeSubscription that tracks every request
 * are built in onCreate, which must run before any request, and onStop cancels whatever is still
 * pending. Every callback checks isViewAttach first, so a detached view receives nothing.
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
import com.norvotor.service.view.LoginView;
import com.norvotor.ui.activity.LoginActivity;
import com.norvotor.ui.util.ToastUtils;

import java.util.HashMap;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Each request method repeats one shape: call showLoading, add the subscription to
 * mCompositeSubscription, then hide loading in onCompleted or onError. Under the Rx contract these
 * two are mutually exclusive, so hideLoading runs at most once per request. A request whose
 * Observable completes without emitting hides the loading indicator but never calls the view's
 * data callbacks.
 */
public class LoginPresenter extends BasePresenter<LoginView> {
	/**
	 * Created in onCreate and null until then. Every request method dereferences it, so calling
	 * one before onCreate throws a NullPointerException.
	 */
	private DataManager dataManager;
	/**
	 * Holds every in-flight request subscription so onStop can cancel them together. It is also
	 * null until onCreate runs.
	 */
	private CompositeSubscription mCompositeSubscription;
	/**
	 * Used to build the DataManager, to show the server message toast in reset_pwd, and to launch
	 * LoginActivity from getUserInfo.
	 */
	private Context mContext ;
	/**
	 * Only stores the context and creates nothing, so onCreate is still needed before any request.
	 */
	public LoginPresenter(Context mContext) {
		this.mContext = mContext;
	}
	
	/**
	 * Left empty. The view's data arrives only through the request methods below.
	 */
	@Override
	public void getdata(String msg) {
		
	}
	
	@Override
	public void onCreate() {
		// Built here rather than in the constructor, so each onCreate call replaces the manager
		// and starts a fresh composite. Subscriptions added to an earlier composite are then no
		// longer reached by onStop.
		dataManager = new DataManager(mContext);
		mCompositeSubscription = new CompositeSubscription();
	}
	
	@Override
	public void onStop() {
		// hasSubscriptions is false when nothing was ever added or every entry was already
		// removed, and the clear is skipped then. Because the composite is created in onCreate,
		// calling onStop before onCreate throws a NullPointerException here.
		if (mCompositeSubscription.hasSubscriptions()) {
			// clear() cancels what is pending and leaves the composite open, so a request started
			// after onStop still reaches the view.
			mCompositeSubscription.clear();
		}
	}
	
	/**
	 * Loads one page of videos for a category. cat and page are passed to DataManager as given,
	 * with no check for null or empty values, and the result goes to setVideoData.
	 */
	public void getVideoList(String cat,String page) {
		// Called on mView directly, without the isViewAttach check used in the callbacks, so the
		// view must be attached when a request starts.
		mView.showLoading("加载中");
		
		// subscribeOn moves the network work onto the io scheduler, and observeOn brings every
		// callback back to the main thread, where touching the view is allowed. Adding the
		// returned Subscription to the composite is what lets onStop cancel it.
		mCompositeSubscription.add(dataManager.getVideoList(cat,page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<VideoItemBean>() {
                	
                    @Override
                    public void onCompleted() {
                    	// Checked again in each callback because the view may have detached while
                    	// the request was running.
                    	if (isViewAttach()) {
                    		mView.hideLoading();
        				}
                    }

                    @Override
                    public void onError(Throwable e) {
                    	// The exception is not inspected. Every failure shows the same fixed toast
                    	// and then hides loading.
                    	if (isViewAttach()) {
                    		mView.showToast("数据加载失败");
            				mView.hideLoading();
        				}
                    }

                    @Override
                    public void onNext(VideoItemBean bean) {
                    	if (isViewAttach()) {
                    		// The bean is serialised back to JSON rather than passed as an object,
                    		// so the view receives a String and must parse it itself.
                    		mView.setVideoData(new Gson().toJson(bean));
        				}
                    }
                }));
	}
	
	/**
	 * Binds an account using a code, an app id and a platform. The response bean goes to setData
	 * as JSON.
	 */
	public void accountBind(String code,String appid,String platform) {
		mView.showLoading("加载中");
		
		mCompositeSubscription.add(dataManager.accountBind(code,appid,platform)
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
                    	if (isViewAttach()) {
                    		// Here the bean is passed through unchanged, unlike checkBind, which
                    		// overwrites its platform field first.
                    		mView.setData(new Gson().toJson(bean));
        				}
                    }
                }));
	}
	
/**
 * Same arguments as accountBind. Unlike accountBind, the result goes to setVideoData, with the
 * platform field set to the platform argument.
 */
public void checkBind(String username,String appid,String platform) {
		mView.showLoading("加载中");
		
		// username, appid and platform are forwarded to DataManager.checkBind in that order, with
		// no checks on their values.
		mCompositeSubscription.add(dataManager.checkBind(username,appid,platform)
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
                    	if (isViewAttach()) {
                    		// The platform field of the returned bean is overwritten with the platform
                    		// argument before serializing. The view then sees the value the caller
                    		// passed in, not the one the server sent.
                    		bean.setPlatform(platform);
                    		mView.setVideoData(new Gson().toJson(bean));
        				}
                    }
                }));
	}

/**
 * Same request shape as accountBind but goes through DataManager.Third_Login. The result also goes
 * to setData, so a view that issues both cannot tell them apart by callback alone.
 */
public void Third_Login(String code,String appid,String platform) {
	mView.showLoading("加载中");
	
	mCompositeSubscription.add(dataManager.Third_Login(code,appid,platform)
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
                	if (isViewAttach()) {
                		mView.setData(new Gson().toJson(bean));
                	}
                }
            }));
}

/**
 * Differs from Third_Login only in sending a uid instead of a code and in calling Third_Login2.
 * The result also goes to setData.
 */
public void Third_Login2(String uid,String appid,String platform) {
	mView.showLoading("加载中");
	
	mCompositeSubscription.add(dataManager.Third_Login2(uid,appid,platform)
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
                	if (isViewAttach()) {
                		mView.setData(new Gson().toJson(bean));
                	}
                }
            }));
}


/**
 * Loads a page of the user's releases. The ReleaseBean JSON goes to setVideoData, the same
 * callback getUnRelease uses, so a view that issues both cannot tell them apart by callback.
 */
public void getMyRelease(String page) {
	mView.showLoading("加载中");
	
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
                	if (isViewAttach()) {
                		mView.setVideoData(new Gson().toJson(bean));
    				}
                }
            }));
}

/**
 * The videoid argument is forwarded to DataManager.account_verify, and the AccountVerifyBean
 * result goes to setData.
 */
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
                		mView.setData(new Gson().toJson(bean));
    				}
                }
            }));
}

/**
 * Sends five strings to DataManager.upRecommendVideo. The reply is read as a VideoItemBean and
 * goes to setData, not to setVideoData as in getVideoList.
 */
public void upRecommendVideo(String name, String reason, String start, String end,String img) {
	mView.showLoading("加载中");
	
	// The argument order here must match the parameter order of DataManager.upRecommendVideo. All
	// five are plain Strings, so a swap would still compile and would send wrong values.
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
                	if (isViewAttach()) {
                		mView.setData(new Gson().toJson(bean));
    				}
                }
            }));
}


public void getUnRelease(String page) {
	mView.showLoading("加载中");
	
	// page is forwarded unchanged. The result goes to setVideoData, as in getMyRelease.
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
                	if (isViewAttach()) {
                		mView.setVideoData(new Gson().toJson(bean));
                	}
                }
            }));

}

/**
 * The bean goes to setData whatever its code, so the view must check the code inside the JSON to
 * tell a rejected login from an accepted one.
 */
public void Login(String account, String pwd) {
	mView.showLoading("加载中");
	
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
                	if (isViewAttach()) {
                		mView.setData(new Gson().toJson(bean));
    				}
                }
            }));

}

/**
 * Unlike Login, this method reads the bean's code itself before anything reaches the view.
 */
public void reset_pwd(String pwd, String raw_pwd) {
	mView.showLoading("加载中");
	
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
                	if (isViewAttach()) {
                		// A code of 0 is the only value treated as success. For example, code 0
                		// sends the JSON to setVideoData, while code 1 sends nothing to the view.
                		if (bean.getCode() == 0) {
                			mView.setVideoData(new Gson().toJson(bean));
                			
                		}else{
                			// The server's msg is shown through ToastUtils with the stored context
                			// rather than through mView.showToast. Loading is still hidden
                			// afterwards, in onCompleted.
                			ToastUtils.show(mContext, bean.getMsg());
                		}
    				}
                }
            }));
}


/**
 * mobile and code are forwarded unchanged, and the result bean goes to setData without any code
 * check.
 */
public void change_mobile(String mobile, String code) {
	
	mView.showLoading("加载中");
	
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
                	if (isViewAttach()) {
                		mView.setData(new Gson().toJson(bean));
    				}
                }
            }));


}

/**
 * Same shape as change_mobile but goes through DataManager.verify_mobile. The view must read the
 * code from the JSON.
 */
public void verify_mobile(String mobile, String code) {
	mView.showLoading("加载中");
	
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
                	if (isViewAttach()) {
                		mView.setData(new Gson().toJson(bean));
    				}
                }
            }));

}



/**
 * Mirrors verify_mobile but calls DataManager.verify_bandmobile instead. The result also goes to
 * setData.
 */
public void verify_bandmobile(String mobile, String code) {
	mView.showLoading("加载中");
	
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
                	if (isViewAttach()) {
                		mView.setData(new Gson().toJson(bean));
    				}
                }
            }));

}

/**
 * Takes no arguments. The RandomBean result goes to setData as JSON.
 */
public void getMatchvideolist() {
	mView.showLoading("加载中");
	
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
                	if (isViewAttach()) {
                		mView.setData(new Gson().toJson(bean));
    				}
                }
            }));

}

/**
 * Unlike most requests here, the response code decides whether the view gets data at all.
 */
public void getUserInfo() {
	mView.showLoading("加载中");
	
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
                	if (isViewAttach()) {
                		// Code 0 counts as success, and the bean goes to setData. Any other code,
                		// for example 1, skips the view and opens the login screen instead.
                		if (bean.getCode() == 0 ) {
                			mView.setData(new Gson().toJson(bean));
                		}else{
                			// The Intent targets LoginActivity from the stored context. Nothing is
                			// passed to the view, and hideLoading still follows in onCompleted.
                			mContext.startActivity(new Intent(mContext,LoginActivity.class));
                		}
    				}
                }
            }));

}

/**
 * The params map is handed to DataManager.updateName as is, so an empty or null map is sent
 * without any check here.
 */
public void updateInfo( HashMap<String, String> params) {
	mView.showLoading("加载中");
	
	mCompositeSubscription.add(dataManager.updateName(params)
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
                		 // The result goes to setVideoData, not setData, and its code is not
                		 // checked.
                		 mView.setVideoData(new Gson().toJson(bean));
    				}
                }
            }));

}

/**
 * Takes no arguments. The OccupationBean JSON goes to setData.
 */
public void getOccupation(){
	mView.showLoading("加载中");
	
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
                	if (isViewAttach()) {
                		mView.setData(new Gson().toJson(bean));
    				}
                }
            }));

}

/**
 * cityid and id are forwarded to DataManager.getRegions in that order, and the RegionsBean JSON
 * goes to setData.
 */
public void getRegions(String cityid,String id) {
	mView.showLoading("加载中");
	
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
                	if (isViewAttach()) {
                		mView.setData(new Gson().toJson(bean));
    				}
                }
            }));

}

/**
 * Logs in with a mobile number and code through DataManager.SmSLogin. Unlike Login, the result
 * goes to setVideoData, so a view that uses both receives the two logins on different callbacks.
 */
public void SmsLogin(String mobile,String code) {
	mView.showLoading("加载中");
	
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
                	if (isViewAttach()) {
                		mView.setVideoData(new Gson().toJson(bean));
    				}
                }
            }));

}

/**
 * The Logout response is read as a VideoDetailsBean and passed to setData. This method keeps no
 * state of its own to reset after the call.
 */
public void Logout() {
	mView.showLoading("加载中");
	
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
                	if (isViewAttach()) {
                		mView.setData(new Gson().toJson(bean));
    				}
                }
            }));

}

/**
 * getCode and getBandCode make the same DataManager.getCode call with the same arguments. They
 * differ only in the view callback, which lets one view tell the two results apart.
 */
public void getCode(String mobile,String type) {
	mView.showLoading("加载中");
	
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
                	if (isViewAttach()) {
                		// setBinddata is called only here, so it fires only for codes requested
                		// through getCode.
                		mView.setBinddata(new Gson().toJson(bean));
    				}
                }
            }));

}

/**
 * Shares DataManager.getCode with getCode, but the reply goes to setVideoData instead of
 * setBinddata.
 */
public void getBandCode(String mobile,String type) {
	mView.showLoading("加载中");
	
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
                	if (isViewAttach()) {
                		// Like the other setVideoData results, the bean's code is not checked
                		// here, so the view reads it from the JSON.
                		mView.setVideoData(new Gson().toJson(bean));
    				}
                }
            }));

}


	// The search arguments are not used; this loads the video class list.
	public void getSearchBooks (String searchKey, String searchTag, int start, int count) {
		// No argument reaches DataManager, so calls with different keys or ranges, such as start 0
		// and start 20, all fetch the same list. The ClassBean JSON goes to setData.
		mView.showLoading("加载中");
		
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
                    	if (isViewAttach()) {
                    		mView.setData(new Gson().toJson(bean));
        				}
                    }
                }));
	}

}
