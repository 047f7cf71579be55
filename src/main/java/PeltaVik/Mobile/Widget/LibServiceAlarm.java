/*
 * A service that, when created, fetches the user's library records for today and posts a
 * notification for each record not already announced today. A background thread then waits on
 * mBinder for about 15 seconds and stops the service. The keys of announced records live in the
 * default SharedPreferences under "AlertChk", so starting the service again on the same day does
 * not repeat them. onDestroy cancels the notification ids from 0 up to processId.
 */
package PeltaVik.Mobile.Widget;

import PeltaVik.Mobile.Mylibrary.LentList;
import PeltaVik.Mobile.R;
import PeltaVik.Mobile.RestSearch;
import PeltaVik.Mobile.util.CommonUtil;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;

public class LibServiceAlarm extends Service
{
	NotificationManager mNM; 
	/**
	 * The highest notification id posted. At -1, onDestroy's loop cancels nothing.
	 */
	int processId = -1; 
	
	public void onCreate()
	{
		mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		showNotification();
		Thread thr = new Thread(null, mTask, "LibAlarm_Service");
		thr.start();
	}
	
	public void onDestroy()
	{  
		for (int j = 0; j <= processId; j++)
		{
			mNM.cancel(j);
		}
	}
	
	Runnable mTask = new Runnable()
	{
		public void run()
		{
			long endTime = System.currentTimeMillis() + 15 * 1000 ;
			
			while (System.currentTimeMillis() < endTime)
			{ 
				 
				synchronized( mBinder )
				{
					try
					{
						// Waits for the time left, but at least 1 ms, because wait(0) would wait
						// with no timeout. The outer loop checks the clock again after any early
						// wakeup.
						mBinder.wait( Math.max(1, endTime - System.currentTimeMillis()) );
					}
					catch(Exception ex){} 
				}
			}
			
			stopSelf();
		}
	};
  
	
	@Override
	public IBinder onBind(Intent intent)
	{
		return mBinder;
	}
	
	private final IBinder mBinder = new Binder()
	{
		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException
		{
			return super.onTransact(code, data, reply, flags);
		}
	};
	
	
	
	private void showNotification()
	{ 
		CharSequence text = "";
		
		String Name = "";
		String Type = "";
		String RNO = "";
		String LENTDATE = "";
		String RETURNDATE = "";
		int LentCnt = 0;
		String today = "";
		String Fromday = "";
				
		try
		{
			
			RestSearch 	Search = new RestSearch();
			String Loc 			= getString(R.string.Loc);
			String Server 		= getString(R.string.Server);
			String Idno			= CommonUtil.GetId(this);
			Calendar cal = new GregorianCalendar();  
			today += cal.get(Calendar.YEAR);  
			int month = cal.get(Calendar.MONTH) + 1;
			int day = cal.get(Calendar.DAY_OF_MONTH);
			today += month < 10 ? "-0" + month : "-" + month;
			// today is year-MM-dd with zero padding: month 3, day 7 give "-03-07".
			today += day < 10 ? "-0" + day : "-" + day;
			
			cal.set(cal.get(Calendar.YEAR), month, day);
			cal.add(Calendar.MONTH,-1);
			Fromday += cal.get(Calendar.YEAR);  
			month = cal.get(Calendar.MONTH);
			day = cal.get(Calendar.DAY_OF_MONTH); 
			Fromday += month < 10 ? "-0" + month : "-" + month;
			Fromday += day < 10 ? "-0" + day : "-" + day; 
			// Both date arguments are today.
			String retval =  Search.DoWebService(Server, Loc, Idno, today, today); 
			
			ArrayList<HashMap<String, String>> rs = Search.getDataSet(retval);
			
			if( rs != null ) 
			{
				String AlertChk;
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this); 
				
				for (int i = 0; i < rs.size(); i++)
				{
					// AlertChk holds today's notified keys, each "|" + RNO+Type+today; a row whose
					// key is there is skipped. Keys of an earlier day are dropped.
					AlertChk = preferences.getString("AlertChk", null);
					HashMap<String, String> hash = rs.get(i);
					Log.d("Status", "Start0");
					Name 		= hash.get("Name");
					Type 		= hash.get("TYPE");
					RNO 		= hash.get("RNO");
					LENTDATE 	= hash.get("LENTDATE");
					RETURNDATE 	= hash.get("RETURNDATE");
					// A missing or non-numeric LentCnt throws here, and the outer catch then ends
					// processing of the remaining rows.
					LentCnt  	= Integer.parseInt( hash.get("LentCnt"));
					
					// The endsWith test works because every key appended ends with today.
					if( AlertChk == null || !AlertChk.endsWith(today) )
						AlertChk = "";
 					
					Log.d("Status", AlertChk + "Test");
					// The key joins RNO and Type, so one registration number can be announced once
					// per type each day.
					if (!AlertChk.contains( "|" + RNO+Type + today ))
					{
						// A Type that matches none of these codes keeps the previous row's text,
						// or "" for the first row.
						if ( Type.compareTo("D") == 0 )
						{
							text = String.format("%s님 등록번호%s 외 %d권이 연체되었습니다.반납일이 %s입니다.조속히 반납바랍니다.", Name, RNO, LentCnt, RETURNDATE);
						}
						else if (Type.compareTo("I") == 0)
						{
							text = String.format("%s님 등록번호%s 외 %d권이 반납일이 %s입니다.", Name, RNO, LentCnt, RETURNDATE); 
						}
						else if (Type.compareTo("L") == 0)
						{
							text = String.format("%s님 등록번호%s 외 %d권 연체되었습니다.반납일이 %s입니다.조속히 반납바랍니다.", Name, RNO, LentCnt, RETURNDATE);
						}
						else if (Type.compareTo("A") == 0)
						{
							text = String.format("%s님 예약하신 도서(등록번호%s)이 도착했습니다.", Name, RNO); 
						}
						else if (Type.compareTo("M") == 0)
						{
							text = String.format("%s님 분실도서(등록번호%s)가 연체되었습니다.", Name, RNO);
						}
						else if (Type.compareTo("W") == 0)
						{
							text = String.format("%s님 대출하신도서가(등록번호%s) 다른이용자가 예약하였습니다.조속히 반납바랍니다.", Name, RNO);
						}
						
						Notification notification = new Notification(R.drawable.important, text, System.currentTimeMillis());
						// Tapping the notification opens LentList.
						PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, LentList.class), 0);
						notification.setLatestEventInfo(this, getText(R.string.lib_service_label), text, contentIntent);
						 
	 
						// The row index is the notification id, so a later run's row i replaces an
						// earlier notification with the same id.
						mNM.notify(i, notification);
						processId = i;  
						Log.d("Status", "Start"); 
						SharedPreferences.Editor editor = preferences.edit();
						// Each key is committed as soon as it is posted, so keys already saved
						// survive an exception on a later row.
						editor.putString("AlertChk", AlertChk + "|" + RNO+Type + today );
						editor.commit();
					}							
					 
				}	
			}    
		}
		catch(Exception ex)
		{ 
			Log.d("Err", String.valueOf(ex.getMessage()));
		} 
	}
}
