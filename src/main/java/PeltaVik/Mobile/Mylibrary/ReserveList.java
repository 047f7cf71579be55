/*
 * Fetches the user's reservations through RestSearch.SearchReserve and lists them, or shows an
 * alert when there are none. onCreate starts the loader only when a stored id exists. The loader
 * shows a progress dialog, calls setGoUrl on a worker thread to build the ap adapter, then on the
 * UI thread either passes ap to setListAdapter or shows setGoUrl's error text. The options menu
 * opens other screens, and MyLibrary, WishBook and MobileId need a login.
 */
package PeltaVik.Mobile.Mylibrary;

import PeltaVik.Mobile.BoardActivity;
import PeltaVik.Mobile.InfomationActivity;
import PeltaVik.Mobile.MainActivity;
import PeltaVik.Mobile.MobileIDActivity;
import PeltaVik.Mobile.MyLibraryActivity;
import PeltaVik.Mobile.Mylibrary.ListAdapter.ReservedAdapter;
import PeltaVik.Mobile.Mylibrary.ListAdapter.ReservedArrayList;
import PeltaVik.Mobile.R;
import PeltaVik.Mobile.RequestWeb;
import PeltaVik.Mobile.RestSearch;
import PeltaVik.Mobile.SubMainActivity;
import PeltaVik.Mobile.setup;
import PeltaVik.Mobile.util.CommonUtil;
import PeltaVik.Mobile.util.MessageBox;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.conn.ConnectTimeoutException;

