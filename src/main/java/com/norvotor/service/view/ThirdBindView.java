/*
 * JSON-string callbacks for a screen that binds and unbinds accounts, matching LoginView's four
 * methods.
 */
package com.norvotor.service.view;

import com.norvotor.app.BaseView;

public interface ThirdBindView extends BaseView {
    void setData(String json);
    void setVideoData(String json);
    void setBinddata(String json);
    void setUnBind(String json);
}
