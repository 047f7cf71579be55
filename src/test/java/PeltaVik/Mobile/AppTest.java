/*
 * Robolectric base class for the app's tests. It starts a LibraryServer before each test and stops
 * it afterwards. Its helpers pump the main looper until a condition holds, find the newest shown
 * dialog, press dialog buttons, read a dialog's message, and store a login in default shared
 * preferences. Screens do their network work in the background and post results to the main
 * looper, so the waiting helpers alternate idling that looper with short sleeps.
 */
package PeltaVik.Mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.ImageView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import server.LibraryServer;

/** Base of the app's tests: a fresh library-server stand-in for each test, and waiting helpers. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * Tests reach the server's settings and recorded data through this field; every test gets a
	 * new server.
	 */
	protected LibraryServer server;

	@Before
	public void startServer() throws Exception {
		server = LibraryServer.start();
	}

	@After
	public void stopServer() throws Exception {
		server.stop();
	}

	/** Whether a row shows the cover decoded from ImageLoader's file cache, not the stub placeholder. */
	protected static boolean coverArrived(ImageView cover) {
		// Robolectric records the file a bitmap was decoded from. Covers decoded by ImageLoader
		// come from its covers cache folder, and a bitmap with no recorded path counts as not
		// arrived.
		String path = shadowOf(((BitmapDrawable) cover.getDrawable()).getBitmap()).getCreatedFromPath();
		return path != null && path.contains("/covers/");
	}

	/** Runs the main looper until the condition holds (background tasks post back to it). */
	protected static void waitFor(BooleanSupplier condition) {
		// Ten-second limit. The condition is tested before the deadline, so a condition that has
		// just become true still returns.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling runs every task already posted to the main looper, including tasks that
			// background work has just posted.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	protected static void idleFor(int seconds) {
		// Moves the main looper's clock forward by the given seconds and runs the delayed tasks
		// that fall due in that span.
		ShadowLooper.idleMainLooper(seconds, java.util.concurrent.TimeUnit.SECONDS);
	}

	/** Waits for a shown dialog other than the given one. */
	protected static AlertDialog dialogAfter(AlertDialog previous) {
		// Excluding the previous dialog keeps a test that waits for an answer from picking up the
		// confirmation it just pressed. Progress dialogs are skipped because they appear before
		// the real answer.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog() != previous
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog)
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	protected static CharSequence message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage();
	}

	protected static void press(AlertDialog dialog, int which) {
		Button button = dialog.getButton(which);
		button.performClick();
		// Idles after the click so that anything the button posted to the main looper has run
		// before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void ok(AlertDialog dialog) {
		press(dialog, DialogInterface.BUTTON_POSITIVE);
	}

	/** Stores a login the way setup does after a right password. */
	protected static void logIn(String id, String password) {
		// commit writes synchronously, so screens started right after this see the login.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("idno", id).putString("password", password).commit();
	}
}
