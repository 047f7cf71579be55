/*
 * Wraps HTTP GET calls to a set of JSON services and turns their replies into the app's data
 * holders: user and book records, search pages, loan, loss and reservation lists, holdings, board
 * posts and cover images. Nearly every public method hands its URL to GetRestData, which reads the
 * whole body as UTF-8 text via convertStreamToString; the caller then unwraps the top-level "d"
 * member and copies fields one by one, mapping the text "null" to an empty string. Socket and
 * connect timeouts are re-thrown so callers can report them, while other failures become null, an
 * empty value or a partly filled list. A separate path sends a SOAP call and parses XML replies
 * into row maps through getStringToDOM and getDataSet.
 */
package PeltaVik.Mobile;

import PeltaVik.Mobile.Board.BoardList;
import PeltaVik.Mobile.Mylibrary.BookInfo;
import PeltaVik.Mobile.Mylibrary.ListAdapter.LentArrayList;
import PeltaVik.Mobile.Mylibrary.ListAdapter.ReservedArrayList;
import PeltaVik.Mobile.Mylibrary.UserInfo;
import PeltaVik.Mobile.Search.DetailList;
import PeltaVik.Mobile.Search.GoogleInfo;
import PeltaVik.Mobile.Search.NaverInfo;
import PeltaVik.Mobile.Search.ResultList;
import PeltaVik.Mobile.Search.RnoInfo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Holds no state between calls, so one instance can serve any number of requests; each method
 * opens and releases its own connection.
 */
public class RestSearch {

	public static final String MIME_TYPE = "text/html";
	public static final String ENCODING = "utf-8";

	/**
	 * Reads a version number from a plain-text reply of the form key=value. convertStreamToString
	 * adds a newline after every line, so a body of "ver=12" arrives as "ver=12\n", splits into
	 * "ver" and "12\n", loses the newline and parses to 12. Only the text between the first and
	 * second '=' is used, so "a=1=2" yields 1. Any failure prints the message and returns 0, which
	 * callers cannot tell apart from a real version 0.
	 */
	public int GetVersion(URL Url)
	{
		int retval = 0;
		
		HttpURLConnection conn = null;
		try {
		    conn = (HttpURLConnection) Url.openConnection();
		    conn.setRequestMethod("GET");	    		    
		    InputStream inputStream = conn.getInputStream();
		    String Data = convertStreamToString(inputStream);
		    String[] Strs = Data.split("=");
		    // A body with no '=' has no second element, so this throws and the method returns 0.
		    String Str = Strs[1];
		    Str = Str.replace("\n", "");
		    retval = Integer.parseInt(Str);
		    
		} catch (Exception ex)
		{
			System.out.println(ex.getMessage());
			return 0;
		} finally {
	    	// Runs on every exit, including the early return of 0 from the catch.
	    	conn.disconnect();
		}
		
		return retval;
		
	}
	
	
	/**
	 * Core fetch behind almost every method: one GET, with the body read in full as UTF-8 text and
	 * a newline after each line. Timeouts reach the caller as new exceptions of the same type,
	 * carrying no message or cause from the original. Any other failure, such as getInputStream
	 * throwing on an HTTP error status, prints the message and returns null, so callers must cope
	 * with a null body.
	 */
	private String GetRestData(URL Url) throws SocketTimeoutException, ConnectTimeoutException {
		HttpURLConnection conn = null;
		String result = null;
		try {
		    conn = (HttpURLConnection) Url.openConnection();
		    conn.setRequestMethod("GET");	    		    
		    InputStream inputStream = conn.getInputStream();
		    // convertStreamToString closes the input stream itself; only the connection is left
		    // for the finally block.
		    result = convertStreamToString(inputStream);
		} catch (SocketTimeoutException e) {
			throw new SocketTimeoutException();
		} catch (ConnectTimeoutException e) {
			throw new ConnectTimeoutException();
		} catch (Exception ex)
		{
			System.out.println(ex.getMessage());
			return null;
		} finally {
	    	conn.disconnect();
		}
		return result;
	}
	

	/**
	 * Returns the top-level "d" member as text. org.json's getString converts non-string values,
	 * so {"d":5} yields "5" and a JSON null yields "null". A missing key, malformed body or failed
	 * fetch is ignored silently and null is returned; only timeouts propagate.
	 */
	public String GetString(URL Url) throws SocketTimeoutException, ConnectTimeoutException
	{
		String retval = null;
		try {
			String result = GetRestData(Url);
			JSONObject Start = new JSONObject(result);
			retval = Start.getString("d");
		} catch (SocketTimeoutException e) {
			throw new SocketTimeoutException();
		} catch (ConnectTimeoutException e) {
			throw new ConnectTimeoutException();
		} catch (Exception ex)
		{
			
		}
		return retval;
	}
	
