/*
 * Pager adapter that builds one video card per list entry and starts a player screen when a card
 * is tapped. Each entry's usage value picks both the badge image and the target screen. The type
 * flag set through setType decides which id travels as VIDEO_ID. Card views are added to the
 * container on creation and removed by identity in destroyItem.
 */
package com.norvotor.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.norvotor.R;
import com.norvotor.service.entity.VideoItemBean;
import com.norvotor.ui.activity.FullScreenPlayVideoActivity;
import com.norvotor.ui.activity.PlayVideoActivity;
import com.norvotor.ui.util.TimeFormate;
import com.norvotor.ui.view.RoundImageView;

import java.util.List;

public class VideoPageAdapter extends PagerAdapter {

	private List<VideoItemBean.DataBean> mList;
	private Context mContext;
	/**
	 * Read at click time rather than at page creation, so calling setType after pages exist still
	 * changes the id sent by later taps. True sends shi_id; false sends video_id.
	 */
	private boolean type;
	public VideoPageAdapter(Context context, List<VideoItemBean.DataBean> list) {
		this.mList = list;
		this.mContext = context;
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		View view = View.inflate(mContext, R.layout.item_videopager, null);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent;
				// Usage 1 opens PlayVideoActivity, while 2 or any other value opens
				// FullScreenPlayVideoActivity.
				if(1!=mList.get(position).getUsage()){
					intent = new Intent(mContext, FullScreenPlayVideoActivity.class);
				}else{
					intent = new Intent(mContext, PlayVideoActivity.class);
				}
				// This type is the boolean field, because the ImageView local named type is
				// declared further down and is not yet in scope. Moving that declaration above the
				// listener would make this condition refer to the ImageView and fail to compile.
				if(type) {
					intent.putExtra("VIDEO_ID", mList.get(position).getShi_id());
				}else{
				intent.putExtra("VIDEO_ID", mList.get(position).getVideo_id());}
				intent.putExtra("TITLE", mList.get(position).getTitle());
				// Cover, description, role name and use count are passed along as well, with the
				// count sent as a String.
				intent.putExtra("VIDEO_URL", mList.get(position).getVideo_file());
				intent.putExtra("COVER_URL", mList.get(position).getCover());
				intent.putExtra("DES",  mList.get(position).getPlay_brief());
				intent.putExtra("NAME",   mList.get(position).getRole_name());
				intent.putExtra("NUM",   mList.get(position).getUse_sum()+"");
				mContext.startActivity(intent);
			}
		});
		RoundImageView img=(RoundImageView) view.findViewById(R.id.img);
		ImageView type=(ImageView)view.findViewById(R.id.type);
		// Usage 1 shows the huan badge, 2 shows the qian badge, and any other value shows the
		// combined huanandqian badge.
		if(1==mList.get(position).getUsage())
		{
			type.setImageResource(R.drawable.huan);
		}else if(2==mList.get(position).getUsage())
		{
			type.setImageResource(R.drawable.qian);
		}else
		{
			type.setImageResource(R.drawable.huanandqian);
		}
		TextView time=(TextView)view.findViewById(R.id.time);
		TextView title=(TextView)view.findViewById(R.id.title);
		TextView name=(TextView)view.findViewById(R.id.name);
		TextView watch_num=(TextView)view.findViewById(R.id.watch_num);
		TextView des=(TextView)view.findViewById(R.id.des);
		time.setText(TimeFormate.Formate(mList.get(position).getTime_length()));
		title.setText(mList.get(position).getTitle());
		name.setText(mList.get(position).getRole_name());
		Drawable drawable = mContext.getResources().getDrawable( R.drawable.watch_nam);
		Drawable watch_num_drawable = mContext.getResources().getDrawable( R.drawable.watch_num);
		// setCompoundDrawables uses these bounds as set, so both icons draw at 40 by 40 pixels,
		// larger than in the list adapters.
		drawable.setBounds(0, 0, 40, 40);//第一个0是距左边距离，第二个0是距上边距离，40分别是长宽
		watch_num_drawable.setBounds(0, 0, 40, 40);//第一个0是距左边距离，第二个0是距上边距离，40分别是长宽

		name.setCompoundDrawables(drawable,null,null,null); //设置左图标
		watch_num.setCompoundDrawables(watch_num_drawable,null,null,null); //设置左图标
		watch_num.setText((""+mList.get(position).getUse_sum()));
		des.setText("选自《"+mList.get(position).getFilm()+"》");
		Glide.with(mContext)
				.load(mList.get(position).getCover())
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.into(img);
		// 建立和container的关系
		container.addView(view);
		// The view itself is returned as the page key, which matches the identity checks in
		// isViewFromObject and the cast in destroyItem.
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	public void setType(boolean isDisplayvideo) {
		this.type=isDisplayvideo;
	}
}
