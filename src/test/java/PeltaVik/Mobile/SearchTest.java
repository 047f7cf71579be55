/*
 * Runs the catalogue search from start to finish. Grid item 0 is clicked on MainActivity, and then
 * a SEARCH intent is delivered through newIntent; its query must come back as the ODISU_SERACH
 * extra of the SubMainActivity that gets started. The tests wait for the result list's adapter and
 * then check paging with the footer button, the empty and unreachable-server cases and the
 * new-books listing opened from grid item 1 and from the menu. They also check the cover download
 * for a row never drawn on screen.
 */
package PeltaVik.Mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import PeltaVik.Mobile.Search.ResultList;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class SearchTest extends AppTest {
	static ListView results(SubMainActivity activity) {
		ListView list = (ListView) activity.findViewById(R.id.resultview);
		// The adapter is set only after the results arrive, so callers wait here before they count
		// rows.
		waitFor(() -> list.getAdapter() != null);
		return list;
	}

	/** Whether the window's title spinner still turns. */
	private static boolean spinning(SubMainActivity activity) {
		// Looks up the framework's progress_circular view by name in the android package and
		// reports whether it is visible.
		return activity.getWindow().getDecorView().findViewById(activity.getResources()
				.getIdentifier("progress_circular", "id", "android")).getVisibility() == View.VISIBLE;
	}

	static SubMainActivity search(String word) {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
				new Intent().putExtra("ODISU_START", "1")).setup();
		GridView grid = (GridView) main.get().findViewById(R.id.grid_shelves);
		grid.performItemClick(null, 0, 0);
		// The query is delivered to the running MainActivity with newIntent, after the grid click.
		// It must reappear unchanged in the started intent.
		main.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, word));
		Intent started = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(word, started.getStringExtra("ODISU_SERACH"));
		return Robolectric.buildActivity(SubMainActivity.class, started).setup().get();
	}

	@Test
	public void keywordSearchPagesTenAtATime() {
		SubMainActivity sub = search("자바");
		ListView list = results(sub);
		// The adapter count includes footers, so they are subtracted to count books. The first
		// page holds ten.
		assertEquals(10, list.getAdapter().getCount() - list.getFooterViewsCount());
		ResultList first = (ResultList) list.getItemAtPosition(0);
		assertEquals("자바의 정석", first.Title);
		assertEquals("남궁성", first.Auth);
		assertEquals("도우출판", first.Publish);
		assertFalse(spinning(sub));
		Button more = (Button) sub.findViewById(100);
		assertEquals("더보기", more.getText().toString());

		// The first press brings the list to 20 with the footer kept. The second adds only one
		// more, so the footer is removed and the count of 21 has nothing to subtract.
		more.performClick();
		waitFor(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 20);
		assertEquals(1, list.getFooterViewsCount());
		more.performClick();
		waitFor(() -> list.getFooterViewsCount() == 0);
		assertEquals(21, list.getAdapter().getCount());
		// Twenty-one distinct Cno values show that no page was added twice.
		java.util.Set<String> cnos = new java.util.HashSet<>();
		for (int i = 0; i < 21; i++)
			cnos.add(((ResultList) list.getItemAtPosition(i)).Cno);
		assertEquals(21, cnos.size());
	}

	@Test
	public void noMatchLeadsBackToTheGrid() {
		SubMainActivity sub = search("없는책");
		AlertDialog dialog = dialogAfter(null);
		assertEquals(sub.getString(R.string.no_result), message(dialog).toString());
		ok(dialog);
		Intent back = shadowOf(sub).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
		assertEquals("1", back.getStringExtra("ODISU_START"));
	}

	@Test
	public void serverUnreachableShowsNoResult() throws Exception {
		// With the server stopped, the search must end in the same no_result dialog as an empty
		// result.
		server.stop();
		SubMainActivity sub = search("자바");
		assertEquals(sub.getString(R.string.no_result), message(dialogAfter(null)).toString());
	}

	@Test
	public void newBooksAreLastMonthsAcquisitions() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				new Intent().putExtra("ODISU_START", "1")).setup().get();
		((GridView) main.findViewById(R.id.grid_shelves)).performItemClick(null, 1, 1);
		Intent started = shadowOf(main).getNextStartedActivity();
		SubMainActivity sub = Robolectric.buildActivity(SubMainActivity.class, started).setup().get();
		ListView list = results(sub);
		// New books arrive as one batch of four with no footer, so no paging button is added.
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("도서관의 역사", ((ResultList) list.getItemAtPosition(0)).Title);
		assertEquals(0, list.getFooterViewsCount());
		assertFalse(spinning(sub));

		// from a keyword listing the menu item starts the new books afresh
		SubMainActivity searched = search("자바");
		ListView listed = results(searched);
		ListAdapter keywordRows = listed.getAdapter();
		shadowOf(searched).clickMenuItem(R.id.NewBook);
		// The adapter is compared by identity, so the wait ends only once the menu item has set a
		// new adapter.
		waitFor(() -> listed.getAdapter() != keywordRows);
		assertEquals(4, listed.getAdapter().getCount());
		assertEquals("도서관의 역사", ((ResultList) listed.getItemAtPosition(0)).Title);
	}

	@Test
	public void coversLoadAndATapOpensTheDetail() {
		SubMainActivity sub = search("자바");
		ListView list = results(sub);
		// The tenth row lies below the screen: only ImageLoader's own download can give it its cover.
		android.view.View row = list.getAdapter().getView(9, null, list);
		ImageView cover = (ImageView) row.findViewById(R.id.itemimg);
		// The cover is checked as absent first, so it cannot have come from an earlier draw.
		assertFalse(coverArrived(cover));
		waitFor(() -> coverArrived(cover));
		// Row 9 is clicked. The detail intent must carry cno C005 and the cover bytes.
		list.performItemClick(row, 9, 0);
		Intent detail = shadowOf(sub).getNextStartedActivity();
		assertEquals(DetailView.class.getName(), detail.getComponent().getClassName());
		assertEquals("C005", detail.getStringExtra("cno"));
		assertNotNull(detail.getByteArrayExtra("img"));
	}
}
