/*
 * Shows a home-screen widget that pages through the user's lent library items. onUpdate starts
 * WidgetData, whose background thread runs setGoUrl. setGoUrl fetches the list from the library
 * web service, copies its first item into LentArray, starts UpdateService and schedules
 * LibServiceAlarm. Prev, next and refresh button broadcasts arrive in onReceive, which moves pos
 * and either copies that item via ReSet or refetches via DoAction, then starts UpdateService
 * again. The static LentList, LentArray and pos are the state shared across provider objects and
 * with UpdateService, whose buildUpdate reads LentArray to draw the widget.
 */
package PeltaVik.Mobile.Widget;

import PeltaVik.Mobile.Mylibrary.ListAdapter.LentArrayList;
import PeltaVik.Mobile.R;
import PeltaVik.Mobile.RestSearch;
import PeltaVik.Mobile.util.CommonUtil;
import PeltaVik.Mobile.util.MessageBox;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;
import android.widget.RemoteViews;

import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.conn.ConnectTimeoutException;

public class LibraryWidget extends AppWidgetProvider {
	// 前のトピックへボタンアクション
	public static final String ACTION_PREV = "ArgosCHC.Mobile.action.ACTION_PREV";
	// 次のトピックへボタンアクション
	public static final String ACTION_NEXT = "ArgosCHC.Mobile.action.ACTION_NEXT";
	//最新の状態に更新ボタンアクション
	public static final String ACTION_REFRESH = "ArgosCHC.Mobile.action.ACTION_REFRESH";
	/**
	 * Matches a {{wotd|...|...|...}} block, capturing the first two pipe-separated fields and the
	 * third up to a # or |; (?s) lets the dots cross line breaks.
	 */
	public static final String WOTD_PATTERN = "(?s)\\{\\{wotd\\|(.+?)\\|(.+?)\\|([^#\\|]+).*?\\}\\}";
	/**
	 * Static because a fresh provider object may handle each broadcast. It is null until the first
	 * fetch in this process, which onReceive checks for.
	 */
	private static ArrayList<LentArrayList> LentList;
	/**
	 * Copy of the item now shown; buildUpdate reads it, so it must be filled before UpdateService
	 * is started.
	 */
	private static LentArrayList LentArray;
	/**
	 * Index into LentList of the shown item, moved by the prev and next buttons.
	 */
	private static int pos = 0; 
	/**
	 * Written only by the DoAction overloads; onUpdate uses locals of the same names instead.
	 */
	private String Loc="";
	private String Idno="";


