/*
 * Binds released-video rows from items that may lack a nested video record. Title and cover always
 * come from the item. Duration, role name, use count and film label come from the video record,
 * and the name and count views are hidden when that record is absent. Glide caches covers on disk
 * in all forms.
 */
package com.norvotor.ui.adapter;

import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.norvotor.R;
import com.norvotor.service.entity.ReleaseBean;
import com.norvotor.ui.util.TimeFormate;
import com.norvotor.ui.view.RoundImageView;

import java.util.List;

public class MyHomeVideoAdapter extends BaseQuickAdapter<ReleaseBean.DataBean,BaseViewHolder> {

    public MyHomeVideoAdapter(int layoutResId, @Nullable List<ReleaseBean.DataBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ReleaseBean.DataBean item) {
         ReleaseBean.DataBean.VideoBean video=item.getVideo();
        RoundImageView img= helper.getView(R.id.img);
        TextView time=helper.getView(R.id.time);
        TextView title=helper.getView(R.id.title);
        TextView name=helper.getView(R.id.name);
        TextView watch_num=helper.getView(R.id.watch_num);
        TextView des=helper.getView(R.id.des);
        title.setText(item.getTitle());
        Glide.with(mContext)
                .load(item.getCover())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(img);
        // setCompoundDrawables draws with each drawable's current bounds, so both icons get
        // explicit 20-by-20 pixel bounds first.
        Drawable drawable = mContext.getResources().getDrawable( R.drawable.watch_nam);
        Drawable watch_num_drawable = mContext.getResources().getDrawable( R.drawable.watch_num);
        drawable.setBounds(0, 0, 20, 20);//第一个0是距左边距离，第二个0是距上边距离，20分别是长宽
        watch_num_drawable.setBounds(0, 0, 20, 20);//第一个0是距左边距离，第二个0是距上边距离，20分别是长宽

        name.setCompoundDrawables(drawable,null,null,null); //设置左图标
        watch_num.setCompoundDrawables(watch_num_drawable,null,null,null); //设置左图标
        // Each branch resets every video-dependent view because rows are recycled. Without the
        // visible branch, views hidden for an earlier item would stay gone.
        if(video==null){
            name.setVisibility(View.GONE);
            watch_num.setVisibility(View.GONE);
            time.setText("");
            des.setText("");

        }
        else{
            name.setVisibility(View.VISIBLE);
            watch_num.setVisibility(View.VISIBLE);
            time.setText(TimeFormate.Formate(video.getTime_length()));
            name.setText(video.getRole_name());
            // Concatenating with an empty string turns the count into text; for example, 42
            // becomes "42".
            watch_num.setText(""+video.getUse_sum());
            des.setText("选自《"+video.getFilm()+"》");
        }

    }
}
