/*
 * Binds a list of NewsInfo rows for a news feed, each showing title, shortened author, time, read
 * count, a recommend/hot badge, and either one picture or three. The star on each row shows
 * whether SqliteHelper holds the item as a favourite, and tapping it toggles that state. After a
 * toggle the adapter refreshes the list, either directly or through the optional RemoveCollect
 * hook, and broadcasts ADDORDER and REFRESHNEWS. Callers supply the data with setValue and may set
 * a Channel and a RemoveCollect before the list is shown.
 */
package com.news.disclosenews.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.news.disclosenews.R;
import com.news.disclosenews.data.SqliteHelper;
import com.news.disclosenews.data.SqliteOperation;
import com.news.disclosenews.imageCache.ImageCache;
import com.news.disclosenews.molde.Channel;
import com.news.disclosenews.molde.NewsInfo;
import com.news.disclosenews.utils.CommonUtils;
import com.news.disclosenews.utils.URLConstant;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.List;

public class NewsListAdapter extends BaseAdapter {
	Context mContext;
	DisplayImageOptions options;
	List<NewsInfo> infos;
	SqliteHelper sqliteHelper;
	/**
	 * Star text colours: selectedColor for items saved as favourites, defluatColor for the rest.
	 */
	int selectedColor, defluatColor;
	/**
	 * When set, this handler takes over list removal after an item is unfavourited.
	 */
	RemoveCollect removeCollect;
	/**
	 * Only read in favourListener, where a mark of 111 makes unfavouring remove the row from this
	 * adapter's list.
	 */
	private Channel mChannel;

	public NewsListAdapter(Context context) {
		mContext = context;
		options = ImageCache.getInstance().getNewsOptions();
		sqliteHelper = SqliteOperation.getInstance();
		defluatColor = mContext.getResources().getColor(R.color.home_child_normal);
		selectedColor = mContext.getResources().getColor(R.color.red_title_bg);
	}

	@Override
	public int getCount() {
		// Zero rows until setValue supplies a list.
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

	@Override
	@SuppressLint("InflateParams")
	public View getView(int pos, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are recycled, so showInfo must reset every view it changes, because a reused row
		// still holds the previous item's state.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_list_news, null);
			holder.time=(TextView) convertView.findViewById(R.id.item_news_time);
			holder.favour = (TextView) convertView.findViewById(R.id.item_news_favour);
			holder.from = (TextView) convertView.findViewById(R.id.item_news_from);
			holder.read = (TextView) convertView.findViewById(R.id.item_news_read);
			holder.title = (TextView) convertView.findViewById(R.id.item_news_title);
			holder.fristImage = (ImageView) convertView.findViewById(R.id.item_list_fristiv);
			holder.secondImage = (ImageView) convertView.findViewById(R.id.item_list_secondiv);
			holder.thirdImage = (ImageView) convertView.findViewById(R.id.item_list_thirdiv);
			holder.fourthImage = (ImageView) convertView.findViewById(R.id.item_list_fourthiv);
			holder.tagView = convertView.findViewById(R.id.hot_icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		NewsInfo info = infos.get(pos);
		showInfo(holder, info);
		return convertView;
	}

	private void showInfo(ViewHolder holder, NewsInfo info) {
		// Tag 0 hides the badge, 1 shows recomed_iv and 2 shows recomed_hot; any other value keeps
		// whatever a recycled row last had.
		if (info.getTag() == 0) {
			holder.tagView.setVisibility(View.GONE);
		}
		if (info.getTag() == 1) {
			holder.tagView.setVisibility(View.VISIBLE);
			holder.tagView.setBackgroundResource(R.drawable.recomed_iv);
		}
		if (info.getTag() == 2) {
			holder.tagView.setVisibility(View.VISIBLE);
			holder.tagView.setBackgroundResource(R.drawable.recomed_hot);
		}
		String title = info.getTitle();
		if (!TextUtils.isEmpty(title))
			holder.title.setText(Html.fromHtml(title));
		else
			holder.title.setText("");
		String from = info.getAuthor();
		// Cuts the author to five characters, so "abcdefg" is shown as "abcde".
		if (from.length() > 5) {
			from = from.substring(0, 5);
		}
		holder.from.setText(from);
		holder.time.setText(CommonUtils.TimeStamp2Date(info.getTime()));
		holder.read.setText("阅读 " + info.getViewNum());
		// Queries the favourites store on every bind, so the star follows the database rather than
		// a cached flag.
		if (sqliteHelper.checkCollect(info)) {
			holder.favour.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.start_selected, 0, 0, 0);
			holder.favour.setTextColor(selectedColor);
		} else {
			holder.favour.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.start_normal, 0, 0, 0);
			holder.favour.setTextColor(defluatColor);
		}
		int number = info.getImgNum();
		// All four pictures are hidden first, so a count of 0 shows none.
		holder.fristImage.setVisibility(View.GONE);
		holder.secondImage.setVisibility(View.GONE);
		holder.thirdImage.setVisibility(View.GONE);
		holder.fourthImage.setVisibility(View.GONE);
		// A count of 1 uses the single large slot; a count above 1 fills the three small slots
		// from images 1 to 3.
		if (number == 1) {
			holder.fristImage.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(info.getImgNum1(),
					holder.fristImage, options);
		}
		if (number > 1) {
			holder.secondImage.setVisibility(View.VISIBLE);
			holder.thirdImage.setVisibility(View.VISIBLE);
			holder.fourthImage.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(info.getImgNum1(),
					holder.secondImage, options);
			ImageLoader.getInstance().displayImage(info.getImgNum2(),
					holder.thirdImage, options);
			ImageLoader.getInstance().displayImage(info.getImgNum3(),
					holder.fourthImage, options);
		}
		// One listener serves every row; the tag carries the row's NewsInfo to onClick.
		holder.favour.setOnClickListener(favourListener);
		holder.favour.setTag(info);
	}

