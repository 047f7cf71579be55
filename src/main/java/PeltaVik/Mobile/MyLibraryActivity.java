/*
 * Shows the logged-in user's greeting and details, taken from CommonUtil, above four buttons.
 * Three buttons open the lent, lost and reserve lists with CLEAR_TOP; the NFC button only shows an
 * information dialog. The options menu, inflated from R.menu.argosmenu, opens the same screens as
 * the main grid. MyLibrary, WishBook and MobileId check the login state first and show a
 * dismiss-only dialog when no user is logged in.
 */
package PeltaVik.Mobile;

import PeltaVik.Mobile.Mylibrary.LentList;
import PeltaVik.Mobile.Mylibrary.LostList;
import PeltaVik.Mobile.Mylibrary.ReserveList;
import PeltaVik.Mobile.util.CommonUtil;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

public class MyLibraryActivity extends Activity {
	private static final String START = "ODISU_START";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mylibraryview);
		
		String libCode = getString(R.string.Loc);		
		String uId = CommonUtil.GetId(this);
		String Name = CommonUtil.GetName(this);
		String CdName = CommonUtil.GetCdName(this);
		String CcName = CommonUtil.GetCcName(this);
		String ChName = CommonUtil.GetChName(this);
		
		//텍스트 세팅
		String message = String.format("    안녕하세요 %s님\n" +
				                      "    소속명:%s\n" +
				                      "    신분명:%s\n" +
				                      "    상태 :%s",Name,CdName,CcName,ChName);		 
		
		TextView txtText = (TextView) findViewById(R.id.txtmylibrary);
		txtText.setText(message);
		
		//버튼 리스너 세팅
		ImageButton btnLentList = (ImageButton) findViewById(R.id.btnlent);
		ImageButton btnLost = (ImageButton) findViewById(R.id.btnlost);
		ImageButton btnReserve = (ImageButton) findViewById(R.id.btnreserve);
		ImageButton btnNfc = (ImageButton) findViewById(R.id.btnnfc);
		btnLentList.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent();
				// With CLEAR_TOP, an existing LentList in the task is brought forward and the
				// activities above it are removed, instead of another copy being stacked.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setClass(MyLibraryActivity.this, LentList.class);
				MyLibraryActivity.this.startActivity(intent);
			}
		});
		btnLost.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setClass(MyLibraryActivity.this, LostList.class);
				MyLibraryActivity.this.startActivity(intent);

			}		
		});
		btnReserve.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setClass(MyLibraryActivity.this, ReserveList.class);
				MyLibraryActivity.this.startActivity(intent);
			}		
		});
		// The NFC button opens no screen; it only shows a message with an OK button that closes
		// it.
		btnNfc.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				new AlertDialog.Builder(MyLibraryActivity.this)
				.setTitle(
						getString(R.string.alert_dialog_nfctitle))
				.setMessage(getString(R.string.alert_dialog_nfclent))
				.setPositiveButton(
						getString(R.string.alert_dialog_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int which) {
								dialog.dismiss();
								return;
							}
						}).show();

			}	
		});
		
	}
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.argosmenu, menu);
		// Returning true makes the inflated menu appear.
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		switch (item.getItemId()) {
		case R.id.Search:
			intent = new Intent();
			intent.setClass(MyLibraryActivity.this, MainActivity.class);
			// Sending START makes MainActivity skip its splash and server request and show the
			// grid at once.
			intent.putExtra(START, "1");
			startActivity(intent);
			return true;
		case R.id.NewBook:
			intent = new Intent();
			intent.setClass(MyLibraryActivity.this,
					SubMainActivity.class);
			intent.putExtra("ODISU_CURRENT", "1");
			MyLibraryActivity.this.startActivity(intent);
			return true;
		case R.id.MyLibrary:
			// When logged in, this starts another copy of this same screen without any flags, so
			// it adds a new entry to the back stack.
			boolean isLogin = CommonUtil.IsLogin(this);
			if (isLogin) {
				intent = new Intent();
				intent.setClass(this, MyLibraryActivity.class);
				startActivity(intent);
			} else {
				// Unlike MainActivity's login prompt, this dialog only closes and does not offer
				// the setup screen.
				new AlertDialog.Builder(this)
						.setMessage(R.string.not_login)
						.setPositiveButton(R.string.alert_dialog_ok,
								new DialogInterface.OnClickListener() {

									public void onClick(
											DialogInterface dialog,
											int which) {
										dialog.dismiss();
										return;
									}
								}).show();
			}
			return true;
		case R.id.WishBook:
			if (CommonUtil.IsLogin(this)) {
				intent = new Intent();
				intent.setClass(MyLibraryActivity.this,
						RequestWeb.class);
				MyLibraryActivity.this.startActivity(intent);
			} else {
				new AlertDialog.Builder(MyLibraryActivity.this)
						.setMessage(R.string.not_login)
						.setPositiveButton(R.string.alert_dialog_ok,
								new DialogInterface.OnClickListener() {

									public void onClick(
											DialogInterface dialog,
											int which) {
										dialog.dismiss();
										return;
									}
								}).show();
			}
			return true;
		case R.id.Board:
			intent = new Intent();
			intent.setClass(MyLibraryActivity.this,
					BoardActivity.class);
			MyLibraryActivity.this.startActivity(intent);
			return true;
		case R.id.MobileId:
			if (CommonUtil.IsLogin(this)) {
				intent = new Intent();
				intent.setClass(MyLibraryActivity.this,
						MobileIDActivity.class);
				MyLibraryActivity.this.startActivity(intent);
			} else {
				new AlertDialog.Builder(MyLibraryActivity.this)
						.setMessage(R.string.not_login)
						.setPositiveButton(R.string.alert_dialog_ok,
								new DialogInterface.OnClickListener() {

									public void onClick(
											DialogInterface dialog,
											int which) {
										dialog.dismiss();
										return;
									}
								}).show();
			}
			return true;
		case R.id.Infomation:
			intent = new Intent();
			intent.setClass(MyLibraryActivity.this,
					InfomationActivity.class);
			MyLibraryActivity.this.startActivity(intent);
			return true;
		case R.id.Setting:
			intent = new Intent();
			intent.setClass(MyLibraryActivity.this, setup.class);
			MyLibraryActivity.this.startActivity(intent);
			return true;
		default:
			// Returning false leaves any unhandled item id to the platform's default menu
			// handling.
			return false;

		}

	}
}
