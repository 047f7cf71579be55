/*
 * Shows a web database page in a WebView with JavaScript enabled. The page is either a URL passed
 * in the launching intent or a proxy-check address built from the logged-in user's id and code.
 * onCreate copies the intent extras into fields and calls setEntryContent, whose WebViewClient
 * shows the progress dialog from onCreateDialog when a page starts and dismisses it when the page
 * finishes. The back key walks the WebView history before leaving, and the options menu opens the
 * app's other screens.
 */
package PeltaVik.Mobile;

import PeltaVik.Mobile.View.TopView;
import PeltaVik.Mobile.util.CommonUtil;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

public class webDbActivity extends Activity {

	/**
	 * Page to open, from the DB_URL extra; a null or empty value selects the proxy-check address
	 * in setEntryContent.
	 */
	private String url 			="";
	private static final String START = "ODISU_START";
	/**
	 * Value of the WEBDB_TYPE extra, sent as the dbtype query value; it is never null after
	 * onCreate.
	 */
	private String webdbtype	= "";
	private static final int DIALOG_PROGRESS = 0;
	private ProgressDialog dialog;
	private int Type = 0;
	
    /**
     * Intent extra keys read from the launching intent.
     */
    private static final String URL = "DB_URL";
    private static final String TYPE = "DB_TYPE";
    private static final String PAGE_TITLE = "PAGE_TITLE";
    private static final String WEBDB_TYPE = "WEBDB_TYPE";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webdbview);

		Intent intent = getIntent();
		this.url = intent.getStringExtra(URL);
		String pagetitle = intent.getStringExtra(PAGE_TITLE);
		this.webdbtype = intent.getStringExtra(WEBDB_TYPE);
		
		// Replaced with "" so the fallback URL carries an empty dbtype rather than the text
		// "null".
		if(this.webdbtype == null)
			this.webdbtype = "";
		
		// compareTo("") returns the string's length, so this holds for any non-empty title;
		// "E-Book" gives 6. A missing or empty title keeps the layout's own header text.
		if(pagetitle != null && pagetitle.compareTo("") > 0)
		{
			TopView top = (TopView) findViewById(R.id.topview);
			top.setText(pagetitle);
		}
		setEntryContent();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {


		MenuInflater mi = getMenuInflater();
		mi.inflate(R.menu.argosmenu, menu);

		return true;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialogdetails = null;
		switch (id) {
		case DIALOG_PROGRESS:
			dialog = new ProgressDialog(this);
			dialog.setMessage("이동중입니다..잠시만 기다리세요.");
			dialog.setIndeterminate(true);
			dialog.setCancelable(true);
			dialogdetails = dialog;
			break;
		}
		return dialogdetails;
	}

	/**
	 * Same menu handling as the settings screen: each id opens its activity, items that need a
	 * login show an alert when CommonUtil.IsLogin is false, and unknown ids return false.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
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
			if (CommonUtil.IsLogin(this) == true) {
				intent = new Intent();
				intent.setClass(this, MyLibraryActivity.class);
				startActivity(intent);
			} else {
				new AlertDialog.Builder(this)
						.setMessage(R.string.not_login)
						.setPositiveButton(
								R.string.alert_dialog_ok,
								new DialogInterface.OnClickListener() {

									public void onClick(
											DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).show();
			}
			return true;
		case R.id.WishBook:
			if (CommonUtil.IsLogin(this) == true) {
				intent = new Intent();
				intent.setClass(this, RequestWeb.class);
				startActivity(intent);
			} else {
				new AlertDialog.Builder(this)
						.setMessage(R.string.not_login)
						.setPositiveButton(
								R.string.alert_dialog_ok,
								new DialogInterface.OnClickListener() {

									public void onClick(
											DialogInterface dialog,
											int which) {
										dialog.dismiss();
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
			if (CommonUtil.IsLogin(this) == true) {
				intent = new Intent();
				intent.setClass(this, MobileIDActivity.class);
				startActivity(intent);
			} else {
				new AlertDialog.Builder(this)
						.setMessage(R.string.not_login)
						.setPositiveButton(
								R.string.alert_dialog_ok,
								new DialogInterface.OnClickListener() {

									public void onClick(
											DialogInterface dialog,
											int which) {
										dialog.dismiss();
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

	@SuppressWarnings("deprecation")
	protected void setEntryContent() {

		try {
			final Activity activity = this;
			
			WebView wb = (WebView) findViewById(R.id.webdb);

			wb.getSettings().setJavaScriptEnabled(true); 

			wb.setWebChromeClient(new WebChromeClient() {
				// WebChromeClient reports progress from 0 to 100, while Activity.setProgress takes
				// 0 to 10000, so 45 becomes 4500.
				public void onProgressChanged(WebView view, int progress) {
					activity.setProgress(progress * 100);
				}
			});

			wb.setWebViewClient(new WebViewClient() {
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					// Shows a load failure as a short toast containing the WebView's error
					// description.
					Toast.makeText(activity, "Oh no! " + description,Toast.LENGTH_SHORT).show();
				}

				// Every page start, redirects included, shows the managed dialog; creating it
				// fills the dialog field that onPageFinished then dismisses.
				public void onPageStarted(WebView view, String url, Bitmap fav) {
					// 페이지 시작에 대한 핸들러.
					showDialog(DIALOG_PROGRESS);
					super.onPageStarted(view, url, fav);
				}
				public void onPageFinished(WebView view, String url) {
					// 페이지 종료에 대한 핸들러.
					dialog.dismiss();
					// Removing the dialog makes the next page start build a fresh one through
					// onCreateDialog.
					webDbActivity.this.removeDialog(DIALOG_PROGRESS);
				}				
			});

			//db url(메인) 주소가 날아온경우
			if (url != null && url.compareTo("") != 0)
			{
				wb.loadUrl(url);
			}
			else
			{
				// Fallback address whose query values are CommonUtil.GetId, CommonUtil.GetCdName
				// and webdbtype.
				wb.loadUrl("http://library.example/MArgos/Eresource/ProxyChk.do?idno=" + CommonUtil.GetId(this) + "&CcCode=" + CommonUtil.GetCdName(this) + "&dbtype=" + webdbtype);
			}

		} catch (Exception ex) {
			System.out.println(ex.getMessage());
		}

	}
	
	/**
	 * The back key steps through the WebView's history first; only when there is none does the
	 * default handling run, which closes the activity.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Check if the key event was the Back button and if there's history
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			WebView wb = (WebView) findViewById(R.id.webdb);
			if (wb.canGoBack()) {
				wb.goBack();
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

}
