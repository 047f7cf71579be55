/*
 * Shows one catalogue record and its holdings. onCreate fills the title, author, publisher and
 * cover from the launching intent, then starts DetailSearchView with the record's Cno. The
 * background step, setEntryContent, fetches the holdings into RnoList and either builds the
 * RnoAdapter or flags the record as an e-book. onPostExecute then passes the result to
 * setListAdapter, which sizes the list or shows a no-result or e-book alert. The progress dialog
 * built in onCreateDialog is kept in the dialog field so onPostExecute can dismiss it. The
 * reservation dialog sends the number held in _Rno to the lending service for the logged-in user.
 */
package PeltaVik.Mobile;

import PeltaVik.Mobile.Search.DetailList;
import PeltaVik.Mobile.Search.RnoAdapter;
import PeltaVik.Mobile.Search.RnoInfo;
import PeltaVik.Mobile.util.CommonUtil;
import PeltaVik.Mobile.util.MessageBox;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.conn.ConnectTimeoutException;

public class DetailView extends Activity {
	public String _Rno = null;	// 예약 등록시 필요한 등록번호 를 저장
	
	/**
	 * Ids passed to showDialog and matched in onCreateDialog; DIALOG_RESERVED is public so it can
	 * be requested from outside this class.
	 */
	public static final int DIALOG_RESERVED  = 0;
	private static final int DIALOG_LOGIN     = 1;
	private static final int DIALOG_PROGRESS  = 2;
	
	/**
	 * Extra key sent with the value "1" when the Search menu item opens MainActivity.
	 */
	private static final String START = "ODISU_START";
	/**
	 * Extra keys of the launching intent; onCreate reads auth, pub, title, cno and img.
	 */
	public static final String SEARCH_AUTH = "auth";
	public static final String SEARCH_PUB = "pub";
	public static final String SEARCH_TITLE = "title";
	public static final String SEARCH_CNO = "cno";
	public static final String SEARCH_IMG = "img";
	public static final String SEARCH_LOCAL = "local";
	
	ListView RnoListView;
	private String Cno;
	/**
	 * Built in setEntryContent only for a non-e-book result and stays null otherwise, which
	 * setListAdapter treats as either the e-book or the no-result case.
	 */
	private RnoAdapter Rnoap;
	private ImageView TitleImg;
	private Button LocalButton;
	/**
	 * Set by onCreateDialog for DIALOG_PROGRESS and dismissed in onPostExecute; the local variable
	 * of the same name in onCreateDialog shadows it.
	 */
	private ProgressDialog dialog;
	private ExpandableListAdapter mAdapter;
	/**
	 * Becomes true when the first holdings entry is an e-book; setListAdapter reads it to choose
	 * the e-book alert over the no-result alert.
	 */
	private boolean isEbook = false;
	private ArrayList<DetailList> DetailList = null;
	/**
	 * Holdings returned by SearchDetailRno; its size decides the list height in setListAdapter.
	 */
	private ArrayList<RnoInfo> RnoList = null;
	
	
	/**
	 * The header is filled from the intent extras before the lookup starts, so the known fields
	 * are visible while the progress dialog runs.
	 */
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(getIntent());
		setContentView(R.layout.detailresult);

		RnoListView = (ListView)findViewById(R.id.rnoview);
		
		Cno = intent.getStringExtra(SEARCH_CNO);

		TextView txtTitle = (TextView)findViewById(R.id.itemtitle);
		TextView txtAuth = (TextView)findViewById(R.id.itemauth);
		TextView txtPub = (TextView)findViewById(R.id.itempub);
		TitleImg=(ImageView)findViewById(R.id.itemimg);
		
		String title = intent.getStringExtra(SEARCH_TITLE);
		String auth = intent.getStringExtra(SEARCH_AUTH);
		String pub = intent.getStringExtra(SEARCH_PUB);
		Cno = intent.getStringExtra(SEARCH_CNO);
		byte[] img = intent.getByteArrayExtra(SEARCH_IMG);
		// The cover arrives as encoded image bytes in the img extra; decodeByteArray returns null
		// for bytes it cannot decode, and that leaves the image view empty.
		Bitmap bitmap = BitmapFactory.decodeByteArray(img,0,img.length);
		TitleImg.setImageBitmap(bitmap);
		txtTitle.setText(getString(R.string.book_caption_title)+" : "+ title);
		txtAuth.setText(getString(R.string.book_caption_auth)+" : "+ auth);
		txtPub.setText(getString(R.string.book_caption_pub) +" : "+ pub);

