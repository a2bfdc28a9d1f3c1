/*
 * View for presenters that answer with two kinds of reply, each handed over as raw JSON text.
 */
package com.norvotor.base;

import com.norvotor.app.BaseView;

public interface MyView extends BaseView {
    void setData(String json);

    void setVideoData(String json);
}
