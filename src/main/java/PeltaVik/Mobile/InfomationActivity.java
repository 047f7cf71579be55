/*
 * Shows an information web page. onCreate loads the layout, and setEntryContent configures a
 * WebView and loads the address from the information_url string. The WebViewClient opens the
 * progress dialog when a page starts and closes it when the page finishes, through the dialog
 * field that onCreateDialog fills. The options menu opens the same screens as the other
 * activities, but a missing login only shows a notice that can be dismissed.
 */
package PeltaVik.Mobile;

import PeltaVik.Mobile.util.CommonUtil;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.animation.Animation;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

public class InfomationActivity extends Activity implements Animation.AnimationListener {
	/**
	 * Extra key sent with the value "1" when the Search item opens MainActivity.
	 */
	private static final String START = "ODISU_START";
	/**
	 * Filled by onCreateDialog for DIALOG_PROGRESS and dismissed in onPageFinished.
	 */
	private ProgressDialog dialog;
	
	private static final int DIALOG_PROGRESS = 0;
	
	/**
	 * Required by Animation.AnimationListener; nothing here reacts to animation events.
	 */
	public void onAnimationEnd(Animation animation) {}
	public void onAnimationRepeat(Animation animation) {}
	public void onAnimationStart(Animation animation) {}
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.infomation);
        
        setEntryContent();
    }
    
    /* 메뉴 버튼 */
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.argosmenu, menu);
        return true;
    }
    
    /* 사용자 정의 Dialog */
    @Override
    protected Dialog onCreateDialog(int id) {
            // The progress case assigns both this local and the field, so onPageFinished can
            // dismiss the dialog through the field.
            Dialog dialog;

            switch (id) {
            case DIALOG_PROGRESS:
                    this.dialog = new ProgressDialog(this);
                    this.dialog.setMessage(getString(R.string.alert_dialog_move));
                    this.dialog.setIndeterminate(true);
                    this.dialog.setCancelable(true);
                    dialog = this.dialog;
                    break;
            default:
                    dialog = null;
            }
            return dialog;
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
	        	intent.setClass(InfomationActivity.this, MainActivity.class);
	        	intent.putExtra(START, "1");
	            startActivity(intent);
	            break;
	        // 신착자료 클릭 시
	        case R.id.NewBook:
		        intent = new Intent();
	        	intent.setClass(InfomationActivity.this, SubMainActivity.class);
	        	intent.putExtra("ODISU_CURRENT", "1");
	        	startActivity(intent);
	            break;
	        // 내서재 클릭 시
	        case R.id.MyLibrary:
		        // A missing login only shows an alert whose OK dismisses it; no setup screen is
		        // opened.
		        if(CommonUtil.IsLogin(this))
		        {
	        	// 내서재 화면을 호출한다.
		        intent = new Intent();
		        intent.setClass(InfomationActivity.this, MyLibraryActivity.class);
		        startActivity(intent);
			    }
		        else { // 로그인 체크
			        new AlertDialog.Builder(InfomationActivity.this)
				    .setMessage(R.string.not_login)
				    .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						}
				    })
			        .show(); 
		        }
	        	break;
	        // 희망도서 클릭 시
	        case R.id.WishBook:
		        if(CommonUtil.IsLogin(this))
			    {
		        	// 희망도서 신청 화면을 호출한다.
		        intent = new Intent();
			    intent.setClass(InfomationActivity.this, RequestWeb.class);
		        startActivity(intent);
			    }
		        else { // 로그인 체크
		        	new AlertDialog.Builder(InfomationActivity.this)
				    .setMessage(R.string.not_login)
				    .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						}
				    })
			        .show();
		        }
	        	break;
	        // 게시판 클릭 시
	        case R.id.Board:
	        	// 게시판 조회 화면을 호출한다.
	            intent = new Intent();
	            intent.setClass(InfomationActivity.this, BoardActivity.class);
	            startActivity(intent);
	            break;
	        // 모바일도서증 발급 클릭 시
	        case R.id.MobileId:
		        if(CommonUtil.IsLogin(this))
		        {
		        	// 모바일도서증 화면을 호출한다.
		            intent = new Intent();
		            intent.setClass(InfomationActivity.this, MobileIDActivity.class);
		            startActivity(intent);
		        }
		        else { // 로그인 체크
			        new AlertDialog.Builder(InfomationActivity.this)
				    .setMessage(R.string.not_login)
				    .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						}
				    })
			        .show(); 
		        }
		        break;
		     // 정보 클릭 시
	        case R.id.Infomation:
		        	 // 정보 화면을 호출한다.
		        intent = new Intent();
		        // Starts a new instance of this same screen, which loads the page again.
		        intent.setClass(InfomationActivity.this, InfomationActivity.class);
		        startActivity(intent);
		        break;
	        // 설정 클릭 시
	        case R.id.Setting:
		        intent = new Intent();
		        intent.setClass(InfomationActivity.this, setup.class);
	            startActivity(intent);
	            break;
	            default:
	            	flag = false;
	                break;
	        }
	        return flag;
	}
    
    protected void setEntryContent() {
		try{
			// WebView의 실행 및 설정을 위한 선언이다.
			WebView wb = (WebView)findViewById(R.id.wbinfomation);
			
			WebSettings Set = wb.getSettings();
			// JavaScript is enabled for the loaded page.
			Set.setJavaScriptEnabled(true);
			
			final Activity activity = this;
			wb.setWebChromeClient(new WebChromeClient() {
			  // WebView progress runs from 0 to 100 and Activity.setProgress takes 0 to 10000, so
			  // 45 becomes 4500.
			  public void onProgressChanged(WebView view, int progress) {
			    // 웹뷰 프로그레스 값 설정
			    activity.setProgress(progress * 100);
			  }
			});
			
			wb.setWebViewClient(new WebViewClient() {
			  // Load errors only show a short toast with the error description.
			  public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			    Toast.makeText(activity, "Oh no! " + description, Toast.LENGTH_SHORT).show();
			  }
			  
			  // Each page start shows the progress dialog, and onCreateDialog runs again because
			  // onPageFinished removed the previous one.
			  public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// 진행사항 Dialog 생성
		          showDialog(DIALOG_PROGRESS);
			      super.onPageStarted(view, url, favicon);
			  }
			  
			  // removeDialog makes the next showDialog build a fresh dialog and reassign the field
			  // instead of reusing the cached one.
			  public void onPageFinished(WebView view, String url) {
				// 진행사항 Dialog를 종료함
		          dialog.dismiss();
		          removeDialog(DIALOG_PROGRESS);
			  }
			});
			
			// Any exception while setting up the WebView is printed and the page is not loaded.
			String Url = getString(R.string.information_url);
			wb.loadUrl(Url);
			
		}
		catch(Exception ex){
			System.out.println(ex.getMessage());
		}
	}
}
