/*
 * Holds the activity and the parsed result for a subclass, which supplies the button count,
 * labels, actions and title resource. Shared helpers read a custom search URL preference, ask for
 * confirmation before an action, and run the wish-book request. That request checks the login,
 * fetches book details and request types over the network, fills a form, and on OK sends the
 * request and shows the server's answer. The network calls run on whichever thread calls
 * openBookRequest.
 */
package PeltaVik.Mobile.android.result;

import PeltaVik.Mobile.R;
import PeltaVik.Mobile.RestSearch;
import PeltaVik.Mobile.Search.NaverInfo;
import PeltaVik.Mobile.setup;
import PeltaVik.Mobile.util.CommonUtil;
import PeltaVik.Mobile.util.MessageBox;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import com.google.zxing.client.result.ParsedResult;

/**
 * Base of the scan result handlers: the buttons a result offers, and the wish-book request that an
 * ISBN leads to.
 */
public abstract class ResultHandler {
	/**
	 * Used for preferences, string resources, dialogs and the form's inflater.
	 */
	private final Activity activity;
	private final ParsedResult result;

	ResultHandler(Activity activity, ParsedResult result) {
		this.activity = activity;
		this.result = result;
	}

	public final ParsedResult getResult() {
		return result;
	}

	/**
	 * The capture screen makes one button for each index from 0 to getButtonCount() minus one.
	 */
	public abstract int getButtonCount();

	public abstract int getButtonText(int index);

	public abstract void handleButtonPress(int index);

	/**
	 * A string resource id; the capture screen resolves it with getString and shows it above the
	 * result's display text.
	 */
	public abstract int getDisplayTitle();

	final String parseCustomSearchURL() {
		String url = PreferenceManager.getDefaultSharedPreferences(activity)
				.getString("preferences_custom_product_search", null);
		// An unset preference and one holding only whitespace both come back as null, so callers
		// test only for null; for example "  " gives null and "x" gives "x".
		if (url != null && url.trim().length() == 0)
			return null;
		return url;
	}

	final void showNotOurResults(final int index, final DialogInterface.OnClickListener proceedListener) {
		new AlertDialog.Builder(activity)
				.setMessage(R.string.msg_not_our_results)
				.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The result button's index is passed on, not the dialog's own which
						// value, so the listener learns which result button led here.
						proceedListener.onClick(dialog, index);
					}
				}).show();
	}

	/**
	 * 희망도서 신청: looks the ISBN up, shows the request form filled in, and saves it on OK.
	 */
	final void openBookRequest(String isbn) {
		// Without a stored login the user gets a message box whose follow-up starts setup, and no
		// network call is made.
		if (!CommonUtil.IsLogin(activity)) {
			new MessageBox().showAndActivity(activity, activity.getString(R.string.Argos_Login),
					activity.getString(R.string.not_login), new Intent(activity, setup.class));
			return;
		}
		final String Url = activity.getString(R.string.Url);
		final String Loc = activity.getString(R.string.Loc);
		NaverInfo info = null;
		ArrayList<String> types = null;
		RestSearch Search = new RestSearch();
		try {
			// Both lookups share one try block. A failure in either one shows the network error
			// and returns before the form is built.
			info = Search.SearchNaver(new URL(Url + "Search/svc/SearchService.svc/SearchNaver?isbn=" + isbn));
			types = Search.GetErnItem(activity, Loc);
		} catch (Exception e) {
			new MessageBox().show(activity, activity.getString(R.string.app_name),
					activity.getString(R.string.lent_error_network));
			return;
		}

		View form = LayoutInflater.from(activity).inflate(R.layout.alert_dialog_text_entry, null);
		final Spinner spinner = (Spinner) form.findViewById(R.id.spinner1);
		final EditText title = (EditText) form.findViewById(R.id.req_title);
		final EditText auth = (EditText) form.findViewById(R.id.req_auth);
		final EditText pub = (EditText) form.findViewById(R.id.req_pub);
		final EditText price = (EditText) form.findViewById(R.id.req_price);
		final EditText isbnText = (EditText) form.findViewById(R.id.req_isbn);
		// A null type list gives an empty spinner instead of a null list in the adapter.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,
				android.R.layout.simple_spinner_item, types == null ? new ArrayList<String>() : types);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		isbnText.setText(isbn);
		// If the book lookup returned nothing, the text fields stay blank for the user to fill in;
		// the ISBN field is always filled.
		if (info != null) {
			title.setText(info.Title);
			auth.setText(info.Auth);
			pub.setText(info.Publish);
			price.setText(info.Price);
		}

		new AlertDialog.Builder(activity)
				.setTitle(R.string.req_title)
				.setView(form)
				.setPositiveButton(R.string.button_reqok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String message;
						try {
							// the spinner shows "Description(CType)"
							String item = String.valueOf(spinner.getSelectedItem());
							// Takes the text between the last "(" and the final character, so
							// "Book(M)" gives "M". An item with no "(" gives lastIndexOf -1, and
							// then only the last character is dropped.
							String CType = item.substring(item.lastIndexOf('(') + 1, item.length() - 1);
							// The id and every value the user can edit are URL-encoded as UTF-8;
							// Url and Loc come from resources and are appended unchanged.
							String action = Url + "Mylibrary/svc/GetMyLibraryService.svc/LibReqSave?Loc=" + Loc
									+ "&Idno=" + URLEncoder.encode(CommonUtil.GetId(activity), "UTF-8")
									+ "&CType=" + URLEncoder.encode(CType, "UTF-8")
									+ "&Title=" + URLEncoder.encode(title.getText().toString(), "UTF-8")
									+ "&Auth=" + URLEncoder.encode(auth.getText().toString(), "UTF-8")
									+ "&Pub=" + URLEncoder.encode(pub.getText().toString(), "UTF-8")
									+ "&Price=" + URLEncoder.encode(price.getText().toString(), "UTF-8")
									+ "&Isbn=" + URLEncoder.encode(isbnText.getText().toString(), "UTF-8");
							message = new RestSearch().LibReqSave(new URL(action));
							// An empty reply counts as success and shows the req_alert text; any
							// other reply is shown as the server wrote it.
							if (message.compareTo("") == 0)
								message = activity.getString(R.string.req_alert);
						} catch (Exception e) {
							// Any failure, whether in encoding, in building the URL or in the
							// call, ends with the network error text, so the user always gets an
							// answer.
							message = activity.getString(R.string.lent_error_network);
						}
						new MessageBox().show(activity, activity.getString(R.string.req_title), message);
					}
				})
				.setNegativeButton(R.string.alert_dialog_cancel, null)
				.show();
	}
}
