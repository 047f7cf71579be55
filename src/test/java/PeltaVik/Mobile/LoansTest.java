/*
 * Logs in and opens the my-library screens against the server: loans with covers and renewals,
 * lost items, reservations and their empty-list messages. It also covers the mobile card opened
 * from the menu and launches that carry a user id. A renewal is followed through its confirmation,
 * the server's answer and the reloaded list. The server's relenttype setting selects which of the
 * two renewal paths is used.
 */
package PeltaVik.Mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import PeltaVik.Mobile.Mylibrary.LentList;
import PeltaVik.Mobile.Mylibrary.LostList;
import PeltaVik.Mobile.Mylibrary.ReserveList;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoansTest extends AppTest {
	private static ListView list(Activity activity, int id) {
		ListView list = (ListView) activity.findViewById(id);
		// A list gets its adapter only after the server's data arrives, so every lookup waits for
		// it.
		waitFor(() -> list.getAdapter() != null);
		return list;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static View row(ListView list, int i) {
		// No convertView is passed, so each call inflates a fresh row from the adapter's current
		// data.
		return list.getAdapter().getView(i, null, list);
	}

	private LentList loans() {
		logIn("testuser", "test1234");
		return Robolectric.buildActivity(LentList.class).setup().get();
	}

	/** Presses a loan's renew button and confirms; returns the answer. */
	private static AlertDialog renew(LentList screen, ListView list, int i) {
		// Renewing asks for confirmation first; the dialog after that confirmation is the server's
		// answer.
		row(list, i).findViewById(R.id.l_delay).performClick();
		AlertDialog confirm = dialogAfter(null);
		ok(confirm);
		return dialogAfter(confirm);
	}

	/** Renews the first loan: "연장완료", then the reloaded list shows the new due date. */
	private static void renewFirstAndSeeTheNewDate(LentList screen, ListView list) {
		AlertDialog done = renew(screen, list, 0);
		assertEquals("연장완료", message(done).toString());
		ok(done);
		// The list reloads asynchronously, so the wait ends only when the first row shows a due
		// date of today plus 14 days.
		waitFor(() -> text(row(list, 0), R.id.l_returndate).equals(LocalDate.now().plusDays(14).toString()));
	}

	@Test
	public void loansShowWithCoversAndRenewThroughDoReLent() {
		LentList screen = loans();
		ListView list = list(screen, R.id.l_lentview);
		assertEquals(4, list.getAdapter().getCount());
		View first = row(list, 0);
		assertEquals("서명 :자바 프로그래밍 입문", text(first, R.id.l_title));
		// The first loan is due today, so after renewal the expected date is today plus 14 days.
		assertEquals(LocalDate.now().toString(), text(first, R.id.l_returndate));
		// The last loan lies below the screen: only ImageLoader's own download can give it its cover.
		ImageView cover = (ImageView) row(list, 3).findViewById(R.id.itemimg);
		// Right after setup this row still shows the stub, so the check below can pass only once
		// ImageLoader's download has finished.
		assertFalse(coverArrived(cover));
		waitFor(() -> coverArrived(cover));

		renewFirstAndSeeTheNewDate(screen, list);
	}

	@Test
	public void renewThroughWebReLentForAnotherType() {
		// With relenttype W the renewal takes the other server path, and the visible result must
		// be the same.
		server.settings.put("relenttype", "W");
		LentList screen = loans();
		renewFirstAndSeeTheNewDate(screen, list(screen, R.id.l_lentview));
	}

	@Test
	public void renewalRefusedOrFailedShowsWhy() throws Exception {
		LentList screen = loans();
		ListView list = list(screen, R.id.l_lentview);
		// The second loan is refused with the server's reason. With the server then stopped,
		// renewing the first loan fails and shows lent_error_network.
		assertEquals("연체된 자료는 연장할 수 없습니다.", message(renew(screen, list, 1)).toString());
		server.stop();
		assertEquals(screen.getString(R.string.lent_error_network), message(renew(screen, list, 0)).toString());
	}

	@Test
	public void lostItemsAndReservations() {
		logIn("testuser", "test1234");
		ListView lost = list(Robolectric.buildActivity(LostList.class).setup().get(), R.id.l_losttview);
		assertEquals(1, lost.getAdapter().getCount());
		// The row text starts with a label and a colon; everything up to the last colon is dropped
		// and the rest is trimmed, leaving only the copy number to compare.
		assertEquals("EM0011", text(row(lost, 0), R.id.lost_rno).replaceAll(".*:", "").trim());
		ListView reserved = list(Robolectric.buildActivity(ReserveList.class).setup().get(), R.id.r_reserveview);
		assertEquals(2, reserved.getAdapter().getCount());
	}

	@Test
	public void emptyListsSayNoResult() {
		// reader2 has no loans, no lost items and no reservations, so each screen shows its empty
		// message.
		logIn("reader2", "pass2");
		Class<?>[] screens = { LentList.class, LostList.class, ReserveList.class };
		int[] messages = { R.string.no_lentresult, R.string.no_lostresult, R.string.no_reserveresult };
		AlertDialog previous = null;
		for (int i = 0; i < 3; i++) {
			// The unchecked cast lets one loop build all three screen classes.
			Activity screen = Robolectric.buildActivity((Class<Activity>) screens[i]).setup().get();
			// Each empty message is a new dialog, found by excluding the previous screen's dialog,
			// and its OK starts MyLibraryActivity.
			AlertDialog empty = dialogAfter(previous);
			assertEquals(screen.getString(messages[i]), message(empty).toString());
			ok(empty);
			assertEquals(MyLibraryActivity.class.getName(),
					shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
			previous = empty;
		}
	}

	@Test
	public void mobileCardFromTheMenu() {
		logIn("testuser", "test1234");
		// The stored name and the login id together make up the card's caption: the name, then the
		// id in parentheses.
		android.preference.PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication())
				.edit().putString("Name", "홍길동").commit();
		MyLibraryActivity library = Robolectric.buildActivity(MyLibraryActivity.class).setup().get();
		// The menu item starts the card screen; the test builds it from that intent and checks the
		// caption and that a barcode image was set.
		shadowOf(library).clickMenuItem(R.id.MobileId);
		Intent card = shadowOf(library).getNextStartedActivity();
		MobileIDActivity screen = Robolectric.buildActivity(MobileIDActivity.class, card).setup().get();
		assertEquals("홍길동 (testuser)", ((TextView) screen.findViewById(R.id.contentbar)).getText().toString());
		assertNotNull(((ImageView) screen.findViewById(R.id.barcode)).getDrawable());
	}

	private static MainActivity launchedWith(String userid) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("userid", userid))
				.setup().get();
		// Lets the splash delay pass so that the launch's follow-up, either a dialog or a started
		// screen, has already happened.
		idleFor(3);
		return main;
	}

	/** The launch's message, whose OK leads to setup. */
	private static void saysThenOpensSetup(MainActivity main, int message) {
		AlertDialog said = dialogAfter(null);
		assertEquals(main.getString(message), message(said).toString());
		ok(said);
		assertEquals(setup.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void launchWithAUserId() {
		// With no login the id leads to not_login and setup. Once testuser is logged in, the same
		// id opens LentList. An id other than the stored login gives the pushid error and setup.
		saysThenOpensSetup(launchedWith("testuser"), R.string.not_login);
		logIn("testuser", "test1234");
		assertEquals(LentList.class.getName(),
				shadowOf(launchedWith("testuser")).getNextStartedActivity().getComponent().getClassName());
		saysThenOpensSetup(launchedWith("reader2"), R.string.alert_dialog_pushid_error);
	}
}
