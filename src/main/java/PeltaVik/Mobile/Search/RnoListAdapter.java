/*
 * Shows a single RnoInfo as a one-row list with its number, LocalCode plus CopyVol and a reserve
 * button. When LentType is not empty, clicking the button stores Rno on the DetailView activity
 * and calls showDialog with DIALOG_RESERVED, so mcontext must be that activity.
 */
package PeltaVik.Mobile.Search;

import PeltaVik.Mobile.DetailView;
import PeltaVik.Mobile.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class RnoListAdapter extends BaseAdapter {

	private Context mcontext;
	private static final int GONE = 0;
	private int mresource;
	private RnoInfo item;

	public RnoListAdapter(Context _context, int _resource,
			RnoInfo _items) {
		mcontext = _context;
		mresource = _resource;
		item=_items;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final String Rno = item.Rno;
		String LocalCode = item.LocalCode+" "+item.CopyVol;
		String Pos = item.Pos.split("^")[0];
		String LentType = item.LentType;

		LinearLayout ResultItem;
		if (convertView == null) {
			ResultItem = new LinearLayout(mcontext);
			String inflater = Context.LAYOUT_INFLATER_SERVICE;
			LayoutInflater vi;
			vi = (LayoutInflater) mcontext.getSystemService(inflater);
			vi.inflate(mresource, ResultItem, true);
		} else {
			ResultItem = (LinearLayout) convertView;
		}

		TextView RnoView = (TextView) ResultItem.findViewById(R.id.detailrno);
		TextView LocalView = (TextView) ResultItem
				.findViewById(R.id.detaillocalcode);
		Button BtnReserve = (Button) ResultItem
				.findViewById(R.id.detailreserved);

		// Only the exact empty string hides the button; a null LentType falls to the else branch
		// and the button keeps its listener.
		if ("".equals(LentType)) {
			BtnReserve.setVisibility(View.GONE);
		} else {
			BtnReserve.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					DetailView mDetailView=(DetailView) mcontext;
					mDetailView._Rno=Rno;
					mDetailView.showDialog(DetailView.DIALOG_RESERVED);
				}
			});
		}
		RnoView.setText(Rno);
		LocalView.setText(LocalCode);

		return ResultItem;
	}

	@Override
	public int getCount() {
		// With one row and getItem ignoring position, every position yields the same stored
		// record.
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return item;
	}

	@Override
	public long getItemId(int position) {
		// A fixed id is enough for a single row.
		return 1;
	}
}
