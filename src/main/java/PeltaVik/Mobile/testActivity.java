/*
 * Test screen whose invoke button calls RestSearch.DoWebService with fixed arguments, parses the
 * reply with getDataSet and logs the RNO field of every returned row.
 */
package PeltaVik.Mobile;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;
import java.util.HashMap;

public class testActivity extends Activity {
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.test);
		
		Button btnAction = (Button) findViewById(R.id.invoke);

		btnAction.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				try {
					RestSearch rest = new RestSearch();
					
					String retval = rest.DoWebService("library.example", "INDK", "testuser", "2011-05-06", "2011-05-06");
					
					ArrayList<HashMap<String, String>> rs = rest.getDataSet(retval);
					// A null data set logs nothing; any exception, including a row without RNO, is
					// logged under the "Err" tag.
					if(rs != null)
					{
						for(int i=0; i < rs.size();i++)
						{
							Log.d("RNO",  rs.get(i).get("RNO").toString());	
						}
					}

				} catch (Exception Err) {
					
					Log.d("Err",Err.getMessage());
				}
				
				
			}
		});
	}

	
}
