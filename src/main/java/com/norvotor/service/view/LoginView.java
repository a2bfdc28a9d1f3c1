/*
 * Declares the same four JSON-string callbacks as ThirdBindView, for the login screen.
 */
package com.norvotor.service.view;

import com.norvotor.app.BaseView;

public interface LoginView extends BaseView {
    void setData(String json);
    void setVideoData(String json);
    void setBinddata(String json);
    void setUnBind(String json);
}
