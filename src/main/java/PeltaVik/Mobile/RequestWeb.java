/*
 * Shows a web page that signs in with the stored id and password and then goes to a request page,
 * and adds an options menu leading to the app's other screens. onCreate calls setEntryContent once
 * to set up the WebView. A chrome client passes load progress to the window's progress bar. A view
 * client opens the progress dialog when a page starts and closes it when the page finishes. A
 * JavaScriptInterface registered under the name "request" lets page script open the capture
 * screen.
 */
package PeltaVik.Mobile;

import PeltaVik.Mobile.android.CaptureActivity;
import PeltaVik.Mobile.util.CommonUtil;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.animation.Animation;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.net.URLEncoder;

public class RequestWeb extends Activity implements Animation.AnimationListener {

	/**
	 * Id passed to showDialog and removeDialog; onCreateDialog builds the progress dialog only for
	 * this id.
	 */
	private static final int DIALOG_PROGRESS = 0;
	/**
	 * Extra key; the Search menu item sends the value "1" under it to MainActivity.
	 */
	private static final String START = "ODISU_START";

	/**
	 * Set by onCreateDialog and dismissed in onPageFinished, so it always refers to the dialog
	 * built for the current page load.
	 */
	private ProgressDialog dialog;

	/**
	 * 액티비티 생성시
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.request);
		this.setEntryContent();
	}

	// Overriding Animation Listener...
	public void onAnimationEnd(Animation arg0) {
	}

	public void onAnimationRepeat(Animation animation) {
	}

	public void onAnimationStart(Animation animation) {
	}

	/**
	 * 메뉴 생성
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.argosmenu, menu);
		return true;
	}

	/**
	 * 프로그레스바 생성
	 */
	protected Dialog onCreateDialog(int id) {
		// Any id other than DIALOG_PROGRESS leaves this null, so showDialog has no dialog to show
		// for it.
		Dialog dialog = null;
		switch (id) {
		case DIALOG_PROGRESS:
			this.dialog = new ProgressDialog(RequestWeb.this);
			this.dialog
					.setMessage(getString(R.string.alert_dialog_move));
			this.dialog.setIndeterminate(true);
			// Cancelable, so the user can close the dialog with back while a slow page is still
			// loading.
			this.dialog.setCancelable(true);
			dialog = this.dialog;
			break;
		}
		return dialog;
	}

	/**
	 * 메뉴 선택시
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		// Each known item starts its screen and returns true; an unknown id reaches the final
		// return false, so the menu event is not consumed.
		switch (item.getItemId()) {
		case R.id.Search:
			intent = new Intent();
			intent.setClass(this, MainActivity.class);
			intent.putExtra(START, "1");
			startActivity(intent);
			return true;
		case R.id.NewBook:
			intent = new Intent();
			intent.setClass(this, SubMainActivity.class);
			intent.putExtra("ODISU_CURRENT", "1");
			startActivity(intent);
			return true;
		case R.id.MyLibrary:
			// MyLibrary, WishBook and MobileId need a login according to CommonUtil.IsLogin;
			// without one, a one-button alert is shown and no screen starts.
			if (CommonUtil.IsLogin(this)) {
				intent = new Intent();
				intent.setClass(this, MyLibraryActivity.class);
				startActivity(intent);
			} else {
				new AlertDialog.Builder(this)
						.setMessage(R.string.not_login)
						.setPositiveButton(R.string.alert_dialog_ok,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
										return;
									}
								}).show();
			}
			return true;
		case R.id.WishBook:
			if (CommonUtil.IsLogin(this)) {
				intent = new Intent();
				// Starts a new instance of this same activity on top of the current one.
				intent.setClass(this, RequestWeb.class);
				startActivity(intent);
			} else {
				new AlertDialog.Builder(this)
						.setMessage(R.string.not_login)
						.setPositiveButton(R.string.alert_dialog_ok,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
										return;
									}
								}).show();
			}
			return true;
		case R.id.Board:
			intent = new Intent();
			intent.setClass(this, BoardActivity.class);
			startActivity(intent);
			return true;
		case R.id.MobileId:
			if (CommonUtil.IsLogin(this)) {
				intent = new Intent();
				intent.setClass(this, MobileIDActivity.class);
				startActivity(intent);
			} else {
				new AlertDialog.Builder(this)
						.setMessage(R.string.not_login)
						.setPositiveButton(R.string.alert_dialog_ok,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
										return;
									}
								}).show();
			}
			return true;
		case R.id.Infomation:
			intent = new Intent();
			intent.setClass(this, InfomationActivity.class);
			startActivity(intent);
			return true;
		case R.id.Setting:
			intent = new Intent();
			intent.setClass(this, setup.class);
			startActivity(intent);
			return true;
		}
		return false;
	}

	/**
	 * 홈페이지 보기
	 */
	protected void setEntryContent() {
		try {
			WebView wb = (WebView) findViewById(R.id.wbrequest);
			// JavaScript must be on for page script to reach the "request" interface registered
			// below.
			wb.getSettings().setJavaScriptEnabled(true);
			wb.addJavascriptInterface(new JavaScriptInterface(this),
					"request");

			RequestWeb web = this;

			wb.setWebChromeClient(new WebChromeClient() {
				public void onProgressChanged(WebView view, int progress) {
					// WebView reports 0 to 100, while Activity.setProgress expects 0 to 10000, so
					// 45 becomes 4500 and 100 fills the bar.
					web.setProgress(progress * 100);
				}
			});

			wb.setWebViewClient(new WebViewClient() {

				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					Toast.makeText(web, "Oh no! " + description,
							Toast.LENGTH_SHORT).show();
				}

				public void onPageStarted(WebView view, String url,
						Bitmap favicon) {
					// Every page start, including redirects, opens the dialog through
					// onCreateDialog.
					showDialog(DIALOG_PROGRESS);
					super.onPageStarted(view, url, favicon);
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					dialog.dismiss();
					// removeDialog drops the cached dialog, so the next showDialog call builds a
					// fresh one instead of reusing the dismissed instance.
					removeDialog(DIALOG_PROGRESS);
				}
			});

			SharedPreferences preferences = PreferenceManager
					.getDefaultSharedPreferences(this);
			// Both values are null when never saved; URLEncoder.encode then throws
			// NullPointerException, which the catch below swallows, and no page is loaded.
			String Idno = preferences.getString("idno", null);
			String passwd = preferences.getString("password", null);

			// The two %s placeholders are filled in order by String.format, id first and password
			// second.
			String requesturl = getResources().getString(
					R.string.requesturl)
					+ "?Idno=%s&Pwd=%s&returl=/Margos/Mylibrary/RequestApp.do";

			// UTF-8 encoding keeps characters such as & or = inside the values from breaking the
			// query string.
			String url = String.format(requesturl, URLEncoder.encode(Idno, "UTF-8"), URLEncoder.encode(passwd, "UTF-8"));
			wb.loadUrl(url);
		} catch (Exception ex) {
			// Any failure is only printed, and the WebView stays empty.
			System.out.println(ex.getMessage());
		}
	}

	/**
	 * Inner class, so clickOnAndroid can start the activity through RequestWeb.this; the stored
	 * mContext is not used by that method.
	 */
	final class JavaScriptInterface {
		Context mContext;

		/** Instantiate the interface and set the context */
		JavaScriptInterface(Context c) {
			mContext = c;
		}

		/** Open the capture screen from the web page */
		public void clickOnAndroid() {
			Intent intent = new Intent();
			intent.setClass(RequestWeb.this, CaptureActivity.class);
			startActivity(intent);
		}
	}

}