	/**
	 * Builds a UserInfo from the "d" object. Fields are copied in order and any missing key
	 * throws, after which the partly filled object is dropped and null returned, so null means a
	 * failed fetch, a malformed reply or an incomplete record. Loc comes from the key "Loc2".
	 * Unlike the list readers, the text "null" is copied as is.
	 */
	public UserInfo Login(URL Url) throws SocketTimeoutException, ConnectTimeoutException
	{
		UserInfo infos = null;
		try {
			String result = GetRestData(Url);
			infos = new UserInfo();
			JSONObject Start = new JSONObject(result);
			// "d" must be a JSON object here; an array or string throws and leads to the null
			// result.
			Start = Start.getJSONObject("d");
			infos.CcName = Start.getString("CcName");
			infos.CdName = Start.getString("CdName");
			infos.ChName = Start.getString("ChName");
			infos.Idno = Start.getString("Idno");
			infos.Loc = Start.getString("Loc2");
			infos.Name = Start.getString("Name");		
			infos.Pwd = Start.getString("Pwd");
		} catch (SocketTimeoutException e) {
			throw new SocketTimeoutException();
		} catch (ConnectTimeoutException e) {
			throw new ConnectTimeoutException();
		} catch (Exception ex)
		{
			infos = null;
		} 
		
		return infos;
		
	}
	
	
	/**
	 * Same mapping as Login, field for field, including Loc from "Loc2"; only the copy order
	 * differs, which has no effect because the record is all or nothing.
	 */
	public UserInfo GetUserInfo(URL Url) throws SocketTimeoutException, ConnectTimeoutException
	{	
		UserInfo infos = null;
		try {

			String result = GetRestData(Url);
			infos = new UserInfo();
			JSONObject Start = new JSONObject(result);
			Start = Start.getJSONObject("d");
			infos.Loc = Start.getString("Loc2");
			infos.Idno = Start.getString("Idno");
			infos.Name = Start.getString("Name");
			infos.Pwd = Start.getString("Pwd");
			infos.CcName = Start.getString("CcName");
			infos.CdName = Start.getString("CdName");
			infos.ChName = Start.getString("ChName");
			
		} catch (SocketTimeoutException e) {
			throw new SocketTimeoutException();
		} catch (ConnectTimeoutException e) {
			throw new ConnectTimeoutException();
		} catch (Exception ex)
		{
			infos = null;
		} 
		return infos;
	}
	
	
	/**
	 * Reads one book record from "d". Every field but Cno turns a JSON null, which getString
	 * returns as the word "null", into an empty string so views can show it directly. Any missing
	 * key discards the whole object and returns null.
	 */
	public BookInfo GetBookInfo(URL Url) throws SocketTimeoutException, ConnectTimeoutException
	{	
		BookInfo infos = null;
		try {

			String result = GetRestData(Url);
			infos = new BookInfo();
			JSONObject Start = new JSONObject(result);
			Start = Start.getJSONObject("d");
			infos.Cno = Start.getString("Cno");
			infos.Rno = Start.getString("Rno");
			// The comparison is literal, so a real value spelled "null" is blanked as well.
			if(infos.Rno == null || infos.Rno.compareTo("null") == 0)
				infos.Rno = "";
			
			infos.Title = Start.getString("Title");
			if(infos.Title == null || infos.Title.compareTo("null") == 0)
				infos.Title = "";
			
			infos.Auth = Start.getString("Auth");
			if(infos.Auth == null || infos.Auth.compareTo("null") == 0)
				infos.Auth = "";
			
			infos.Publish = Start.getString("Publish");
			if(infos.Publish == null || infos.Publish.compareTo("null") == 0)
				infos.Publish = "";
			
			infos.PublishYear = Start.getString("PublishYear");
			if(infos.PublishYear == null || infos.PublishYear.compareTo("null") == 0)
				infos.PublishYear = "";
			
			infos.LocalNumber = Start.getString("LocalNumber");
			if(infos.LocalNumber == null || infos.LocalNumber.compareTo("null") == 0)
				infos.LocalNumber = "";
			
		} catch (SocketTimeoutException e) {
			throw new SocketTimeoutException();
		} catch (ConnectTimeoutException e) {
			throw new ConnectTimeoutException();
		} catch (Exception ex)
		{
			infos = null;
		} 
		return infos;
	}
	
	/**
	 * Sends a request and discards the reply; every exception, timeouts included, is swallowed, so
	 * the caller learns nothing about success or failure.
	 */
	public void DoReserved(URL Url)
	{
		try {

			GetRestData(Url);
			
		} catch (Exception ex)
		{
		} 
		
	}
		
