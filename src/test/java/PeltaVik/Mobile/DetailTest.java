/*
 * Opens DetailView for a control number served by the server and checks what its copy list shows
 * and does. It covers each copy's number, call code, loan state and room, whether the reserve
 * button is visible, the row height, and the dialogs that lead to reserving, to an ebook viewer or
 * to login. The last test builds the two control-number screens straight from a cno extra.
 */
package PeltaVik.Mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

public class DetailTest extends AppTest {
	private DetailView detail;
	private ListView copies;

	private void open(String cno) {
		// The title, author, publisher and image extras are fixed; only the cno decides what the
		// server returns.
		Intent intent = new Intent().putExtra("cno", cno).putExtra("title", "t").putExtra("auth", "a")
				.putExtra("pub", "p").putExtra("img", new byte[0]);
		detail = Robolectric.buildActivity(DetailView.class, intent).setup().get();
		copies = (ListView) detail.findViewById(R.id.rnoview);
	}

	private View row(int i) {
		// The adapter is set only after the copy list arrives, so every row lookup waits for it.
		waitFor(() -> copies.getAdapter() != null);
		ListAdapter adapter = copies.getAdapter();
		// A null convertView makes the adapter inflate a new row on every call.
		return adapter.getView(i, null, copies);
	}

	private static String state(View row) {
		return ((TextView) row.findViewById(R.id.detaillenttype)).getText().toString();
	}

	private static boolean reservable(View row) {
		return row.findViewById(R.id.detailreserved).getVisibility() == View.VISIBLE;
	}

	@Test
	public void copiesShowRoomStateAndReserveButton() {
		open("C001");
		assertEquals("EM0001", ((TextView) row(0).findViewById(R.id.detailrno)).getText().toString());
		assertEquals("813.6 김62ㅈ c.1", ((TextView) row(0).findViewById(R.id.detaillocalcode)).getText().toString());
		// The state text is the loan state, a newline and the room name. Only the copy on loan
		// shows the reserve button, and a reused row must show that button again.
		assertEquals("대출가능 \n단행본실", state(row(0)));
		assertEquals(false, reservable(row(0)));
		assertEquals("대출중\n단행본실", state(row(1)));
		assertEquals(true, reservable(row(1)));
		// a scrolled list hands the shelf copy's row back for the lent one
		assertEquals(true, reservable(copies.getAdapter().getView(1, row(0), copies)));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void eachCopyRowFitsTheHeightTheDetailGivesIt() {
		open("C001");
		for (int i = 0; i < 2; i++) {
			View copy = row(i);
			// Measured at the list's exact width with unbounded height, so the row reports its
			// natural height.
			copy.measure(View.MeasureSpec.makeMeasureSpec(copies.getWidth(), View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			// The limit is 65 density-independent pixels converted at the screen's density, so at
			// density 2 it is 130 px. The failure message gives the measured height.
			assertTrue(copy.getMeasuredHeight() + " px", copy.getMeasuredHeight() <= 65 * detail.getResources().getDisplayMetrics().density);
		}
	}

	@Test
	public void roomRulesNotForLoanAndAppendix() {
		open("C004");
		// The same available state appears under two different rooms. C003's copy is not for loan
		// and has no reserve button. C006's second row is an appendix, whose state, call code and
		// reserve button are all hidden.
		assertEquals("대출가능 \n종교자료실", state(row(0)));
		assertEquals("대출가능 \n대출실", state(row(1)));
		open("C003");
		assertEquals("대출불가관내열람용\n종교자료실", state(row(0)));
		assertEquals(false, reservable(row(0)));
		open("C006");
		View appendix = row(1);
		assertEquals(View.GONE, appendix.findViewById(R.id.detaillenttype).getVisibility());
		assertEquals(View.GONE, appendix.findViewById(R.id.detaillocalcode).getVisibility());
		assertEquals(false, reservable(appendix));
	}

	@Test
	public void anEbookOffersTheViewer() {
		open("C017");
		// The ebook offer appears as soon as the detail opens, without any button press, and its
		// OK starts a viewer intent.
		AlertDialog offer = dialogAfter(null);
		assertEquals(detail.getString(R.string.alert_dialog_ebook_message), message(offer).toString());
		ok(offer);
		assertEquals("market://details?id=com.infraware.ePubviewer",
				shadowOf(detail).getNextStartedActivity().getDataString());
	}

	private AlertDialog reserve(int copy) {
		row(copy).findViewById(R.id.detailreserved).performClick();
		// Every reserve press asks for confirmation first; the answer is the next dialog after
		// that confirmation.
		AlertDialog confirm = dialogAfter(null);
		ok(confirm);
		return dialogAfter(confirm);
	}

	@Test
	public void reservingShowsInTheReserveList() {
		logIn("reader2", "pass2");
		open("C006");
		// After reader2 reserves C006's first copy, the reserve list built next shows exactly one
		// entry.
		AlertDialog answer = reserve(0);
		assertEquals(detail.getString(R.string.reserve_title), message(answer).toString());
		ListView reserved = (ListView) Robolectric.buildActivity(PeltaVik.Mobile.Mylibrary.ReserveList.class)
				.setup().get().findViewById(R.id.r_reserveview);
		waitFor(() -> reserved.getAdapter() != null);
		assertEquals(1, reserved.getAdapter().getCount());
	}

	@Test
	public void aRefusalShowsTheServersReason() {
		logIn("testuser", "test1234");
		open("C006");
		// The refusal text comes from the server and is shown unchanged.
		assertEquals("이미 예약한 자료입니다.", message(reserve(0)).toString());
	}

	@Test
	public void reservingWithoutLoginAsksToLogIn() {
		open("C001");
		AlertDialog answer = reserve(1);
		// With no stored login the answer is the not_login message, and its OK starts setup.
		assertEquals(detail.getString(R.string.not_login), message(answer).toString());
		ok(answer);
		assertEquals(setup.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void detailScreensByControlNumber() {
		Intent byCno = new Intent().putExtra("cno", "C001");
		// Both screens read the same cno extra. Their adapters are checked straight after setup,
		// with no waiting: two detail rows with the author first, and two copies.
		ListView rows = (ListView) Robolectric.buildActivity(CnoDetailActivity.class, byCno).setup().get()
				.findViewById(R.id.detailview);
		assertEquals(2, rows.getAdapter().getCount());
		View author = rows.getAdapter().getView(0, null, rows);
		assertEquals("김자바", ((TextView) author.findViewById(R.id.detailcontent)).getText().toString());
		ListView copies = (ListView) Robolectric.buildActivity(RnoDetailActivity.class, byCno).setup().get()
				.findViewById(R.id.rnoview);
		assertEquals(2, copies.getAdapter().getCount());
	}
}
