/*
 * Shows one screen of paged search results, filled either from a keyword search or from a listing
 * of new books in the month up to today. onCreate picks the mode from the intent extras. Each
 * request runs in an AsyncTask: onPreExecute shows a progress dialog, a background method builds
 * the request URL and sets ReturnList, Lastpage and ap, and onPostExecute passes ap to
 * setListAdapter. setListAdapter binds the list, adds or removes the more footer, and opens
 * DetailView when a row is tapped. The page, Current, word, ReturnList, ap and Lastpage fields are
 * shared between the UI thread and the background work. The options menu opens other screens,
 * three of them only after a login check.
 */
package PeltaVik.Mobile;

import PeltaVik.Mobile.Search.ResultAdapter;
import PeltaVik.Mobile.Search.ResultList;
import PeltaVik.Mobile.util.CommonUtil;
import PeltaVik.Mobile.util.MessageBox;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Stack;

import org.apache.http.conn.ConnectTimeoutException;

public class SubMainActivity extends Activity implements Animation.AnimationListener {
	private TextView mTitle;
	private ListView mListView;
	private String mEntryTitle;
	private ByteArrayOutputStream bos;
	private static final int DIALOG_LOGIN = 0; 
	private static final int DIALOG_PROGRESS = 1;
	private ProgressDialog dialog;
	/**
	 * Intent extra keys: SEARCH carries the query text, and CURRENT, when present with any value,
	 * selects the new-book listing; START is put with "1" on every intent sent back to
	 * MainActivity.
	 */
	public static final String SEARCH = "ODISU_SERACH";
	public static final String CURRENT = "ODISU_CURRENT";
	private static final String START = "ODISU_START";
	/**
	 * Rows from the latest request; each request passes the current list to Searchrequest and
	 * keeps what it returns, and the new-book menu item clears it to null first.
	 */
	private ArrayList<ResultList> ReturnList;
	/**
	 * Parsed from the Count of the first row; setListAdapter treats it as a total row count at ten
	 * rows per page, so the more button appears only when it exceeds 10.
	 */
	private int Lastpage;
	private Button btnMore = null;
	/**
	 * The page number starts at 1; the keyword request reads this field on the worker thread to
	 * compute its start row.
	 */
	private int page =1;
	/**
	 * Non-null selects new-book mode for onCreate and for the more button; nothing here sets it
	 * back to null, so after the menu sets it, more keeps paging new books.
	 */
	private String Current="";
	private ResultAdapter ap;
	/**
	 * The search text from the SEARCH extra, sent again unchanged by the more button; the page
	 * field, not the text, moves the request forward.
	 */
	private String word;
	/**
	 * Holds earlier entry titles pushed by startNavigating; nothing here pops it.
	 */
	private Stack<String> mHistory = new Stack<String>();
	private AsyncTask Searching = null;
	public void onCreate(Bundle savedInstanceState) {
		try
		{
	        super.onCreate(savedInstanceState);
	        page =1;
	        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
			setContentView(R.layout.submainactivity);
	        mTitle = (TextView)findViewById(R.id.title);
	        mListView = (ListView)findViewById(R.id.resultview);
	        // A CURRENT extra starts new-book page 1; otherwise the SEARCH text runs a keyword
	        // search. Any exception during setup is swallowed and leaves the screen without a
	        // listing.
	        Intent intent = new Intent(getIntent());
	        word  = intent.getStringExtra(SEARCH);
	        Current  = intent.getStringExtra(CURRENT);
	        if(Current!=null)
	        {
	        	new NewBookSearchTask().execute(String.valueOf(1));
	        }
	        else
	        {
	        	startNavigating(word,true);
	        }
		}
		catch(Exception ex)
		{
			
		}
    }
    private void startNavigating(String option, boolean isFromHistory) {
        // The previous title is pushed only if one exists and isFromHistory is true; the title
        // itself changes only after a successful search.
        if (!TextUtils.isEmpty(mEntryTitle) && isFromHistory) {
            mHistory.add(mEntryTitle); 
        }
        new SearchTask().execute(new String[] { option });
    }
    @Override
	public void onDestroy() {
		// The adapter's image loader is stopped before the list is detached from its adapter.
		if (ap != null) {
			ap.imageLoader.stopThread();
		}
		this.mListView.setAdapter(null);
		super.onDestroy();
	}
	public boolean onCreateOptionsMenu(Menu menu) {
		 MenuInflater mi = getMenuInflater();
	     mi.inflate(R.menu.argosmenu,menu);
		return true;
	}
	
