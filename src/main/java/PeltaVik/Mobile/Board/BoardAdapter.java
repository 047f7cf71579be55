/*
 * Adapts a list of BoardList records to list rows. Each row is a LinearLayout that wraps the
 * inflated resource layout. A recycled view passed back by Android is reused. Each row is filled
 * with the item's Title, Seq and Wdate in three text views.
 */
package PeltaVik.Mobile.Board;

import PeltaVik.Mobile.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class BoardAdapter extends ArrayAdapter<BoardList>
{
	
	private Context mcontext;
	private int l_resource;
	
	public BoardAdapter(Context context, int resource, List<BoardList> objects) {
    	super(context, resource, objects);
    	mcontext = context;
    	l_resource = resource;
    }

	@Override
	public View getView(int position,View ConvertView, ViewGroup Parent)
	{
		BoardList item = getItem(position);
		String BoardId,Title,Wdate;
		BoardId = item.Seq;
		Title = item.Title;
		Wdate = item.Wdate;
		
		LinearLayout ResultItem;
	
		if (ConvertView == null) 
		{
			ResultItem = new LinearLayout(getContext());
			String inflater = Context.LAYOUT_INFLATER_SERVICE;
			LayoutInflater vi;
			vi = (LayoutInflater) getContext().getSystemService(inflater);
			// With attachToRoot true the layout becomes a child of ResultItem, so a recycled view
			// from this adapter is a LinearLayout and the cast in the else branch holds.
			vi.inflate(l_resource, ResultItem, true);
		} else {
			ResultItem = (LinearLayout) ConvertView;
		}
		
		TextView txtTitle    = (TextView) ResultItem.findViewById(R.id.boardtitle);
		TextView txtboardSeq = (TextView) ResultItem.findViewById(R.id.boardid);
		TextView txtboardDate = (TextView) ResultItem.findViewById(R.id.boarddate);
		
		// Six spaces pad the start of the title and the end of the date.
		txtTitle.setText("      " + Title);
		txtboardSeq.setText(BoardId);
		txtboardDate.setText(Wdate + "      ");
				
		return ResultItem;
	}
	
}
