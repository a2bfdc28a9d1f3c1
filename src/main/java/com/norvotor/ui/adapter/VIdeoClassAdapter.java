/*
 * Binds video cards for a category list. Each card shows a cover loaded through Glide with full
 * disk caching, a title, the role name with a 30-by-30 pixel icon on its left, a film label and a
 * use count.
 */
package com.norvotor.ui.adapter;

import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.norvotor.R;
import com.norvotor.service.entity.VideoItemBean;
import com.norvotor.ui.view.RoundImageView8;

import java.util.List;

public class VIdeoClassAdapter extends BaseQuickAdapter<VideoItemBean.DataBean,BaseViewHolder> {

    public VIdeoClassAdapter(int layoutResId, @Nullable List<VideoItemBean.DataBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, VideoItemBean.DataBean item) {
        RoundImageView8 view=helper.getView(R.id.roundImageView);
        TextView name=helper.getView(R.id.name);

        Drawable drawable = mContext.getResources().getDrawable( R.drawable.watch_nam);

        // Bounds are required here because setCompoundDrawables uses them exactly as given.
        drawable.setBounds(0, 0, 30, 30);//第一个0是距左边距离，第二个0是距上边距离，30分别是长宽

        name.setCompoundDrawables(drawable,null,null,null); //设置左图标

        Glide.with(mContext)
                .load(item.getCover())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(view);
        helper.setText(R.id.title,item.getTitle());
        // Setting the text afterwards does not remove the left icon attached above.
        helper.setText(R.id.name,item.getRole_name());
        helper.setText(R.id.from,"选自《"+item.getFilm()+"》");
        // A use count of 12 becomes "12人使用".
        helper.setText(R.id.use_num,item.getUse_sum()+"人使用");
    }
}
