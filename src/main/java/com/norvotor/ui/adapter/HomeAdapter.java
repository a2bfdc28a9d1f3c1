/*
 * Binds home category cells, each showing an icon resource and a title from its item. Every cell
 * is forced to one fifth of the screen width, so five cells span the display.
 */
package com.norvotor.ui.adapter;

import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.norvotor.R;
import com.norvotor.service.entity.HomeClassbean;

import java.util.List;

public class HomeAdapter extends BaseQuickAdapter<HomeClassbean,BaseViewHolder> {

    public HomeAdapter(int layoutResId, @Nullable List<HomeClassbean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, HomeClassbean item) {
        View view=helper.getView(R.id.rootview);
        // New params are built on each bind and keep a wrap-content height. On a 1080-pixel-wide
        // screen, width/5 gives 216 pixels, and integer division drops any remainder.
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        linearParams.width = width/5;// 每项宽度为屏幕宽度的五分之一
        view.setLayoutParams(linearParams);

        ImageView img=helper.getView(R.id.img);
        TextView title=helper.getView(R.id.title);
        img.setImageResource(item.getIcon());
        title.setText(item.getTitle());
    }

}
