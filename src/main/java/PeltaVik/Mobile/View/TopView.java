/*
 * A title bar that inflates a layout holding home and login buttons and a title. The attribute
 * constructor reads the title from the android:text resource and swaps in a logout image when the
 * user is logged in. It also wires both click handlers and sets left margins so the title sits
 * near the screen's center. The one-argument constructor only inflates and finds the views, so it
 * sets no listeners or margins. Clicks start activities from mcontext.
 */
package PeltaVik.Mobile.View;

import PeltaVik.Mobile.MainActivity;
import PeltaVik.Mobile.R;
import PeltaVik.Mobile.setup;
import PeltaVik.Mobile.util.CommonUtil;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class TopView extends RelativeLayout
{ 
	private ImageButton HomeButton;
	private ImageButton LoginButton;
	private TextView	txtTitle;
	/**
	 * The context this TopView was constructed with; its click handlers launch from it.
	 */
	private Context mcontext=null;

	/**
	 * Extra key set to "1" on each intent that returns to MainActivity.
	 */
	private static final String START = "ODISU_START"; 

	public TopView(Context context)
	{ 
		super(context);

		String infService = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater li = (LayoutInflater)getContext().getSystemService( infService );
		li.inflate(R.layout.topview, this, true);
		
		HomeButton  = (ImageButton) findViewById(R.id.btnhome);
		LoginButton = (ImageButton) findViewById(R.id.btnlogin);
		
		txtTitle = (TextView) findViewById(R.id.title);
		
		mcontext = context; 
	} 

	public TopView(Context context, AttributeSet attr)
	{ 
		super(context, attr);
		
		int resourceid = 0;
		mcontext = context; 
		
		String infService = Context.LAYOUT_INFLATER_SERVICE;

	 	Display d = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		
		// The screen width in pixels is the basis for centering the title.
		int phonewidth = d.getWidth(); 
		int phoneheight = d.getHeight();
		
		// Yields 0 when android:text is missing or is not a resource reference. The string lookup
		// that follows needs a real resource id.
		resourceid = attr.getAttributeResourceValue("http://schemas.android.com/apk/res/android","text", 0);
		String textValue = context.getString(resourceid);
		
		LayoutInflater li = (LayoutInflater)getContext().getSystemService( infService );
		li.inflate(R.layout.topview, this, true);

		HomeButton  = (ImageButton) findViewById(R.id.btnhome);
		LoginButton = (ImageButton) findViewById(R.id.btnlogin);
		
		if( CommonUtil.IsLogin(context) )
			LoginButton.setImageResource(R.drawable.logout);
 
		HomeButton.setOnClickListener(new GoHomeClick() ); 
		
		LoginButton.setOnClickListener(new ButtonClick() );

		 
		txtTitle = (TextView) findViewById(R.id.title); 
		
		// The title's pixel width is measured with the TextView's own paint, before the text is
		// set.
		float fontsize = txtTitle.getPaint().measureText( textValue );
		int homewidth  = getPixel(context, 65);
		// Example: a 480-px screen, a 120-px title and density 1.5 give homewidth 98, so the
		// margin is (480 - 120) / 2 - 98 = 82.
		int Menuleftmargin  = ((phonewidth - (int) fontsize) / 2) - homewidth;
		int loginmargin = Menuleftmargin;

		RelativeLayout.LayoutParams layTitle = (RelativeLayout.LayoutParams)txtTitle.getLayoutParams();
		layTitle.leftMargin = Menuleftmargin;
		txtTitle.setLayoutParams(layTitle);

		RelativeLayout.LayoutParams layButton = (RelativeLayout.LayoutParams)LoginButton.getLayoutParams();
		// The login button gets the same left margin as the title.
		layButton.leftMargin = loginmargin;
		LoginButton.setLayoutParams(layButton);

		RelativeLayout.LayoutParams layHome = (RelativeLayout.LayoutParams)HomeButton.getLayoutParams();
		layHome.leftMargin = 5;
		HomeButton.setLayoutParams(layHome);
		
		txtTitle.setText(textValue);
	}

	private float getDisplayMetricsDensity(Context context)
	{
		return context.getResources().getDisplayMetrics().density;
	}

	private int getPixel(Context context, int p)
	{
		float density = getDisplayMetricsDensity(context);
		if(density != 1.0f) p = (int)(p * density + 0.5);
		return p;
	}
	
	public void setText(String txt)
	{
		// Looks the title view up again, so it works with either constructor.
		TextView txtTitle = (TextView) findViewById(R.id.title);
		txtTitle.setText(txt);
	}

	private class ButtonClick implements OnClickListener 
	{
	    public void onClick(View v) {
	    	
	    	// Login state is checked at click time, not when the view is built. A logged-in user
	    	// is logged out and sent back to MainActivity, and anyone else is sent to setup.
	    	if( CommonUtil.IsLogin(mcontext) )
	    	{
	    		CommonUtil.Logout(mcontext);
	    		Intent intent = new Intent();
				intent.putExtra(START, "1"); 
				intent.setClass(mcontext, MainActivity.class); 
				mcontext.startActivity(intent); 
	    	}
	    	else
	    	{
	    		Intent intent = new Intent();
				intent.setClass(mcontext, setup.class); 
				mcontext.startActivity(intent);  
	    	}
	    	 
	    }
	}
	
	private class GoHomeClick implements OnClickListener 
	{
	    public void onClick(View v) {

    		Intent intent = new Intent();
			intent.putExtra(START, "1"); 
			intent.setClass(mcontext, MainActivity.class); 
			mcontext.startActivity(intent); 
	    }
	}

}
