/*
 * Launches MainActivity from the launcher while the server announces a newer version. It follows
 * the splash image, the upgrade prompt, the shelf grid of nine entries, the store intent from the
 * prompt's OK, and the exit confirmation shown on back.
 */
package PeltaVik.Mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class LaunchTest extends AppTest {
	private static Intent launcher() {
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
	}

	@Test
	public void splashThenGridAndNewerVersionAsksToUpgrade() {
		// Raising the server's version setting makes this launch show the upgrade prompt.
		server.settings.put("version", "2");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher()).setup();
		MainActivity main = controller.get();
		GridView grid = (GridView) main.findViewById(R.id.grid_shelves);
		assertEquals(View.VISIBLE, main.findViewById(R.id.intoroimg).getVisibility());
		// The upgrade prompt appears while the splash image is still visible.
		AlertDialog upgrade = dialogAfter(null);
		assertEquals("새버전이 있습니다.업그레이드 하시겠습니까?", message(upgrade).toString());

		// Three seconds of looper time move past the splash, after which the grid is visible.
		idleFor(3);
		assertEquals(View.GONE, main.findViewById(R.id.intoroimg).getVisibility());
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals(9, grid.getAdapter().getCount());

		ok(upgrade);
		Intent store = shadowOf(main).getNextStartedActivity();
		assertEquals("market://details?id=PeltaVik.Mobile", store.getDataString());

		main.onBackPressed();
		// The quit dialog is found by excluding the upgrade dialog, which would otherwise still be
		// the latest one seen.
		AlertDialog quit = dialogAfter(upgrade);
		assertEquals(main.getString(R.string.alert_dialog_exit_message), message(quit).toString());
		ok(quit);
		assertTrue(main.isFinishing());
	}
}
