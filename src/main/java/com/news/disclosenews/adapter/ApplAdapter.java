/*
 * Feeds a ListView of recommended apps: each row gets an AppInfo's icon, loaded asynchronously
 * with the shared general image options, its title and a download button. The button carries its
 * row position as its tag and reports to AppDownActivity's downListener, which resolves the row.
 * Because getView casts the context to AppDownActivity, the adapter works only inside that screen.
 */
package com.news.disclosenews.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.news.disclosenews.R;
import com.news.disclosenews.activity.AppDownActivity;
import com.news.disclosenews.imageCache.ImageCache;
import com.news.disclosenews.molde.AppInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Binds recommended app rows. The context must be the AppDownActivity, whose downListener
 * handles the download buttons.
 */
public class ApplAdapter extends BaseAdapter {
	private Context mContext;
	private List<AppInfo> infos;
	private DisplayImageOptions options;

	public ApplAdapter(Context context) {
		mContext = context;
		options = ImageCache.getInstance().getOptions();
	}

	public void setValue(List<AppInfo> infos) {
		this.infos = infos;
	}

	@Override
	public int getCount() {
		// Zero rows until setValue is called, so the list can be attached first.
		return infos == null ? 0 : infos.size();
	}

	@Override
	public Object getItem(int pos) {
		return infos.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// A new row is inflated only when no recycled view is offered; its holder is stored as
			// the tag so later binds skip the lookups.
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.app_item, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.app_icon);
			holder.title = (TextView) convertView.findViewById(R.id.app_title);
			holder.down = (Button) convertView.findViewById(R.id.app_down);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AppInfo info = infos.get(pos);
		ImageLoader.getInstance().displayImage(info.getIcon(), holder.icon,
				options);
		holder.title.setText(info.getTitle());
		// downListener reads the row position back from the tag.
		holder.down.setTag(pos);
		// Tag and listener are set on every bind because a recycled row still carries the previous
		// row's position.
		holder.down.setOnClickListener(((AppDownActivity) mContext).downListener);
		return convertView;
	}

	class ViewHolder {
		ImageView icon;
		TextView title;
		Button down;
	}
}
