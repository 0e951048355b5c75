/*
 * Lists authors that can be subscribed to, each row showing a rounded avatar, the name, the fan
 * count and a button whose image follows the status "0" or "1". Tapping the button makes the user
 * log in first if ParameterUtils has no user id; otherwise it runs OrderTask. OrderTask sends a
 * feed or unfeed request and, on a non-null result, flips the row's status. The tapped position
 * and OrderInfo live in shared adapter fields between the click and the task's result. Status
 * changes are reported through OrderCallBack when one is set, or else by refreshing the adapter.
 */
package com.news.disclosenews.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.news.disclosenews.R;
import com.news.disclosenews.imageCache.ImageCache;
import com.news.disclosenews.molde.OrderInfo;
import com.news.disclosenews.molde.ResultInfo;
import com.news.disclosenews.molde.UserInfo;
import com.news.disclosenews.utils.AsyncLoader;
import com.news.disclosenews.utils.CommonUtils;
import com.news.disclosenews.utils.ParameterUtils;
import com.news.disclosenews.utils.ServiceRequest;
import com.news.disclosenews.utils.URLConstant;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderAdapter extends BaseAdapter {
	private Context mContext;
	private List<OrderInfo> infos;
	private DisplayImageOptions options;
	/**
	 * Overwritten from ParameterUtils on every button tap, so a value from setUserInfo lasts only
	 * until the next tap.
	 */
	private UserInfo userInfo;
	private ServiceRequest request;

	public OrderAdapter(Context context) {
		mContext = context;
		options = ImageCache.getInstance().getOptions();
		request = ServiceRequest.getInstance();
	}

	public void setOrderBack(OrderCallBack orderBack) {
		this.callBack = orderBack;
	}

	/**
	 * When set, it receives the position and updated item in place of notifyDataSetChanged, so the
	 * caller must refresh the list.
	 */
	private OrderCallBack callBack;

	public void setValue(List<OrderInfo> infos) {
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
					R.layout.item_order_news, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView
					.findViewById(R.id.item_order_icon);
			holder.title = (TextView) convertView
					.findViewById(R.id.item_order_title);
			holder.orderNumber = (TextView) convertView
					.findViewById(R.id.item_order_number);
			holder.order = (Button) convertView
					.findViewById(R.id.item_order_button);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		OrderInfo info = infos.get(pos);
		showView(holder, info, pos);
		return convertView;
	}

	private void showView(ViewHolder holder, OrderInfo info, int pos) {
		// The avatar gets rounded corners by ImageListener after loading.
		ImageLoader.getInstance().displayImage(info.getAvatar(), holder.icon,
				options, new ImageListener());
		holder.orderNumber.setText(info.getFansNum() + "人订阅");
		holder.title.setText(info.getAuthor());
		// "0" shows the subscribe image and "1" the cancel image; any other status keeps a
		// recycled row's previous background.
		if ("0".equals(info.getStatus())) {
			holder.order.setBackgroundResource(R.drawable.order);
		}
		if ("1".equals(info.getStatus())) {
			holder.order.setBackgroundResource(R.drawable.order_cancle);
		}
		holder.order.setOnClickListener(new OrderListener());
		// The position is stored as the button's tag; OrderListener parses it back through
		// toString.
		holder.order.setTag(pos);
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	class ImageListener extends SimpleImageLoadingListener {
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			super.onLoadingComplete(imageUri, view, loadedImage);
			Bitmap bm = loadedImage;
			// A null image is set as is, leaving the view empty.
			if (loadedImage != null) {
				bm = CommonUtils.getRoundCornerImage(loadedImage);
			}
			((ImageView) view).setImageBitmap(bm);
		}
	}

	class OrderListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			posti = Integer.parseInt(v.getTag().toString());
			orderInfo = infos.get(posti);
			userInfo = ParameterUtils.getInstance().getUserInfo();
			// An empty user id opens the login dialog instead of sending a request.
			if (TextUtils.isEmpty(userInfo.getUserId())) {
				showLoginDialog();
			} else {
				// mContext must be an Activity here, because OrderTask needs one for its
				// constructor.
				new OrderTask((Activity) mContext).execute(orderInfo.getUid(),
						orderInfo.getStatus());
			}
		}
	}

	/**
	 * Set by the most recent tap and read by OrderTask.onPostExecute, rather than passed through
	 * the task's parameters.
	 */
	private int posti;
	private OrderInfo orderInfo;

	class OrderTask extends AsyncLoader<String, String, ResultInfo> {

		public OrderTask(Activity context) {
			super(context, "提交操作......");
		}

		@Override
		protected ResultInfo doInBackground(String... params) {
			Map<String, String> map = new HashMap<String, String>();
			// params[1] is the current status: "0" sends m=feed to subscribe, and any other value
			// sends m=unfeed; fuid is the author's uid.
			if ("0".equals(params[1])) {
				map.put("m", "feed");
			} else {
				map.put("m", "unfeed");
			}
			map.put("uid", userInfo.getUserId());
			map.put("fuid", params[0]);
			return request.order(map);
		}

		@Override
		protected void onPostExecute(ResultInfo result) {
			super.onPostExecute(result);
			// A null result leaves the status and the row unchanged.
			if (result != null) {
				if ("0".equals(orderInfo.getStatus())) {
					orderInfo.setStatus("1");
					CommonUtils.showToast(mContext, "订阅成功");
				} else {
					orderInfo.setStatus("0");
					CommonUtils.showToast(mContext, "退订成功");
				}
				// The status flips based on its value before the tap, so "0" becomes "1" with a
				// subscribe toast, and any other value becomes "0".
				infos.set(posti, orderInfo);
				if (callBack != null) {
					callBack.orderBack(posti, orderInfo);
				} else {
					notifyDataSetChanged();
				}
			}
		}

	}

	public interface OrderCallBack {
		void orderBack(int pos, OrderInfo info);
	}

	@SuppressLint("InflateParams")
	private void showLoginDialog() {
		AlertDialog.Builder builder = CommonUtils.resolveDialogTheme(mContext);
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.dialog_message, null);
		view.findViewById(R.id.dialog_title).setVisibility(View.GONE);
		((TextView) view.findViewById(R.id.dialog_message)).setText("请先登录再进行订阅!");
		builder.setView(view);
		builder.setPositiveButton("登录", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				URLConstant.getInstance();
				// The login button only broadcasts URLConstant.pagechage; the cancel button just
				// closes the dialog.
				intent.setAction(URLConstant.pagechage);
				mContext.sendBroadcast(intent);
			}
		});
		builder.setNegativeButton("取消", null);
		builder.show();
	}

	class ViewHolder {
		ImageView icon;
		TextView title, orderNumber;
		Button order;
	}
}
