/*
 * Drives the login screen and the personal library screen through Robolectric. A MainActivity
 * started with the ODISU_START extra has grid item 8 clicked, and the login screen is built from
 * the intent it recorded. Its login button is then pressed with or without credentials. Each test
 * reads the dialogs the screen raised, what CommonUtil reports afterwards and the intents each
 * screen started, so every step relies on the dialog or intent the step before left behind. The
 * icon of grid item 8 is compared before and after logIn to show that the grid reads the login
 * state when it builds that item.
 */
package PeltaVik.Mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import PeltaVik.Mobile.Mylibrary.LentList;
import PeltaVik.Mobile.Mylibrary.LostList;
import PeltaVik.Mobile.Mylibrary.ReserveList;
import PeltaVik.Mobile.util.CommonUtil;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MyLibraryTest extends AppTest {
	/**
	 * Hands out the oldest started intent that has not been read yet. Robolectric removes it from
	 * its queue, so a second read for the same click gives null.
	 */
	private static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static ListView list(Activity activity, int id) {
		ListView list = (ListView) activity.findViewById(id);
		waitFor(() -> list.getAdapter() != null);
		return list;
	}

	/** Setup from grid item 8: the id and password typed in (null: left empty), then the button. */
	private setup pressLogin(String id, String password) {
		// Item 8 is clicked by position with a null view. The login screen is then built from the
		// intent the grid really started, so the grid's routing is exercised too.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("ODISU_START", "1"))
				.setup().get();
		((GridView) main.findViewById(R.id.grid_shelves)).performItemClick(null, 8, 8);
		setup screen = Robolectric.buildActivity(setup.class, next(main)).setup().get();
		// A null id leaves the fields untouched, which is how the second test reaches the no-id
		// message.
		if (id != null)
			logIn(id, password);
		screen.findViewById(R.id.btnLoginTest).performClick();
		return screen;
	}

	@Test
	public void logInStoresTheUserAndOpensMyLibrary() {
		setup screen = pressLogin("testuser", "test1234");
		// Each later dialogAfter call is given the dialog read just before it, so each message
		// checked belongs to the latest click.
		AlertDialog done = dialogAfter(null);
		assertEquals(screen.getString(R.string.alert_dialog_loginfinish), message(done).toString());
		assertEquals("홍길동", CommonUtil.GetName(screen));
		ok(done);
		// The next intent is read only after the finish dialog is confirmed, which is when the
		// test expects MyLibraryActivity to have been started.
		Intent mine = next(screen);
		assertEquals(MyLibraryActivity.class.getName(), mine.getComponent().getClassName());

		MyLibraryActivity library = Robolectric.buildActivity(MyLibraryActivity.class, mine).setup().get();
		// The greeting is checked for the name, both category names and the status rather than for
		// an exact string, so its wording and order can change without failing.
		String greeting = text(library.getWindow().getDecorView(), R.id.txtmylibrary);
		assertTrue(greeting, greeting.contains("홍길동") && greeting.contains("시민") && greeting.contains("일반회원")
				&& greeting.contains("정상"));
		library.findViewById(R.id.btnnfc).performClick();
		assertEquals(library.getString(R.string.alert_dialog_nfclent), message(dialogAfter(done)).toString());
		// The two arrays pair by index: button i must start screens[i]. Reading next after each
		// click keeps one click's intent from being taken for another's.
		int[] buttons = { R.id.btnlent, R.id.btnlost, R.id.btnreserve };
		Class<?>[] screens = { LentList.class, LostList.class, ReserveList.class };
		for (int i = 0; i < 3; i++) {
			library.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), next(library).getComponent().getClassName());
		}
	}

	@Test
	public void loginMessagesAndLogout() {
		setup screen = pressLogin(null, null);
		AlertDialog noId = dialogAfter(null);
		assertEquals(screen.getString(R.string.alert_dialog_error_idno), message(noId).toString());
		// Writing idno straight into the default shared preferences gets past the id check, so the
		// next press must stop on the missing password instead.
		android.preference.PreferenceManager.getDefaultSharedPreferences(screen).edit().putString("idno", "testuser").commit();
		screen.findViewById(R.id.btnLoginTest).performClick();
		AlertDialog noPassword = dialogAfter(noId);
		assertEquals(screen.getString(R.string.alert_dialog_error_pass), message(noPassword).toString());
		logIn("testuser", "wrong");
		screen.findViewById(R.id.btnLoginTest).performClick();
		AlertDialog wrong = dialogAfter(noPassword);
		assertEquals(screen.getString(R.string.alert_dialog_logincancel), message(wrong).toString());
		logIn("testuser", "test1234");
		screen.findViewById(R.id.btnLoginTest).performClick();
		AlertDialog in = dialogAfter(wrong);
		assertEquals(screen.getString(R.string.alert_dialog_loginfinish), message(in).toString());
		// Pressing the same button while logged in logs out. Afterwards Logchk is false and GetId
		// is null, so the stored id is gone.
		screen.findViewById(R.id.btnLoginTest).performClick();
		AlertDialog out = dialogAfter(in);
		assertEquals(screen.getString(R.string.alert_dialog_logoutfinish), message(out).toString());
		assertEquals(false, CommonUtil.Logchk(screen));
		assertEquals(null, CommonUtil.GetId(screen));
	}

	@Test
	public void isLoginAsksTheServerWhenNoLoginIsStored() {
		// Starts from a bare Activity with no stored login. IsLogin stays false with a wrong
		// password and turns true with the right one, and Logchk then reports true as well, so a
		// successful IsLogin leaves the login recorded.
		Activity any = Robolectric.buildActivity(Activity.class).setup().get();
		assertEquals(false, CommonUtil.IsLogin(any));
		logIn("testuser", "wrong");
		assertEquals(false, CommonUtil.IsLogin(any));
		logIn("testuser", "test1234");
		assertEquals(true, CommonUtil.IsLogin(any));
		assertEquals(true, CommonUtil.Logchk(any));
	}

	@Test
	public void gridItemEightFollowsTheLoginState() {
		GridView grid = (GridView) Robolectric.buildActivity(MainActivity.class,
				new Intent().putExtra("ODISU_START", "1")).setup().get().findViewById(R.id.grid_shelves);
		assertEquals(R.drawable.btn71_o, itemEight(grid));
		logIn("testuser", "test1234");
		assertEquals(R.drawable.btn72_o, itemEight(grid));
	}

	/**
	 * Builds position 1 and then a fresh view for position 8 on every call. It reports which
	 * drawable resource the current state of item 8's StateListDrawable was created from: btn71_o
	 * before login, btn72_o after.
	 */
	private static int itemEight(GridView grid) {
		grid.getAdapter().getView(1, null, grid);
		ImageView item = (ImageView) grid.getAdapter().getView(8, null, grid);
		return shadowOf(((StateListDrawable) item.getDrawable()).getCurrent()).getCreatedFromResId();
	}
}
