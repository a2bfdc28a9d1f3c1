/*
 * Binds region list rows by putting each item's name into the row's name text view. Data storage
 * and view recycling are left to the BaseQuickAdapter base.
 */
package com.norvotor.ui.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.norvotor.R;
import com.norvotor.service.entity.RegionsBean;

import java.util.List;

public class RegionsAdapter extends BaseQuickAdapter<RegionsBean.DataBean.RegionsBeans,BaseViewHolder> {
    public RegionsAdapter(int layoutResId, @Nullable List<RegionsBean.DataBean.RegionsBeans> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, RegionsBean.DataBean.RegionsBeans item) {

        helper.setText(R.id.name,item.getName());
    }
}
