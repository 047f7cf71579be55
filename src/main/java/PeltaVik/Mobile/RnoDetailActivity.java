/*
 * Lists the holdings of one catalogue record. onCreate reads the record number from the "cno"
 * extra and builds a SearchDetail query URL from the Url and Loc string resources. The list is
 * fetched through RestSearch.SearchDetailRno and bound to the ListView through RnoAdapter.
 * Timeouts and all other failures show the same network-error message box in place of the list.
 */
package PeltaVik.Mobile;

import PeltaVik.Mobile.Search.RnoAdapter;
import PeltaVik.Mobile.Search.RnoInfo;
import PeltaVik.Mobile.util.MessageBox;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.animation.Animation;
import android.widget.ListView;

import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.conn.ConnectTimeoutException;

public class RnoDetailActivity extends Activity implements Animation.AnimationListener {

	/**
	 * Callers must set this extra; without it Cno is null and is appended to the query as the text
	 * "null".
	 */
	public static final String ODISU_CNO = "cno";

	ListView RnoListView;
	private String Cno;

	private ArrayList<RnoInfo> RnoList = null;
	
	/**
	 * 액티비티 생성시
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.rnoresult);

		RnoListView = (ListView) findViewById(R.id.rnoview);

		Intent intent = new Intent(this.getIntent());
 
		Cno = intent.getStringExtra(ODISU_CNO);

		this.setEntryContent(Cno);
	}

	// Overriding Animation Listener...
	public void onAnimationEnd(Animation arg0) {

	}

	public void onAnimationRepeat(Animation animation) {
	}

	public void onAnimationStart(Animation animation) {
	}

	/**
	 * 상세정보 구성
	 */
	protected void setEntryContent(String Cno) {
		try {

			// Wcf
			RestSearch Search = new RestSearch();

			// The Url resource is joined to the service path with no separator added.
			String action = this.getString(R.string.Url);
			String Loc = this.getString(R.string.Loc);
			
			// 상세페이지 [String 결과] /Search/svc/SearchService.svc/SearchDetail?Loc=...&Cno=...
			action += "Search/svc/SearchService.svc/SearchDetail?Loc=" + Loc + "&Cno="
					+ Cno;
			
			// A malformed address throws here and reaches the general handler below.
			URL url = new URL(action);

			// 소장정보
			RnoList = Search.SearchDetailRno(url);

			RnoAdapter ap = new RnoAdapter(this, R.layout.rnoview, RnoList);

			// 리스트뷰에 어댑터 등록
			RnoListView.setAdapter(ap);

		} catch (SocketTimeoutException ex) {

			// UI 관련 작업은 Activity에서 진행한다.
			MessageBox dialog = new MessageBox();
			dialog.show(this, this.getString(R.string.app_name),
					this.getString(R.string.lent_error_network));

		} catch (ConnectTimeoutException e) {

			// UI 관련 작업은 Activity에서 진행한다.
			MessageBox dialog = new MessageBox();
			dialog.show(this, this.getString(R.string.app_name),
					this.getString(R.string.lent_error_network));
			
		} catch (Exception ex) {
			// Any other exception is printed first and then reported with the same network-error
			// message.
			System.out.println(ex.getMessage());
			new MessageBox().show(this, this.getString(R.string.app_name),
					this.getString(R.string.lent_error_network));
		}
	}
}
