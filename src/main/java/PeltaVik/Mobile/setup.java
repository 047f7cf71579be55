/*
 * Settings screen that logs the user in to or out of the library service with an id and password
 * kept in the default shared preferences, and also offers the app's options menu. ButtonClick
 * checks the stored credentials and starts LoginTask, which shows the progress dialog built by
 * onCreateDialog and then, off the UI thread, either logs out or calls DoLogin. DoLogin saves the
 * returned user details on success and answers "True" or "False". onPostExecute closes the dialog,
 * rechecks login state through CommonUtil and tells the user the outcome.
 */
package PeltaVik.Mobile;

import PeltaVik.Mobile.Mylibrary.UserInfo;
import PeltaVik.Mobile.util.CommonUtil;
import PeltaVik.Mobile.util.MessageBox;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.http.conn.ConnectTimeoutException;

public class setup extends PreferenceActivity {

	/**
	 * Intent extra key, sent with the value "1" when MainActivity is opened from the menu or after
	 * logout.
	 */
	private static final String START = "ODISU_START";
	/**
	 * Id passed to showDialog and removeDialog; onCreateDialog builds the progress dialog only for
	 * this value.
	 */
	private static final int DIALOG_PROGRESS = 1;
	/**
	 * Set by onCreateDialog and dismissed in LoginTask.onPostExecute, so it holds a dialog only
	 * once showDialog has run.
	 */
	private ProgressDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		
		// Loads the preference items from XML first, then swaps in the custom layout that holds
		// the login button and the summary text.
		addPreferencesFromResource(R.xml.preferences);
		
		setContentView(R.layout.setup);
		
		Button myButton = (Button) findViewById(R.id.btnLoginTest);
		
		TextView txtContent = (TextView)findViewById(R.id.lblContent);
		// Colours characters 27 up to 43 (end exclusive) of the summary red; the range is fixed,
		// so the string resource must be at least 43 characters long or setSpan throws.
		SpannableStringBuilder sp = new SpannableStringBuilder(getString(R.string.preference_summary));
		sp.setSpan(
				new ForegroundColorSpan(Color.RED),
				27,
				43,
		        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
				);
		txtContent.append(sp);
		// One button serves both actions: its label follows the current login state, and LoginTask
		// logs out or logs in depending on CommonUtil.Logchk.
		if(CommonUtil.IsLogin(this) == true)
		{
			myButton.setText(R.string.preference_logout_chk);
		}
		else
		{
			myButton.setText(R.string.preference_login_chk);
		}
		myButton.setOnClickListener(new ButtonClick());
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {


		MenuInflater mi = getMenuInflater();
		mi.inflate(R.menu.argosmenu, menu);

		return true;
	}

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
			// Opens a new instance of this same settings screen on top of the current one.
			intent.setClass(this, setup.class);
			startActivity(intent);