	/**
	 * Reads one page of search results and appends it to ResultLists, creating a new list when
	 * null is passed. A JSON error stops the loop but still returns the list with the rows added
	 * so far, which may already sit in the caller's list; other non-timeout failures return null.
	 * Timeouts propagate.
	 */
	public ArrayList<ResultList> Searchrequest(URL Url, ArrayList<ResultList> ResultLists) throws SocketTimeoutException, ConnectTimeoutException, IOException
	{		
		try {
	    String result = GetRestData(Url);
		if (ResultLists == null)
			ResultLists = new ArrayList<ResultList>();

		try {
			JSONObject Start = new JSONObject(result);
			Start = Start.getJSONObject("d");
			
			//Get Total Count 
			String Cnt = Start.getString("CountTotal");
			
			JSONArray SearchItem = Start.getJSONArray("SearchList");
			for(int i = 0; i < SearchItem.length(); i++)
			{
				ResultList SearchMember = new ResultList();				
				// Cnt is the same string for every row: a CountTotal of "37" gives each
				// ResultList.Count "37" even when the page holds ten rows.
				SearchMember.Count = Cnt;
				
				SearchMember.Auth = SearchItem.getJSONObject(i).getString("Auth");
				if(SearchMember.Auth == null || SearchMember.Auth.compareTo("null") == 0)
					SearchMember.Auth = "";
				
				SearchMember.Title = SearchItem.getJSONObject(i).getString("Title");
				if(SearchMember.Title == null || SearchMember.Title.compareTo("null") == 0)
					SearchMember.Title = "";
				
				SearchMember.Publish = SearchItem.getJSONObject(i).getString("Publish");
				if(SearchMember.Publish == null || SearchMember.Publish.compareTo("null") == 0)
					SearchMember.Publish = "";
				
				// Cno is copied without the "null" mapping applied to the text fields.
				SearchMember.Cno = SearchItem.getJSONObject(i).getString("Cno");
				ResultLists.add(SearchMember);
			}
			
		} catch(JSONException err)
		{
			System.out.println(err.getMessage());
		} 
			
	} catch (SocketTimeoutException e) {
		throw new SocketTimeoutException();
	} catch (ConnectTimeoutException e) {
		throw new ConnectTimeoutException();
	} catch (Exception ex)
	{
		System.out.println(ex.getMessage());
		
		return null;
	}
	
	return ResultLists;
	}
	
	
	/**
	 * Picks a cover image URL from the "d" array. For each entry the first non-empty of IMG1, IMG2
	 * and IMG3 is chosen, and each entry overwrites the previous one, so the last entry wins:
	 * entries {IMG1:"", IMG2:"b"} then {IMG1:"c"} give "c". An empty array, an entry with all
	 * three empty, or any JSON or other non-timeout failure gives the placeholder URL; timeouts
	 * propagate. The method never returns null.
	 */
	public String SearchISBNUrl(URL Url) throws SocketTimeoutException, ConnectTimeoutException
	{
	    String ImgName = "";
	    String Img2 = "";
		try {
	    String result = GetRestData(Url);

		JSONObject Start = new JSONObject(result);				
		// Here "d" must be an array, unlike the object most other methods expect.
		JSONArray BookInfo = Start.getJSONArray("d");
	
		for(int i = 0; i < BookInfo.length(); i++)
		{		
			ImgName  = BookInfo.getJSONObject(i).getString("IMG1");
			// An empty IMG1 falls through to IMG2, then IMG3; IMG3 is taken even when empty, which
			// the check after the loop catches.
			if(ImgName.compareTo("") == 0)
			{
				Img2 = BookInfo.getJSONObject(i).getString("IMG2");
				
				if(Img2.compareTo("") == 0)
				{
					ImgName = BookInfo.getJSONObject(i).getString("IMG3");
				} else
				{
					ImgName = Img2;
				}
			} 
			
		}
		
		// no cover found: use the placeholder image
		if(ImgName.compareTo("") == 0)
		{
			ImgName = "http://images.example/resource/images/sub/noimg_67.gif";
		}
		
	} catch(JSONException err)
	{
		ImgName = "http://images.example/resource/images/sub/noimg_67.gif";
	} catch (SocketTimeoutException e) {
		throw new SocketTimeoutException();
	} catch (ConnectTimeoutException e) {
		throw new ConnectTimeoutException();
	} catch (Exception ex)
	{
		ImgName = "http://images.example/resource/images/sub/noimg_67.gif";
	} 
	
	return ImgName;

	}
	
	
	/**
	 * Chooses an image URL exactly as SearchISBNUrl does, then downloads and decodes it with
	 * getRemoteImage. The download has its own try whose catch takes every exception, so a timeout
	 * while fetching the image is printed and yields null instead of propagating; only timeouts of
	 * the JSON request reach the caller. A JSON error returns null without printing.
	 */
	public Bitmap SearchISBN(URL Url) throws SocketTimeoutException, ConnectTimeoutException
	{
	    String ImgName = "";
	    String Img2 = "";
	    
	    Bitmap bitmap = null;
		try {
	    String result = GetRestData(Url);

		JSONObject Start = new JSONObject(result);				
		JSONArray BookInfo = Start.getJSONArray("d");
		
		for(int i = 0; i < BookInfo.length(); i++)
		{		
			ImgName  = BookInfo.getJSONObject(i).getString("IMG1");
			if(ImgName.compareTo("") == 0)
			{
				Img2 = BookInfo.getJSONObject(i).getString("IMG2");
				
				if(Img2.compareTo("") == 0)
				{
					ImgName = BookInfo.getJSONObject(i).getString("IMG3");
				} else
				{
					ImgName = Img2;
				}
			} 
			
			// Shows each chosen URL between dashes, so an empty choice prints as "--".
			System.out.println( '-' + ImgName + '-' );
		}
		
		if(ImgName.compareTo("") == 0)
		{
			ImgName = "http://images.example/resource/images/sub/noimg_67.gif";
		}
		
		URL url;
		try {
			url = new URL(ImgName);
			bitmap = getRemoteImage(url);
		} catch (Exception ex)
		{
			System.out.println(ex.getMessage());
		}
		
	} catch(JSONException err)
	{
	} catch (SocketTimeoutException e) {
		throw new SocketTimeoutException();
	} catch (ConnectTimeoutException e) {
		throw new ConnectTimeoutException();
	} catch (Exception ex)
	{
		System.out.println(ex.getMessage());
		bitmap = null;
	} 
	
	return bitmap;

	}
	