public class ReserveList extends Activity
{
	private ListView lLentView;
	/**
	 * Package-visible. Filled by setGoUrl off the UI thread and used by onPostExecute; it stays
	 * null if the request fails.
	 */
	ReservedAdapter ap;
	private ProgressDialog dialog;
	private final static int DIALOG_PROGRESS = 1;
	/**
	 * Key of the extra passed to MainActivity for the Search menu item.
	 */
	private static final String START = "ODISU_START";
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		setContentView(R.layout.reserveresult);
		lLentView = (ListView)findViewById(R.id.r_reserveview);
		String Loc = getString(R.string.Loc);
		String Idno = CommonUtil.GetId(this);
		// A null id skips the request entirely, so the screen stays blank with no message.
		if(Idno != null){
			LentListView task = new LentListView();
			task.execute(Loc,Idno);
		}
	}
	
	//옵션메뉴 생성
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.argosmenu, menu);
		return true;
	}
	
	//옵션메뉴 선택
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The default branch returns false so the framework can process items this switch does not
		// handle.
		boolean success = true;
	    Intent intent = new Intent();
	    
		switch (item.getItemId()) {
	      	case R.id.Search:		//검색
	      		intent.putExtra(START, "1");
	      		intent.setClass(this, MainActivity.class);
	          	startActivity(intent);
	            break;
	        case R.id.NewBook:		//신착도서
	        	intent.setClass(this, SubMainActivity.class);
	        	intent.putExtra("ODISU_CURRENT", "1");
	          	startActivity(intent);
	            break;
	        case R.id.MyLibrary:	//나의서재
	        	// When not logged in, the alert's OK button only closes it, and the user remains
	        	// on this screen.
	        	if(CommonUtil.IsLogin(this))
	        	{
		        	intent.setClass(this, MyLibraryActivity.class);
		          	startActivity(intent);
	        	}
	        	else
	        	{
	        		new AlertDialog.Builder(this)
		        	.setMessage(R.string.not_login)
		        	.setPositiveButton(R.string.alert_dialog_ok, 
		        			new DialogInterface.OnClickListener() 
		        	{
		        		public void onClick(DialogInterface dialog, int whichButton) 
		        	    {
		        			dialog.dismiss();
		        	    }
		        	}).show();
	        	}
	            break;
	        case R.id.WishBook:		//도서희망
	        	if(CommonUtil.IsLogin(this))
	        	{
		        	intent.setClass(this, RequestWeb.class);
		          	startActivity(intent);
	        	}
	        	else
	        	{
	        		new AlertDialog.Builder(this)
		        	.setMessage(R.string.not_login)
		        	.setPositiveButton(R.string.alert_dialog_ok, 
		        			new DialogInterface.OnClickListener() 
		        	{
		        		public void onClick(DialogInterface dialog, int whichButton) 
		        	    {
		        			dialog.dismiss();
		        	    }
		        	}).show();
	        	}
	            break;
	        case R.id.Board:	//게시판
	        	intent.setClass(this, BoardActivity.class);
	          	startActivity(intent);
	          	break;
	        case R.id.MobileId:	//Argos ID
	        	if(CommonUtil.IsLogin(this))
	        	{
	        		intent.setClass(this, MobileIDActivity.class);
		          	startActivity(intent);
	        	}
	        	else
	        	{
	        		new AlertDialog.Builder(this)
		        	.setMessage(R.string.not_login)
		        	.setPositiveButton(R.string.alert_dialog_ok, 
		        			new DialogInterface.OnClickListener() 
		        	{
		        		public void onClick(DialogInterface dialog, int whichButton) 
		        	    {
		        			dialog.dismiss();
		        	    }
		        	}).show();
	        	}
	          	break;
	        case R.id.Infomation:	//정보
	        	intent.setClass(this, InfomationActivity.class);
	          	startActivity(intent);
	          	break;
	        case R.id.Setting:	//환경설정
	        	intent.setClass(this, setup.class);
	          	startActivity(intent);
	            break;
	        default:
	        	success = false;
	    }

	    return success;
	}
	
	/**
	 * Treats null and zero rows the same. OK in the no-reservations alert returns to
	 * MyLibraryActivity with FLAG_ACTIVITY_CLEAR_TOP, which closes the screens above it when it is
	 * already in the task.
	 */
	protected void setListAdapter(ReservedAdapter ap)
	{
		if(ap == null) {
			new AlertDialog.Builder(this)
			.setMessage(R.string.no_reserveresult)
			.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setClass(ReserveList.this, MyLibraryActivity.class);
				startActivity(intent);
			 }
			}).show();
		}
		else if(ap.getCount() == 0) {
			new AlertDialog.Builder(this)
			.setMessage(R.string.no_reserveresult)
			.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setClass(ReserveList.this, MyLibraryActivity.class);
				startActivity(intent);
			 }
			}).show();
		}
		else {
			lLentView.setAdapter(ap);
		}
	}
	
	/**
	 * Called on the worker thread. It adds Loc and Idno as query values to the Url resource plus
	 * service path and sends ReqStCd empty; for example, Loc L1 and Idno u7 give
	 * ...GetUserLibrary?Loc=L1&Idno=u7&ReqStCd=. Success returns "". A socket or connect timeout
	 * returns the network error string, and other exceptions return their own message.
	 */
	protected String setGoUrl(String Loc, String Idno)
	{
		String retval = "";
		try{
			
			RestSearch Search = new RestSearch();
			
			String urls = getString(R.string.Url);
			urls += "Mylibrary/svc/GetMyLibraryService.svc/GetUserLibrary?Loc=";
			urls += Loc;
			urls += "&Idno=";
			urls += Idno;
			urls += "&ReqStCd="; 
			URL url = new URL(urls);
			// The call matches LostList's; only the parser differs, SearchReserve here.
			ArrayList<ReservedArrayList> ReservedInfos = Search.SearchReserve(url);		
			
			ap = new ReservedAdapter(this, R.layout.reserveview, ReservedInfos);
			
		}catch(SocketTimeoutException e){
			retval = getString(R.string.lent_error_network);
		}catch(ConnectTimeoutException e){
			retval = getString(R.string.lent_error_network);
		}catch (Exception e){
			retval = e.getMessage();
		}
		
		return retval;
	}
	//대기 프로그래스바
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
	    switch(id) {
	        case DIALOG_PROGRESS:
	            // Created on the first showDialog call and kept in the field so onPostExecute can
	            // dismiss it. Cancelling hides it but does not stop the task.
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
	 * Started once from onCreate. Its worker step fills ap, and its UI-thread steps show the
	 * dialog and then the result.
	 */
	private class LentListView extends AsyncTask<String, String, String> {
		
		private String Loc;
		private String Idno;
		/**
		 * Holds setGoUrl's return value for onPostExecute, since doInBackground returns null as
		 * its result.
		 */
		private String retval = "";
		
		@Override
  		protected void onPreExecute() 
		{
			showDialog(DIALOG_PROGRESS);
		}
  		
  		@Override
  		protected String doInBackground(String... params) {
  			Loc = params[0];
  			Idno = params[1];
  			retval = setGoUrl(Loc,Idno);
  	  		return null;
  		}
  		
  		@Override
  		protected void onProgressUpdate(String... progress) {
  			
  		}
  		
  		@Override
  		protected void onPostExecute(final String unused) {
  			// Needs the field set by onCreateDialog during onPreExecute. removeDialog clears the
  			// cached dialog so a later showDialog creates a new one.
  			dialog.dismiss();
  			removeDialog(DIALOG_PROGRESS);
  			// An empty text is what setGoUrl returns when no exception was caught.
  			if(retval == "")
  			{
  				setListAdapter(ap);
  			}
  			else
  			{
       			new MessageBox().show(ReserveList.this, getString(R.string.app_name), retval);
  			}
  		}
  	}
}