	/**
	 * Toggles the tapped item in the favourites store, then refreshes the list and broadcasts in
	 * both directions.
	 */
	View.OnClickListener favourListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			NewsInfo info = (NewsInfo) v.getTag();
			boolean isCollect = sqliteHelper.checkCollect(info);
			if (isCollect) {
				sqliteHelper.delCollect(info);
				if (removeCollect != null) {
					removeCollect.removeInfo(info);
				} else {
					// Without a RemoveCollect handler, the row is removed locally only in the
					// channel marked 111; in every other channel only the star is redrawn.
					if (mChannel != null && mChannel.getMark() == 111) {
						infos.remove(info);
					}
					notifyDataSetChanged();
				}
			} else {
				sqliteHelper.saveCollect(info);
				notifyDataSetChanged();
			}
			// Sent after every toggle, whether the item was added or removed.
			Intent intent = new Intent();
			intent.setAction(URLConstant.ADDORDER);
			mContext.sendBroadcast(intent);
			mContext.sendBroadcast(new Intent(URLConstant.REFRESHNEWS));
		}
	};

	/**
	 * Rescales the loaded image through zoomImg with the image's own height, giving a scale factor
	 * of 1.
	 */
	class ImageListener extends SimpleImageLoadingListener {
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			super.onLoadingComplete(imageUri, view, loadedImage);
			Bitmap bm=null;
			if(loadedImage!=null){
				 bm=zoomImg(loadedImage, loadedImage.getHeight());
				((ImageView) view).setImageBitmap(bm);
			}
		}
	}
	/**
	 * Scales both axes by newHeight / height, keeping the aspect ratio: a 300x200 bitmap with
	 * newHeight 100 gets a factor of 0.5 and becomes 150x100.
	 */
	public Bitmap zoomImg(Bitmap bm, int newHeight) {
		int width = bm.getWidth();
		int height = bm.getHeight();
		float scaleHeight = ((float) newHeight) / height;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleHeight, scaleHeight);
		Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix,
				true);
		return newbm;
	}

	/**
	 * Stores the reference without refreshing; the caller must call notifyDataSetChanged.
	 */
	public void setValue(List<NewsInfo> infos) {
		this.infos = infos;
	}

	public void setRemoveListener(RemoveCollect removeCollect) {
		this.removeCollect = removeCollect;
	}

	public void setChannel(Channel mChannel) {
		this.mChannel = mChannel;
	}

	public interface RemoveCollect {
		void removeInfo(NewsInfo info);
	}

	class ViewHolder {
		TextView title, from, read, favour,time;
		ImageView fristImage, secondImage, thirdImage, fourthImage;
		View tagView;
	}
}
