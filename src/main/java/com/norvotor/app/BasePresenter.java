package com.norvotor.app;

/**
 * Holds the attached view as a plain field. Callbacks check isViewAttach before touching mView.
 */
public abstract class BasePresenter<V extends BaseView> {
    protected V mView;

    public void attachView(V view) {
        this.mView = view;
    }

    public void detachView() {
        this.mView = null;
    }

    public boolean isViewAttach() {
        return mView != null;
    }

    public abstract void onCreate();

    public abstract void onStop();

    public abstract void getdata(String msg);
}
