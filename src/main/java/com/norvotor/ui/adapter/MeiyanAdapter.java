/*
 * Binds selectable number chips. Checked items get the checked background with black text, and
 * others get the plain background with white text. The item's number becomes the label.
 */
package com.norvotor.ui.adapter;

import android.support.annotation.Nullable;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.norvotor.R;
import com.norvotor.service.entity.MeiyanBean;

import java.util.List;

public class MeiyanAdapter extends BaseQuickAdapter<MeiyanBean,BaseViewHolder> {
    public MeiyanAdapter(int layoutResId, @Nullable List<MeiyanBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, MeiyanBean item) {
        TextView view=helper.getView(R.id.txt);
        // Both branches set the background and the colour, so a reused view never keeps the
        // previous item's checked look.
        if(item.isIschecked()){
            view.setBackgroundResource(R.drawable.shape_item_meiyan_checked);
            view.setTextColor(mContext.getResources().getColor(R.color.black));
        }
        else{
            view.setBackgroundResource(R.drawable.shape_item_meiyan);
            view.setTextColor(mContext.getResources().getColor(R.color.white));
        }
        helper.setText(R.id.txt,item.getNum());
    }

}