	/**
	 * Opens the URL, decodes the body with BitmapFactory and returns the bitmap. decodeStream
	 * returns null for data it cannot decode, and I/O or other errors are printed and also leave
	 * null, so a null result does not say which happened. Timeouts are re-thrown as new
	 * exceptions.
	 */
	public  Bitmap getRemoteImage(final URL aURL) throws SocketTimeoutException, ConnectTimeoutException 
	{
	  
		Bitmap bm = null;
		try
		{
	    final URLConnection conn = aURL.openConnection();
	    conn.connect();
	    final BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
	       bm = BitmapFactory.decodeStream(bis);
	    bis.close();
		} catch (SocketTimeoutException e) {
			throw new SocketTimeoutException();
		} catch (ConnectTimeoutException e) {
			throw new ConnectTimeoutException();
		} catch (IOException e)
	    {
			System.out.println(e.getMessage());
	    } catch (Exception err)
	    {
	    	System.out.println(err.getMessage());
	    }
		
	    return bm;
		
	}
	
	
	/**
	 * Reads current loans from the "MyLentInfo" array inside "d". Each text field maps "null" to
	 * "", while IsDelay goes through getBoolean, so a JSON null there ends the loop. A JSON error
	 * keeps and returns the rows read so far; other non-timeout failures return null; timeouts
	 * propagate.
	 */
	public ArrayList<LentArrayList> SearchLentUser(URL Url) throws SocketTimeoutException, ConnectTimeoutException
	{
	    ArrayList<LentArrayList> LentInfos = null;
		try {
	    String result = GetRestData(Url);
	    // Created before parsing, so a reply with an empty or broken array still gives a non-null
	    // list.
	    LentInfos = new ArrayList<LentArrayList>();
		
		try {
			JSONObject jObject = new JSONObject(result);				
			JSONObject Start = jObject.getJSONObject("d");
			JSONArray BookInfo = Start.getJSONArray("MyLentInfo");
			
			for(int i = 0; i < BookInfo.length(); i++)
			{	
				LentArrayList LentInfo = new LentArrayList();
				LentInfo.Auth = BookInfo.getJSONObject(i).getString("Auth");
				if(LentInfo.Auth == null || LentInfo.Auth.compareTo("null") == 0)
					LentInfo.Auth = "";
				LentInfo.Cno = BookInfo.getJSONObject(i).getString("Cno");
				if(LentInfo.Cno == null || LentInfo.Cno.compareTo("null") == 0)
					LentInfo.Cno = "";
				LentInfo.LentDate = BookInfo.getJSONObject(i).getString("LentDate");
				if(LentInfo.LentDate == null || LentInfo.LentDate.compareTo("null") == 0)
					LentInfo.LentDate = "";
				LentInfo.Pub = BookInfo.getJSONObject(i).getString("Pub");
				if(LentInfo.Pub == null || LentInfo.Pub.compareTo("null") == 0)
					LentInfo.Pub = "";
				LentInfo.ReturnDate = BookInfo.getJSONObject(i).getString("ReturnDate");
				if(LentInfo.ReturnDate == null || LentInfo.ReturnDate.compareTo("null") == 0)
					LentInfo.ReturnDate = "";
				LentInfo.Rno = BookInfo.getJSONObject(i).getString("Rno");
				if(LentInfo.Rno == null || LentInfo.Rno.compareTo("null") == 0)
					LentInfo.Rno = "";
				LentInfo.Title = BookInfo.getJSONObject(i).getString("Title");
				if(LentInfo.Title == null || LentInfo.Title.compareTo("null") == 0)
					LentInfo.Title = "";
				LentInfo.isDelay = BookInfo.getJSONObject(i).getBoolean("IsDelay");
				
				LentInfos.add(LentInfo);
			}
			
		} catch(JSONException err)
		{
			System.out.println(err.getMessage());
		} 
		
		} catch (SocketTimeoutException e) {
			throw new SocketTimeoutException();
		} catch (ConnectTimeoutException e) {
			throw new ConnectTimeoutException();
		} catch (Exception ex)
		{
			System.out.println(ex.getMessage());
			
			return null;
		}
		
	return LentInfos;
		
	}
	
	
	/**
	 * Same pattern as SearchLentUser over the "MyLostInfo" array, filling LostDate and
	 * LostDoneDate instead of loan dates; LostDoneDate is read from the key "PayedDate". No delay
	 * flag is read.
	 */
	public ArrayList<LentArrayList> SearchLost(URL Url) throws SocketTimeoutException, ConnectTimeoutException
	{
	    ArrayList<LentArrayList> LentInfos = null;
		try {
	    String result = GetRestData(Url);
	    LentInfos = new ArrayList<LentArrayList>();
		
		try {
			JSONObject jObject = new JSONObject(result);				
			JSONObject Start = jObject.getJSONObject("d");
			JSONArray BookInfo = Start.getJSONArray("MyLostInfo");
			
			for(int i = 0; i < BookInfo.length(); i++)
			{	
				LentArrayList LentInfo = new LentArrayList();
				LentInfo.Auth = BookInfo.getJSONObject(i).getString("Auth");
				if(LentInfo.Auth == null || LentInfo.Auth.compareTo("null") == 0)
					LentInfo.Auth = "";
				LentInfo.Cno = BookInfo.getJSONObject(i).getString("Cno");
				if(LentInfo.Cno == null || LentInfo.Cno.compareTo("null") == 0)
					LentInfo.Cno = "";
				LentInfo.LostDate = BookInfo.getJSONObject(i).getString("LostDate");
				if(LentInfo.LostDate == null || LentInfo.LostDate.compareTo("null") == 0)
					LentInfo.LostDate = "";
				LentInfo.Pub = BookInfo.getJSONObject(i).getString("Pub");
				if(LentInfo.Pub == null || LentInfo.Pub.compareTo("null") == 0)
					LentInfo.Pub = "";
				LentInfo.LostDoneDate = BookInfo.getJSONObject(i).getString("PayedDate");
				if(LentInfo.LostDoneDate == null || LentInfo.LostDoneDate.compareTo("null") == 0)
					LentInfo.LostDoneDate = "";
				LentInfo.Rno = BookInfo.getJSONObject(i).getString("Rno");
				if(LentInfo.Rno == null || LentInfo.Rno.compareTo("null") == 0)
					LentInfo.Rno = "";
				LentInfo.Title = BookInfo.getJSONObject(i).getString("Title");
				if(LentInfo.Title == null || LentInfo.Title.compareTo("null") == 0)
					LentInfo.Title = "";
				
				LentInfos.add(LentInfo);
			}
			
		} catch(JSONException err)
		{
			System.out.println(err.getMessage());
		} 
		
		} catch (SocketTimeoutException e) {
			throw new SocketTimeoutException();
		} catch (ConnectTimeoutException e) {
			throw new ConnectTimeoutException();
		} catch (Exception ex)
		{
			System.out.println(ex.getMessage());
			
			return null;
		}
		
	return LentInfos;
		
	}
	
	
	
	
	/**
	 * Reads reservations from the "MyReservedInfo" array. Keys land in fields of other names:
	 * YuhyoGigan in KeepDate, ReservedDate in ReserveDate and GetBookDate in ReturnDate. Error
	 * handling matches the other list readers: a JSON error keeps the rows so far, other failures
	 * return null.
	 */
	public ArrayList<ReservedArrayList> SearchReserve(URL Url) throws SocketTimeoutException, ConnectTimeoutException
	{
	    ArrayList<ReservedArrayList> ReservedInfos = null;
		try {
	    String result = GetRestData(Url);
	    ReservedInfos = new ArrayList<ReservedArrayList>();
		
		try {
			JSONObject jObject = new JSONObject(result);				
			JSONObject Start = jObject.getJSONObject("d");
			JSONArray BookInfo = Start.getJSONArray("MyReservedInfo");
			for(int i = 0; i < BookInfo.length(); i++)
			{	
				ReservedArrayList ReservedInfo = new ReservedArrayList();
				ReservedInfo.Cno = BookInfo.getJSONObject(i).getString("Cno");
				if(ReservedInfo.Cno == null || ReservedInfo.Cno.compareTo("null") == 0)
					ReservedInfo.Cno = "";
				ReservedInfo.KeepDate = BookInfo.getJSONObject(i).getString("YuhyoGigan");
				if(ReservedInfo.KeepDate == null || ReservedInfo.KeepDate.compareTo("null") == 0)
					ReservedInfo.KeepDate = "";
				ReservedInfo.ReserveDate = BookInfo.getJSONObject(i).getString("ReservedDate");
				if(ReservedInfo.ReserveDate == null || ReservedInfo.ReserveDate.compareTo("null") == 0)
					ReservedInfo.ReserveDate = "";
				ReservedInfo.ReturnDate = BookInfo.getJSONObject(i).getString("GetBookDate");
				if(ReservedInfo.ReturnDate == null || ReservedInfo.ReturnDate.compareTo("null") == 0)
					ReservedInfo.ReturnDate = "";
				ReservedInfo.Rno = BookInfo.getJSONObject(i).getString("Rno");
				if(ReservedInfo.Rno == null || ReservedInfo.Rno.compareTo("null") == 0)
					ReservedInfo.Rno = "";
				ReservedInfo.Title = BookInfo.getJSONObject(i).getString("Title");
				if(ReservedInfo.Title == null || ReservedInfo.Title.compareTo("null") == 0)
					ReservedInfo.Title = "";
				// Seq is an int, so there is no "null" mapping; getInt on a JSON null or
				// non-numeric text throws and ends the loop.
				ReservedInfo.Seq = BookInfo.getJSONObject(i).getInt("ReservedNum");
				
				ReservedInfos.add(ReservedInfo);
			}
			
		} catch(JSONException err)
		{
			System.out.println(err.getMessage());
		} 
		
		} catch (SocketTimeoutException e) {
			throw new SocketTimeoutException();
		} catch (ConnectTimeoutException e) {
			throw new ConnectTimeoutException();
		} catch (Exception ex)
		{
			System.out.println(ex.getMessage());
			
			return null;
		}
		
	return ReservedInfos;
		
	}
	
	
	
	
	/**
	 * Reads the "BookInfo" array of Title and Content pairs from "d" into DetailList rows. Every
	 * row gets the same Cno, the empty string set at the top, since nothing from the reply is
	 * copied into it.
	 */
	public ArrayList<DetailList> SearchDetailrequest(URL Url) throws SocketTimeoutException, ConnectTimeoutException, IOException
	{		
	    String Cno = "";
	    ArrayList<DetailList> DetailLists = null;
		try {
	    String result = GetRestData(Url);
		DetailLists = new ArrayList<DetailList>();
			
		try {

			JSONObject Start = new JSONObject(result);
			Start = Start.getJSONObject("d");
			JSONArray BookInfo = Start.getJSONArray("BookInfo");
			for(int i = 0; i < BookInfo.length(); i++)
			{	
				DetailList DetailMember = new DetailList();				

				DetailMember.Content = BookInfo.getJSONObject(i).getString("Content");
				if(DetailMember.Content == null || DetailMember.Content.compareTo("null") == 0)
					DetailMember.Content = "";
				
				DetailMember.Title = BookInfo.getJSONObject(i).getString("Title");
				if(DetailMember.Title == null || DetailMember.Title.compareTo("null") == 0)
					DetailMember.Title = "";
				
				DetailMember.Cno = Cno;	

				DetailLists.add(DetailMember);
			}
			
		} catch(JSONException err)
		{
			System.out.println(err.getMessage());
		} 
			
	} catch (SocketTimeoutException e) {
		throw new SocketTimeoutException();
	} catch (ConnectTimeoutException e) {
		throw new ConnectTimeoutException();
	} catch (Exception ex)
	{
		System.out.println(ex.getMessage());
		
		return null;
	}
	
		  
	return DetailLists;
	}
	
	

