/*
 * Callbacks through which a presenter hands this view JSON strings.
 */
package com.norvotor.service.view;

import com.norvotor.app.BaseView;

public interface FindPwdView extends BaseView {
    void setData(String json);

    void setVideoData(String json);

    void setMsg(String json);

}
