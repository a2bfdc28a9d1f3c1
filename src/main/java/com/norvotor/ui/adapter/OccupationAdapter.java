/*
 * Binds occupation list rows by writing each item's name into the row's name text view. The
 * BaseQuickAdapter base class holds the list data and recycles the views.
 */
package com.norvotor.ui.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.norvotor.R;
import com.norvotor.service.entity.OccupationBean;

import java.util.List;

public class OccupationAdapter extends BaseQuickAdapter<OccupationBean.DataBean.OccupationsBean,BaseViewHolder> {

    public OccupationAdapter(int layoutResId, @Nullable List<OccupationBean.DataBean.OccupationsBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, OccupationBean.DataBean.OccupationsBean item) {
        helper.setText(R.id.name,item.getName());
    }
}
