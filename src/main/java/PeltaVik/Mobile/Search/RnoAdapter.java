/*
 * Fills a row per RnoInfo copy with its number, LocalCode plus CopyVol, a lending state and a
 * place text derived from Pos. A reserve button, kept only when LentType is non-empty and its
 * state is not "대출불가", stores the number on the DetailView activity and calls showDialog with
 * DIALOG_RESERVED. Rows whose Cno contains "_" show only the number.
 */
package PeltaVik.Mobile.Search;

import PeltaVik.Mobile.DetailView;
import PeltaVik.Mobile.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class RnoAdapter extends ArrayAdapter<RnoInfo> {

	private Context mcontext;
	private int mresource;
	private static final int GONE = 0;

	public RnoAdapter(Context _context, int _resource,
			List<RnoInfo> _items) {
		super(_context, _resource, _items);
		mcontext = _context;
		mresource = _resource;
	}

	public View getView(final int position, View ConvertView, ViewGroup Parent) {
		final RnoInfo item = getItem(position);
		final String Rno = item.Rno;
		String LocalCode = item.LocalCode+" "+item.CopyVol;
		String Pos = item.Pos;
		// Only a "^" after the first character cuts the text: "A^B" gives "A", while "^B" stays
		// whole because indexOf returns 0.
		int Posint=Pos.indexOf("^");
		if(Posint>0)
			Pos = Pos.substring(0, Posint);
		if(Pos.compareTo("단행본실")==0)
		{
			// "딸림" must appear after position 0 to pick "대출실"; otherwise a LocalCode starting with
			// 0, 1 or 2, such as "123.4 c.2", picks "종교자료실".
			if(LocalCode.indexOf("딸림")>0)
				Pos="대출실";
			else if(LocalCode.startsWith("0")||LocalCode.startsWith("1")||LocalCode.startsWith("2"))
				Pos="종교자료실";
		}
		String LentType;

		LinearLayout ResultItem;
		if (ConvertView == null) {
			ResultItem = new LinearLayout(getContext());
			String inflater = Context.LAYOUT_INFLATER_SERVICE;
			LayoutInflater vi;
			vi = (LayoutInflater) getContext().getSystemService(inflater);
			vi.inflate(mresource, ResultItem, true);
		} else {
			ResultItem = (LinearLayout) ConvertView;
		}

		TextView RnoView = (TextView) ResultItem.findViewById(R.id.detailrno);
		TextView LocalView = (TextView) ResultItem
				.findViewById(R.id.detaillocalcode);
		Button BtnReserve = (Button) ResultItem
				.findViewById(R.id.detailreserved);
		TextView txtLentType = (TextView) ResultItem
				.findViewById(R.id.detaillenttype);

					
		if(item.Cno.indexOf("_")>-1)	//부록일때
		{
			RnoView.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			BtnReserve.setVisibility(View.GONE);
			LocalView.setVisibility(View.GONE);	
			txtLentType.setVisibility(View.GONE);
		}
		
		else
		{
			// A reused row may come from an appendix row or one without the button.
			BtnReserve.setVisibility(View.VISIBLE);
			LocalView.setVisibility(View.VISIBLE);
			txtLentType.setVisibility(View.VISIBLE);
			LentType = item.LentType;
			// An empty LentType shows "대출가능" and the place with no reserve button; a null LentType
			// would make compareTo throw.
			if (LentType.compareTo("") == 0) {
				BtnReserve.setVisibility(View.GONE);
				txtLentType.setText("대출가능 " + "\n" + Pos);
			} else {
				int LentTypeint=LentType.indexOf("^");
				String lentstate=LentType;
				if(LentTypeint>0)
				{
					lentstate=LentType.substring(0,LentTypeint);
				}
				if (lentstate.compareTo("대출불가") == 0) {
					BtnReserve.setVisibility(View.GONE);
					// The full LentType is shown with "^<br>" and "<br>" removed and remaining "^"
					// turned into line breaks, so "대출불가^x" shows "대출불가" and "x" on two lines.
					txtLentType.setText(LentType.replace("^<br>", "").replace("<br>", "").replace("^", "\n")+ "\n" + Pos);
				} else {
					txtLentType.setText(lentstate + "\n" + Pos);
					// The listener casts mcontext to DetailView, so this adapter must be created
					// with that activity or a click throws ClassCastException.
					BtnReserve.setOnClickListener(new View.OnClickListener() {
			
					@Override
					public void onClick(View v) {
				
					DetailView mDetailView=(DetailView) mcontext;
					mDetailView._Rno=Rno;
					mDetailView.showDialog(DetailView.DIALOG_RESERVED);
				
					}
					});
				}
			}
		}
		RnoView.setText(Rno);
		LocalView.setText(LocalCode);
		return ResultItem;
	}
}
