/*
 * Checks the home-screen widget and the alarm service that posts loan notices. The widget test
 * registers a LibraryWidget instance with the shadow AppWidgetManager and waits for the background
 * fetch to start LibServiceAlarm. After each button broadcast it runs UpdateService and applies
 * its RemoteViews to a FrameLayout to read what is shown. widgets, widget and shown carry that
 * state through press, redraw and shownTitle. The notice tests log in, clear the manager, create
 * the service and gather each notification's ticker text; the last test reads the RNO log lines
 * written by the SOAP check screen.
 */
package PeltaVik.Mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import PeltaVik.Mobile.Widget.LibServiceAlarm;
import PeltaVik.Mobile.Widget.LibraryWidget;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLog;

public class WidgetTest extends AppTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Set by the widget test before press or redraw use them.
	 */
	private ShadowAppWidgetManager widgets;
	private int widget;

	/**
	 * The views from the last redraw, which shownTitle reads.
	 */
	private android.view.View shown;

	private String shownTitle() {
		return ((TextView) shown.findViewById(R.id.title)).getText().toString();
	}

	/**
	 * Runs the service that the widget starts to redraw itself, and applies its views (Robolectric's
	 * AppWidgetManager keeps no views updated by provider name).
	 */
	private void redraw() {
		LibraryWidget.UpdateService service = Robolectric.buildService(LibraryWidget.UpdateService.class).create()
				.startCommand(0, 1).get();
		shown = service.buildUpdate(app).apply(app, new android.widget.FrameLayout(app));
	}

	private void press(String action) {
		// Sends the action straight to the provider registered for this widget instance, then
		// redraws so the change can be read.
		widgets.getAppWidgetProviderFor(widget).onReceive(app, new Intent(action));
		redraw();
	}

	@Test
	public void widgetStepsThroughTheLoansAndRefreshes() throws Exception {
		// pos is static, so it is reset to make the widget start at the first loan whatever an
		// earlier test left there.
		java.lang.reflect.Field pos = LibraryWidget.class.getDeclaredField("pos");
		pos.setAccessible(true);
		pos.setInt(null, 0);
		logIn("testuser", "test1234");
		widgets = shadowOf(AppWidgetManager.getInstance(app));
		widget = widgets.createWidget(LibraryWidget.class, R.layout.library_widget);
		// the loans are fetched in the background, which then starts the alarm service
		waitFor(() -> {
			Intent started = shadowOf(app).getNextStartedService();
			return started != null && started.getComponent().getClassName().endsWith("LibServiceAlarm");
		});
		redraw();
		assertEquals("자바 프로그래밍 입문", shownTitle());
		// The return date shown equals today's date in ISO form.
		assertEquals(LocalDate.now().toString(),
				((TextView) shown.findViewById(R.id.returndate)).getText().toString());

		// PREV from the first loan wraps round to the last one. NEXT then returns to the first,
		// and NEXT again moves to the second.
		press(LibraryWidget.ACTION_PREV);
		assertEquals("도서관의 역사", shownTitle());
		press(LibraryWidget.ACTION_NEXT);
		assertEquals("자바 프로그래밍 입문", shownTitle());
		press(LibraryWidget.ACTION_NEXT);
		assertEquals("자바 네트워크 프로그래밍", shownTitle());

		// After the first row is removed, the refresh shows the row that is now first, so a
		// refresh starts again at index 0 instead of keeping the position.
		server.data.get("loans").remove(0);
		press(LibraryWidget.ACTION_REFRESH);
		assertEquals("자바 네트워크 프로그래밍", shownTitle());
		server.data.get("loans").remove(0);
		press(LibraryWidget.ACTION_REFRESH);
		assertEquals("자바 알고리즘", shownTitle());
		// the refresh showed the first loan, so the next one is the second
		press(LibraryWidget.ACTION_NEXT);
		assertEquals("도서관의 역사", shownTitle());
	}

	/**
	 * Shared by notices and the tests that count what remains posted.
	 */
	private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	private ServiceController<LibServiceAlarm> alarm;

	private List<String> notices(String user) {
		// Any password is used, since only the stored user matters here. cancelAll clears notices
		// from an earlier run, so only those posted during create are collected.
		logIn(user, "x");
		manager.cancelAll();
		alarm = Robolectric.buildService(LibServiceAlarm.class).create();
		List<String> texts = new ArrayList<>();
		for (Notification n : shadowOf(manager).getAllNotifications())
			texts.add(String.valueOf(n.tickerText));
		return texts;
	}

	@Test
	public void oneNoticePerRowWithItsText() {
		String due = LocalDate.now().minusDays(3).toString();
		// This added row must produce its own notice. The expected date is today minus 40 days,
		// matching the -40 in the row.
		server.data.get("loans").add(new String[] { "testuser", "EM0009", "-80", "-40", "0" });
		List<String> texts = notices("testuser");
		// Six rows give six notices, one for each kind: due today, overdue, overdue with the added
		// row, reserved by another user, reservation arrived and lost book overdue.
		assertEquals(6, texts.size());
		assertTrue(texts.contains("홍길동님 등록번호EM0002 외 4권이 반납일이 " + LocalDate.now() + "입니다."));
		assertTrue(texts.contains("홍길동님 등록번호EM0003 외 4권이 연체되었습니다.반납일이 " + due + "입니다.조속히 반납바랍니다."));
		assertTrue(texts.contains("홍길동님 등록번호EM0009 외 4권 연체되었습니다.반납일이 " + LocalDate.now().minusDays(40)
				+ "입니다.조속히 반납바랍니다."));
		assertTrue(texts.contains("홍길동님 대출하신도서가(등록번호EM0006) 다른이용자가 예약하였습니다.조속히 반납바랍니다."));
		assertTrue(texts.contains("홍길동님 예약하신 도서(등록번호EM0001)이 도착했습니다."));
		assertTrue(texts.contains("홍길동님 분실도서(등록번호EM0011)가 연체되었습니다."));
	}

	@Test
	public void aNoticeAlreadyGivenTodayIsNotRepeatedAndNoRowsNoNotice() {
		// reader3 gets one notice, and destroy cancels it. A second run the same day posts
		// nothing, so a notice already given today is not repeated. reader2 has no rows and gets
		// no notice.
		assertEquals(1, notices("reader3").size());
		// stopping takes the notices it gave away
		alarm.destroy();
		assertEquals(0, shadowOf(manager).size());
		assertEquals(0, notices("reader3").size());
		assertEquals(0, notices("reader2").size());
	}

	@Test
	public void soapCheckScreenLogsEachRow() {
		testActivity screen = Robolectric.buildActivity(testActivity.class).setup().get();
		// Pressing invoke logs each row's RNO under the RNO tag. Three rows come back, in the
		// order EM0006, EM0001, EM0011.
		screen.findViewById(R.id.invoke).performClick();
		List<String> rnos = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("RNO"))
			rnos.add(item.msg);
		assertEquals("[EM0006, EM0001, EM0011]", rnos.toString());
	}
}
