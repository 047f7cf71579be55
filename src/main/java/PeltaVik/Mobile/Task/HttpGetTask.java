/*
 * Asks a server in the background whether a newer app version exists and, if it does, offers to
 * open the app's market page. doInBackground passes its first argument to GetVersion. GetVersion
 * compares the installed versionCode with the number the server returns and answers with the
 * string "true" or "false". onPostExecute shows the upgrade dialog only for "true". Any failure
 * comes back as "false", so no dialog appears.
 */
package PeltaVik.Mobile.Task;

import PeltaVik.Mobile.R;
import PeltaVik.Mobile.RestSearch;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.AsyncTask;

import java.net.URL;

public class HttpGetTask extends AsyncTask<String, String, String> {
	String retval = "";
	String Cno = "";
	ProgressDialog dialog = null;
	Context _Context = null;
	
	public HttpGetTask(Context context)
	{
		_Context = context;
	}

	@Override
	protected void onPreExecute() 
	{
		
	}

	@Override
	protected String doInBackground(String... params) 
	{		
		// The caller must pass at least one argument, or indexing params throws.
		String Url = params[0];
		return GetVersion(Url);
	}

	@Override
	protected void onPostExecute(String result) 
	{
		if (result.compareTo("true")==0)
		{
			new AlertDialog.Builder(_Context).setMessage("새버전이 있습니다.업그레이드 하시겠습니까?")
			  .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
			      public void onClick(DialogInterface dialog, int whichButton) {
			    	  dialog.dismiss();
			    	  Uri uri = Uri.parse("market://details?id=PeltaVik.Mobile"); 
			    	  Intent returnIt = new Intent(Intent.ACTION_VIEW, uri); 
			    	  _Context.startActivity(returnIt);
			      }
			  })
			  .setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
			      public void onClick(DialogInterface dialog, int whichButton) {
			    	  dialog.dismiss();
			      }
			  })
			 .show();
		}
	}

	private String GetVersion(String action) 
	{
		String result = "";
		int ServerVersion;
		try {
			RestSearch Search = new RestSearch();
			PackageInfo pi = _Context.getPackageManager().getPackageInfo(_Context.getPackageName(), 0 );
			
			int version = pi.versionCode;
			
			URL cUrl = new URL(action); 
			ServerVersion = Search.GetVersion(cUrl); 
			// The comparison is strict, so an equal server version yields "false".
			if (version < ServerVersion)
			{
				result = "true";
			}
			else
				result = "false";
		} catch (Exception e) {
			result = "false";
		}
		return result;
	}

}
