/*
 * Tests the me tab of HomeActivity with a new logged-in account, and SetNickActivity. The main
 * test subscribes the user to author 104 on the server and saves one of 104's articles as a local
 * favourite. It then checks the nickname prompt and counts, renames the user through
 * SetNickActivity, and finds the subscription in child list type 0 and the favourite in type 1.
 * Ending the subscription there reloads the authors tab, removing the favourite broadcasts
 * REFRESHNEWS, and avatars from the gallery and from the camera plus crop are uploaded and saved.
 * The second test has SetNickActivity refuse a blank nickname and one already taken.
 */
package com.news.disclosenews.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.news.disclosenews.FreshUser;
import com.news.disclosenews.R;
import com.news.disclosenews.StandInTestBase;
import com.news.disclosenews.activity.HomeActivity;
import com.news.disclosenews.activity.SetNickActivity;
import com.news.disclosenews.data.SqliteOperation;
import com.news.disclosenews.molde.NewsInfo;
import com.news.disclosenews.molde.OrderInfo;
import com.news.disclosenews.molde.UserInfo;
import com.news.disclosenews.utils.ParameterUtils;
import com.news.disclosenews.utils.ServiceRequest;
import com.news.disclosenews.utils.URLConstant;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The me tab (UserFragment, UserFragmentAdapter, UserChildFragment) and SetNickActivity. */
public class MeTabTest extends StandInTestBase {

	private static String text(Fragment f, int id) {
		return ((TextView) f.getView().findViewById(id)).getText().toString();
	}

	/**
	 * Matches child fragments on their "type" field; returns null until that child exists.
	 */
	private static UserChildFragment child(UserFragment me, int type) {
		for (Fragment f : me.getChildFragmentManager().getFragments()) {
			if (f instanceof UserChildFragment && (Integer) field(f, "type") == type) {
				return (UserChildFragment) f;
			}
		}
		return null;
	}

	/**
	 * Returns -1 while the child or its list is missing, so a wait on size 1 can tell "not loaded"
	 * apart from an empty list.
	 */
	private static int size(UserFragment me, int type, String list) {
		UserChildFragment child = child(me, type);
		List<?> l = child == null ? null : field(child, list);
		return l == null ? -1 : l.size();
	}

	/** A view of the first row of that list of the me tab. */
	private static View firstRow(UserChildFragment child, int id) {
		// PullToRefreshListView wraps the ListView; getRefreshableView returns the inner list that
		// holds the rows.
		ListView list = ((PullToRefreshListView) child.getView().findViewById(R.id.search_listview)).getRefreshableView();
		return inRow(list, 0, id);
	}

	/**
	 * Returns null when the uid is not in the authors tab.
	 */
	private static String authorsTabStatus(HomeActivity home, String uid) {
		for (OrderInfo info : OrderFragmentTest.rows(OrderFragmentTest.authorsTab(home))) {
			if (info.getUid().equals(uid)) {
				return info.getStatus();
			}
		}
		return null;
	}

	/** The camera from the photo popup, a shot taken, and the crop the me tab asks for next. */
	private static Intent cropOfAShot(UserFragment me, ShadowActivity shadow) throws Exception {
		me.getView().findViewById(R.id.user_image).performClick();
		((PopupWindow) field(me, "popupWindow")).getContentView().findViewById(R.id.take_from_camera).performClick();
		Intent shot = shadow.getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
		// The camera is told to write the shot to this Uri; the fragment later reads the photo
		// from its path.
		Uri output = shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// a name that storage takes: no colons
		assertFalse(output.getPath(), new File(output.getPath()).getName().contains(":"));
		// 2000 zero bytes written at that path stand for the taken shot.
		Files.write(new File(output.getPath()).toPath(), new byte[2000]);
		// RESULT_OK with null data, so the fragment must use the file at the output path.
		shadow.receiveResult(shot, Activity.RESULT_OK, null);
		Intent crop = shadow.getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		return crop;
	}

