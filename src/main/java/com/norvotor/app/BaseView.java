package com.norvotor.app;

/**
 * What every presenter may ask of its view. BaseMvpActivity implements all three.
 */
public interface BaseView {
    void showLoading(String msg);

    void hideLoading();

    void showToast(String msg);
}
