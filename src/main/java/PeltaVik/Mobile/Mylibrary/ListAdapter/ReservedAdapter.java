/*
 * Binds each ReservedArrayList entry to a row for reserved books, inflating the given layout or
 * reusing a recycled row. Each row shows a cover image loaded by Cno through ImageLoader and
 * labelled reserve date, registration number, queue position, arrival date, keep date and title.
 * There is no click handling on these rows. getImage assembles the search-service URL from the Url
 * and Loc resources plus Cno and returns the RestSearch bitmap, or null if anything throws.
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

public class ReservedAdapter extends ArrayAdapter<ReservedArrayList>
{
	private int l_resource;
	private Context mcontext;
	private Activity activity;
	public ImageLoader imageLoader;
	
	public ReservedAdapter(Context context, int resource, List<ReservedArrayList> objects)
	{
		super(context, resource, objects);
		this.l_resource = resource;
		this.mcontext = context;
		// The context must be an Activity or the cast throws ClassCastException.
		this.activity = (Activity) context;
		imageLoader = new ImageLoader(activity.getApplicationContext());
	}
	
	// Convert형식으로 해야 스크롤을 빨리할때 View들이 재사용가능한 형태
	public View getView(int position, View ConvertView, ViewGroup Parent)
	{
		// Array List에서 item을 가져옴
		ReservedArrayList item = getItem(position);
		
		// 데이터 얻어오기
		final String Cno = item.Cno;
		final String Rno = item.Rno;
		String Title = item.Title;
		String ReserveDate = item.ReserveDate;
		String ReturnDate = item.ReturnDate;
		String KeepDate = item.KeepDate;
		// Seq is an int, so it can never be null; it is printed in decimal, e.g. 3 becomes "예약순번:
		// 3".
		int Seq = item.Seq;
		
		// null이면 layout 생성
		LinearLayout ResultItem;
		// Fresh rows wrap the inflated layout in a LinearLayout; a recycled row must therefore
		// also be a LinearLayout for the cast below.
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
		
		// Layout에서 ID값을 가져옴
		ImageView Img = (ImageView)ResultItem.findViewById(R.id.itemimg);
		// These r_ ids must exist in the layout resource or findViewById returns null and the
		// setText calls throw.
		TextView ReserveDateView = (TextView)ResultItem.findViewById(R.id.r_reservedate);
		TextView CnoView = (TextView)ResultItem.findViewById(R.id.r_cno);
		TextView RnoView = (TextView)ResultItem.findViewById(R.id.r_rno);
		TextView SeqView = (TextView)ResultItem.findViewById(R.id.r_seq);
		TextView ReturnDateView = (TextView)ResultItem.findViewById(R.id.r_returndate);
		// KeepDate is shown in the r_statedate view, labelled 보유일.
		TextView KeepDateView = (TextView)ResultItem.findViewById(R.id.r_statedate);
		TextView TitleView = (TextView)ResultItem.findViewById(R.id.r_title);
		
		// 이미지 출력
		imageLoader.DisplayImage(Cno, activity, Img);
		
		// 레이아웃을 설정 표시
		ReserveDateView.setText("예약일: " + ReserveDate);
		RnoView.setText("등록번호: " + Rno);
		CnoView.setText(Cno);
		SeqView.setText("예약순번: " + Seq);
		// Null string fields appear as "null" after their label through concatenation.
		ReturnDateView.setText("도착일: " + ReturnDate); 
		KeepDateView.setText("보유일: " + KeepDate); 
		TitleView.setText("서명: " + Title);		
		return ResultItem;
	}
	
	private Bitmap getImage(String Cno)
	{
		Bitmap bm;
		
		try
		{
			
			// REST 클래스 생성.
			RestSearch Search = new RestSearch();
			
			// Url 추출.
			String action = mcontext.getString(R.string.Url);
			
			// String Loc 값 추출
			String Loc = mcontext.getString(R.string.Loc);
			
			// 이미지 검색 URL 생성.
			action += "Search/svc/SearchService.svc/SearchISBN?Msg={\"Loc\":\"" 
	    					+ Loc + "\",\"Cno\":[\"" + Cno + "\"],\"ContentType\":[\"M\"],\"Provider\":\"2\"}";
	    	// With Loc "A" and Cno "7" the final query part is
	    	// Msg={"Loc":"A","Cno":["7"],"ContentType":["M"],"Provider":"2"}.
	    	URL url = new URL(action);
	    		
	    		// Search를 호출함.
				bm = Search.SearchISBN(url);		
			
		}
		catch(Exception e)
		{
			// Any exception is printed and turned into a null bitmap instead of propagating.
			System.out.println(e.getMessage());
			bm = null;
		}
		return bm;
	}
}
