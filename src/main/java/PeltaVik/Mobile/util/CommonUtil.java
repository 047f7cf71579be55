/*
 * Gathers static helpers used across the app: starting a companion launcher app or offering to
 * install it, checking and clearing a login state kept in the default shared preferences, reading
 * the stored user fields, copying streams and testing strings. IsLogin, Logchk, Logout and the
 * Get* readers all share the same preference keys ("idno", "password", "LoginChk" and the name
 * fields). IsLogin stores "LoginChk" as "True" after a successful server login. Logchk then trusts
 * that flag without a network call until Logout removes it.
 */
package PeltaVik.Mobile.util;

import PeltaVik.Mobile.R;
import PeltaVik.Mobile.RestSearch;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.PreferenceManager;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;

public class CommonUtil {
	
	
	/**
	 * 다른 Argos 어플이 설치 되어 있는지 Check 할떄
	 * @param activity
	 * @param parameter
	 * @throws Exception
	 */
	public static void getLibraryApp(final Context activity, Intent parameter) throws Exception {
		// Searches every launcher activity for one whose package equals a fixed package name. If
		// one is found, it starts that activity using the caller's intent; extras are kept, while
		// the action, category, flags and component are overwritten. If none is found, it asks
		// whether to open the store listing for that package.
		try {
			PackageManager pm = activity.getPackageManager();
			int temp = -1;
			Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

			List<ResolveInfo> appList = pm.queryIntentActivities(mainIntent, 0);
			
			// Sorting by display label fixes the order, so if several launcher activities of that
			// package match, the last one in label order is the one started.
			Collections.sort(appList, new ResolveInfo.DisplayNameComparator(pm));
			
			for (int i = 0; i < appList.size(); i++) 
			{
				ResolveInfo ri = appList.get(i);
				ri.loadLabel(pm).toString();

				if(ri.activityInfo.applicationInfo.packageName.compareTo("com.infotech.MobileArgos14") == 0)
				{
					temp = i;
				}
			}
 
			//리스트에서부터는 따로 추출을 해야함
			if(temp != -1)
			{
				// A null parameter is replaced with a fresh intent, so callers may pass extras or
				// nothing at all.
				if(parameter == null)
				{
					parameter = new Intent();
				}

				parameter.setAction("android.intent.action.MAIN");
				parameter.addCategory("android.intent.category.LAUNCHER");
				// setFlags replaces any flags the caller set; FLAG_ACTIVITY_NEW_TASK lets a
				// Context that is not an Activity start the other app.
				parameter.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
				parameter.setComponent(new ComponentName(appList.get(temp).activityInfo.applicationInfo.packageName,
														appList.get(temp).activityInfo.name));
				activity.startActivity(parameter);	
				
			}
			else
			{
				new AlertDialog.Builder(activity)
				.setMessage("어플이 존재하지 않습니다.\n설치하시겠습니까?")
				.setPositiveButton("확인", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The market: URI, opened through ACTION_VIEW, shows the store page for
						// the same package that the search looked for.
						Uri uri = Uri.parse("market://details?id=com.infotech.MobileArgos14");
						Intent returnIt = new Intent(Intent.ACTION_VIEW, uri);
						activity.startActivity(returnIt);
					}
				}).setNegativeButton("취소", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
			}
		} catch (Exception e) {
			// Any failure is rethrown unchanged to the caller.
			throw e;
		}
	}
	
	/**
	 * 자동로그인 체크 웹서버랑함
	 * @param context
	 * @return
	 */
	public static boolean  IsLogin(Context context) {
		// Returns true at once when the stored flag is "True". Otherwise it calls the server login
		// with the stored id and password, and on a non-null result it stores the flag so that
		// later calls and Logchk skip the server.
		boolean isLogin = false;
		
		
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			
		String Idno = sp.getString("idno", null);
		String passwd = sp.getString("password", null);
		String LoginChk = sp.getString("LoginChk", null);
		
		if(LoginChk == null)
		{
			// A missing flag counts as not logged in.
			LoginChk = "False";
		}
		
		String UserUrl = context.getString(R.string.Url);
		String Loc = context.getString(R.string.Loc);
		
		UserUrl += "WebLogin/svc/LoginService.svc/Login?loc=" + Loc;
		UserUrl += "&userid=" + encodeQueryValue(Idno);
		UserUrl += "&userpw=" + encodeQueryValue(passwd);
		
		try {
			if(LoginChk.compareTo("True") == 0)
			{
				isLogin = true;
			}
			else
			{
				RestSearch Search = new RestSearch();
				
				URL url = new URL(UserUrl); 

				// Only a null result counts as a failed login; the returned value itself is not
				// inspected.
				if (Search.Login(url) != null) { 
					
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("LoginChk", "True"); 
					// commit writes synchronously, so the flag is stored before this method
					// returns true.
					editor.commit();
					
					isLogin = true;

				}
				else
				{
					isLogin = false;
				}
			}
			
		} catch(SocketTimeoutException e){
			// Both timeout types show the same network-error dialog and return false. Any other
			// exception returns false without a message, because isLogin is only set to true after
			// a success.
			MessageBox msg = new MessageBox();
		    msg.show(context, context.getString(R.string.app_name), context.getString(R.string.lent_error_network));
		    isLogin = false;
		    
		} catch(ConnectTimeoutException e){
			MessageBox msg = new MessageBox();
		    msg.show(context, context.getString(R.string.app_name), context.getString(R.string.lent_error_network));
		    isLogin = false;
		}
		catch (Exception e) { 
			 
		}
		
		return isLogin;
	}
	
	/**
	 * 로그인이 되었는지 환인함(Local)
	 * @param context
	 * @return
	 */
	public static boolean Logchk(Context context) {
		// Reads only the stored flag and makes no network call; the result is true just when
		// "LoginChk" equals "True".
		boolean isLogin = false;
		
		try {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			
			String Idno = sp.getString("idno", null);
			String passwd = sp.getString("password", null);
			String LoginChk = sp.getString("LoginChk", null);
			
			if(LoginChk == null)
			{
				LoginChk = "False";
			}
			
			if(LoginChk.compareTo("True") == 0)
			{
				isLogin = true;
			}
			
		} catch (Exception e) {
		}
			
		
		return isLogin;
	}
	
	public static void Logout(Context context)
	{
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		
		try {
			// Removes the login flag together with the id, password and name fields, so Logchk
			// returns false afterwards and every Get* reader returns null.
			SharedPreferences.Editor editor = sp.edit();
			editor.remove("LoginChk");
			editor.remove("Name");
			editor.remove("CcName");
			editor.remove("CdName");
			editor.remove("ChName");
			editor.remove("idno");
			editor.remove("password");
			editor.commit();
			
		} catch (Exception e) {
		}
	}
	
	public static String GetName(Context context)
	{
		// getString is given null as its default, so each Get* reader returns null, not the
		// initial empty string, when its key is absent; the empty string is returned only if
		// reading throws.
		String Name = "";
		try {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			Name = sp.getString("Name", null);
		} catch (Exception e) {
		}
		
		return Name;
	}
	
	public static String GetCcName(Context context)
	{
		String CcName = "";
		try {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			CcName = sp.getString("CcName", null);
		} catch (Exception e) {
		}
		
		return CcName;
	}
	
	public static String GetCdName(Context context)
	{
		String CdName = "";
		try {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			CdName = sp.getString("CdName", null);
		} catch (Exception e) {
		}
		
		return CdName;
	}
	
	public static String GetChName(Context context)
	{
		String ChName = "";
		try {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			ChName = sp.getString("ChName", null);
		} catch (Exception e) {
		}
		
		return ChName;
	}
	
	public static String GetId(Context context)
	{
		String Idno = "";
		try {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			Idno = sp.getString("idno", null);
		} catch (Exception e) {
		}
		
		return Idno;
	}
	
	public static String GetPassword(Context context)
	{
		String Password = "";
		try {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			Password = sp.getString("password", null);
		} catch (Exception e) {
		}
		
		return Password;
	}
	

	
	/**
	 * Copies in 1024-byte chunks until read returns -1. Neither stream is closed or flushed here,
	 * so the caller owns both. Any exception ends the copy, leaving whatever was already written.
	 */
	public static void CopyStream(InputStream is, OutputStream os)
    {
    	
    	try {
    		 
    		final int buffer_size=1024;
            byte[] bytes=new byte[buffer_size];
            for(;;)
            { 
                      // read may return fewer bytes than were asked for, so only count bytes are
                      // written.
                      int count=is.read(bytes, 0, buffer_size);
                      if(count==-1)
                              break;
                        os.write(bytes, 0, count);
            }
		} catch (Exception ex){ }
    	
    }
	
	public static boolean IsNullOrEmpty(String stringVar)
	{
	    // A string made only of spaces has a length above zero, so it counts as not empty.
	    return ((stringVar == null) || (stringVar.length()==0));
	}
	
	private static String encodeQueryValue(String value)
	{
		// String.valueOf turns a null value into the text "null" before encoding, so every login
		// URL parameter gets some value.
		String text = String.valueOf(value);
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Java always supports UTF-8, so the fallback of returning the raw text is not
			// expected to run.
			return text;
		}
	}
}
