/*
 * Feeds a ListView of comments: each CommentInfo becomes a row with its avatar, loaded through
 * ImageLoader with the avatar options, a heading of user name plus origin, the comment text, and
 * uptimes in the ding view. Rows are recycled through a ViewHolder kept as the view's tag, and
 * getCount reports zero until setValues gives a list.
 */
package com.news.disclosenews.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.news.disclosenews.R;
import com.news.disclosenews.imageCache.ImageCache;
import com.news.disclosenews.molde.CommentInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Binds comment rows: avatar, name and source, text and votes. The list passed to setValues is
 * held, not copied.
 */
public class CommentAdapter extends BaseAdapter {
	private Context mContext;
	private List<CommentInfo> infos;
	private DisplayImageOptions options;

	public CommentAdapter(Context context) {
		mContext = context;
		// Avatar options: the head_def image stands in while loading, for an empty address and on
		// failure.
		options = ImageCache.getInstance().getUserOptions();
	}

	public void setValues(List<CommentInfo> infos) {
		this.infos = infos;
	}

	@Override
	public int getCount() {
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
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_comment, null);
			holder = new ViewHolder();
			holder.head = (ImageView) convertView
					.findViewById(R.id.item_comment_head);
			holder.title = (TextView) convertView
					.findViewById(R.id.item_comment_title);
			holder.content = (TextView) convertView
					.findViewById(R.id.item_comment_content);
			holder.ding = (TextView) convertView
					.findViewById(R.id.item_comment_ding);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CommentInfo info = infos.get(pos);
		ImageLoader.getInstance().displayImage(info.getUserFace(), holder.head,
				options);
		// The name is followed by where the comment came from, e.g. "用户  客户端" for one sent
		// from this app.
		String title = info.getUname();
		// With no origin the heading is the user name alone, with no trailing spaces.
		if (!TextUtils.isEmpty(info.getIp_from())) {
			title = title + "  " + info.getIp_from();
		}
		holder.title.setText(title);
		holder.content.setText(info.getComment_contents());
		// uptimes is shown exactly as received, with no formatting.
		holder.ding.setText(info.getUptimes());
		return convertView;
	}

	class ViewHolder {
		ImageView head;
		TextView title, content, ding;
	}
}