	/**
	 * Builds the holdings list for one record in two groups, in order: first one bare RnoInfo with
	 * isEbook set for each FileCno item whose TypeCode is "7", then one filled RnoInfo per
	 * MonoLocal item. Both RnoInfo.MonoLocal and CmResource.CmRes.FileCno are looked up before
	 * either loop, so if either is missing the JSONException leaves the list empty.
	 */
	public ArrayList<RnoInfo> SearchDetailRno(URL Url) throws SocketTimeoutException, ConnectTimeoutException, IOException
	{		
	    ArrayList<RnoInfo> RnoInfos = null;
		try {
	    String result = GetRestData(Url);
	    RnoInfos = new ArrayList<RnoInfo>();
			
		try {

			JSONObject jObject = new JSONObject(result);
			JSONObject Start = jObject.getJSONObject("d");
			JSONObject Info = Start.getJSONObject("RnoInfo");
			
			JSONArray RnoInfo1 = Info.getJSONArray("MonoLocal");

			JSONObject cmresource = Start.getJSONObject("CmResource");
			JSONObject CmResourceItem = cmresource.getJSONObject("CmRes");

			JSONArray FileCnoItem = CmResourceItem.getJSONArray("FileCno");
			System.out.println(FileCnoItem.length());
			
			// type code 7 marks an e-book file
			for(int k = 0; k < FileCnoItem.length(); k++)
			{				
				String FileContentType = FileCnoItem.getJSONObject(k).getString("TypeCode");
				// TypeCode is compared as text; a numeric 7 in the JSON matches too, because
				// getString renders it as "7".
				if(FileContentType.compareTo("7") == 0)
				{
					RnoInfo RnoItem = new RnoInfo();
					RnoItem.isEbook = true;
					RnoInfos.add(RnoItem);
				}
				
			}
			
			for(int i = 0; i < RnoInfo1.length(); i++)
			{
				RnoInfo RnoItem = new RnoInfo();

				RnoItem.Byulchi = RnoInfo1.getJSONObject(i).getString("Byulchi");
				if(RnoItem.Byulchi == null || RnoItem.Byulchi.compareTo("null") == 0)
					RnoItem.Byulchi = "";
				
				RnoItem.CopyVol = RnoInfo1.getJSONObject(i).getString("CopyVol");
				if(RnoItem.CopyVol == null || RnoItem.CopyVol.compareTo("null") == 0)
					RnoItem.CopyVol = "";
				
				RnoItem.LentType = RnoInfo1.getJSONObject(i).getString("LentType");
				if(RnoItem.LentType == null || RnoItem.LentType.compareTo("null") == 0)
					RnoItem.LentType = "";
				
				RnoItem.LocalCode = RnoInfo1.getJSONObject(i).getString("LocalCode");
				if(RnoItem.LocalCode == null || RnoItem.LocalCode.compareTo("null") == 0)
					RnoItem.LocalCode = "";
				
				RnoItem.Pos = RnoInfo1.getJSONObject(i).getString("Pos");
				if(RnoItem.Pos == null || RnoItem.Pos.compareTo("null") == 0)
					RnoItem.Pos = "";
				
				// getInt needs a number or numeric text; a JSON null ends the loop, keeping the
				// e-book entries and the holdings read before it.
				RnoItem.ReservedCount = RnoInfo1.getJSONObject(i).getInt("ReservedCount");
				
				RnoItem.Rno = RnoInfo1.getJSONObject(i).getString("Rno");
				if(RnoItem.Rno == null || RnoItem.Rno.compareTo("null") == 0)
					RnoItem.Rno = "";
				
				RnoItem.Cno = RnoInfo1.getJSONObject(i).getString("Cno");
				if(RnoItem.Cno == null || RnoItem.Cno.compareTo("null") == 0)
					RnoItem.Cno = "";
				
				RnoInfos.add(RnoItem);
				
			}

		} catch(JSONException err)
		{
			System.out.println(err.getMessage());
		} 
			
	} catch (SocketTimeoutException e) {
		throw new SocketTimeoutException();
	} catch (ConnectTimeoutException e) {
		throw new ConnectTimeoutException();
	} catch (Exception ex)
	{
		System.out.println(ex.getMessage());
		
		return null;
	}
	
		  
	return RnoInfos;
	}
	
	
	/**
	 * Reads posts from the "Board" array inside the "d" object; ID, CONTENT, NAME, TITLE, WDATE
	 * and WTIME fill a BoardList with "null" made empty. Seq holds the ID as text.
	 */
	public ArrayList<BoardList> SearchBoard(URL Url) throws SocketTimeoutException, ConnectTimeoutException, IOException
	{		
	    ArrayList<BoardList> BoardInfos = null;
		try {	    
	    String result = GetRestData(Url);
	    BoardInfos = new ArrayList<BoardList>();
		try {

			JSONObject Start = new JSONObject(result);
			Start = Start.getJSONObject("d");
			JSONArray SearchItem = Start.getJSONArray("Board");
			for(int i = 0; i < SearchItem.length(); i++)
			{				
				BoardList BoardMember = new BoardList();								
				BoardMember.Seq = SearchItem.getJSONObject(i).getString("ID");
				if(BoardMember.Seq == null || BoardMember.Seq.compareTo("null") == 0)
					BoardMember.Seq = "";
				
				BoardMember.Content = SearchItem.getJSONObject(i).getString("CONTENT");
				if(BoardMember.Content == null || BoardMember.Content.compareTo("null") == 0)
					BoardMember.Content = "";
				
				BoardMember.Name = SearchItem.getJSONObject(i).getString("NAME");
				if(BoardMember.Name == null || BoardMember.Name.compareTo("null") == 0)
					BoardMember.Name = "";
				
				BoardMember.Title = SearchItem.getJSONObject(i).getString("TITLE");
				if(BoardMember.Title == null || BoardMember.Title.compareTo("null") == 0)
					BoardMember.Title = "";
				
				BoardMember.Wdate = SearchItem.getJSONObject(i).getString("WDATE");
				if(BoardMember.Wdate == null || BoardMember.Wdate.compareTo("null") == 0)
					BoardMember.Wdate = "";
				
				BoardMember.Wtime = SearchItem.getJSONObject(i).getString("WTIME");
				if(BoardMember.Wtime == null || BoardMember.Wtime.compareTo("null") == 0)
					BoardMember.Wtime = "";
				
				BoardInfos.add(BoardMember);
				
			}

		} catch(JSONException err)
		{
			System.out.println(err.getMessage());
		} 
			
	} catch (SocketTimeoutException e) {
		throw new SocketTimeoutException();
	} catch (ConnectTimeoutException e) {
		throw new ConnectTimeoutException();
	} catch (Exception ex)
	{
		System.out.println(ex.getMessage());
		
		return null;
	}
	
		  
	return BoardInfos;
	}
	
	

