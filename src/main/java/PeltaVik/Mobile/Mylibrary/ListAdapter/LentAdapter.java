/*
 * Binds each LentArrayList entry to one list row for borrowed books, inflating the row layout
 * given at construction or reusing a row the list passes back. Each row shows a cover image loaded
 * by Cno through ImageLoader, labelled text fields, and a delay button. The button copies that
 * row's Rno and ReturnDate into the hosting LentList and opens its delay dialog. getImage builds a
 * search-service URL from string resources plus Cno and returns the RestSearch bitmap, or null on
 * any exception.
 */
package PeltaVik.Mobile.Mylibrary.ListAdapter;

import PeltaVik.Mobile.Mylibrary.LentList;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.net.URL;
import java.util.List;

public class LentAdapter extends ArrayAdapter<LentArrayList>
{
	/**
	 * Kept both for reading string resources in getImage and for the cast to LentList when the
	 * delay button is clicked.
	 */
	private Context mcontext;
	private int l_resource;
	private Activity activity;
	/**
	 * Created once per adapter with the application context and shared by every row's image
	 * request.
	 */
	public ImageLoader imageLoader;
	
	public LentAdapter(Context context, int resource, List<LentArrayList> objects)
	{
		super(context, resource, objects);
		this.mcontext = context;
		this.l_resource = resource;
		// The context must be an Activity or construction throws ClassCastException;
		// ImageLoader.DisplayImage also takes this activity.
		this.activity = (Activity)context;
		imageLoader = new ImageLoader(activity.getApplicationContext());
	}
	
	// Convert형식으로 해야 스크롤을 빨리할때 View들이 재사용가능한 형태
	public View getView(int position, View ConvertView, ViewGroup Parent)
	{	
		// Array List에서 item을 가져옴
		LentArrayList item = getItem(position);
		
		// 데이터 얻어오기.
		final String Cno = item.Cno;
		// Rno and ReturnDate are final so the click listener below can capture them; a new
		// listener is set on every getView call, so a recycled row's button acts on its current
		// position.
		final String Rno = item.Rno;
		String Title = item.Title;
		String Auth = item.Auth;
		String Pub = item.Pub;
		String LentDate = item.LentDate;
		final String ReturnDate = item.ReturnDate;
		
		// null이면 layout 생성
		LinearLayout ResultItem;
		// A fresh row wraps the inflated layout in a new LinearLayout (attachToRoot is true), so
		// any recycled view is expected to be a LinearLayout built by this branch.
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
		TextView AuthView = (TextView)ResultItem.findViewById(R.id.l_auth);
		TextView CnoView = (TextView)ResultItem.findViewById(R.id.l_cno);
		TextView RnoView = (TextView)ResultItem.findViewById(R.id.l_rno);
		TextView LentDateView = (TextView)ResultItem.findViewById(R.id.l_lentdate);
		TextView PubView = (TextView)ResultItem.findViewById(R.id.l_pub);
		TextView ReturnDateView = (TextView)ResultItem.findViewById(R.id.l_returndate);
		TextView TitleView = (TextView)ResultItem.findViewById(R.id.l_title);
		Button DelayButton = (Button)ResultItem.findViewById(R.id.l_delay);
		
		// 해당 Cno로 ImgView에 이미지를 표시
		imageLoader.DisplayImage(Cno, activity, Img);
		
		// BookInfo Text들을 setText
		// 버튼 클릭시 등록번호와 반납일 전달
		DelayButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// The context must also be a LentList or a click throws. Rno and ReturnDate are
				// set before the dialog is shown so the dialog reads this row's values.
				LentList lentlist = (LentList)mcontext;
				lentlist.Rno = Rno;
				lentlist.ReturnDate = ReturnDate;
        	    lentlist.showDialog(LentList.DIALOG_DELAY);
			}
		});
		// Labels are joined by string concatenation, so a null field shows as text, e.g. Auth null
		// gives "저자 :null".
		AuthView.setText("저자 :" + Auth);
		RnoView.setText("등록번호 :" + Rno);
		// Cno is shown without a label, unlike the other fields.
		CnoView.setText(Cno);
		LentDateView.setText(LentDate);
		PubView.setText("출판사 :" + Pub);
		ReturnDateView.setText(ReturnDate);
		TitleView.setText("서명 :" + Title);
		
		return ResultItem;
	}
	
	private Bitmap getImage(String Cno)
	{
		Bitmap bm;
		
		try
		{
			// String Loc 값 추출.
			String Loc = mcontext.getString(R.string.Loc);
	    	
	    	// REST 클래스 생성.
	    	RestSearch Search = new RestSearch();
	    	
	    	// Url 추출.
	    	String action = mcontext.getString(R.string.Url);
	    	// For example, with Loc "A" and Cno "123" the query becomes
	    	// Msg={"Loc":"A","Cno":["123"],"ContentType":["M"],"Provider":"2"} appended to the
	    	// base Url resource.
	    	action += "Search/svc/SearchService.svc/SearchISBN?Msg={\"Loc\":\"" 
					+ Loc + "\",\"Cno\":[\"" + Cno + "\"],\"ContentType\":[\"M\"],\"Provider\":\"2\"}";
	    	
			// Search를 호출함.
			URL url = new URL(action);
			bm = Search.SearchISBN(url);		
			
		}
		catch(Exception e)
		{
			// Any failure, including a malformed URL or a failed search, only prints the message
			// and yields null.
			System.out.println(e.getMessage());
			bm = null;
		}
		return bm;
	}
}
