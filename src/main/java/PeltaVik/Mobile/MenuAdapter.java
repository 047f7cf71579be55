/*
 * Supplies the nine image buttons of the main grid. Each cell is a freshly inflated shelf_book
 * ImageView with a StateListDrawable: the "_b" image shows when the cell is pressed or focused,
 * and the "_o" image otherwise. Two parallel resource arrays, indexed by position, supply these
 * images. Slot 8's pair is switched between two resources according to login state whenever
 * position 1 is rendered.
 */
package PeltaVik.Mobile;

import PeltaVik.Mobile.util.CommonUtil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public class MenuAdapter extends BaseAdapter {
	private LayoutInflater mInflater;

	private Bitmap mDefaultCoverBitmap;

	private Context mContext;

	private StateListDrawable drawable;

	/**
	 * Parallel to mThumbIds_b: both arrays must keep the same length and order, because getCount
	 * uses this one alone and getView indexes both by position.
	 */
	private Integer[] mThumbIds = { R.drawable.btn1_o, R.drawable.btn2_o,
			R.drawable.btn3_o, R.drawable.btn4_o, R.drawable.btn5_o,
			R.drawable.btn6_o, R.drawable.btn8_o, R.drawable.btn9_o,
			R.drawable.btn7_o };

	
	private Integer[] mThumbIds_b = { R.drawable.btn1_b, R.drawable.btn2_b,
			R.drawable.btn3_b, R.drawable.btn4_b, R.drawable.btn5_b,
			R.drawable.btn6_b, R.drawable.btn8_b, R.drawable.btn9_b,
			R.drawable.btn7_b };

	public MenuAdapter(Context context) {
		// 어댑터 작성.
		mInflater = LayoutInflater.from(context);
		mContext = context;
	}
	
	// 밀도
	private float getDisplayMetricsDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	// DIP -> px로 픽셀 정리
	private int getPixel(Context context, int dip) {
		float scale = getDisplayMetricsDensity(context);

		return scale == 1f ? dip : (int) ((dip * scale) + 0.5);
	}

	public int getCount() {
		return mThumbIds.length;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	// 데이터와 뷰를 연결.
	public View getView(int position, View ConvertView, ViewGroup Parent) {
		// The field is replaced on every call, so it only ever holds the drawable of the last cell
		// built.
		drawable = new StateListDrawable();
		try {
			// The slot 8 swap is made while position 1 is being built, so it reaches position 8
			// only when position 8's view is built after position 1's.
			if (position == 1){
				if (CommonUtil.IsLogin(mContext)) {
					mThumbIds[8] = R.drawable.btn72_o;
					mThumbIds_b[8] = R.drawable.btn72_b;
				} else {
					mThumbIds[8] = R.drawable.btn71_o;
					mThumbIds_b[8] = R.drawable.btn71_b;
				}
			}
			
			// ConvertView is not reused; every call inflates a new view.
			ImageView imageView = (ImageView) mInflater.inflate(
					R.layout.shelf_book, Parent, false);
			Drawable defaultCoverDrawable = mContext.getResources()
					.getDrawable(mThumbIds[position]);
			
			Drawable clickCoverDrawable = mContext.getResources()
					.getDrawable(mThumbIds_b[position]);		

			// A StateListDrawable uses the first state set that matches. These four entries cover
			// every combination of pressed and focused, so only the unpressed, unfocused state
			// shows the default image.
			drawable.addState(new int[] { -android.R.attr.state_pressed,
					android.R.attr.state_focused }, clickCoverDrawable); // 포커스 ON
		
			drawable.addState(new int[] { android.R.attr.state_pressed,
					android.R.attr.state_focused }, clickCoverDrawable); // 눌렸을떄
			
			drawable.addState(new int[] { android.R.attr.state_pressed,
					-android.R.attr.state_focused }, clickCoverDrawable);
			drawable.addState(new int[] { -android.R.attr.state_pressed,
					-android.R.attr.state_focused }, defaultCoverDrawable);

			imageView.setImageDrawable(drawable);
			return imageView;
		} catch (Exception e) {
			// If any step throws, the message is printed and getView returns null in place of a
			// view.
			System.out.println(e.getMessage());
		}
		return null;
	}
}
