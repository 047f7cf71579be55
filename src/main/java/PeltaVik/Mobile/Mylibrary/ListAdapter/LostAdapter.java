/*
 * Binds each LentArrayList entry to a row for lost books, inflating the given layout or reusing a
 * recycled row. Each row shows the cover image fetched by Cno through ImageLoader and labelled
 * author, registration number, publisher, lost date, lost-processing date and title. Unlike the
 * lent list there is no button, so rows carry no click handling. getImage builds the same
 * search-service URL from the Url and Loc resources plus Cno and returns the RestSearch bitmap, or
 * null when anything throws.
 */
package PeltaVik.Mobile.Mylibrary.ListAdapter;

import PeltaVik.Mobile.R;
import PeltaVik.Mobile.RestSearch;
import PeltaVik.Mobile.util.ImageLoader;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.net.URL;
import java.util.List;

public class LostAdapter extends ArrayAdapter<LentArrayList>
{
	private int l_resource;
	private Context mcontext;
	private Activity activity;
	public ImageLoader imageLoader;
	
	public LostAdapter(Context context, int resource, List<LentArrayList> objects)
	{
		super(context, resource, objects);
		this.l_resource = resource;
		this.mcontext = context;
		
		// Throws ClassCastException if the context passed in is not an Activity.
		activity = (Activity)context;
		imageLoader = new ImageLoader(activity.getApplicationContext());
	}
	
	// Convert형식으로 해야 스크롤을 빨리할때 View들이 재사용가능한 형태
    public View getView(int position, View ConvertView, ViewGroup Parent)
    {
        // Array List에서 item을 가져옴
    	LentArrayList item = getItem(position);
    	
    	// 값을 가져옴.
    	String Cno = item.Cno;
    	String Rno = item.Rno;
    	String Title = item.Title;
    	String Auth = item.Auth;
    	String Pub = item.Pub;
    	String LostDate = item.LostDate;
    	String LostDoneDate = item.LostDoneDate;
    	
    	// ConvertView layout이 null이면 layout 생성
    	LinearLayout ResultItem;
    	// A new row is a LinearLayout holding the inflated resource; a recycled row is reused as
    	// is and every view below is overwritten, so no stale values remain.
    	if (ConvertView == null)
    	{
    		ResultItem = new LinearLayout(getContext());
    		String inflater = Context.LAYOUT_INFLATER_SERVICE;
    		LayoutInflater vi;
    		vi = (LayoutInflater) getContext().getSystemService(inflater);
    		vi.inflate(l_resource, ResultItem, true);
    	}
    	else
    	{
    		ResultItem = (LinearLayout) ConvertView;
    	}
    	
    	ImageView Img = (ImageView)ResultItem.findViewById(R.id.itemimg);
    	TextView AuthView = (TextView)ResultItem.findViewById(R.id.lost_auth);
    	TextView CnoView = (TextView)ResultItem.findViewById(R.id.lost_cno);
    	// These ids are lost_ ones, so the resource passed in must contain them or findViewById
    	// returns null and setText throws.
    	TextView RnoView = (TextView)ResultItem.findViewById(R.id.lost_rno);   
    	TextView LostDateView = (TextView)ResultItem.findViewById(R.id.lost_lostdate);
    	TextView PubView = (TextView)ResultItem.findViewById(R.id.lost_pub);
    	TextView LostDoneView = (TextView)ResultItem.findViewById(R.id.lost_donedate);
    	TextView TitleView = (TextView)ResultItem.findViewById(R.id.lost_title);
    	
    	// 이미지 표시
		imageLoader.DisplayImage(Cno, activity, Img);
    	
		// TextView setText
		AuthView.setText("저자 :" + Auth);
    	// String concatenation turns a null field into the text "null" after its label.
    	RnoView.setText("등록번호 :" + Rno);
		// Cno is the only field shown without a label.
		CnoView.setText(Cno);
		LostDateView.setText("분실일 :" + LostDate);
		PubView.setText("출판사 :" + Pub);
		LostDoneView.setText("분실처리일 :" + LostDoneDate);
		TitleView.setText("서명 :" + Title);
    	return ResultItem;
    }
    
    private Bitmap getImage(String Cno)
	{
    	Bitmap bm;
    	
    	try
    	{
    		// REST 클래스 생성.
    		RestSearch Search = new RestSearch();
    		
    		// String Loc 값 추출
    		String Loc = mcontext.getString(R.string.Loc);
    		
        	// Url 추출.
        	String action = mcontext.getString(R.string.Url);
        	// With Loc "A" and Cno "9" the appended query reads
        	// Msg={"Loc":"A","Cno":["9"],"ContentType":["M"],"Provider":"2"}.
        	action += "Search/svc/SearchService.svc/SearchISBN?Msg={\"Loc\":\"" 
    				+ Loc + "\",\"Cno\":[\"" + Cno + "\"],\"ContentType\":[\"M\"],\"Provider\":\"2\"}";
    		
    		URL url = new URL(action);
    		bm = Search.SearchISBN(url);    		
    		
    	}
    	catch(Exception e)
    	{
    		// Every exception is reduced to a printed message and a null bitmap.
    		System.out.println(e.getMessage());
    		bm = null;
    	}
    	
		return bm;
	}
}
