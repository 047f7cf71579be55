/*
 * Binds ResultList items to rows showing title, author and publisher, and passes each row's Cno
 * and image view to an ImageLoader built from the application context. Two private helpers build a
 * SearchISBN request for a Cno from string resources and hand it to RestSearch, one returning an
 * image URL and the other a Bitmap; on any exception they return the empty string or null.
 */
package PeltaVik.Mobile.Search;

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

public class ResultAdapter extends ArrayAdapter<ResultList> {
	private int mresource;
	private Context mcontext;
	private static final int visible = 0;
	private List<ResultList> ListItem;
	public ImageLoader imageLoader; 
	private Activity activity;
	public ResultAdapter(Context _context,
			int _resource, List<ResultList> _items) {
		super(_context, _resource, _items);
		// The cast means the adapter must be created with an Activity context, or the constructor
		// throws ClassCastException.
		activity=(Activity) _context;
		mresource = _resource;
		mcontext = _context;
		ListItem=_items;
		imageLoader=new ImageLoader(activity.getApplicationContext());
	}

	@Override
	public View getView(int position, View ConvertView, ViewGroup Parent) {
		final ResultList item = getItem(position);
		final String Cno = item.Cno;
		final String Title = item.Title;
		final String Auth = item.Auth;
		final String Pub = item.Publish;
		LinearLayout layout;
		// Any exception while building or filling the row, such as a reused view that is not a
		// LinearLayout, makes getView return null.
		try {
			if (ConvertView == null) {
				layout = new LinearLayout(getContext());
				String inflater = Context.LAYOUT_INFLATER_SERVICE;
				LayoutInflater vi;
				vi = (LayoutInflater) getContext().getSystemService(inflater);
				vi.inflate(mresource, layout, true);
			} else {
				layout = (LinearLayout) ConvertView;
			}		
			
			final ImageView Img = (ImageView) layout.findViewById(R.id.itemimg);
			final TextView CnoView = (TextView) layout.findViewById(R.id.itemcno);
			TextView titleView = (TextView) layout.findViewById(R.id.itemtitle);
			TextView authView = (TextView) layout.findViewById(R.id.itemauth);
			TextView pubView = (TextView) layout.findViewById(R.id.itempub);
			imageLoader.DisplayImage(Cno, activity, Img);
			// Both views get the current Cno as tag, so a row reused for another position carries
			// the new value.
			CnoView.setTag(Cno);
			Img.setTag(Cno);
			titleView.setText(Title);
			authView.setText(Auth);
			pubView.setText(Pub);
		} catch (Exception e) {
			layout = null;
		}
		return layout;
	}
	
	private String getImageName(String Cno){
		String ImageUrl="";
		try {
			RestSearch Search = new RestSearch();
			String action = mcontext.getString(R.string.Url);
			String Loc=mcontext.getString(R.string.Loc);
			// The query is JSON inside the Msg parameter: Loc "X" and Cno "123" give
			// Msg={"Loc":"X","Cno":["123"],"ContentType":["M"],"Provider":"2"} appended to the
			// base Url resource.
			action = action
					+ "Search/svc/SearchService.svc/SearchISBN?Msg={\"Loc\":\""
					+Loc+"\",\"Cno\":[\"" + Cno
					+ "\"],\"ContentType\":[\"M\"],\"Provider\":\"2\"}";
			URL url = new URL(action);
			
			ImageUrl=Search.SearchISBNUrl(url);
		} catch (Exception e) {
		}
		return ImageUrl;
	}
	private Bitmap getImage(String Cno){
		Bitmap bm = null;
		try {
			
			RestSearch Search = new RestSearch();
			String action = mcontext.getString(R.string.Url);
			// Same request as getImageName, but Loc is fixed to "SWCL" instead of coming from the
			// Loc resource.
			action = action
					+ "Search/svc/SearchService.svc/SearchISBN?Msg={\"Loc\":\"SWCL\",\"Cno\":[\"" + Cno
					+ "\"],\"ContentType\":[\"M\"],\"Provider\":\"2\"}";
			URL url = new URL(action);
			
			bm=Search.SearchISBN(url);
		} catch (Exception e) {
			bm = null;
			System.out.println(e.getMessage());
		}
		return bm;
	}
}
