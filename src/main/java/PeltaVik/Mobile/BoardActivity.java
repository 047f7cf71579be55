/*
 * Shows a list of board entries fetched from a web service and opens the chosen entry in
 * ContentActivity. onCreate starts a BoardSearch task. Its first step shows a progress dialog
 * built in onCreateDialog. Its background step calls BoardList() to request the list and store a
 * BoardAdapter in a field. Its final step, on the UI thread, dismisses the dialog and passes that
 * field to setListAdapter. The argosmenu options menu here is handled the same way as in
 * CnoDetailActivity and ContentActivity, with three entries opening only after a login check.
 */
package PeltaVik.Mobile;

import PeltaVik.Mobile.Board.BoardAdapter;
import PeltaVik.Mobile.Board.BoardList;
import PeltaVik.Mobile.util.CommonUtil;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ListView;

import java.net.URL;
import java.util.ArrayList;

public class BoardActivity extends Activity implements Animation.AnimationListener {
	public String Rno = "";
	/**
	 * Intent extra key; every start of MainActivity from this class sets it to "1".
	 */
	private static final String START = "ODISU_START";
	/**
	 * Id shared by showDialog, onCreateDialog and removeDialog, so all three refer to the same
	 * progress dialog.
	 */
	private static final int DIALOG_PROGRESS = 1;
	private ListView BoardView;
	/**
	 * Written by BoardList() on the task's background thread and read in onPostExecute. It stays
	 * null when the request fails, and setListAdapter reports that as no result.
	 */
	private BoardAdapter boardAdapter;
	/**
	 * Set by onCreateDialog so that onPostExecute can dismiss the exact dialog it created.
	 */
	private ProgressDialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.boardresult);
		BoardView = (ListView) findViewById(R.id.boardlist);
		// The network request runs inside this task, off the UI thread, and the list view is
		// filled only when the task finishes.
		BoardSearch Search = new BoardSearch();
		Search.execute();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.argosmenu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Stays true for every handled item; only the default branch returns false, which leaves
		// unknown ids to the system.
		boolean result = true;

		Intent intent;
		switch (item.getItemId()) {
		case R.id.Search:
			intent = new Intent();
			intent.setClass(this, MainActivity.class);
			intent.putExtra(START, "1");
			startActivity(intent);

			break;
			
		case R.id.NewBook:
			intent = new Intent();
			intent.setClass(this, SubMainActivity.class);
			intent.putExtra("ODISU_CURRENT", "1");
			startActivity(intent);
			
			break;

		case R.id.MyLibrary:
			// My library, wish book and mobile id all require CommonUtil.IsLogin. When it is
			// false, an alert shows the not_login text and its OK button only dismisses it, so the
			// user stays on this screen.
			if (CommonUtil.IsLogin(this)) {
				intent = new Intent();
				intent.setClass(this, MyLibraryActivity.class);
				startActivity(intent);

			} else {
				new AlertDialog.Builder(this)
						.setMessage(R.string.not_login)
						.setPositiveButton(R.string.alert_dialog_ok,
								new android.content.DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}

								}).show();

			}
			break;

		case R.id.WishBook:

			if (CommonUtil.IsLogin(this)) {
				intent = new Intent();
				intent.setClass(this, RequestWeb.class);
				startActivity(intent);

			} else {

				new AlertDialog.Builder(this)
						.setMessage(R.string.not_login)
						.setPositiveButton(R.string.alert_dialog_ok,
								new android.content.DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}

								}).show();

			}
			break;
		// Starts a fresh BoardActivity even from this one, which reloads the list with a new
		// request.
		case R.id.Board:
			intent = new Intent();
			intent.setClass(this, BoardActivity.class);
			startActivity(intent);

			break;

		case R.id.MobileId:
			if (CommonUtil.IsLogin(this)) {
				intent = new Intent();
				intent.setClass(this, MobileIDActivity.class);
				startActivity(intent);

			} else {
				new AlertDialog.Builder(this)
						.setMessage(R.string.not_login)
						.setPositiveButton(R.string.alert_dialog_ok,
								new android.content.DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}

								}).show();

			}

			break;
			
		case R.id.Infomation:
			intent = new Intent();
			intent.setClass(this, InfomationActivity.class);
			startActivity(intent);

			break;

		case R.id.Setting:
			intent = new Intent();
			intent.setClass(this, setup.class);
			startActivity(intent);

			break;

		default:
			result = false;
		}
		return result;
	}

	/**
	 * Builds the GetBoardList URL from the Url and Loc string resources plus a fixed JSON Msg,
	 * then lets RestSearch fetch the entries. For a Loc value L the query reads
	 * Msg={"Loc":"L","TableName":"BOOK.Board","SearchType":"seq","Keyword":"2",...,"StartPage":"1","DisplayCnt":"10","BoardSEQ":""}.
	 * Loc goes in verbatim between quotes, so it must not contain a double quote. Runs on the
	 * background thread and touches no views; any exception is swallowed and leaves boardAdapter
	 * unchanged.
	 */
	protected void BoardList() {

		RestSearch Search;
		try {

			Search = new RestSearch();
			String url = getString(R.string.Url);
			String Loc = getString(R.string.Loc);

			StringBuffer strId = new StringBuffer(url);
			strId.append("Board/svc/MobileBoard.svc/");
			strId.append("GetBoardList?");
			strId.append("Msg={\"Loc\":\"").append(Loc)
					.append("\",\"TableName\":\"BOOK.Board\",\"SearchType\":\"seq\",\"Keyword\":\"2\",");
			strId.append("\"Order\":\"\",\"Seq\":\"\",\"StartPage\":\"1\",\"DisplayCnt\":\"10\",\"BoardSEQ\":\"\"}");

			url = strId.toString();
			URL contentsURL = new URL(url);

			ArrayList<BoardList> BoardList = Search.SearchBoard(contentsURL);
			boardAdapter = new BoardAdapter(this, R.layout.boardlist,
					BoardList);

		} catch (Exception e) {
		}

	}

	/**
	 * Picks one of three outcomes. A null adapter and an empty one both show the no_result alert,
	 * whose OK opens MainActivity with the start extra. Otherwise the adapter is bound and item
	 * clicks are wired.
	 */
	protected void setListAdapter(BoardAdapter adapter) {

		if (adapter == null) {
			new AlertDialog.Builder(this)
					.setMessage(R.string.no_result)
					.setPositiveButton(
							R.string.alert_dialog_ok,
							new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Intent intent = new Intent();
									intent.setClass(BoardActivity.this,
											MainActivity.class);
									intent.putExtra(START, "1");
									startActivity(intent);

								}

							}).show();
		} else if (adapter.getCount() == 0) {
			new AlertDialog.Builder(this)
					.setMessage(R.string.no_result)
					.setPositiveButton(
							R.string.alert_dialog_ok,
							new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Intent intent = new Intent();
									intent.setClass(BoardActivity.this,
											MainActivity.class);
									intent.putExtra(START, "1");
									startActivity(intent);
								}

							}).show();
		} else {
			BoardView.setAdapter(adapter);
			BoardView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int pos, long id) {

							try {
								// The clicked row is cast to BoardList and its Seq is passed under
								// ContentActivity.ODISU_SEQ, which ContentActivity reads in
								// onCreate to load that entry. Any failure here, such as a row
								// that is not a BoardList, is only printed.
								BoardList SelectItem = (BoardList) BoardView
										.getItemAtPosition(pos);
								System.out.println("Do Click ");
								Intent intent = new Intent();
								intent.setClass(BoardActivity.this,
										ContentActivity.class);
								intent.putExtra(ContentActivity.ODISU_SEQ,
										SelectItem.Seq);
								startActivity(intent);
							} catch (Exception ex) {
								System.out.println(ex.getMessage());
							}
						}
					});

		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {

		case DIALOG_PROGRESS:
			this.dialog = new ProgressDialog(this);
			this.dialog.setMessage(getString(R.string.alert_dialog_search));
			this.dialog.setIndeterminate(true);
			this.dialog.setCancelable(true);
			dialog = this.dialog;
			break;

		}

		return dialog;
	}

	/**
	 * Empty bodies required by Animation.AnimationListener.
	 */
	public void onAnimationEnd(Animation animation) {

	}

	public void onAnimationRepeat(Animation animation) {

	}

	public void onAnimationStart(Animation animation) {

	}

	private class BoardSearch extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			showDialog(DIALOG_PROGRESS);

		}

		@Override
		protected String doInBackground(String... arg0) {
			BoardList();
			return null;
		}

		@Override
		protected void onProgressUpdate(String... progress) {

		}

		@Override
		protected void onPostExecute(String result) {
			// removeDialog drops the cached dialog so a later showDialog builds a new one through
			// onCreateDialog. setListAdapter then runs here on the UI thread, where binding the
			// list is allowed.
			dialog.dismiss();
			removeDialog(DIALOG_PROGRESS);
			setListAdapter(boardAdapter);
		}

	}
}
