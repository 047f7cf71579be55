/*
 * Hosts the app's main menu grid, shown after a splash or straight away. On a launch without the
 * START extra, it starts an HTTP GET for a server file, fades the intro image, and after 3000 ms
 * splashRunnable hides the image, builds the grid and routes the launching intent. With START
 * present, those same steps run at once. Search intents are forwarded to SubMainActivity through
 * onSearch, and a non-empty "userid" extra leads to the lent list or a login prompt. onPause
 * detaches the grid's drawables and clears mGrid; onRestart finds the grid again and gives it a
 * fresh MenuAdapter.
 */
package PeltaVik.Mobile;

import PeltaVik.Mobile.Mylibrary.LentList;
import PeltaVik.Mobile.Task.HttpGetTask;
import PeltaVik.Mobile.View.MainView;
import PeltaVik.Mobile.util.CommonUtil;
import PeltaVik.Mobile.util.MessageBox;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.List;

public class MainActivity extends Activity implements
		Animation.AnimationListener {
	/**
	 * Intent extra key; when present, onCreate skips the splash and the network request.
	 * MyLibraryActivity sets it to "1" for its Search menu item.
	 */
	private static final String START = "ODISU_START";
	private static final String URL = "DB_URL";
	private static final String PAGE_TITLE = "PAGE_TITLE";
	private static final String WEBDB_TYPE = "WEBDB_TYPE";
	/**
	 * FingerTracker sets this to true after ACTION_UP or ACTION_CANCEL and to false for any other
	 * touch action.
	 */
	private boolean mFingerUp = true;
	private ImageView main_img;
	/**
	 * Created with the activity on the main thread, so it posts splashRunnable back to the UI
	 * thread where views may be touched.
	 */
	Handler mHandler = new Handler();
	
	private View mGridPosition;
	private MainView mGrid;
	private Bundle mSavedState;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_main);
		// This copy is only used to test for START; handleSearchQuery is given getIntent() itself.
		Intent intent = new Intent(this.getIntent());
		if (intent.hasExtra(START)) {
			main_img = (ImageView) findViewById(R.id.intoroimg);
			main_img.setVisibility(ImageView.GONE);
			setupViews();
			handleSearchQuery(getIntent());
		} else {
			RestSearch search = new RestSearch();
			String REQURL = getString(R.string.Url);
			// The path is appended directly to the R.string.Url value, so that resource must end
			// with a slash for the two to join into a valid path.
			REQURL = REQURL + "apk/Server.ini";

			// Any exception thrown while starting the task is only logged, so the splash and menu
			// still appear without the server file.
			try {
				new HttpGetTask(this).execute(REQURL);
			} catch (Exception e) {
				Log.d("err", String.valueOf(e.getMessage()));
			}			
			main_img = (ImageView) findViewById(R.id.intoroimg);
			
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.alpha);
			main_img.startAnimation(animation);
			
			// The splash length comes from this fixed 3000 ms delay, not from the animation's own
			// duration.
			mHandler.postDelayed(splashRunnable, 3000);
		}
	}
	
	
	/**
	 * Posted by onCreate and removed by the exit dialog; removing it keeps setupViews and
	 * startActivity from running on an activity that is finishing.
	 */
	Runnable splashRunnable = new Runnable(){
		public void run(){
			main_img.setVisibility(ImageView.GONE);
			setupViews();
			handleSearchQuery(getIntent());
		}
	};

	// 새 인텐트로 호출될 때 이 메서드가 호출됨
	@Override
	protected void onNewIntent(Intent intent) {
		// Only ACTION_SEARCH is handled here; setIntent is not called, so getIntent() keeps
		// returning the original launch intent.
		super.onNewIntent(intent);

		// 검색 키를 눌렀을 때 ACTION_SEARCH 이벤트가 발생됨
		String action = intent.getAction();
		if (Intent.ACTION_SEARCH.equals(action)) {
			onSearch(intent);
		}
	}

	/**
	 * Routes an intent in one of three ways: ACTION_SEARCH goes to onSearch, ACTION_VIEW is
	 * re-sent with only its data URI so another activity can show it, and anything else is checked
	 * for a "userid" extra.
	 */
	private void handleSearchQuery(Intent sIntent) {
		String action = sIntent.getAction();
		if (Intent.ACTION_SEARCH.equals(action)) {
			onSearch(sIntent);
		} else if (Intent.ACTION_VIEW.equals(action)) {
			Intent intent = new Intent(Intent.ACTION_VIEW, sIntent.getData());
			startActivity(intent);
		} else {
			String intentType = sIntent.getStringExtra("type");
			String userid = sIntent.getStringExtra("userid");

			if (userid != null) {
				// compareTo("") is positive for any non-empty string, so an empty userid, like a
				// missing one, does nothing.
				if (userid.compareTo("") > 0) {
					boolean isLogin = CommonUtil.IsLogin(MainActivity.this);
					if (isLogin) {
						// A userid that differs from the logged-in id shows an error and offers
						// the setup screen; a matching id opens LentList.
						if (CommonUtil.GetId(MainActivity.this).compareTo(
								userid) != 0) {
							MessageBox msg = new MessageBox();
							msg.showAndActivity(
									MainActivity.this,
									getString(R.string.Argos_Login),
									getString(R.string.alert_dialog_pushid_error),
									new Intent(MainActivity.this, setup.class));
						} else {
							Intent lentintent = new Intent(MainActivity.this,
									LentList.class);
							// CLEAR_TOP reuses an existing LentList in the task and drops any
							// activities stacked above it.
							lentintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(lentintent);
						}
					} else {
						MessageBox msg = new MessageBox();
						msg.showAndActivity(MainActivity.this,
								getString(R.string.Argos_Login),
								getString(R.string.not_login), new Intent(
										MainActivity.this, setup.class));
					}
				}
			}
		}
	}

	/**
	 * super is not called, so Back always asks for confirmation before the app leaves; Cancel just
	 * closes the dialog.
	 */
	public void onBackPressed() {
		final String Message = getString(R.string.alert_dialog_exit_message);

		new AlertDialog.Builder(this)
				.setIcon(R.drawable.app_icon)
				.setMessage(Message)
				.setTitle(R.string.alert_dialog_exit)
				.setPositiveButton(R.string.alert_dialog_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// The task goes to the background and this activity is destroyed; a
								// splash still pending is dropped.
								mHandler.removeCallbacks(splashRunnable);
								moveTaskToBack(true);
								finish();
							}
						})
				.setNegativeButton(R.string.alert_dialog_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
								return;
							}
						}).show();

	}

	/**
	 * Below API 8, restarts the package directly. Otherwise, a background thread repeatedly
	 * rescans the running processes for this app's process name and restarts the package once that
	 * process ranks background or lower. Build.VERSION.SDK is a string, so it is parsed to an int
	 * first.
	 */
	public void requestKillProcess(Context context) {

		int sdk_int = Integer.parseInt(Build.VERSION.SDK);
		final Context contextR = context;
		if (sdk_int < 8) { // SDK Version Under 2.2
			ActivityManager am = (ActivityManager) context
					.getSystemService(Activity.ACTIVITY_SERVICE);
			am.restartPackage(this.getPackageName());
		} else { // SDK Version 2.2 and over
			new Thread(new Runnable() {
				@Override
				public void run() {
					ActivityManager am = (ActivityManager) contextR
							.getSystemService(Activity.ACTIVITY_SERVICE);

					String processName = getApplicationInfo().processName;

					while (true) {
						List<ActivityManager.RunningAppProcessInfo> procList = am
								.getRunningAppProcesses();

						// The breaks inside this loop leave only the for loop; the surrounding
						// while then takes a fresh process list on its next pass.
						for (ActivityManager.RunningAppProcessInfo i : procList) {
							if (i.processName.equals(processName)) {
								System.out.println(processName);
								// Larger importance values mean less important, so any value at or
								// above IMPORTANCE_BACKGROUND counts as backgrounded; otherwise
								// the thread yields before scanning again.
								if (i.importance >= ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
									am.restartPackage(getPackageName());
									break;
								} else
									Thread.yield();
								break;
							}
						}
					}
				}
			}, "Process Killer").start();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// getCount gives the adapter's item count (9), but getChildAt only returns attached
		// children, so positions without a view come back null and are skipped.
		GridView grid = (GridView) findViewById(R.id.grid_shelves);
		int count = grid.getCount();
		for (int i = 0; i < count; i++) {
			ImageView imageView = (ImageView) grid.getChildAt(i);
			if (imageView == null)
				continue;
			Drawable drawable = imageView.getDrawable();
			if (drawable != null) {
				// Note: For BitmapDrawable, you should also call
				// mCacheBitmap.recycle(), but in our case we don't
				// have the reference so we are counting on getting
				// rid of the cached bitmap by GC.
				drawable.setCallback(null);
			}
		}

		// Cleared here so that onRestart looks the grid up again before setting a new adapter.
		mGrid = null;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Re-draw the list
		MenuAdapter adapter = new MenuAdapter(this);

		if (mGrid == null) {
			mGrid = (MainView) findViewById(R.id.grid_shelves);
		}

		mGrid.setAdapter(adapter);
	}

	// Called when the user hits the search key
	private void onSearch(Intent intent) {
		// Reuses the incoming intent, so its action and extras carry over; the query is also
		// copied under the key "ODISU_SERACH".
		intent.setClass(MainActivity.this, SubMainActivity.class);
		String word = intent.getStringExtra(SearchManager.QUERY);
		intent.putExtra("ODISU_SERACH", word);
		startActivity(intent);
	}

	



	/**
	 * fromTop chooses slide_in, otherwise slide_out_top; the panel is made visible in the same
	 * step the animation starts.
	 */
	private void showPanel(View panel, boolean fromTop) {
		Animation anim = AnimationUtils.loadAnimation(this,
				fromTop ? R.anim.slide_in : R.anim.slide_out_top);
		panel.startAnimation(anim);
		panel.setVisibility(View.VISIBLE);
	}

	/**
	 * Binds the adapter and every grid listener; it must run before the grid can respond to taps.
	 * It is called only after the splash, or immediately when START is present.
	 */
	private void setupViews() {
		MenuAdapter ma = new MenuAdapter(this);
		mGrid = (MainView) findViewById(R.id.grid_shelves);
		mGrid.setVisibility(View.VISIBLE);
		mGrid.setTextFilterEnabled(true);
		mGrid.setAdapter(ma);
		mGrid.setOnFocusChangeListener(new FocusChanger());
		mGrid.setOnTouchListener(new FingerTracker());
		mGrid.setOnItemSelectedListener(new SelectionTracker());
		mGrid.setOnItemClickListener(new BookViewer());

		this.registerForContextMenu(mGrid);
	}

	private class FingerTracker implements View.OnTouchListener {
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			mFingerUp = action == MotionEvent.ACTION_UP
					|| action == MotionEvent.ACTION_CANCEL;
			// Returning false lets the grid still handle the touch itself, so taps and scrolling
			// work as usual.
			return false;
		}
	}

	private class BookViewer implements AdapterView.OnItemClickListener {
		// 밀도
		private float getDisplayMetricsDensity(Context context) {
			return context.getResources().getDisplayMetrics().density;
		}

		// DIP -> px로 픽셀 정리
		private int getPixel(Context context, int dip) {
			float scale = getDisplayMetricsDensity(context);

			return scale == 1f ? dip : (int) ((dip * scale) + 0.5);
		}

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// 메인 메뉴 삽입
			switch(position){
			case 0:
				// Position 0 opens the platform search UI instead of starting a screen itself.
				MainActivity.this.onSearchRequested();				 
				break;
			case 1:	
				Intent allintent = new Intent();
				allintent.setClass(MainActivity.this, SubMainActivity.class);
				// Uses the same "ODISU_CURRENT" value "1" as the NewBook item in
				// MyLibraryActivity's options menu.
				allintent.putExtra("ODISU_CURRENT", "1");
				MainActivity.this.startActivity(allintent);
				break;
			case 2:	
				// Positions 2, 3, 6 and 7 require a login; without one, the MessageBox offers an
				// intent to the setup screen.
				boolean isLogin = CommonUtil.IsLogin(MainActivity.this);
				if (isLogin) {
					Intent lentintent = new Intent();
					lentintent.setClass(MainActivity.this,
							MyLibraryActivity.class);
					MainActivity.this.startActivity(lentintent);
				} else {
					MessageBox msg = new MessageBox();
					msg.showAndActivity(MainActivity.this,
							getString(R.string.Argos_Login),
							getString(R.string.not_login), new Intent(
									MainActivity.this, setup.class));
				}
				break;
			case 3:
				if (CommonUtil.IsLogin(MainActivity.this)) {
					Intent Bookintent = new Intent();
					Bookintent.setClass(MainActivity.this,
							RequestWeb.class);
					MainActivity.this.startActivity(Bookintent);
				} else {
					MessageBox msg = new MessageBox();
					msg.showAndActivity(MainActivity.this,
							getString(R.string.Argos_Login),
							getString(R.string.not_login), new Intent(
									MainActivity.this, setup.class));
				}
				break;
			case 4:
				Intent Boardintent = new Intent();
				Boardintent.setClass(MainActivity.this,
						BoardActivity.class);
				MainActivity.this.startActivity(Boardintent);
				break;
			case 5:
				Intent Infointent = new Intent();
				Infointent.setClass(MainActivity.this,
						InfomationActivity.class);
				MainActivity.this.startActivity(Infointent);
				break;
			case 6:
				if (CommonUtil.IsLogin(MainActivity.this)) {
					Intent Webidintent = new Intent();
					Webidintent.setClass(MainActivity.this,
							webDbActivity.class);
					Webidintent.putExtra(PAGE_TITLE,
							getString(R.string.webdb_title));
					MainActivity.this.startActivity(Webidintent);
				} else {
					MessageBox msg = new MessageBox();
					msg.showAndActivity(MainActivity.this,
							getString(R.string.Argos_Login),
							getString(R.string.not_login), new Intent(
									MainActivity.this, setup.class));
				}
				break;
			case 7:
				if (CommonUtil.IsLogin(MainActivity.this)) {
					Intent Webidintent = new Intent();
					Webidintent.setClass(MainActivity.this,
							webDbActivity.class);
					Webidintent.putExtra(PAGE_TITLE,
							getString(R.string.webdb_title));
					// Position 7 differs from position 6 only by this WEBDB_TYPE extra.
					Webidintent.putExtra(WEBDB_TYPE,"1");
					MainActivity.this.startActivity(Webidintent);
				} else {
					MessageBox msg = new MessageBox();
					msg.showAndActivity(MainActivity.this,
							getString(R.string.Argos_Login),
							getString(R.string.not_login), new Intent(
									MainActivity.this, setup.class));
				}
				break;
			case 8:
				Intent Settingintent = new Intent();
				Settingintent.setClass(MainActivity.this,
						setup.class);
				MainActivity.this.startActivity(Settingintent);
				break;
			// The adapter supplies nine items (0 through 8), so this branch is reached only if
			// that count changes.
			default:
				MessageBox msg = new MessageBox();
				msg.show(MainActivity.this,
						getString(R.string.app_name),
						getString(R.string.alert_dialog_menu));
				break;
			}
			System.out.println( String.valueOf(position));			
		}
	}

	/**
	 * Refreshing the drawable state lets the StateListDrawable from MenuAdapter switch to its
	 * focused image.
	 */
	private class FocusChanger implements View.OnFocusChangeListener {
		public void onFocusChange(View v, boolean hasFocus) {
			v.refreshDrawableState();
		}
	}

	private class SelectionTracker implements AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	/**
	 * These callbacks do nothing; the splash timing is driven by mHandler instead.
	 */
	@Override
	public void onAnimationEnd(Animation arg0) {
	}

	@Override
	public void onAnimationRepeat(Animation arg0) {
	}

	@Override
	public void onAnimationStart(Animation arg0) {
	}

}