	@Test
	public void showsTheUserTheirSubscriptionsAndFavouritesAndTakesANewAvatar() throws Exception {
		UserInfo user = FreshUser.login(server);
		Map<String, String> map = new HashMap<String, String>();
		map.put("m", "feed");
		map.put("uid", user.getUserId());
		map.put("fuid", "104");
		// m=feed subscribes this user to uid 104; code 1 means accepted.
		assertEquals(1, ServiceRequest.getInstance().order(map).getCode());
		map.clear();
		map.put("m", "getFeedUid");
		map.put("uid", "104");
		// The first article of author 104 becomes the favourite.
		NewsInfo favourite = ServiceRequest.getInstance().getList(map).get(0);
		SqliteOperation.getInstance().saveCollect(favourite);

		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(2);
		// The same user fragment whose view and children the rest of the test reads.
		UserFragment me = field(home, "userFragment");
		// a new account has no nickname: a tap on the name sets one
		waitFor("user", () -> me.getView() != null && "请设置昵称".equals(text(me, R.id.fragment_user_name))
				&& "1".equals(text(me, R.id.ordernumber)));
		// A new account has no fans.
		assertEquals("0", text(me, R.id.fansnumber));
		ShadowActivity shadow = Shadows.shadowOf(home);
		me.getView().findViewById(R.id.fragment_user_name).performClick();
		// Tapping the name starts SetNickActivity for a result; that intent is built into the
		// activity next.
		Intent toNick = shadow.getNextStartedActivityForResult().intent;
		SetNickActivity setNick = Robolectric.buildActivity(SetNickActivity.class, toNick).setup().get();
		String nick = "新昵称" + user.getUserId();
		((EditText) setNick.findViewById(R.id.set_nick_input)).setText(nick);
		setNick.findViewById(R.id.set_nick_submit).performClick();
		waitFor("nick saved", setNick::isFinishing);
		// SetNickActivity's own result code is fed back to home, as if that screen had returned.
		shadow.receiveResult(toNick, Shadows.shadowOf(setNick).getResultCode(), null);
		assertEquals(nick, text(me, R.id.fragment_user_name));
		// The new nick is also saved on the server.
		assertEquals(nick, FreshUser.detail(server, user.getSid()).getString("nick"));

		// Type 0 holds subscriptions (orderInfos) and type 1 holds favourites (newsInfos), one
		// entry each here.
		waitFor("lists", () -> size(me, 0, "orderInfos") == 1 && size(me, 1, "newsInfos") == 1);
		assertEquals("104", ((List<OrderInfo>) field(child(me, 0), "orderInfos")).get(0).getUid());
		assertEquals(favourite.getAid(), ((List<NewsInfo>) field(child(me, 1), "newsInfos")).get(0).getAid());

		// a subscription ended in the me tab's list: the authors tab beside it reloads
		waitFor("authors tab", () -> "1".equals(authorsTabStatus(home, "104")));
		// The first subscription row's button unsubscribes author 104.
		firstRow(child(me, 0), R.id.item_order_button).performClick();
		waitFor("unsubscribed", () -> "退订成功".equals(ShadowToast.getTextOfLatestToast()));
		// After the unsubscribe toast, the authors tab shows 104 as "0" again.
		waitFor("authors tab reloaded", () -> "0".equals(authorsTabStatus(home, "104")));
		// a favourite removed there: the news tab is told to redraw its stars
		firstRow(child(me, 1), R.id.item_news_favour).performClick();
		// Removing the favourite puts a REFRESHNEWS broadcast into the app's broadcast list.
		assertTrue(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> URLConstant.REFRESHNEWS.equals(i.getAction())));

		// the avatar: the photo popup, a picture from the gallery, uploaded and set on the server
		me.getView().findViewById(R.id.user_image).performClick();
		// The photo popup is held in the fragment's popupWindow field.
		PopupWindow popup = field(me, "popupWindow");
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(R.id.take_from_phone).performClick();
		Intent pick = shadow.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// A 40×40 red bitmap in the "data" extra is the picked picture.
		Bitmap picture = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("data", picture));
		waitFor("avatar", () -> "头像修改成功".equals(ShadowToast.getTextOfLatestToast()));
		String url = ParameterUtils.getInstance().getUserInfo().getUrl();
		// Uploaded avatars land under /upload/u plus the user id and a dash.
		assertTrue(url, url.startsWith(server.baseUrl() + "/upload/u" + user.getUserId() + "-"));
		assertEquals(url, FreshUser.detail(server, user.getSid()).getString("url"));

		// from the camera: a cancelled crop keeps the avatar shown; a shot and its crop are
		// uploaded the same way
		ShadowToast.reset();
		ImageView avatar = me.getView().findViewById(R.id.user_image);
		Drawable shown = avatar.getDrawable();
		shadow.receiveResult(cropOfAShot(me, shadow), Activity.RESULT_CANCELED, null);
		// After the cancelled crop the ImageView holds the very same Drawable object.
		assertSame(shown, avatar.getDrawable());
		shadow.receiveResult(cropOfAShot(me, shadow), Activity.RESULT_OK, null);
		waitFor("camera avatar", () -> "头像修改成功".equals(ShadowToast.getTextOfLatestToast()));
		String second = ParameterUtils.getInstance().getUserInfo().getUrl();
		// The camera upload gets a new address, different from the gallery one.
		assertTrue(second, second.startsWith(server.baseUrl() + "/upload/u" + user.getUserId() + "-")
				&& !second.equals(url));
		assertEquals(second, FreshUser.detail(server, user.getSid()).getString("url"));
	}

	@Test
	public void setNickRefusesAnEmptyOrTakenNick() throws Exception {
		UserInfo user = FreshUser.login(server);
		// The current nick travels as the "nick" extra and is shown as the old nickname.
		Intent intent = new Intent().putExtra("nick", user.getNick());
		SetNickActivity a = Robolectric.buildActivity(SetNickActivity.class, intent).setup().get();
		assertEquals("原昵称:" + user.getNick(), ((TextView) a.findViewById(R.id.set_nick_text)).getText().toString());
		EditText input = a.findViewById(R.id.set_nick_input);
		input.setText(" ");
		a.findViewById(R.id.set_nick_submit).performClick();
		// The blank nick is refused at once by a local toast.
		assertEquals("请输入新昵称", ShadowToast.getTextOfLatestToast());
		// "演示帐号" is the demo account's nickname, so the server refuses it as taken and the screen
		// stays open.
		input.setText("演示帐号");
		a.findViewById(R.id.set_nick_submit).performClick();
		waitFor("refusal", () -> "该昵称已被使用，请重新输入".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());
	}
}
