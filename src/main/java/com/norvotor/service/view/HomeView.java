/*
 * Callbacks through which a presenter hands the home view JSON results.
 */
package com.norvotor.service.view;

import com.norvotor.app.BaseView;

public interface HomeView extends BaseView {
    void setData(String json);
    void setVideoData(String json);
    void setUserinfo(String json);
    void setRandom(String json);
}
