/*
 * Shows one board entry chosen in BoardActivity's list. onCreate reads the value under the "seq"
 * extra and calls setEntryContent. That method requests GetBoardCont with a JSON Msg, puts the
 * returned title and date into two TextViews and wraps the content in an HTML page for the
 * WebView. The request runs synchronously on the UI thread, and any failure shows the
 * network-error message box. The options menu is handled as in BoardActivity.
 */
package PeltaVik.Mobile;

import PeltaVik.Mobile.Board.BoardList;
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
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.conn.ConnectTimeoutException;

public class ContentActivity extends Activity implements Animation.AnimationListener {
	/**
	 * Extra key that BoardActivity sets to the clicked entry's Seq.
	 */
	public static final String ODISU_SEQ = "seq";
	private static final String START = "ODISU_START";
	private String Seq;

	ListView DetailListView;
	/**
	 * Entries returned by SearchBoardDetail; only setEntryContent reads them.
	 */
	private ArrayList<BoardList> ContentList = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contentview);

		// If the extra is absent, Seq is null and the Msg carries "Seq":"null".
		Intent intent = new Intent(getIntent());
		Seq = intent.getStringExtra(ODISU_SEQ);
		setEntryContent(Seq);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.argosmenu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Same handling as BoardActivity: unknown ids return false, and the three login-gated
		// items show the not_login alert when CommonUtil.IsLogin is false.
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

	public void onAnimationEnd(Animation animation) {

	}

	public void onAnimationRepeat(Animation animation) {

	}

	public void onAnimationStart(Animation animation) {

	}

	protected void setEntryContent(String Seq) {
		RestSearch Search;
		try {

			Search = new RestSearch();
			String url = getString(R.string.Url);
			String Loc = getString(R.string.Loc);
			StringBuffer strId = new StringBuffer(url);
			strId.append("Board/svc/MobileBoard.svc/");

			strId.append("GetBoardCont?");
			// For Loc L and Seq 42 the Msg is {"Loc":"L","TableName":"BOOK.Board","Seq":"42"}.
			// Both values go in verbatim, so neither may contain a double quote.
			strId.append("Msg={\"Loc\":\"").append(Loc)
					.append("\",\"TableName\":\"BOOK.Board\",\"Seq\":\"")
					.append(Seq).append("\"}");

			url = strId.toString();
			URL contentsURL = new URL(url);

			// A null result makes size() throw NullPointerException, which the final catch turns
			// into the network-error message.
			ContentList = Search.SearchBoardDetail(contentsURL);
			TextView txtTitle = (TextView) findViewById(R.id.txttitle);
			TextView txtdate = (TextView) findViewById(R.id.txtdate);
			WebView wb = (WebView) findViewById(R.id.wbContent);
			String Content;

			// Every entry overwrites the same three views, so with several entries only the last
			// stays on screen; with none, the views keep their layout contents.
			for (int i = 0; i < ContentList.size(); i++) {
				txtTitle.setText(ContentList.get(i).Title);
				txtdate.setText(ContentList.get(i).Wdate);
				System.out.println(ContentList.get(i).Content);

				Content = ContentList.get(i).Content;
				// Each '+' in the content becomes "%20" before the page is built; the rest of the
				// content goes into the body unchanged.
				Content = Content.replace("+", "%20");
				Content = "<html><head><meta http-eqiv=\"Content-Type\" content=\"text/html;charset=utf-8\"/></head><body>" + Content + "</body></html>";

				// The MIME type and encoding arguments both declare the page as UTF-8, matching
				// the meta tag in the wrapper.
				wb.loadData(Content,"text/html; charset=UTF-8", "UTF-8");
			}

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