	/**
	 * Same field mapping as SearchBoard, but here "d" is itself the array of posts rather than an
	 * object holding one, so each method only reads its own reply shape.
	 */
	public ArrayList<BoardList> SearchBoardDetail(URL Url) throws SocketTimeoutException, ConnectTimeoutException, IOException
	{		
	    ArrayList<BoardList> BoardInfos = null;
		try {
	    String result = GetRestData(Url);
	    BoardInfos = new ArrayList<BoardList>();

		try {

			// Throws if "d" is an object, ending in the catch below with an empty list.
			JSONArray SearchItem = new JSONObject(result).getJSONArray("d");
			for(int i = 0; i < SearchItem.length(); i++)
			{				
				BoardList BoardMember = new BoardList();								
				BoardMember.Seq = SearchItem.getJSONObject(i).getString("ID");
				if(BoardMember.Seq == null || BoardMember.Seq.compareTo("null") == 0)
					BoardMember.Seq = "";
				BoardMember.Content = SearchItem.getJSONObject(i).getString("CONTENT");
				if(BoardMember.Content == null || BoardMember.Content.compareTo("null") == 0)
					BoardMember.Content = "";
				
				BoardMember.Name = SearchItem.getJSONObject(i).getString("NAME");
				if(BoardMember.Name == null || BoardMember.Name.compareTo("null") == 0)
					BoardMember.Name = "";
			
				BoardMember.Title = SearchItem.getJSONObject(i).getString("TITLE");
				if(BoardMember.Title == null || BoardMember.Title.compareTo("null") == 0)
					BoardMember.Title = "";
				
				BoardMember.Wdate = SearchItem.getJSONObject(i).getString("WDATE");
				if(BoardMember.Wdate == null || BoardMember.Wdate.compareTo("null") == 0)
					BoardMember.Wdate = "";
				
				BoardMember.Wtime = SearchItem.getJSONObject(i).getString("WTIME");
				if(BoardMember.Wtime == null || BoardMember.Wtime.compareTo("null") == 0)
					BoardMember.Wtime = "";
				
				BoardInfos.add(BoardMember);
				
			}

		} catch(JSONException err)
		{
			System.out.println(err.getMessage());
		} 
			
	} catch (SocketTimeoutException e) {
		throw new SocketTimeoutException();
	} catch (ConnectTimeoutException e) {
		throw new ConnectTimeoutException();
	} catch (Exception ex)
	{
		System.out.println(ex.getMessage());
		
		return null;
	}
	
		  
	return BoardInfos;
	}
	
	
	
