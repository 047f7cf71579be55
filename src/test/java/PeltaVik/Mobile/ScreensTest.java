/*
 * Opens the secondary screens the way a user reaches them, through a grid item on MainActivity, a
 * menu item or the header bar, and checks what each loads or starts. The screens covered are the
 * wish-book web form with the user's credentials in its URL, the board list and a post body, the
 * information page and the web databases with their proxy URL. Another test checks that the back
 * key walks the WebView history. fromGrid builds the target from the intent MainActivity really
 * started, so the grid's routing is checked along the way. The last two tests press every menu
 * item on thirteen screens, once logged in and once logged out.
 */
package PeltaVik.Mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import PeltaVik.Mobile.Mylibrary.LentList;
import PeltaVik.Mobile.Mylibrary.LostList;
import PeltaVik.Mobile.Mylibrary.ReserveList;
import PeltaVik.Mobile.View.TopView;
import PeltaVik.Mobile.android.CaptureActivity;
import PeltaVik.Mobile.util.CommonUtil;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.net.URLDecoder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

public class ScreensTest extends AppTest {
	private static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * Clicks a grid position, then builds whichever activity class the started intent names, using
	 * that same intent, so the screen sees the extras the grid put into it.
	 */
	private static Activity fromGrid(int item) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("ODISU_START", "1"))
				.setup().get();
		((GridView) main.findViewById(item < 0 ? 0 : R.id.grid_shelves)).performItemClick(null, item, item);
		Intent intent = next(main);
		return Robolectric.buildActivity((Class<Activity>) classOf(intent), intent).setup().get();
	}

	/**
	 * A class name that cannot be loaded fails the test as an AssertionError instead of a checked
	 * exception.
	 */
	private static Class<?> classOf(Intent intent) {
		try {
			return Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private static ShadowWebView web(Activity activity, int id) {
		return shadowOf((WebView) activity.findViewById(id));
	}

	@Test
	public void wishBookFormCarriesTheUserAndOpensTheScanner() {
		logIn("testuser", "test1234");
		RequestWeb request = (RequestWeb) fromGrid(3);
		ShadowWebView page = web(request, R.id.wbrequest);
		// The form URL carries the id, the password and a return path taken from the stored login.
		assertEquals(request.getString(R.string.requesturl)
				+ "?Idno=testuser&Pwd=test1234&returl=/Margos/Mylibrary/RequestApp.do", page.getLastLoadedUrl());
		((RequestWeb.JavaScriptInterface) page.getJavascriptInterface("request")).clickOnAndroid();
		// The page's "request" JavaScript interface, when called, must start CaptureActivity.
		assertEquals(CaptureActivity.class, classOf(next(request)));

		logIn("testuser", "a&b c");
		// This RequestWeb is built with no intent, so the values can only come from the stored
		// login. The password is URL-encoded: a&b c becomes a%26b+c, so neither the & nor the
		// space can split the query.
		assertTrue(web(Robolectric.buildActivity(RequestWeb.class).setup().get(), R.id.wbrequest).getLastLoadedUrl()
				.contains("?Idno=testuser&Pwd=a%26b+c&returl="));
	}

	@Test
	public void boardListsPostsAndATapShowsTheBody() {
		BoardActivity board = (BoardActivity) fromGrid(4);
		ListView posts = (ListView) board.findViewById(R.id.boardlist);
		waitFor(() -> posts.getAdapter() != null);
		assertEquals(3, posts.getAdapter().getCount());
		posts.performItemClick(null, 0, 0);
		Intent content = next(board);
		// Three posts arrive, and the first row carries seq "3", which is the extra
		// ContentActivity uses to fetch the post.
		assertEquals("3", content.getStringExtra("seq"));
		ContentActivity post = Robolectric.buildActivity(ContentActivity.class, content).setup().get();
		assertEquals("12월 휴관 안내", ((TextView) post.findViewById(R.id.txttitle)).getText().toString());
		String body = web(post, R.id.wbContent).getLastLoadData().data;
		// The body is handed over as data, where a + is shown as a plus and not turned into a
		// space, so spaces must appear as %20. The check turns %20 back into spaces and decodes
		// the rest to find the paragraph.
		assertTrue(body, !body.contains("+"));
		assertTrue(URLDecoder.decode(body.replace("%20", " "), java.nio.charset.StandardCharsets.UTF_8)
				.contains("<p>12월 25일은 도서관 휴관일입니다. 이용에 참고하세요.</p>"));
	}

	@Test
	public void anEmptyBoardSaysNoResult() {
		// Emptying the server's board rows must lead the board straight to the no_result dialog.
		server.data.get("board").clear();
		BoardActivity board = (BoardActivity) fromGrid(4);
		assertEquals(board.getString(R.string.no_result), message(dialogAfter(null)).toString());
	}

	@Test
	public void informationPage() {
		InfomationActivity info = (InfomationActivity) fromGrid(5);
		assertEquals(info.getString(R.string.information_url), web(info, R.id.wbinfomation).getLastLoadedUrl());
	}

	@Test
	public void webDatabasesAndBackThroughTheHistory() {
		logIn("testuser", "test1234");
		// CdName is stored so the proxy URL has a value for CcCode; the expected URL shows it
		// there. Grid item 6 leaves dbtype empty, and item 7 sets it to 1.
		android.preference.PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication())
				.edit().putString("CdName", "시민").commit();
		String proxy = "http://library.example/MArgos/Eresource/ProxyChk.do?idno=testuser&CcCode=시민&dbtype=";
		webDbActivity first = (webDbActivity) fromGrid(6);
		assertEquals(proxy, web(first, R.id.webdb).getLastLoadedUrl());
		assertEquals(first.getString(R.string.webdb_title),
				((TextView) first.findViewById(R.id.topview).findViewById(R.id.title)).getText().toString());
		webDbActivity second = (webDbActivity) fromGrid(7);
		assertEquals(proxy + "1", web(second, R.id.webdb).getLastLoadedUrl());

		// With DB_URL and PAGE_TITLE extras the screen loads that URL directly and puts PAGE_TITLE
		// in the header.
		Intent direct = new Intent().putExtra("DB_URL", "http://db.example/a").putExtra("PAGE_TITLE", "DB");
		webDbActivity db = Robolectric.buildActivity(webDbActivity.class, direct).setup().get();
		WebView view = (WebView) db.findViewById(R.id.webdb);
		assertEquals("http://db.example/a", shadowOf(view).getLastLoadedUrl());
		assertEquals("DB", ((TextView) db.findViewById(R.id.title)).getText().toString());
		view.loadUrl("http://db.example/b");
		// The shadow WebView reports no history on its own, so canGoBack is set. The back key must
		// then be consumed, returning true, and call goBack exactly once.
		shadowOf(view).setCanGoBack(true);
		assertTrue(db.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, shadowOf(view).getGoBackInvocations());
	}

	@Test
	public void headerBarHomeAndLogin() {
		Intent direct = new Intent().putExtra("DB_URL", "http://db.example/a");
		webDbActivity db = Robolectric.buildActivity(webDbActivity.class, direct).setup().get();
		// Home starts MainActivity with ODISU_START "1". When logged out, the login button opens
		// setup. When logged in, the same button logs out and returns to MainActivity, clearing
		// Logchk and GetId.
		TopView top = (TopView) db.findViewById(R.id.topview);
		top.findViewById(R.id.btnhome).performClick();
		Intent home = next(db);
		assertEquals(MainActivity.class, classOf(home));
		assertEquals("1", home.getStringExtra("ODISU_START"));
		top.findViewById(R.id.btnlogin).performClick();
		assertEquals(setup.class, classOf(next(db)));

		logIn("testuser", "test1234");
		top.findViewById(R.id.btnlogin).performClick();
		assertEquals(MainActivity.class, classOf(next(db)));
		assertEquals(false, CommonUtil.Logchk(db));
		assertEquals(null, CommonUtil.GetId(db));
	}

	/**
	 * ITEMS and OPENS pair by index: menu item i must start OPENS[i]. Search, for example, opens
	 * MainActivity.
	 */
	private static final int[] ITEMS = { R.id.Search, R.id.NewBook, R.id.MyLibrary, R.id.WishBook, R.id.Board,
			R.id.MobileId, R.id.Infomation, R.id.Setting };
	private static final Class<?>[] OPENS = { MainActivity.class, SubMainActivity.class, MyLibraryActivity.class,
			RequestWeb.class, BoardActivity.class, MobileIDActivity.class, InfomationActivity.class, setup.class };

	/**
	 * Thirteen screens that carry the options menu, each built with the extras it needs.
	 * SubMainActivity gets a search word, the two detail screens get a cno and an empty image
	 * array, and ContentActivity gets a seq.
	 */
	private static Activity[] screensWithTheMenu() {
		Intent detail = new Intent().putExtra("cno", "C001").putExtra("img", new byte[0]);
		return new Activity[] { Robolectric.buildActivity(SubMainActivity.class, new Intent().putExtra("ODISU_SERACH", "자바")).setup().get(),
				Robolectric.buildActivity(DetailView.class, detail).setup().get(),
				Robolectric.buildActivity(CnoDetailActivity.class, detail).setup().get(),
				Robolectric.buildActivity(MyLibraryActivity.class).setup().get(),
				Robolectric.buildActivity(LentList.class).setup().get(),
				Robolectric.buildActivity(LostList.class).setup().get(),
				Robolectric.buildActivity(ReserveList.class).setup().get(),
				Robolectric.buildActivity(RequestWeb.class).setup().get(),
				Robolectric.buildActivity(BoardActivity.class).setup().get(),
				Robolectric.buildActivity(ContentActivity.class, new Intent().putExtra("seq", "1")).setup().get(),
				Robolectric.buildActivity(InfomationActivity.class).setup().get(),
				Robolectric.buildActivity(webDbActivity.class).setup().get(),
				Robolectric.buildActivity(setup.class).setup().get() };
	}

	@Test
	public void menuItemsOpenTheirScreens() {
		logIn("testuser", "test1234");
		for (Activity screen : screensWithTheMenu()) {
			for (int i = 0; i < ITEMS.length; i++) {
				shadowOf(screen).clickMenuItem(ITEMS[i]);
				// next is read before the skip, so any intent the skipped item started leaves the
				// queue and cannot be taken for the following item's.
				Intent opened = next(screen);
				if (screen instanceof SubMainActivity && ITEMS[i] == R.id.NewBook)
					continue; // the result screen loads the new books itself
				assertNotNull(screen.getClass().getSimpleName() + " item " + i, opened);
				assertEquals(screen.getClass().getSimpleName() + " item " + i, OPENS[i], classOf(opened));
			}
		}
	}

	@Test
	public void loginGatedMenuItemsSayNotLogin() {
		for (Activity screen : screensWithTheMenu()) {
			for (int item : new int[] { R.id.MyLibrary, R.id.WishBook, R.id.MobileId }) {
				// The latest dialog is kept before the click, so dialogAfter yields the one this
				// click raised. Dismissing it and finding no started intent shows that the gated
				// item stops at the message.
				AlertDialog before = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
				shadowOf(screen).clickMenuItem(item);
				AlertDialog said = dialogAfter(before);
				assertEquals(screen.getClass().getSimpleName(), screen.getString(R.string.not_login),
						message(said).toString());
				said.dismiss();
				assertEquals(null, next(screen));
			}
		}
	}
}