		// The lookup runs off the UI thread, and the Cno passed here reaches setEntryContent as
		// uri[0].
		new DetailSearchView().execute(new String[] { Cno });
	}
	
    /* 메뉴 버튼 */
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.argosmenu, menu);
        return true;
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		 // Unknown item ids return false so the framework can go on handling the selection.
		 boolean flag = true;
	        Intent intent;
	
	        switch(item.getItemId()) {
	        // 빠른검색 메뉴 클릭 시
	        case R.id.Search:
	        	// 화면을 Main으로 변경한다.
	        	intent = new Intent();
	        	intent.putExtra(START, "1");
	        	intent.setClass(DetailView.this, MainActivity.class);
	        	startActivity(intent);
	            break;
	        // 신착자료 클릭 시
	        case R.id.NewBook:
	        	intent = new Intent();
	        	intent.setClass(DetailView.this, SubMainActivity.class);
	        	intent.putExtra("ODISU_CURRENT", "1");
	        	startActivity(intent);
	            break;
	        // 내서재 클릭 시
	        case R.id.MyLibrary:
		        // My Library, Wish Book and Mobile ID need a login; without one a message box is
		        // shown whose intent leads to the setup screen.
		        if(CommonUtil.IsLogin(this))
		        {
	        	// 내서재 화면을 호출한다.
		        intent = new Intent();
		        intent.setClass(DetailView.this, MyLibraryActivity.class);
		        startActivity(intent);
			    }
		        else { // 로그인 체크
			        MessageBox msgbox = new MessageBox();
			        msgbox.showAndActivity(this, getString(R.string.Argos_Login), getString(R.string.not_login), new Intent(this,setup.class));
		        }
	        	break;
	        // 희망도서 클릭 시
	        case R.id.WishBook:
		        if(CommonUtil.IsLogin(this))
		        {
	        	// 희망도서 신청 화면을 호출한다.
		        intent = new Intent();
		        intent.setClass(DetailView.this, RequestWeb.class);
	            startActivity(intent);
		        }else { // 로그인 체크
		        	MessageBox msgbox = new MessageBox();
			        msgbox.showAndActivity(this, getString(R.string.Argos_Login), getString(R.string.not_login), new Intent(this,setup.class));
		        }
	        	break;
	        // 게시판 클릭 시
	        case R.id.Board:
	        	// 게시판 조회 화면을 호출한다.
	            intent = new Intent();
	            intent.setClass(DetailView.this, BoardActivity.class);
	            startActivity(intent);
	            break;
		     // 모바일도서증 발급 클릭 시
		    case R.id.MobileId:
		        if(CommonUtil.IsLogin(this))
		        {
		        	// 모바일도서증 화면을 호출한다.
		            intent = new Intent();
		            intent.setClass(DetailView.this, MobileIDActivity.class);
		            startActivity(intent);
		        }
		        else { // 로그인 체크
			        MessageBox msgbox = new MessageBox();
			        msgbox.showAndActivity(this, getString(R.string.Argos_Login), getString(R.string.not_login), new Intent(this,setup.class));
		        }
		        break;
		      // 정보 클릭 시
		    case R.id.Infomation:
		          // 정보 화면을 호출한다.
		        intent = new Intent();
		        intent.setClass(DetailView.this, InfomationActivity.class);
		        startActivity(intent);
		        break;
	        // 설정 클릭 시
	        case R.id.Setting:
		        intent = new Intent();
		        intent.setClass(DetailView.this, setup.class);
	            startActivity(intent);
	            break;
	            default:
	            	flag = false;
	                break;
	        }
	        return flag;
	}
	
	 /* 사용자 정의 Dialog */
    @Override
    protected Dialog onCreateDialog(int id) {
            // The progress case assigns both this local and the field, so the AsyncTask can later
            // dismiss the same dialog through the field.
            Dialog dialog;

            switch (id) {
            case DIALOG_PROGRESS:
                    this.dialog = new ProgressDialog(this);
                    this.dialog.setMessage(getString(R.string.alert_dialog_search));
                    this.dialog.setIndeterminate(true);
                    this.dialog.setCancelable(true);
                    dialog = this.dialog;
                    break;
            
            case DIALOG_RESERVED:
            		// The OK handler first asks ChkReserved whether the reservation is possible
            		// and then calls DoReserved, both on the same service base with loc, UsrId and
            		// rno.
            		dialog = new AlertDialog.Builder(this)
            		.setIcon(R.drawable.app_icon)
	                .setTitle(R.string.reserve_alert)
	                .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int whichButton) {
	                	try{
	           				if(CommonUtil.IsLogin(DetailView.this)) {
			                	// _Rno is read when OK is pressed, so it has to hold the
			                	// registration number by then.
			                	String Rno = _Rno;
			                	String Idno = CommonUtil.GetId(DetailView.this);
			                	
			                	// 예약등록 조회
			                    RestSearch Search = new RestSearch();
			    				String action = getString(R.string.Url);
			    				String Loc = getString(R.string.Loc);
			    				action = action + "LentService/svc/LentService.svc/ChkReserved?loc=" + Loc + "&UsrId=" + Idno + "&rno=" + Rno;
			    				URL url = new URL(action);
			                	String retval = Search.GetString(url);
			                	String reserve_title = getString(R.string.reserve_title);
			        			// An empty reply from ChkReserved means nothing blocks the
			        			// request, so DoReserved runs and the reserve_title text is shown;
			        			// any other reply is shown as the message and no reservation is
			        			// made.
			        			if(retval.compareTo("")==0){
				                	// 예약등록을 수행
			        				action = getString(R.string.Url);
				    				action = action + "LentService/svc/LentService.svc/DoReserved?loc=" + Loc + "&UsrId=" + Idno + "&rno=" + Rno;
				    				url = new URL(action);
				    				Search.DoReserved(url);
			        				
			        				new MessageBox().show(DetailView.this, getString(R.string.reserve_info), reserve_title);
			        			}
			        			else
			        			{
			        				new MessageBox().show(DetailView.this, getString(R.string.reserve_info),retval);
			        			}
	           				} else {
	           					new MessageBox().showAndActivity(DetailView.this, getString(R.string.Argos_Login), getString(R.string.not_login), new Intent(DetailView.this,setup.class));
	           				}
	                	}
		        		catch(SocketTimeoutException stime){
		        			new MessageBox().show(DetailView.this, getString(R.string.app_name),getString(R.string.lent_error_network));
		        		}
		        		catch(ConnectTimeoutException ctime){
		        			new MessageBox().show(DetailView.this, getString(R.string.app_name),getString(R.string.lent_error_network));
		        		}
		        		catch(Exception e){
		        			new MessageBox().show(DetailView.this, getString(R.string.app_name),getString(R.string.lent_error_network));
		        		}
	                }
	                })
		            .setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
		        	public void onClick(DialogInterface dialog, int whichButton) {
		        		dialog.dismiss();
		        	}})
		            .create();
		            
            	
            	break;
            	
            default:
                    dialog = null;
            }
            return dialog;
    }
	    
    /**
     * Brackets setEntryContent with the progress dialog: onPreExecute and onPostExecute run on the
     * UI thread, and doInBackground runs on a worker thread.
     */
    private class DetailSearchView extends AsyncTask<String, String, String> {

        protected void onPreExecute() {
            showDialog(DIALOG_PROGRESS);
        }

        @Override
        protected String doInBackground(String... uri) {
            String Cno = uri[0];
            // setEntryContent only stores RnoList, Rnoap and isEbook; the views change later, in
            // onPostExecute.
            setEntryContent(Cno);
            return Cno;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
        }

        @Override
        protected void onPostExecute(String parsedText) {
            // removeDialog drops the cached dialog so the next showDialog for DIALOG_PROGRESS
            // calls onCreateDialog again and refreshes the field.
            dialog.dismiss();
            removeDialog(DIALOG_PROGRESS);
            // Rnoap can still be null here; setListAdapter handles that case.
            setListAdapter(Rnoap);
        }
    }
	
	/* 화면의 디스플레이 밀집도(density)를 반환 */
	private float getDisplayMetricsDensity(Context context)
	{
	  DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
	  return displayMetrics.density;
	}
	
	/**
	 * Converts a dp size to pixels with rounding: at density 1.5, 65 gives (int)(97.5 + 0.5) = 98;
	 * at density 1 the input is returned as is, which the formula would also give.
	 */
	private int getPixel(Context context, int defaultPixel)
	{
	  float scale = getDisplayMetricsDensity(context);
	  int newPixel;
	
	  // 디스플레이 밀집도(density)가 1이 아닌 경우에만 새로운 픽셀 계산함
	  if (scale != 1) {
	    newPixel = (int) (defaultPixel * scale + 0.5);
	  } else {
	    newPixel = defaultPixel;
	  }
	
	  return newPixel;
	}
	
	/**
	 * Requests the cover for one Cno from SearchISBN, with the query sent as a JSON Msg parameter;
	 * any exception is printed and null is returned.
	 */
	private Bitmap getImage(String Cno)
	{
		Bitmap bm = null;
		
		try{
			RestSearch Search = new RestSearch();
			String action = getString(R.string.Url);
			String Loc = getString(R.string.Loc);
			action = action + "Search/svc/SearchService.svc/SearchISBN?Msg={\"Loc\":\"" + Loc + "\",\"Cno\":[\"" + Cno + "\"],\"ContentType\":[\"M\"],\"Provider\":\"2\"}";
			URL url = new URL(action);
	        bm = Search.SearchISBN(url);
	    } catch (Exception e) {
			System.out.println(e.getMessage());
			bm = null;
		}
		
		return bm;
	}
	
	/**
	 * Runs on the AsyncTask's worker thread and only sets fields; setListAdapter reads them after
	 * onPostExecute.
	 */
	protected void setEntryContent(String Cno) {
		try{
			LinearLayout listlayout = (LinearLayout)findViewById(R.id.listviewlayout);
			RestSearch Search = new RestSearch();
			String action = getString(R.string.Url);
			String Loc = getString(R.string.Loc);
			
			action = action + "Search/svc/SearchService.svc/SearchDetail?Loc=" + Loc + "&Cno=" + Cno;
			URL url = new URL(action);
			
			RnoList = Search.SearchDetailRno(url);
			// Only the first entry decides the e-book case, and for an e-book no adapter is built.
			// An empty list throws here, the generic catch prints it, and setListAdapter later
			// shows the no-result alert because Rnoap is null and isEbook is false.
			if(RnoList.get(0).isEbook)
			{
				isEbook = true;
			}
			else{
				Rnoap = new RnoAdapter(this, R.layout.rnoview, RnoList);
			}
        }catch(SocketTimeoutException | ConnectTimeoutException stime){
			// Runs in DetailSearchView's background work, so the message is shown on the UI thread.
			runOnUiThread(new Runnable() {
				public void run() {
					new MessageBox().show(DetailView.this, getString(R.string.app_name),getString(R.string.lent_error_network));
				}
			});
		}
		catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}
	
 	/**
 	 * Picks one of four outcomes: the e-book alert or the no-result alert for a null adapter, the
 	 * no-result alert for an empty adapter, or the holdings list.
 	 */
 	protected void setListAdapter(RnoAdapter Ap) {
 		try
 		{
	 		LinearLayout listlayout = (LinearLayout)findViewById(R.id.listviewlayout);
	 		// The height of one holdings row in dp, scaled by getPixel below.
	 		int adj = 65;
	 		
	 		if(Ap == null){
		 		if(isEbook)
				{
					new AlertDialog.Builder(DetailView.this)
					   .setMessage(R.string.alert_dialog_ebook_message)
					   .setPositiveButton(R.string.alert_ebook_go, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// The e-book branch opens a market store page through an ACTION_VIEW
							// intent.
							Uri uri = Uri.parse("market://details?id=com.infraware.ePubviewer");
							Intent it  = new Intent(Intent.ACTION_VIEW,uri);
							startActivity(it);
							}
					   })
					   .setNegativeButton(R.string.alert_ebook_cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							}
					   })
					   .show();
				}
				else{
			 		// OK opens MainActivity; this activity is not finished and stays on the back
			 		// stack.
			 		new AlertDialog.Builder(DetailView.this)
				   .setMessage(R.string.no_result)
				   .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent();
							intent.setClass(DetailView.this, MainActivity.class);
							startActivity(intent);
						}
				   })
				   .show();
				}
	 		}
	 		else if(Ap.getCount() == 0)
	 		{
	 			new AlertDialog.Builder(DetailView.this)
				   .setMessage(R.string.no_result)
				   .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent();
							intent.setClass(DetailView.this, MainActivity.class);
							startActivity(intent);
						}
				   })
				   .show();
			}
	 		else{
		        // The height is one scaled row per RnoList entry: with 3 entries at density 2.0,
		        // getPixel gives (int)(130 + 0.5) = 130, so the layout becomes 390 px.
		        int pix = getPixel(DetailView.this, adj) * RnoList.size();
		 		LinearLayout.LayoutParams par = (LinearLayout.LayoutParams) listlayout.getLayoutParams();
		 		par.height = pix;
		 		listlayout.setLayoutParams(par);
		 		// onPostExecute passes Rnoap as Ap, so this is the same adapter that was checked
		 		// above.
		 		RnoListView.setAdapter(Rnoap);
	 		}
	 		}
	 		catch(Exception ex){
	 			System.out.println(ex.getMessage());
	 		}
	    }
}
