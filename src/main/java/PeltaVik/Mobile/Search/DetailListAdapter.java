/*
 * Shows a single DetailList as a one-row list: every position maps to the same stored item, and
 * getView builds or reuses a LinearLayout holding the inflated layout and sets its title and
 * content text.
 */
package PeltaVik.Mobile.Search;

import PeltaVik.Mobile.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DetailListAdapter extends BaseAdapter{
	private Context mcontext;
	private DetailList item;
	private static final int GONE = 0;
	private int mresource;
	
	public DetailListAdapter(Context _context,int _resource, DetailList _items) {
		mcontext=_context;
		mresource=_resource;
		item=_items;
	}

	public View getView(int position,final View ConvertView, ViewGroup Parent) {
		// getItem ignores position and returns the one stored DetailList as an Object, hence the
		// cast.
		final DetailList item = (DetailList) getItem(position);
		String Title = item.Title;
		// Same cleanup as DetailAdapter: "&nbsp;" is removed and "</br>" becomes a line break.
		String Content=item.Content.replaceAll("&nbsp;", "").replaceAll("</br>","\n");
		LinearLayout ResultItem;
		// Rows are built as in DetailAdapter; a reused ConvertView must be a LinearLayout or the
		// cast throws.
		if (ConvertView == null) {
			ResultItem = new LinearLayout(mcontext);
			String inflater = Context.LAYOUT_INFLATER_SERVICE;
			LayoutInflater vi;
			vi = (LayoutInflater) mcontext.getSystemService(inflater);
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

	@Override
	public int getCount() {
		// Exactly one row, so the list only ever asks for position 0.
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return item;
	}

	@Override
	public long getItemId(int position) {
		// A fixed id is enough when there is only one row.
		return 1;
	}
}
