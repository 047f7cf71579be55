/*
 * Shows the signed-in user's current loans and handles renewals. onCreate starts LentListView with
 * the Loc resource and the stored id. The task shows the progress dialog and calls setGoUrl off
 * the UI thread to fetch the loans and build lentAdapter. Back on the UI thread it then binds the
 * adapter through setListAdapter or shows the error text. The DIALOG_DELAY dialog sends the
 * renewal requests using the public Rno field, which must be set before that dialog is shown, and
 * reloads the list afterwards.
 */
package PeltaVik.Mobile.Mylibrary;

import PeltaVik.Mobile.BoardActivity;
import PeltaVik.Mobile.InfomationActivity;
import PeltaVik.Mobile.MainActivity;
import PeltaVik.Mobile.MobileIDActivity;
import PeltaVik.Mobile.MyLibraryActivity;
import PeltaVik.Mobile.Mylibrary.ListAdapter.LentAdapter;
import PeltaVik.Mobile.Mylibrary.ListAdapter.LentArrayList;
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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.apache.http.conn.ConnectTimeoutException;

public class LentList extends Activity
{
	/**
	 * Extra key sent with the value "1" when the Search menu item opens MainActivity.
	 */
	private static final String START = "ODISU_START";
	
	/**
	 * Id of the renewal confirmation dialog that onCreateDialog builds.
	 */
	public static final int DIALOG_DELAY = 0;
	private static final int DIALOG_PROGRESS = 1;
	/**
	 * Null until onCreateDialog first builds the progress dialog.
	 */
	private ProgressDialog dialog;
	/**
	 * Written by setGoUrl on the background thread and read in onPostExecute on the UI thread. It
	 * keeps its previous value, null at first, if the fetch throws before the adapter is built.
	 */
	private LentAdapter lentAdapter;
	private ListView lLentView;
	/**
	 * Loan number that the DIALOG_DELAY handler puts into its ChkReLent, DoReLent and WebReLent
	 * URLs.
	 */
	public String Rno = "";
	public String ReturnDate = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lentresult);
		lLentView = (ListView)findViewById(R.id.l_lentview);
		
		String Loc = getString(R.string.Loc);
		String Idno = CommonUtil.GetId(this);
		
		// With no stored id the list task never starts and the list view keeps no adapter.
		if(!(Idno==null))
		{
		 	new LentListView().execute(Loc,Idno);
		}
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.argosmenu, menu);
        
        return true;
    }
        
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // An item id not handled below returns false so the system can process it.
        boolean ret = true;
                
        switch(item.getItemId())
        {
        case R.id.Search :
            {
            	Intent intent = new Intent();
                intent.putExtra(START, "1");
            	intent.setClass(this, MainActivity.class);
                startActivity(intent);
            	
            }
            break;
        case R.id.NewBook:
            {
            	Intent intent = new Intent();
            	intent.setClass(this, SubMainActivity.class);
            	intent.putExtra("ODISU_CURRENT", "1");
                startActivity(intent);
            }
            break;
        case R.id.MyLibrary:
            {
            	// MyLibrary, WishBook and MobileId open only after login; otherwise an OK-only
            	// alert shows the not_login text and nothing opens.
            	if(CommonUtil.IsLogin(this))
             	{
            		Intent intent = new Intent();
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
	                 	public void onClick(DialogInterface dialog, int which) 
	                 	{
	                 		dialog.dismiss();
		                }
	                 }).show();
             	}
            }
            break;
        case R.id.WishBook:
            {
            	if(CommonUtil.IsLogin(this))
             	{
            		Intent intent = new Intent();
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
	                 	public void onClick(DialogInterface dialog, int which) 
	                 	{
	                 		dialog.dismiss();
		                }
	                 }).show();
             	}
            }
            break;
        case R.id.Board:
            {
            	Intent intent = new Intent();
    			intent.setClass(this, BoardActivity.class);
                startActivity(intent);
            }
            break;
        case R.id.MobileId:
            {
            	if(CommonUtil.IsLogin(this))
             	{
            		Intent intent = new Intent();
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
	                 	public void onClick(DialogInterface dialog, int which) 
	                 	{
	                 		dialog.dismiss();
		                }
	                 }).show();
             	}
            }
            break;
        case R.id.Infomation:
            {
            	Intent intent = new Intent();
    			intent.setClass(this, InfomationActivity.class);
                startActivity(intent); 
            }
            break;
        case R.id.Setting:
            {
            	Intent intent = new Intent();
            	intent.setClass(this, setup.class);
                startActivity(intent); 
            }
            break;
        default :
            {
                ret = false;
            }
            break;
        }
        
        return ret;
    }
	
	/**
	 * params[0] must be Loc and params[1] Idno. The outcome travels through the retval field
	 * rather than the AsyncTask result, which doInBackground returns as null.
	 */
	private class LentListView extends AsyncTask<String,String,String> {
		private String Idno;
		private String Loc;
		private String retval="";
		
		@Override
		protected void onPreExecute() 
		{
			// On first use this goes through onCreateDialog, which also stores the ProgressDialog
			// in the field that onPostExecute dismisses.
			showDialog(DIALOG_PROGRESS);
		}

		@Override
		protected String doInBackground(String... params) 
		{
			Loc = params[0];
			Idno = params[1];
			// setGoUrl also assigns lentAdapter as a side effect, which onPostExecute relies on.
			retval =  setGoUrl(Loc,Idno);
			
			return null;
		}

		@Override
	    protected void onProgressUpdate(String... values) 
		{
			
	    }

	    @Override
	    protected void onPostExecute(String result) 
	    {
	    	// Removing the dialog after dismissing it drops the cached instance, so the next
	    	// showDialog builds a fresh ProgressDialog and reassigns the field.
	    	dialog.dismiss();
	    	removeDialog(DIALOG_PROGRESS);
	    	// setGoUrl leaves retval empty on success; any other text, such as a timeout message
	    	// or an exception message, goes to a MessageBox.
	    	if(retval =="")
	        {
	        	setListAdapter(lentAdapter);
	        }
	        else
	        {
	        	new MessageBox().show(LentList.this, getString(R.string.app_name), retval); 
	        }
	    }
	}
	
	/**
	 * A null adapter and an adapter with zero rows get the same no-results alert. Its OK starts
	 * MyLibraryActivity with FLAG_ACTIVITY_CLEAR_TOP, so if that activity is already in the back
	 * stack, the activities above it, this one included, are finished.
	 */
	protected void setListAdapter(LentAdapter adapter)
	{
		 if(adapter==null)
		 {
			new AlertDialog.Builder(this)
     		.setMessage(R.string.no_lentresult)
     		.setPositiveButton(R.string.alert_dialog_ok,
    		 new DialogInterface.OnClickListener() 
            {
             	public void onClick(DialogInterface dialog, int which) 
             	{
             		Intent intent = new Intent();
            		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            		intent.setClass(LentList.this, MyLibraryActivity.class);
             		startActivity(intent);
             	}
            }).show();
		 }
		 else
		 {
			 if(adapter.getCount() == 0)
			 {
				 new AlertDialog.Builder(this)
	     		.setMessage(R.string.no_lentresult)
	     		.setPositiveButton(R.string.alert_dialog_ok,
	    		 new DialogInterface.OnClickListener() 
	            {
	             	public void onClick(DialogInterface dialog, int which) 
	             	{
	             		Intent intent = new Intent();
	            		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            		intent.setClass(LentList.this, MyLibraryActivity.class);
	             		startActivity(intent);
	             	}
	            }).show();
			 }
			 else
			 {
				 // Only a non-empty adapter is bound to the list view.
				 lLentView.setAdapter(adapter);
			 }
		 }
	}
	
	/**
	 * Builds the GetUserLibrary query from the Url resource, Loc and Idno with an empty ReqStCd,
	 * asks RestSearch for the loans and wraps them in a LentAdapter. For example, Loc A and Idno 7
	 * give "...GetUserLibrary?Loc=A&Idno=7&ReqStCd=". It returns an empty string on success.
	 */
	protected String setGoUrl(String Loc,String Idno)
	{
		String retval="";
		String url_str="";
		URL url;
		RestSearch Search;
		
		try
		{
			Search = new RestSearch();
			ArrayList<LentArrayList> LentInfos = null;
			
			url_str = getString(R.string.Url);
			url_str += "Mylibrary/svc/GetMyLibraryService.svc/GetUserLibrary?Loc=";
			url_str += Loc + "&Idno=" + Idno + "&ReqStCd=";
			url = new URL(url_str);
			LentInfos = Search.SearchLentUser(url);
			retval = "";
			
			// The adapter is built even for an empty result; setListAdapter later checks its
			// count.
			lentAdapter = new LentAdapter(LentList.this, R.layout.lentview, LentInfos);
			

		}
		catch(SocketTimeoutException exception)
		{
			// The two timeout types are caught before Exception so they get the fixed network
			// text. Any other failure returns its own message and leaves lentAdapter unchanged.
			retval = getString(R.string.lent_error_network);
		}
		catch(ConnectTimeoutException e)
		{
			retval = getString(R.string.lent_error_network);
		}
		catch(Exception e)
		{
			retval = e.getMessage();
		}
		
		return retval;
	}
	
	@Override
    protected Dialog onCreateDialog(int id) {
    	
        // This local variable hides the field, which is why the DIALOG_PROGRESS branch writes
        // LentList.this.dialog explicitly.
        Dialog dialog= null;
        AlertDialog alert = null;
        
        LayoutInflater factory;
        View textEntryView;
        switch (id) 
        {
            case DIALOG_DELAY : 
            	
            	factory = LayoutInflater.from(this);
                textEntryView = factory.inflate(R.layout.alert_reserved, null);
            	
            	alert = new AlertDialog.Builder(this)
                .setIcon(R.drawable.app_icon)
                .setTitle("연장확인")
                .setView(textEntryView)
                .setPositiveButton(R.string.alert_dialog_ok,
                		 new DialogInterface.OnClickListener() 
                        {
		                 	// The OK button runs the renewal chain synchronously inside this click
		                 	// handler. ChkReLent goes first; an empty reply lets the renewal
		                 	// proceed, and GetReLentType then picks DoReLent for "N" or WebReLent
		                 	// for any other reply.
		                 	public void onClick(DialogInterface dialog,
		                            int whichButton) 
		                 	{
		                 		
								String Idno = CommonUtil.GetId(LentList.this);
								String Loc = getString(R.string.Loc);
								String today ="";
								String UserUrl = getString(R.string.Url);
								UserUrl += "LentService/svc/LentService.svc/ChkReLent?loc=";
								UserUrl += Loc + "&UsrId=" + Idno + "&rno=" + Rno;
								
								try
								{
									RestSearch Search = new RestSearch();
									URL url = null;
									url = new URL(UserUrl);
									String retval = Search.GetString(url);
									
									// A non-empty ChkReLent reply is shown unchanged as the
									// refusal in the else branch, and the list is not reloaded.
									if(retval.compareTo("") == 0)
									{ UserUrl = getString(R.string.Url);
									
									  UserUrl += "LentService/svc/LentService.svc/GetReLentType?loc=";
									  UserUrl += Loc;
									  
									  url = new URL(UserUrl);
									  retval = Search.GetString(url);
									  if(retval.compareTo("N") == 0)
									  {
										  UserUrl = getString(R.string.Url);
										  
										  Calendar cal = new GregorianCalendar();
										  today += cal.get(Calendar.YEAR);
										  // Calendar.MONTH is zero-based, hence the +1, and the
										  // values are padded below 10. For example, month index 2
										  // becomes "-03" and day 5 becomes "-05", giving a
										  // yyyy-MM-dd string.
										  int month = cal.get(Calendar.MONTH) + 1;
										  int day = cal.get(Calendar.DATE);
										  
										  today += month < 10 ? "-" + "0" + month : "-" + month;
										  today += day < 10 ? "-" + "0" + day : "-" + day;
										  cal.set(cal.get(Calendar.YEAR),month,day);
										  
										  UserUrl += "LentService/svc/LentService.svc/DoReLent?loc=";
										  // LoginID is fixed to AndroidWeb, and ReturnDate carries
										  // today's formatted date.
										  UserUrl += Loc + "&UsrId=" + Idno + "&LoginID=AndroidWeb&rno=" + Rno + "&ReturnDate=" + today;
										  
										  url = new URL(UserUrl);
										  retval = Search.GetString(url);
										  // An empty renewal reply is replaced with a fixed
										  // completion message so the alert never shows blank
										  // text.
										  if (retval.compareTo("")==0)
										  {
											  retval="연장완료"; 
										  }
										  
										  
										 new AlertDialog.Builder(LentList.this)
											.setMessage(retval)
											.setPositiveButton(R.string.alert_dialog_ok,
										 	 new DialogInterface.OnClickListener() 
								             {
												 public void onClick(DialogInterface dialog, int which) 
												 {
													 // The list is reloaded with the same Loc and Idno
													 // once OK is pressed, whatever text the renewal call
													 // returned.
													 new LentListView().execute(Loc,Idno);
													 dialog.dismiss();
												 }
								             }).show();
									  }
									  else
									  {
										  UserUrl = getString(R.string.Url);
										  UserUrl += "LentService/svc/LentService.svc/WebReLent?loc=";
										  UserUrl += Loc + "&rno=" + Rno;
										 
										  
										  url = new URL(UserUrl);
										  // WebReLent takes only loc and rno, not the user id or a
										  // date.
										  retval = Search.GetString(url);
										  
										  if (retval.compareTo("")==0)
										  {
											  retval="연장완료"; 
										  }	
										  
										  new AlertDialog.Builder(LentList.this)
											.setMessage(retval)
											.setPositiveButton(R.string.alert_dialog_ok,
										 	 new DialogInterface.OnClickListener() 
								             {
												 public void onClick(DialogInterface dialog, int which) 
												 {
													 new LentListView().execute(Loc,Idno);
													 dialog.dismiss();
												 }
								             }).show();
									  }
									}
									else
									{
										 new AlertDialog.Builder(LentList.this)
											.setMessage(retval)
											.setPositiveButton(R.string.alert_dialog_ok,
										 	 new DialogInterface.OnClickListener() 
								             {
												 public void onClick(DialogInterface dialog, int which) 
												 {
													 dialog.dismiss();
												 }
								             }).show();
									}
							}
							catch(Exception e)
							{
								// Any failure in this chain, including bad URLs or reply parsing,
								// shows the same network error message.
								new MessageBox().show(LentList.this, getString(R.string.app_name), getString(R.string.lent_error_network));
							}
		                 	
		                 }
                             
                        })
                .setNegativeButton(R.string.alert_dialog_cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int whichButton) {
                                    /* User clicked Cancel */
                            	dialog.dismiss();
                            }
                        })
                .create();
            	
            	dialog = alert;
                break;
            case DIALOG_PROGRESS :
            	// kept in the field so the list task can dismiss it when done
            	LentList.this.dialog = new ProgressDialog(this);
   				LentList.this.dialog.setMessage(getString(R.string.alert_dialog_search));
   				LentList.this.dialog.setIndeterminate(true);
   				// Because it is cancelable, back can close the dialog while the task keeps
   				// running; onPostExecute still dismisses and removes it afterwards.
   				LentList.this.dialog.setCancelable(true);
   				dialog = LentList.this.dialog;
                break;
        }
        return dialog;
    }
}
