/*
 * Binds hot-video cards with a cover, title, role name, use count, a film label split across two
 * views, and the formatted duration. No icons are attached here.
 */
package com.norvotor.ui.adapter;

import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.norvotor.R;
import com.norvotor.service.entity.VideoItemBean;
import com.norvotor.ui.util.TimeFormate;
import com.norvotor.ui.view.RoundImageView8;

import java.util.List;

public class VIdeoHotClassAdapter extends BaseQuickAdapter<VideoItemBean.DataBean,BaseViewHolder> {

    public VIdeoHotClassAdapter(int layoutResId, @Nullable List<VideoItemBean.DataBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, VideoItemBean.DataBean item) {
        RoundImageView8 view=helper.getView(R.id.roundImageView);

        Glide.with(mContext)
                .load(item.getCover())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(view);
        helper.setText(R.id.title,item.getTitle());
        helper.setText(R.id.name,item.getRole_name());
        // Appending an empty string makes the count a String, so the text overload of setText is
        // used rather than the one that takes a string resource id.
        helper.setText(R.id.count,item.getUse_sum()+"");
        helper.setText(R.id.from,"选自");
        helper.setText(R.id.realfrom,"《"+item.getFilm()+"》");
        // The use_num view here shows the duration formatted by TimeFormate.Formate, not a usage
        // count.
        helper.setText(R.id.use_num,TimeFormate.Formate(item.getTime_length()));
    }
}
