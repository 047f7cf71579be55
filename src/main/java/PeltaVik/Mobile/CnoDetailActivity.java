/*
 * Shows the detail rows for the value passed under the "cno" extra. onCreate reads that extra and
 * calls setEntryContent directly. That method builds a SearchDetail URL, has RestSearch fetch the
 * rows and binds them to the list through a DetailAdapter, all before onCreate returns. Timeouts
 * and any other failure end in the same network-error message box. The options menu is handled as
 * in BoardActivity.
 */
package PeltaVik.Mobile;

import PeltaVik.Mobile.Search.DetailAdapter;
import PeltaVik.Mobile.Search.DetailList;
import PeltaVik.Mobile.util.CommonUtil;
import PeltaVik.Mobile.util.MessageBox;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.animation.Animation;
import android.widget.ListView;

import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.conn.ConnectTimeoutException;

public class CnoDetailActivity extends Activity implements Animation.AnimationListener {
	/**
	 * Extra key callers use to pass the value to look up.
	 */
	public static final String ODISU_CNO = "cno";
	private static final String START = "ODISU_START";
	private String Cno;
	ListView DetailListView;
	/**
	 * Holds the last fetched rows; stays null if the request throws before the assignment.
	 */
	private ArrayList<DetailList> DetailList = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cnoresult);
		DetailListView = (ListView) findViewById(R.id.detailview);

		// If the extra is missing, Cno is null and StringBuffer appends it as the text "null" in
		// the URL.
		Intent intent = new Intent(getIntent());
		Cno = intent.getStringExtra(ODISU_CNO);
		System.out.println(Cno);

		setEntryContent(Cno);

	}

	@Override
	public void onAnimationEnd(Animation animation) {

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.argosmenu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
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

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	/**
	 * Runs on the calling thread, here the UI thread from onCreate, so the screen waits for the
	 * response. Values go in as plain query parameters without escaping. For a Cno of 123 the URL
	 * ends in SearchService.svc/SearchDetail?Loc=<Loc resource>&Cno=123.
	 */
	protected void setEntryContent(String Cno) {
		RestSearch Search;
		try {

			Search = new RestSearch();
			String url = getString(R.string.Url);
			String Loc = getString(R.string.Loc);
			StringBuffer strId = new StringBuffer(url);
			strId.append("Search/svc/SearchService.svc/");
			strId.append("SearchDetail?");
			strId.append("Loc=").append(Loc).append("&Cno=").append(Cno);

			url = strId.toString();
			URL contentsURL = new URL(url);

			DetailList = Search.SearchDetailrequest(contentsURL);
			System.out.println("List Create");
			DetailAdapter DetailAdapter = new DetailAdapter(this,
					R.layout.detailview, DetailList);

			// The adapter is set only after the request succeeds; on failure the list keeps
			// whatever it showed before.
			DetailListView.setAdapter(DetailAdapter);
			System.out.println("List End");
		} catch (SocketTimeoutException e) {
			MessageBox mb = new MessageBox();
			mb.show(this, getString(R.string.app_name),
					getString(R.string.lent_error_network));
		} catch (ConnectTimeoutException e) {
			MessageBox mb = new MessageBox();
			mb.show(this, getString(R.string.app_name),
					getString(R.string.lent_error_network));
		} catch (Exception e) {
			System.out.println(e.getMessage());
			new MessageBox().show(this, getString(R.string.app_name),
					getString(R.string.lent_error_network));
		}

	}
}