	//ウィジェット更新時
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,int[] appWidgetIds) {
		LentList = new ArrayList<LentArrayList>();
		// The fetch shows the first item, so stepping starts again from it.
		pos = 0;
		Log.d("WordWidget.UpdateService", "onUpdate()");
		try{
			String Loc = context.getString(R.string.Loc);
			String Idno = CommonUtil.GetId(context);
			// The arguments must stay in the order context, Loc, Idno, which is the order
			// doInBackground casts them in.
			new WidgetData().execute(context,Loc,Idno);
		}catch (Exception ex){
			Log.d("Error","GetData");
		}

	}

	/**
	 * Runs on the WidgetData background thread: it fetches the list, shows its first item, redraws
	 * the widget and starts the repeating LibServiceAlarm.
	 */
	protected void setGoUrl(Context context,String Loc,String Idno) {
		try{
			// Using the current elapsed time as the first trigger makes the alarm fire at once,
			// then every 30 000 ms.
			long firstTime = SystemClock.elapsedRealtime();
			RestSearch Search = new RestSearch();
			String action = context.getString(R.string.Url);
	
			action += "Mylibrary/svc/GetMyLibraryService.svc/GetUserLibrary?Loc="+ Loc + "&Idno=" + Idno+ "&ReqStCd=";
			URL url = new URL(action);
			LentList = Search.SearchLentUser(url);
			LentArray = new LentArrayList();
			// An empty result leaves LentArray as a fresh object with no item copied into it.
			if(LentList.size()!=0){
				LentArray.Auth = LentList.get(0).Auth;
				LentArray.Title = LentList.get(0).Title;
				LentArray.Cno = LentList.get(0).Cno;
				LentArray.Rno = LentList.get(0).Rno;
				LentArray.LentDate = LentList.get(0).LentDate;
				LentArray.ReturnDate = LentList.get(0).ReturnDate;
				LentArray.Pub = LentList.get(0).Pub;
				LentArray.LostDate = LentList.get(0).LostDate;
				LentArray.LostDoneDate = LentList.get(0).LostDoneDate;
			}
			Log.d("GetData","setGoUrl()");
			context.startService(new Intent(context, UpdateService.class));
			AlarmManager am;
			PendingIntent mAlarmSender;
			am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			// Request code 0 and no flags mean repeated calls get the same PendingIntent, so
			// setRepeating replaces the earlier alarm rather than adding another.
			mAlarmSender = PendingIntent.getService(context,0, new Intent(context, LibServiceAlarm.class),0);
			am.setRepeating(
				AlarmManager.ELAPSED_REALTIME_WAKEUP,
				firstTime, 1000 * 30, mAlarmSender);	
				context.startService(new Intent(context, LibServiceAlarm.class));
			Log.d("WordWidget.UpdateService", "onUpdate()");
		}catch(SocketTimeoutException e){
			// Timeouts show the network error message; other failures are only logged.
			new MessageBox().show(context,context.getString(R.string.app_name),context.getString(R.string.lent_error_network));
		}catch(ConnectTimeoutException e){
			new MessageBox().show(context,context.getString(R.string.app_name),context.getString(R.string.lent_error_network));
		}catch(Exception ex){
			Log.d("Error",String.valueOf(ex.getMessage()));
		}
	}
	
	/**
	 * Refetches the list and copies the item at position into LentArray; refresh calls it with
	 * position 0.
	 */
	private void DoAction(Context context,int position) {
		// Clearing first means a fetch that throws leaves an empty list rather than the old one.
		LentList = new ArrayList<LentArrayList>();

		try{
			Loc = context.getString(R.string.Loc);
			Idno = CommonUtil.GetId(context);
			RestSearch Search = new RestSearch();
			String action = context.getString(R.string.Url);
	
			action += "Mylibrary/svc/GetMyLibraryService.svc/GetUserLibrary?Loc="+ Loc + "&Idno=" + Idno + "&ReqStCd=";
			URL url = new URL(action);
			
			LentList = Search.SearchLentUser(url);
			LentArray = new LentArrayList();
			if(LentList.size()!=0){
				LentArray.Auth = LentList.get(position).Auth;
				LentArray.Title = LentList.get(position).Title;
				LentArray.Cno = LentList.get(position).Cno;
				LentArray.Rno = LentList.get(position).Rno;
				LentArray.LentDate = LentList.get(position).LentDate;
				LentArray.ReturnDate = LentList.get(position).ReturnDate;
				LentArray.Pub = LentList.get(position).Pub;
				LentArray.LostDate = LentList.get(position).LostDate;
				LentArray.LostDoneDate = LentList.get(position).LostDoneDate;
			}
			
			Log.d("WordWidget.UpdateService", "DataLoading");
		}catch(SocketTimeoutException e){
			new MessageBox().show(context,context.getString(R.string.app_name),context.getString(R.string.lent_error_network));
		}catch(ConnectTimeoutException e){
			new MessageBox().show(context,context.getString(R.string.app_name),context.getString(R.string.lent_error_network));
		}catch(Exception ex){
			Log.d("Error",String.valueOf(ex.getMessage()));
		}
	}
	
	/**
	 * Fetches the list only, leaving LentArray and pos as they were; onReceive uses it when no
	 * list is held yet, so prev and next have items to step through.
	 */
	private void DoAction(Context context) {
		LentList = new ArrayList<LentArrayList>();
		try{
			Loc = context.getString(R.string.Loc);
			Idno = CommonUtil.GetId(context);
			RestSearch Search = new RestSearch();
			String action = context.getString(R.string.Url);
	
			action += "Mylibrary/svc/GetMyLibraryService.svc/GetUserLibrary?Loc="+ Loc + "&Idno=" + Idno + "&ReqStCd=";
			URL url = new URL(action);
		
			LentList = Search.SearchLentUser(url);
			Log.d("WordWidget.UpdateService", "DataLoading");
		}catch(SocketTimeoutException e){
			new MessageBox().show(context,context.getString(R.string.app_name),context.getString(R.string.lent_error_network));
		}catch(ConnectTimeoutException e){
			new MessageBox().show(context,context.getString(R.string.app_name),context.getString(R.string.lent_error_network));
		}catch(Exception ex){
			Log.d("Error",String.valueOf(ex.getMessage()));
		}
	}
	
	/**
	 * Copies the item at position into a new LentArray. An out-of-range position throws inside the
	 * try, and the empty catch leaves LentArray blank.
	 */
	private void ReSet(int position) {
		LentArray = new LentArrayList();
		try{
			if(LentList.size()!=0){
				LentArray.Auth = LentList.get(position).Auth;
				LentArray.Title = LentList.get(position).Title;
				LentArray.Cno = LentList.get(position).Cno;
				LentArray.Rno = LentList.get(position).Rno;
				LentArray.LentDate = LentList.get(position).LentDate;
				LentArray.ReturnDate = LentList.get(position).ReturnDate;
				LentArray.Pub = LentList.get(position).Pub;
				LentArray.LostDate = LentList.get(position).LostDate;
				LentArray.LostDoneDate = LentList.get(position).LostDoneDate;
			}
		}catch(Exception ex){};
	}
	//ボタンアクションの受信
	@Override
	public void onReceive(Context context, Intent intent){
		// Update broadcasts reach onUpdate through the base class, then fall through the checks
		// below to the final UpdateService start.
		super.onReceive(context, intent);
		String action = intent.getAction();

		if(LentList == null){
			DoAction(context);
		}
		if(action.equals(ACTION_PREV)){
			if(LentList!=null){
				// Wraps from the first item to the last: with 3 items, pos 0 becomes 2.
				if(pos<=0){
					Log.d("positon",String.valueOf(pos));
					pos = LentList.size()-1;
					Log.d("positon2",String.valueOf(pos));
				}else{
					pos--;
				}
				ReSet(pos);
			}
		}else if(action.equals(ACTION_NEXT)){
			if(LentList!=null){
				// Wraps from the last item to the first: with 3 items, pos 2 becomes 0. A pos past the
				// end, as on an empty list, also becomes 0.
				if(pos>=LentList.size()-1){
					pos = 0;
				}else{
					pos++;
				}
				ReSet(pos);
			}
		}else if(action.equals(ACTION_REFRESH)){
			// Refresh always returns to the first item.
			pos = 0;
			DoAction(context,0);
		}
		// Every broadcast, matched or not, redraws the widget from the current LentArray.
		context.startService(new Intent(context, UpdateService.class));
	}

	//サービス
	public static class UpdateService extends Service {
		private static int pos = 0; 
		private static int length = 0; 
		//起動時
		@Override
		public void onStart(Intent intent, int startId) {
			Log.d("WordWidget.UpdateService", "onStart()");
			// ビューの作成
			RemoteViews updateViews = buildUpdate(this);
			Log.d("WordWidget.UpdateService", "update built");
			// ウィジットの取得
			ComponentName thisWidget = new ComponentName(this, LibraryWidget.class);
			// ウィジットマネージャーの取得
			AppWidgetManager manager = AppWidgetManager.getInstance(this);
			// ウィジットの更新
			manager.updateAppWidget(thisWidget, updateViews);
			Log.d("WordWidget.UpdateService", "widget updated");
			// stopSelf(startId) stops the service only if no later start has arrived, so
			// overlapping presses each get drawn.
			stopSelf(startId);
		}

		@Override
		public IBinder onBind(Intent intent) {
			return null;
		}
		// リストのビューを作成します。 
		public RemoteViews buildUpdate(Context context) {
			RemoteViews views = new RemoteViews(context.getPackageName(),
			R.layout.library_widget);
			// Text and button handlers are set only when an item whose Cno is not empty is held; a
			// null Cno also passes this test.
			if(LibraryWidget.LentArray != null){
				if(!"".equals(LibraryWidget.LentArray.Cno)){
					views.setTextViewText(R.id.title, LibraryWidget.LentArray.Title);
					views.setTextViewText(R.id.lentdate, LibraryWidget.LentArray.LentDate);
					views.setTextViewText(R.id.returndate, LibraryWidget.LentArray.ReturnDate);
					Intent prev = new Intent(ACTION_PREV);
					// All three use request code 0, but their differing actions keep the
					// PendingIntents distinct; FLAG_UPDATE_CURRENT reuses an existing one.
					PendingIntent pendingprev = PendingIntent.getBroadcast(context, 0, prev, PendingIntent.FLAG_UPDATE_CURRENT);
					views.setOnClickPendingIntent(R.id.prev, pendingprev);
					Intent next = new Intent(ACTION_NEXT);
					PendingIntent pendingnext = PendingIntent.getBroadcast(context, 0, next, PendingIntent.FLAG_UPDATE_CURRENT);
					views.setOnClickPendingIntent(R.id.next, pendingnext);
					Intent refresh = new Intent(ACTION_REFRESH);
					PendingIntent pendingrefresh = PendingIntent.getBroadcast(context, 0, refresh, PendingIntent.FLAG_UPDATE_CURRENT);
					views.setOnClickPendingIntent(R.id.refresh, pendingrefresh);
					}
				}
				return views;
		}
	}
	
	/**
	 * Runs setGoUrl off the main thread; it returns null and does nothing before or after.
	 */
	private class WidgetData extends AsyncTask<Object, String, String>{
		private Context context;
		private String Loc;
		private String Idno;
		@Override
		protected void onPreExecute() {
		}
		@Override
		protected String doInBackground(Object... params) {
			context = (Context)params[0];
			Loc = (String) params[1];
			Idno = (String) params[2];
			setGoUrl(context,Loc,Idno);
			return null;
		}

		@Override
		protected void onProgressUpdate(String... values) {
		}
		@Override
		protected void onPostExecute(String result) {

		}
	}
}