	public boolean onOptionsItemSelected(MenuItem item)
    {
    	// Returns false only for ids it does not handle. MyLibrary, WishBook and MobileId open
    	// only when CommonUtil.IsLogin passes; otherwise an alert with just an OK button is shown.
    	boolean returnValue = true;
      switch(item.getItemId())
      {
        //검색
        case R.id.Search:
        {
	            Intent intent = new Intent(); 
	            intent.setClass(this, MainActivity.class);
	            intent.putExtra(START,"1");
	            startActivity(intent);
        }
            break;
        //신착도서
        case R.id.NewBook:
        {
        	// A new listing from page 1 in new-book mode, as with the CURRENT extra.
        	ReturnList = null;
        	page = 1;
        	Current = "1";
        	new NewBookSearchTask().execute(String.valueOf(1));
        }
            break;
        //대출예약
        case R.id.MyLibrary:
        {
        	if(CommonUtil.IsLogin(this))
        	{
        			Intent intent = new Intent(); 
		            intent.setClass(this, MyLibraryActivity.class);
		            startActivity(intent);
        	}
        	else
        	{
        		new AlertDialog.Builder(this).setMessage(R.string.not_login)
			      .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
			          public void onClick(DialogInterface dialog, int whichButton) {
			        	  dialog.dismiss();   
			          }
			      })
			      .show();
        	}
        }
            break;
        //희망도서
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
        		new AlertDialog.Builder(this).setMessage(R.string.not_login)
			      .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
			          public void onClick(DialogInterface dialog, int whichButton) {
			        	  dialog.dismiss();   
			          }
			      })
			      .show();
        	}
        }
            break;
        //게시판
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
        		new AlertDialog.Builder(this).setMessage(R.string.not_login)
			      .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
			          public void onClick(DialogInterface dialog, int whichButton) {
			        	  dialog.dismiss();   
			          }
			      })
			      .show();
        	}
        }
            break; 
        //공지사항
        case R.id.Infomation:
        {
        	Intent intent = new Intent(); 
            intent.setClass(this, InfomationActivity.class);
            startActivity(intent);
        }
        break; 
        //환경설정
        case R.id.Setting:
        {
	        	Intent intent = new Intent(); 
	            intent.setClass(this, setup.class);
	            startActivity(intent);
        }
            break; 
         default:
        	 returnValue = false;
      }
      return returnValue;
    }
    
    /**
     * These listener callbacks have empty bodies, so animation events cause no action here.
     */
    public void onAnimationEnd(Animation animation) {
	}
	public void onAnimationRepeat(Animation animation) {
	}
	public void onAnimationStart(Animation animation) {
	}
	
		protected void setEntryTitle(String entryText) {
        this.mEntryTitle = entryText;
    }
	/**
	 * Called on the UI thread from both tasks' onPostExecute. A null or empty adapter shows a
	 * no-result alert whose OK button returns to MainActivity. Any other adapter is bound, and the
	 * paging footer and row clicks are set up.
	 */
	protected void setListAdapter(ResultAdapter ap) {
		if(ap==null)
		{
			new AlertDialog.Builder(this).setMessage(R.string.no_result)
		      .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
		          public void onClick(DialogInterface dialog, int whichButton) {
		        	  Intent intent = new Intent(); 
			          intent.setClass(SubMainActivity.this, MainActivity.class);
			          intent.putExtra(START,"1");
			          startActivity(intent);
		          }
		      })
		      .show();
		}
		else if(ap.getCount()==0)
		{
			new AlertDialog.Builder(this).setMessage(R.string.no_result)
		      .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
		          public void onClick(DialogInterface dialog, int whichButton) {
		        	  Intent intent = new Intent(); 
			          intent.setClass(SubMainActivity.this, MainActivity.class);
			          intent.putExtra(START,"1");
			          startActivity(intent);
		          }
		      })
		      .show();
		}
		else
		{
			//마지막 페이지 가져오기
			if(Lastpage>10 && btnMore==null)  
        	{
        		btnMore = new Button(this);
        		btnMore.setId(100); 
        		btnMore.setPadding(0, 0, 0, 0);
        		btnMore.setHeight(70);
        		btnMore.setWidth(this.mListView.getWidth());
        		btnMore.setText("더보기");
        		this.mListView.addFooterView(btnMore);
        	}
			// Example with Lastpage 25: page 2 gives 20, so the button stays; page 3 gives 30,
			// which is at least 25, so it is removed.
			if(page*10>=Lastpage) //마지막페이지인경우 삭제
        	{
        		this.mListView.removeFooterView(btnMore);
        	}
			// Scrolls to the first row of the current page, e.g. row 20 when page is 3.
			int startpos = (page-1)*10;
			mListView.setAdapter(ap);
			mListView.setSelectionFromTop(startpos,0);
			  //더보기 버튼 이벤트
           if(btnMore!=null)
           {
        	   // The click listener is set again on every bind, replacing the earlier one.
        	   btnMore.setOnClickListener(new View.OnClickListener() {
       			public void onClick(View v) {
       				try {
       					// page goes up before the task starts because the request reads this
       					// field; a failed task steps it back in onPostExecute.
       					page++;
       					System.out.println(Current);
       					if(Current!=null)
       					{
       						new NewBookSearchTask().execute(String.valueOf(page));
       					}
       					else
       					{
       						new SearchTask().execute(word);
       					}
       				}catch(NullPointerException ex)
       				{
       					// A NullPointerException falls back to a keyword search at the already
       					// increased page.
       					new SearchTask().execute(word);
       				}
       				catch (Exception ex) {
       					System.out.println("Error=" + ex.getMessage());
       				}
       			}
        	   });
        	   
           }
           mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
			     public void onItemClick(AdapterView<?> arg0, View view, int pos, long arg3)
			     {
			    	try{
			    		// The row's shown image is re-encoded as PNG bytes and sent to DetailView
			    		// with the row's fields. Any failure, such as an image view that holds no
			    		// BitmapDrawable, is only printed and nothing opens.
			    		ImageView Img = (ImageView)view.findViewById(R.id.itemimg);
			    		BitmapDrawable drawable = (BitmapDrawable)Img.getDrawable();
				    	Bitmap image = drawable.getBitmap();
						bos = new ByteArrayOutputStream();
						image.compress(Bitmap.CompressFormat.PNG, 100, bos);
						byte[] b = bos.toByteArray();
			    		ResultList SelectItem = (ResultList)mListView.getItemAtPosition(pos);
			        	Intent intent = new Intent(); 
			             intent.setClass(SubMainActivity.this, DetailView.class);
			             intent.putExtra("auth", SelectItem.Auth);
			             intent.putExtra("cno", SelectItem.Cno);
			             intent.putExtra("pub", SelectItem.Publish);
			             intent.putExtra("title", SelectItem.Title);
			             intent.putExtra("local", SelectItem.LocalNumber);
			             intent.putExtra("img", b);
			             // The image loader is stopped before leaving for the detail screen.
			             ap.imageLoader.stopThread();
			             startActivity(intent);
			    	}
			    	catch(Exception ex)
			    	{
			    		 System.out.println(ex.getMessage());
			    	}	            
			    }
			});
		}
    }
	@Override
	protected Dialog onCreateDialog(int id) {
		// Only DIALOG_PROGRESS is built. It is also stored in the dialog field, which both tasks
		// dismiss in onPostExecute. Any other id, DIALOG_LOGIN included, gets null.
		ProgressDialog dialog = null;
		switch (id) {
		case DIALOG_PROGRESS:
			this.dialog = new ProgressDialog(this);
			this.dialog.setMessage(getString(R.string.alert_dialog_search));
			this.dialog.setIndeterminate(true);
			this.dialog.setCancelable(true);
			dialog = this.dialog;
			break;
		default:
			break;
		}
		return dialog;
	}
	
	 /** Both searches run in background work; the window's spinner is shown on the UI thread. */
	 private final Runnable showSpinner = new Runnable() {
	        public void run() {
	            setProgressBarIndeterminateVisibility(true);
	        }
	 };

	 /**
	  * Runs on the SearchTask worker thread with already URL-encoded text. It returns "" on
	  * success, the network message on either timeout, and otherwise the exception's message. On
	  * success it also sets ReturnList, Lastpage and ap.
	  */
	 protected String setEntryContent(String entryContent) {
	        String message = "";
	        try {
	        	RestSearch Search = new RestSearch();
	            runOnUiThread(showSpinner);
	            String Url = getString(R.string.Url);
	            String Loc = getString(R.string.Loc);
	            // Converts the 1-based page to a 1-based row at 10 rows per page: page 3 gives 21.
	            int startpos = (page-1)*10+1;
	            System.out.println(startpos);
	            // The query is a JSON object placed directly in the SearchArg parameter; StartPos
	            // and StartPage both get the same row number.
	            Url= Url+"Search/svc/SearchService.svc/Search?SearchArg={\"Loc\":\""+Loc+"\",\"DisplayCount\":\"10\",\"SearchOption\":[{\"SearchText\":\""+entryContent+"\",\"SearchTextType\":\"IDX\",\"SearchBool\":\"false\"}],\"SearchType\":\"1\",\"Sort\":\"DESC\",\"SortKey\":\"Title\",\"StartPos\":\""+startpos+"\",\"StartPage\":\""+startpos+"\"}";
	            URL url = new URL(Url);
	            ReturnList = Search.Searchrequest(url,ReturnList);
	            if(ReturnList!=null &&  ReturnList.size()!=0)
	            {
	            	// The first row's Count becomes the paging total; a null or empty list leaves
	            	// the earlier value.
	            	Lastpage = Integer.parseInt(ReturnList.get(0).Count);
	            }
	            System.out.println("Searching Laspage");
	            // A null list gives a null adapter, which setListAdapter reports as no result.
	            ap = ReturnList == null ? null : new ResultAdapter(this,R.layout.resultview,ReturnList);
	            message="";	   
	        }
	        catch(SocketTimeoutException e) {
	        	message = getString(R.string.lent_error_network);
	        }
	        catch(ConnectTimeoutException e) 
	        {
	        	message = getString(R.string.lent_error_network);
	        }
	        catch (Exception e) {
	        	System.out.println(e.getMessage());
	            message = e.getMessage();
	        }
	        return message;
	    }
	 /**
	  * Runs on the NewBookSearchTask worker thread with the page number as a string. It returns
	  * the same kinds of messages and sets the same fields as setEntryContent, but asks
	  * CurrentSearch for a date range instead of a text query.
	  */
	 protected String SearchNewBook(String Page) {
	        String message = "";	        
	        try {
	        	String Today = "";
	        	String Fromday = "";
	        	runOnUiThread(showSpinner);
	        	Calendar cal = new GregorianCalendar();
	        	Today += cal.get(Calendar.YEAR);
		        int month = cal.get(Calendar.MONTH)+1;
		        int day = cal.get(Calendar.DAY_OF_MONTH);
		        // Months and days below 10 get a leading zero, so both dates read year-MM-dd.
		        Today += month<10 ? "-0"+month:"-"+month;
		        Today += day<10 ? "-0"+day : "-"+day;
		        // start date is one month before today
		        cal.add(Calendar.MONTH, -1);
		        // Calendar.add keeps the day inside the earlier month, so a day past that month's
		        // end is pinned to its last day.
		        Fromday += cal.get(Calendar.YEAR);
		        month = cal.get(Calendar.MONTH)+1;
		        day = cal.get(Calendar.DAY_OF_MONTH);
		        Fromday+= month<10?"-0"+(month):"-"+(month);
		        Fromday+= day <10?"-0"+day:"-"+day;		   
		        
	            RestSearch Search = new RestSearch();
	            String Url = getString(R.string.Url);
	            String Loc = getString(R.string.Loc);
	            // Unlike the keyword search, this request sends the page number itself, not a row
	            // position.
	            Url= Url+"Search/svc/SearchService.svc/CurrentSearch?loc="+Loc+"&sDate="+Fromday+"&eDate="+Today+"&page="+Page+"&DisplayCount=10";
	            URL url = new URL(Url);
	            ReturnList = Search.Searchrequest(url,ReturnList);
	            if(ReturnList!=null && ReturnList.size()!=0)
	            {
	            	Lastpage = Integer.parseInt(ReturnList.get(0).Count);
	            }
	            ap = ReturnList == null ? null : new ResultAdapter(this,R.layout.resultview,ReturnList);
	            message="";
	        }
	        catch(SocketTimeoutException e) {
	            message = getString(R.string.lent_error_network);
	        }
	        catch(ConnectTimeoutException e) 
	        {
	            message = getString(R.string.lent_error_network);
	        }
	        catch (Exception e) {
	        	message = e.getMessage();
	        }
	        return message;
	 }
	 
	 /**
	  * Runs a keyword search: onPreExecute shows the progress dialog, doInBackground encodes the
	  * text and calls setEntryContent, and onPostExecute binds the list or shows the error.
	  */
	 private class SearchTask extends AsyncTask<String, String, String> {
	        private String retval = "";

	        @Override
	        protected void onPreExecute() {

	            System.out.println("Searching");
	            showDialog(DIALOG_PROGRESS);
	        }

	        @Override
	        protected String doInBackground(String... params) {
	            String parsedText = null;
	            try {
	                String query = params[0];
	                // The one-argument URLEncoder.encode uses the platform default charset.
	                parsedText = URLEncoder.encode(query);

	                retval = setEntryContent(parsedText);
	                // compareTo("") is positive for any non-empty message, so any error skips
	                // setting the entry title.
	                if (retval.compareTo("") > 0) {
	                    return "";
	                } else {
	                    setEntryTitle(query);
	                }
	            } catch (Exception e) {
	            	System.out.println(e.getMessage());
	            	
	            }
	            if (parsedText == null) {
	                parsedText = getString(R.string.empty_result);
	            }
	            return parsedText;
	        }

	        @Override
	        protected void onProgressUpdate(String... args) {
	        }

	        @Override
	        protected void onPostExecute(String parsedText) {
	           // removeDialog discards the managed dialog, so the next showDialog calls
	           // onCreateDialog again and the dialog field points at the one on screen.
	           dialog.dismiss();
	           removeDialog(DIALOG_PROGRESS);
	           setProgressBarIndeterminateVisibility(false);
	           // The identity check matches after success because setEntryContent returns the
	           // literal "", and equal string literals are the same interned object.
	           if (retval == "") {
	               setListAdapter(ap);
	           } else {
	               // a failed more request leaves page where it was
	               if (page > 1) page--;
	               MessageBox mb = new MessageBox();
	               mb.show(SubMainActivity.this, getString(R.string.app_name),
	                       retval);
	           }
	        }

	        @Override
	        protected void onCancelled() {
	            super.onCancelled();
	        }
	    }
	 /**
	  * Runs the same flow for the new-book listing; its single parameter is the page number,
	  * passed straight to SearchNewBook.
	  */
	 private class NewBookSearchTask extends AsyncTask<String, String, String> {
	        private String retval = "";

	        @Override
	        protected void onPreExecute() {
	            showDialog(DIALOG_PROGRESS);
	        }

	        @Override
	        protected String doInBackground(String... params) {
	            String parsedText = null;
	            try {
	                String query = params[0];
	                parsedText = query;
	                retval = SearchNewBook(parsedText);

	                
	            } catch (Exception e) {
	            	
	            }
	            if (parsedText == null) {
	                return null;
	            }
	            return parsedText;
	        }
	        @Override
	        protected void onProgressUpdate(String... args) {
	        }

	        @Override
	        protected void onPostExecute(String parsedText) {
	           dialog.dismiss();
	           removeDialog(DIALOG_PROGRESS);
	           setProgressBarIndeterminateVisibility(false);
	           // As in SearchTask, success leaves retval as the literal "" returned by
	           // SearchNewBook.
	           if (retval == "") {
	               setListAdapter(ap);
	           } else {
	               // a failed more request leaves page where it was
	               if (page > 1) page--;
	               MessageBox mb = new MessageBox();
	               mb.show(SubMainActivity.this, getString(R.string.app_name),
	                       retval);
	           }
	        }
	    }
	 
    
}
