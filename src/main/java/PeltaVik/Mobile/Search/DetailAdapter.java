/*
 * Turns each DetailList of an ArrayAdapter into a row built from the layout resource, writing
 * Title to detailtitle and the cleaned Content to detailcontent.
 */
package PeltaVik.Mobile.Search;

import PeltaVik.Mobile.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class DetailAdapter extends ArrayAdapter<DetailList>{
	private int mresource;
	public DetailAdapter(Context _context, int _resource,
			List<DetailList> _items) {
		super(_context, _resource, _items);
		// Kept so getView can inflate the same layout for each new row.
		mresource=_resource;
	}
	@Override
	public View getView(final int position, View ConvertView, ViewGroup Parent) {
		final DetailList item = getItem(position);
		String Title = item.Title;
		// "&nbsp;" is dropped rather than turned into a space, so "a&nbsp;b</br>c" shows as "ab"
		// and "c" on two lines.
		String Content=item.Content.replaceAll("&nbsp;", "").replaceAll("</br>","\n");
		LinearLayout ResultItem;

		// A new row is a LinearLayout with the layout inflated inside it; a recycled ConvertView
		// is cast back to LinearLayout and only its two texts are replaced.
		if (ConvertView == null) {
			ResultItem = new LinearLayout(getContext());
			String inflater = Context.LAYOUT_INFLATER_SERVICE;
			LayoutInflater vi;
			vi = (LayoutInflater) getContext().getSystemService(inflater);
			vi.inflate(mresource, ResultItem, true);
		} else {
			ResultItem = (LinearLayout) ConvertView;
		}
		TextView ContentView = (TextView) ResultItem.findViewById(R.id.detailcontent);
		TextView titleView = (TextView) ResultItem.findViewById(R.id.detailtitle);
		ContentView.setText(Content);
		titleView.setText(Title);
		return ResultItem;
	}

}
