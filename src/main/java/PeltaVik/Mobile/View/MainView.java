/*
 * A GridView that paints a tiled shelf bitmap behind its children, a logo at the top-left corner,
 * and, while the grid is empty, a left and a right decoration. The two constructors that take
 * attributes call load, which decodes the shelf image named by the view's styleable attribute and
 * the fixed drawables into fields. dispatchDraw reads those fields on each draw and then lets
 * GridView draw the children on top. The one-argument constructor does not call load.
 */
package PeltaVik.Mobile.View;

import PeltaVik.Mobile.R;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class MainView extends GridView 
{
	private Context mcontext=null;
	private Bitmap  mLogo;
	private Bitmap  mShelfBackground;
	private Bitmap  mWebLeft;
	private Bitmap  mWebRight;
	private int mShelfWidth;
	private int mShelfHeight;
	private int mWebRightWidth;
	private Bitmap mBookImg1; 
	private Bitmap mBookImg2;
	
	public MainView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		mcontext = context;
		load(context, attrs, defStyle);
    }
	
	public MainView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mcontext = context;
		load(context, attrs, 0);
    }

	public MainView(Context context) 
	{
		super(context);
		mcontext = context;
	}
	
	private void init(Context context)
	{	
	}
	
	private float getDisplayMetricsDensity(Context context)
	{	
		return context.getResources().getDisplayMetrics().density;
	}
	
	private int getPixel(Context context, int p)
	{
		float density = getDisplayMetricsDensity(context);
		// Converts dp to pixels, rounding to the nearest pixel: 65 at density 1.5 gives 97.5 +
		// 0.5, which truncates to 98.
		if(density != 1.0f) p = (int)(p * density + 0.5);
		return p;
	}
	
	private void load(Context context, AttributeSet attrs, int defStyle)
	{
		try
		{
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ShelvesView, defStyle, 0);
			Resources r = getResources();
			int rId = a.getResourceId(0, 0);
			Bitmap bmp = BitmapFactory.decodeResource(r, rId);
			// The shelf size and bitmap are set only when decoding succeeds, so otherwise the size
			// fields stay 0.
			if (bmp != null) 
			{
				mShelfWidth = bmp.getWidth();
				mShelfHeight = bmp.getHeight();
				mShelfBackground = bmp;
			}
			mLogo = BitmapFactory.decodeResource(r, R.drawable.logo_top);
			mWebLeft = BitmapFactory.decodeResource(r, R.drawable.web_left);
			Bitmap bitmapWebRight = BitmapFactory.decodeResource(r, R.drawable.web_right);
			mWebRightWidth = bitmapWebRight.getWidth();
			mWebRight = bitmapWebRight;
			// Recycling is skipped if an earlier step throws, because the catch follows.
			a.recycle();
		}
		catch(Exception ex)
		{
			System.out.println( ex.getMessage() );
		}
	}
	
	protected void dispatchDraw(Canvas canvas)
	{
		int count = this.getChildCount();
		int top = 0;
		try
		{
			if (count > 0)
			{
				View child = this.getChildAt(0);
				// Tiling starts at the first visible child's top so the shelf rows move with
				// scrolling. With no children it starts at 0.
				top = child.getTop();
			}
			int width = mShelfWidth;
			int height = mShelfHeight;
			int right = this.getWidth();
			int bottom = this.getHeight();
			Bitmap bm = mShelfBackground;
			
			Bitmap logo = mLogo;
			
			// Columns step by the shelf width across the view, and rows step from top to bottom by
			// its height. A view 480 wide with a 160-wide shelf draws at x = 0, 160 and 320.
			for (int x = 0; x < right; x += width)
			{
				for (int y = top; y < bottom; y += height)
				{
					canvas.drawBitmap(bm, x, y, null);
				}
			}
			if( count == 0 )
			{
				canvas.drawBitmap(mWebLeft, 0, top+ 1, null);
				// The right decoration is aligned flush to the right edge and placed one shelf row
				// lower than the left one.
				canvas.drawBitmap(mWebRight, right-mWebRightWidth, top+height+ 1, null);
			}
			canvas.drawBitmap(logo, 0, 0, null);
			// Children are drawn last, over the shelves and the logo.
			super.dispatchDraw(canvas);
		}
		catch(Exception ex)
		{
			System.out.println(ex.getMessage());
		}
	}
}
