/*
 * Pager adapter that inflates one category page per list entry and routes taps. The entry with id
 * "0" goes through the hosting HomeActivity, which must be the context passed in. Every other id
 * opens ClassListActivity with the entry's title and id. Pages are added to the container on
 * creation and removed by view identity on destroy.
 */
package com.norvotor.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvotor.R;
import com.norvotor.service.entity.HomeClassbean;
import com.norvotor.ui.activity.ClassListActivity;
import com.norvotor.ui.activity.HomeActivity;
import com.norvotor.ui.activity.RandomActivity;
import com.norvotor.ui.util.SpUtils;

import java.util.List;

public class HomePageAdapter extends PagerAdapter{

	private List<HomeClassbean> mList;
	private Context mContext;
	/**
	 * Shared across all pages and overwritten by each instantiateItem call and each click, so it
	 * holds whichever entry was touched last.
	 */
	private HomeClassbean homeClassbean;
	private OnRandomClick onRandomClick;
	public HomePageAdapter(Context context, List<HomeClassbean> list) {
		this.mList = list;
		this.mContext = context;
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page's key object is its own view, so an identity comparison is enough.
		return view == object;
	}


	public void setOnRandomClick(OnRandomClick randomClick){
			onRandomClick=randomClick;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		View view = View.inflate(mContext, R.layout.item_view, null);
		ImageView img=(ImageView) view.findViewById(R.id.img);
		homeClassbean= mList.get(position);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Re-reads the entry by the captured position, because the shared field may now
				// hold another page's entry.
				homeClassbean= mList.get(position);
				// Comparing from the literal side means a null id falls through to the class-list
				// branch. Stored user info leads to judge; without it, the activity's login flow
				// starts.
				if("0".equals(homeClassbean.getId())){
					if(SpUtils.getUserinfo(mContext)!=null){
						HomeActivity activity=(HomeActivity)mContext;
						activity.judge(homeClassbean);
					}
					else{
						HomeActivity activity=(HomeActivity)mContext;
						activity.startLogin();
					}
				}
				else {
					toClassList(homeClassbean);
				}
			}
		});
		TextView title=(TextView) view.findViewById(R.id.title);
		img.setImageResource(homeClassbean.getIcon());
		title.setText(homeClassbean.getTitle());

		// 建立和container的关系
		container.addView(view);

		return view;
	}
	private void toRandom(HomeClassbean homeClassbean) {
		Intent intent = new Intent(mContext, RandomActivity.class);
		mContext.startActivity(intent);
	}
	private void toClassList(HomeClassbean homeClassbean) {
		Intent intent = new Intent(mContext, ClassListActivity.class);
		// The title and id travel under the TITLE and VIDEO_ID keys.
		intent.putExtra("TITLE", homeClassbean.getTitle());
		intent.putExtra("VIDEO_ID", homeClassbean.getId());
		mContext.startActivity(intent);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	public interface OnRandomClick{
		public void onclick();
	}
}
