/*
 * Binds face-task rows, each with a status line chosen by the item's train status and a blurred
 * copy of one shared image. The image URL lives in the adapter, not in the item, so every row
 * loads whatever setImage last stored. Rows bound before that call use the earlier value.
 */
package com.norvotor.ui.adapter;

import android.support.annotation.Nullable;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.norvotor.R;
import com.norvotor.service.entity.FaceTaskBean;
import com.norvotor.ui.view.RoundImageView8;

import java.util.List;

import jp.wasabeef.glide.transformations.BlurTransformation;

public class FaceTaskAdapter extends BaseQuickAdapter<FaceTaskBean.WorkBean,BaseViewHolder> {

    private String img;
    public FaceTaskAdapter(int layoutResId, @Nullable List<FaceTaskBean.WorkBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, FaceTaskBean.WorkBean item) {
        RoundImageView8 view = helper.getView(R.id.roundImageView);
        TextView txt = helper.getView(R.id.from);
        // Status 1 shows the finished text in yellow. Any other value shows the matching text with
        // the remaining time appended, in white.
        if(item.getTrain_status()==1){
            txt.setText("制作完成");
            txt.setTextColor(mContext.getResources().getColor(R.color.yellow));
        }
        else{
            txt.setText("正在进行智能匹配,时间预计："+item.getRemaining_time());
            txt.setTextColor(mContext.getResources().getColor(R.color.white));
        }
        Glide.with(mContext)
                .load(img)
                .crossFade(1000)
                .bitmapTransform(new BlurTransformation(mContext, 25,4))
                .into(view);
    }

    public void setImage(String img){
        this.img=img;
    }

}