	/**
	 * Returns a GoogleInfo built from the first item of GoogleList inside "d", or null when that
	 * list is empty. The object is created before its fields are read, so a key missing after
	 * creation leaves a partly filled object that is still returned. Title, AuthInfo, Publisher,
	 * ISBN10 and ISBN13 map "null" to "", but IMG is copied as is and may hold the text "null".
	 */
	public GoogleInfo SearchGoogle(URL Url) throws SocketTimeoutException, ConnectTimeoutException	
	{
		
		GoogleInfo GoogleData = null;
	    
		try {
	    String result = GetRestData(Url);

		JSONArray Info = null;
		try {
			JSONObject Start = new JSONObject(result);
			Info = Start.getJSONObject("d").getJSONArray("GoogleList");
			// only the first entry is used; an empty list leaves null
			for(int i = 0; i < 1 && i < Info.length(); i++)
			{	
				GoogleData = new GoogleInfo();
				if(Info.getJSONObject(i).getString("Title").compareTo("null") == 0)
					GoogleData.Title = "";
				else
					GoogleData.Title = Info.getJSONObject(i).getString("Title");
				
				if(Info.getJSONObject(i).getString("AuthInfo").compareTo("null") == 0)
					GoogleData.Auth = "";
				else
					GoogleData.Auth = Info.getJSONObject(i).getString("AuthInfo");
				
				if(Info.getJSONObject(i).getString("Publisher").compareTo("null") == 0)
					GoogleData.Publish = "";
				else
					GoogleData.Publish = Info.getJSONObject(i).getString("Publisher");

				if(Info.getJSONObject(i).getString("ISBN10").compareTo("null") == 0)
					GoogleData.ISBN10 = "";
				else
					GoogleData.ISBN10 = Info.getJSONObject(i).getString("ISBN10");

				if(Info.getJSONObject(i).getString("ISBN13").compareTo("null") == 0)
					GoogleData.ISBN13 = "";
				else
					GoogleData.ISBN13 = Info.getJSONObject(i).getString("ISBN13");
				GoogleData.IMG = Info.getJSONObject(i).getString("IMG");
			}
			
		} catch(JSONException err)
		{
			System.out.println(err.getMessage());
		} 
		
		} catch (SocketTimeoutException e) {
			throw new SocketTimeoutException();
		} catch (ConnectTimeoutException e) {
			throw new ConnectTimeoutException();
		} catch (Exception ex)
		{
			System.out.println(ex.getMessage());
			
			return null;
		}
		
		return GoogleData;
		
	}
	
	
	/**
	 * Same shape as SearchGoogle, except that "d" is itself the array and the fields are ISBN and
	 * Price; only the first item fills NaverInfo, an empty array gives null, and Img may hold the
	 * text "null".
	 */
	public NaverInfo SearchNaver(URL Url) throws SocketTimeoutException, ConnectTimeoutException	
	{
		
		NaverInfo NaverData = null;
	    
		try {
	    String result = GetRestData(Url);
	    JSONArray Start = null;
		try {
			Start = new JSONObject(result).getJSONArray("d");
			
			// only the first entry is used; an empty list leaves null
			for(int i = 0; i < 1 && i < Start.length(); i++)
			{					    	
				NaverData = new NaverInfo();
				
				if(Start.getJSONObject(i).getString("Title").compareTo("null") == 0)
					NaverData.Title = "";
				else
					NaverData.Title = Start.getJSONObject(i).getString("Title");
				
				if(Start.getJSONObject(i).getString("AuthInfo").compareTo("null") == 0)
					NaverData.Auth = "";
				else
					NaverData.Auth = Start.getJSONObject(i).getString("AuthInfo");
				
				if(Start.getJSONObject(i).getString("Publisher").compareTo("null") == 0)
					NaverData.Publish = "";
				else
					NaverData.Publish = Start.getJSONObject(i).getString("Publisher");
				
				if(Start.getJSONObject(i).getString("ISBN").compareTo("null") == 0)
					NaverData.ISBN = "";
				else
					NaverData.ISBN = Start.getJSONObject(i).getString("ISBN");
				
				if(Start.getJSONObject(i).getString("Price").compareTo("null") == 0)
					NaverData.Price = "";
				else
					NaverData.Price = Start.getJSONObject(i).getString("Price");
				
				NaverData.Img = Start.getJSONObject(i).getString("IMG");
			}

		} catch(JSONException err)
			{
				System.out.println(err.getMessage());
			 } 
			
	} catch (SocketTimeoutException e) {
			throw new SocketTimeoutException();
		} catch (ConnectTimeoutException e) {
			throw new ConnectTimeoutException();
		} catch (Exception ex)
	{
			System.out.println(ex.getMessage());
		
		return null;
	}
	
	return NaverData;
	
}
	
