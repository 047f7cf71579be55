/*
 * Loads the signed-in user's records through RestSearch.SearchLost and shows them in a list, or an
 * alert when there are none. onCreate reads the location resource and the stored id, and starts
 * the background task only when the id is non-null. The task shows a progress dialog, runs
 * setGoUrl on a worker thread to fill the ap field, then on the UI thread passes ap to
 * setListAdapter or shows the error text setGoUrl returned. The options menu opens other screens,
 * and three of them (MyLibrary, WishBook, MobileId) need a login first.
 */
package PeltaVik.Mobile.Mylibrary;

import PeltaVik.Mobile.BoardActivity;
import PeltaVik.Mobile.InfomationActivity;
import PeltaVik.Mobile.MainActivity;
import PeltaVik.Mobile.MobileIDActivity;
import PeltaVik.Mobile.MyLibraryActivity;
import PeltaVik.Mobile.Mylibrary.ListAdapter.LentArrayList;
import PeltaVik.Mobile.Mylibrary.ListAdapter.LostAdapter;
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

public class LostList extends Activity
{
	private ListView lLentView;
	/**
	 * Written by setGoUrl on the worker thread and read by onPostExecute once the task ends; it
	 * stays null if the request throws.
	 */
	private LostAdapter ap;
	/**
	 * Assigned in onCreateDialog when DIALOG_PROGRESS is first shown; onPostExecute dismisses it
	 * through this reference.
	 */
	private ProgressDialog dialog;
	private final static int DIALOG_PROGRESS = 1;
	/**
	 * Extra key sent to MainActivity when Search is chosen from the menu.
	 */
	private static final String START = "ODISU_START";
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		setContentView(R.layout.lostresult);
		lLentView = (ListView)findViewById(R.id.l_losttview);
		String Loc = getString(R.string.Loc);
		String Idno = CommonUtil.GetId(this);
		// With no stored id, no request is made and the list stays empty with no alert.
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
		// Stays true for every handled item; only the default branch returns false, so the
		// framework still handles unknown items.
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
	        	// Account screens open only after the login check; otherwise an OK-only alert is
	        	// shown and the user stays on this screen.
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
	
	//대기 프로그래스바
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
	    switch(id) {
	        case DIALOG_PROGRESS:
	            // Built only when showDialog asks for it. It is cancelable, but cancelling only
	            // hides the dialog, because no listener stops the task.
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
	 * A null adapter and an empty one get the same no-results alert. Its OK button starts
	 * MyLibraryActivity with FLAG_ACTIVITY_CLEAR_TOP, so if that screen is already in the task,
	 * everything above it, this one included, is closed.
	 */
	protected void setListAdapter(LostAdapter ap)
	{
		if(ap == null) {
			new AlertDialog.Builder(this)
			.setMessage(R.string.no_lostresult)
			.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setClass(LostList.this, MyLibraryActivity.class);
				startActivity(intent);
			 }
			}).show();
		}
		else if(ap.getCount() == 0) {
			new AlertDialog.Builder(this)
			.setMessage(R.string.no_lostresult)
			.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setClass(LostList.this, MyLibraryActivity.class);
				startActivity(intent);
			 }
			}).show();
		}
		else {
			lLentView.setAdapter(ap);
		}
	}
	
	/**
	 * Runs on the worker thread. The URL is the Url resource, then the service path, then the Loc
	 * and Idno values, with ReqStCd left blank; for example, Loc L1 and Idno u7 end in
	 * GetUserLibrary?Loc=L1&Idno=u7&ReqStCd=. It returns "" after storing the new adapter in ap.
	 * On either timeout it returns the network error text, and on any other exception it returns
	 * the exception's message.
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
			// This screen and the reserve list use the same service path; here the response is
			// parsed by SearchLost.
			ArrayList<LentArrayList> LentInfos = Search.SearchLost(url);		
			
			ap = new LostAdapter(this, R.layout.lostbook, LentInfos);
			
		}catch(SocketTimeoutException e){
			retval = getString(R.string.lent_error_network);
		}catch(ConnectTimeoutException e){
			retval = getString(R.string.lent_error_network);
		}catch (Exception e){
			retval = e.getMessage();
		}
		
		return retval;
	}
	
	/**
	 * AsyncTask runs onPreExecute and onPostExecute on the UI thread and doInBackground on a
	 * worker, so ap is set before setListAdapter reads it.
	 */
	private class LentListView extends AsyncTask<String, String, String> {
		
		private String Loc;
		private String Idno;
		/**
		 * Carries setGoUrl's result from the worker to onPostExecute; doInBackground returns null,
		 * so the result parameter goes unused.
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
  			// dialog was set by onCreateDialog during showDialog in onPreExecute. removeDialog
  			// drops the cached instance so the next showDialog builds a new one.
  			dialog.dismiss();
  			removeDialog(DIALOG_PROGRESS);
  			// An empty text means setGoUrl finished without catching an exception.
  			if(retval == "")
  			{
  				setListAdapter(ap);
  			}
  			else
  			{
       			new MessageBox().show(LostList.this, getString(R.string.app_name), retval);
  			}
  		}
  	}
}