			return true;
		}

		return false;
	}
    
	private PreferenceScreen createPreferenceHierarchy() {
		 PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);
		 
		 /* 도서관  */
         PreferenceCategory DialogPref = new PreferenceCategory(this);
         DialogPref.setTitle(R.string.preference_title);
         root.addPreference(DialogPref);
         
         EditTextPreference editTextPref = new EditTextPreference(this);
         editTextPref.setDialogTitle(R.string.preference_dialog_id);
         editTextPref.setKey("idno");
         editTextPref.setTitle(R.string.preference_id);
         editTextPref.setSummary(R.string.preference_id_summary);
         DialogPref.addPreference(editTextPref);
         
         EditTextPreference pwdTextPref = new EditTextPreference(this);
         pwdTextPref.setDialogTitle(R.string.preference_dialog_pwd);
         pwdTextPref.setKey("pwd");
         pwdTextPref.setTitle(R.string.preference_pwd);
         pwdTextPref.setSummary(R.string.preference_pwd_summary);
         DialogPref.addPreference(pwdTextPref);
 		
         return root;	 
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// Stays null for any id other than DIALOG_PROGRESS, which tells the framework there is no
		// dialog for that id.
		Dialog dialogdetails = null;       
		switch (id) {
		case DIALOG_PROGRESS:
			dialog = new ProgressDialog(this);
			dialog.setMessage(getString(R.string.alert_dialog_loging));
			dialog.setIndeterminate(true);
			// Cancelable, so the back key can close the dialog while the request is still running;
			// the task itself keeps going.
			dialog.setCancelable(true);
			dialogdetails = dialog;
			break;
		}
		return dialogdetails;
	}

	
	/**
	 * Runs on LoginTask's background thread. Builds the request URL from the Url and Loc string
	 * resources and asks RestSearch.Login for the user. Returns "True" only when a user came back
	 * and was saved, and "False" when none came back or the connection timed out.
	 */
	protected String DoLogin(String Idno,String Passwd)
	{
		String retval = "False";
		String UserUrl =  getString(R.string.Url) ;
		String Loc  =     getString(R.string.Loc) ;

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(setup.this);
		try
		{
			UserUrl += "WebLogin/svc/LoginService.svc/Login?loc=" + Loc + "&userid=" + URLEncoder.encode(Idno, "UTF-8") + "&userpw=" + URLEncoder.encode(Passwd, "UTF-8");
			RestSearch Search = new RestSearch();
			URL url = new URL(UserUrl);
			
			UserInfo User = Search.Login(url);
			
			if (User != null)
			{
				// commit writes synchronously, which is fine off the UI thread and guarantees the
				// values exist before onPostExecute rechecks login state.
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("LoginChk", "True");
				editor.putString("Name", User.Name);
				editor.putString("CcName", User.CcName);
				editor.putString("CdName", User.CdName);
				editor.putString("ChName", User.ChName);
				editor.commit();
				retval = "True";
			}
			else
				retval = "False";
		}
		catch(SocketTimeoutException | ConnectTimeoutException cte)
		{
			// DoLogin runs in LoginTask's background work, so the message is shown on the UI thread.
			runOnUiThread(new Runnable() {
				public void run() {
					new MessageBox().show(setup.this, getString(R.string.app_name), getString(R.string.lent_error_network));
				}
			});
			retval = "False";
		}
		catch(Exception e)
		{

		}

		
		return retval;
	}
	
	/**
	 * Reads "idno" and "password" from the default preferences. A missing or empty id is reported
	 * first, then a missing or empty password. Only when both are present does LoginTask run, with
	 * them as params[0] and params[1].
	 */
	private class ButtonClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
		    SharedPreferences sh = PreferenceManager.getDefaultSharedPreferences(setup.this);
    		String Idno = sh.getString("idno",null);
    		String passwd = sh.getString("password", null);
    		
    		if(Idno != null && Idno.compareTo("") != 0)
    		{
    			if(passwd != null && passwd.compareTo("") != 0 )
    			{
    				new LoginTask().execute(Idno,passwd);
    			}
    			else
    			{
    				//비밀번호를 입력해주세요.    				
    				new MessageBox().show(setup.this, getString(R.string.Argos_Login), getString(R.string.alert_dialog_error_pass));
    			}
    		}
    		else
    		{
    			//아이디를 입력해주세요.
    			new MessageBox().show(setup.this, getString(R.string.Argos_Login), getString(R.string.alert_dialog_error_idno));
    		}
		}
	}
	
	private class LoginTask extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the background work, so the dialog is visible while the
			// request is in flight.
			showDialog(DIALOG_PROGRESS);
		}

		@Override
		protected String doInBackground(String... params) {
			String retval = null;
			try
			{
				String Idno = params[0];
				String Passwd = params[1];
				
				// When already logged in, this logs out and returns "Logout" without contacting
				// the server; otherwise it returns DoLogin's "True" or "False". An exception
				// leaves the result null.
				if(CommonUtil.Logchk(setup.this) == true)
				{
					CommonUtil.Logout(setup.this);
					retval = "Logout";
					
				}
				else
				{
					retval = DoLogin(Idno,Passwd);
				}
			}
			catch(Exception e)
			{
				System.out.println(e.getMessage());
				
			}
			
			return retval;
	    }
		
		
		@Override
		protected void onProgressUpdate(String... args) {
		}

		@Override
		protected void onPostExecute(String result) {
			// removeDialog discards the managed dialog so the next showDialog rebuilds it through
			// onCreateDialog and sets dialog again.
			setup.this.removeDialog(DIALOG_PROGRESS);
			dialog.dismiss();
			// A logged-out state here means either the logout just finished or the login failed.
			// The result string tells them apart: "Logout" gets a confirmation dialog, anything
			// else gets the login-cancel message.
			if(CommonUtil.Logchk(setup.this) == false)
			{
				//로그아웃되었거나 로그인에 실패한 경우
				if(result == "Logout")
				{
					new AlertDialog.Builder(setup.this)
					.setTitle(getString(R.string.Argos_Login))
					.setMessage(getString(R.string.alert_dialog_logoutfinish))
					.setPositiveButton(R.string.alert_dialog_ok,	new DialogInterface.OnClickListener() {
	
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
							if(CommonUtil.IsLogin(setup.this) == true)
							{
								Intent intent = new Intent();
								intent.putExtra(START, "1");
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.setClass(setup.this,MainActivity.class);
								startActivity(intent);
								finish();
							}
						}
					}).show();					
				}
				else
				{
					new MessageBox().show(setup.this, getString(R.string.Argos_Login), getString(R.string.alert_dialog_logincancel));					
				}				
			}
			else
			{
				// When logged in, "True" confirms the login and, after OK, opens MyLibraryActivity
				// with FLAG_ACTIVITY_CLEAR_TOP and closes this screen.
				if(result.compareTo("True") == 0)
				{
					new AlertDialog.Builder(setup.this)
					.setTitle(getString(R.string.Argos_Login))
					.setMessage(getString(R.string.alert_dialog_loginfinish))
					.setPositiveButton(R.string.alert_dialog_ok,	new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
							if(CommonUtil.IsLogin(setup.this) == true)
							{
								Intent intent = new Intent();
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.setClass(setup.this,MyLibraryActivity.class);
								startActivity(intent);
								finish();
							}
						}
					}).show();
				}
				else
				{
					new MessageBox().show(setup.this, getString(R.string.Argos_Login), getString(R.string.alert_dialog_logincancel));
				}				
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			
		}
	}
	
}