	/**
	 * Fetches the type choices for a location and formats each as Description followed by CType in
	 * parentheses: Description "Novel" with CType "3" gives "Novel(3)". The base address comes
	 * from the string resource Url, Loc is appended as given and cType is sent with an empty
	 * value. A JSON error keeps the items read so far; other non-timeout errors return null;
	 * timeouts propagate.
	 */
	public ArrayList<String> GetErnItem(Context context, String Loc) throws SocketTimeoutException, ConnectTimeoutException
	{
		// Created up front so the JSON catch can still return whatever was added.
		ArrayList<String> myList = new ArrayList<String>();   
	    try {

	        String UserUrl;
	    	UserUrl = context.getString(R.string.Url);
	    	UserUrl = UserUrl + "Mylibrary/svc/GetMyLibraryService.svc/GetCtype?Loc=";
	    	UserUrl = UserUrl + Loc;
	    	UserUrl = UserUrl + "&cType=";
	
	        URL url = new URL(UserUrl);
	        String result = GetRestData(url);
		
			try {
			
				JSONArray BookInfo = new JSONObject(result).getJSONArray("d");
				for(int i = 0; i < BookInfo.length(); i++)
				{
					String DisplayItem = BookInfo.getJSONObject(i).getString("Description") + "(" + 
											BookInfo.getJSONObject(i).getString("CType") + ")";
					myList.add(DisplayItem);
				}	
		
			} catch(JSONException err) 
			{
				System.out.println(err.getMessage());
			}
	    } catch (SocketTimeoutException e) {
			throw new SocketTimeoutException();
		} catch (ConnectTimeoutException e) {
			throw new ConnectTimeoutException();
		} catch(Exception err)
		{
			myList = null;
		}	    
		
		return myList;
	}

	
	/**
	 * Reads the whole stream as UTF-8 line by line, ending every line with "\n": "\r\n" and "\r"
	 * become "\n" and a final newline is added even when the body lacked one, so "a\r\nb" becomes
	 * "a\nb\n". An empty stream gives "". Read errors are printed and the text read so far is
	 * returned. is.close() runs in every case, so callers must not reuse the stream.
	 */
	private String convertStreamToString(InputStream is) {
	    BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
	    StringBuilder sb = new StringBuilder();
	    String line = null;
	    try {
			while ((line = reader.readLine()) != null) {
			    sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
	    try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
	    }
		
	    return sb.toString();		
	}
		
	/**
	 * Submits a request and reports the outcome as text: "" when ReqNo is anything but "-1", the
	 * fixed message when it is "-1", and an exception message when the reply cannot be parsed or
	 * another error occurs. Callers can treat any non-empty string as something to show. Timeouts
	 * propagate.
	 */
	public String LibReqSave(URL Url) throws SocketTimeoutException, ConnectTimeoutException
	{
		String retval = "";
		try {
	    String result = GetRestData(Url);

		JSONObject Start = null;
		try {
			Start = new JSONObject(result).getJSONObject("d");
			
			if(Start != null)
			{
				// ReqNo -1 means a copy already exists
				String ReqNo = Start.getString("ReqNo");
				// ReqNo is read with getString, so a numeric -1 in the JSON matches as well.
				if(ReqNo.compareTo("-1") == 0)
				{
					retval = "복본이 존재합니다.";
				} else
				{
					retval = "";
				}
			}

		} catch(JSONException err)
		{
			retval = err.getMessage();
		} 
			
		} catch (SocketTimeoutException e) {
			throw new SocketTimeoutException();
		} catch (ConnectTimeoutException e) {
			throw new ConnectTimeoutException();
		} catch (Exception ex)
		{
			System.out.println(ex.getMessage());
			retval = ex.getMessage();
		}
		
		return retval;
		
	}
	
	 /**
	  * Sends one SOAP call through SoapRequestBuilder with four named parameters and returns its
	  * reply text; any exception gives "".
	  */
	 public String DoWebService(String Server, String Loc, String Id, String StartDate, String EndDate)
	 {
		 String response = "";
		 
		 try {
			 SoapRequestBuilder s = new SoapRequestBuilder();
			 s.Server = Server;
			 s.MethodName = "MAKECNQMobile";
			 s.XmlNamespace="http://tempuri.org/";
			 s.WebServicePath = "/BLO/LentService.asmx";
			 // Built from the two fields above, so it has to be set after them; changing either
			 // changes the action.
			 s.SoapAction = s.XmlNamespace + s.MethodName;
			
			 s.AddParameter("loc", Loc);
			 s.AddParameter("Id", Id);
			 s.AddParameter("StartDate", StartDate);
			 s.AddParameter("EndDate", EndDate);
			 
			 response = s.sendRequest();
		 } catch (Exception err)
		 {
			response = "";
		 }
		 return response;
	 }
		
	/**
	 * Parses an XML string into a DOM document. With disallow-doctype-decl on, a parser that knows
	 * the feature rejects any document containing a DOCTYPE, so no declared entity is ever
	 * expanded; a parser lacking it throws ParserConfigurationException, which is ignored, and
	 * setExpandEntityReferences(false) still applies. Parse errors go to the caller.
	 */
	private static Document getStringToDOM(String xmlStr) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			// parser does not support this feature; keep its defaults
		}
		factory.setExpandEntityReferences(false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		return builder.parse(new InputSource(new StringReader(xmlStr)));
	}
	
	/**
	 * Turns a DataSet-style XML reply into rows: the first NewDataSet element anywhere under the
	 * root is found, each of its child nodes becomes one HashMap, and each grandchild adds its tag
	 * name mapped to its first child's value. For example
	 * <NewDataSet><Table><A>1</A><B/></Table></NewDataSet> gives one map {A=1, B=""}. No
	 * NewDataSet, or any parse error, returns null.
	 */
	public ArrayList<HashMap<String, String>> getDataSet(String xml) {
		try {
			String nodeValue;
			String nodeName;
			ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
			Document doc = getStringToDOM(xml);

			Node headerNode = doc.getDocumentElement().getElementsByTagName(
					"NewDataSet").item(0);
			if (headerNode == null)
				return null;
			NodeList headerNodeChild = headerNode.getChildNodes();
			// Every child node counts, including whitespace text between rows in indented XML;
			// such a node has no children and adds an empty map.
			for (int i = 0; i < headerNodeChild.getLength(); i++) {

				NodeList dataNodeList = headerNodeChild.item(i).getChildNodes();
				HashMap<String, String> map = new HashMap<String, String>();
				// Whitespace text inside a row shows up as a "#text" key with an empty value, and
				// a repeated tag name keeps only its last value.
				for (int j = 0; j < dataNodeList.getLength(); j++) {
					nodeName = dataNodeList.item(j).getNodeName();
					if (dataNodeList.item(j).getFirstChild() == null)
						nodeValue = "";
					else
						nodeValue = dataNodeList.item(j).getFirstChild()
								.getNodeValue();
					// getNodeValue returns null when the first child is an element rather than
					// text, so a nested field is left out of the map.
					if (nodeName != null && nodeValue != null)
					{
						map.put(nodeName, nodeValue);
					}
				}
				list.add(map);
			}
			return list;
		} catch (Exception err) {
			Log.d("err", err.getMessage());
			return null;
		}

	}
}
