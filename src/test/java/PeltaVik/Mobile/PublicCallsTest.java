/*
 * Calls app helpers directly, without going through any screen. It checks LentCheck's message
 * table, HexUtil's byte-to-hex forms and RestSearch.GetUserInfo against the login URL. It also
 * runs CommonUtil.getLibraryApp first with the other app absent and then with it registered. Each
 * test stands alone; only the getLibraryApp test changes shared state, by adding a package to the
 * shadow PackageManager between its two calls.
 */
package PeltaVik.Mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import PeltaVik.Mobile.Mylibrary.LentCheck;
import PeltaVik.Mobile.Mylibrary.UserInfo;
import PeltaVik.Mobile.util.CommonUtil;
import PeltaVik.Mobile.util.HexUtil;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import java.net.URL;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPackageManager;

public class PublicCallsTest extends AppTest {
	@Test
	public void lentCheckMessages() {
		Activity context = Robolectric.buildActivity(Activity.class).get();
		LentCheck check = new LentCheck();
		Set<String> messages = new HashSet<>();
		// Twenty codes: 1 to 18, then 20 and 99. The set must keep all twenty, so every message is
		// distinct and none is empty.
		int[] codes = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 20, 99 };
		for (int code : codes)
			messages.add(check.getMessage(context, code, ""));
		assertEquals(codes.length, messages.size());
		assertTrue(!messages.contains(""));
		assertEquals("", check.getMessage(context, 0, ""));
		assertEquals("", check.getMessage(context, 21, ""));
		// Code 19 reads its numbers from the third argument. With "x^3^5", 3 becomes the allowed
		// count and 5 the number currently lent.
		assertEquals("대출 가능 권수는 3권이며 현재 5권 대출중입니다.", check.getMessage(context, 19, "x^3^5"));
	}

	@Test
	public void hexStrings() {
		byte[] raw = { 0x01, (byte) 0xAB, 0x7F };
		// Bytes 0x01, 0xAB, 0x7F give 01AB7F, upper case with two digits per byte. The UID form
		// reverses the byte order to 7FAB01, and a null array gives null rather than an empty
		// string.
		assertEquals("01AB7F", HexUtil.getBytesToHexString(raw));
		assertEquals("7FAB01", HexUtil.getUIDBytesToHexString(raw));
		assertEquals("F0", HexUtil.getBytesToHexString((byte) 0xF0));
		assertNull(HexUtil.getBytesToHexString((byte[]) null));
	}

	@Test
	public void otherAppIsOfferedThenStarted() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// First call, with the other app not installed: a dialog offers it, and confirming starts
		// an intent whose data uses the market scheme.
		CommonUtil.getLibraryApp(activity, null);
		AlertDialog offer = dialogAfter(null);
		ok(offer);
		Uri store = shadowOf(activity).getNextStartedActivity().getData();
		assertEquals("market", store.getScheme());

		// The package is taken from the store link's id parameter, so the test registers exactly
		// the package getLibraryApp asks for, with a MAIN/LAUNCHER activity. The second call must
		// then start that activity instead of offering the store.
		ComponentName other = new ComponentName(store.getQueryParameter("id"), "Main");
		ShadowPackageManager packages = shadowOf(activity.getPackageManager());
		packages.addActivityIfNotPresent(other);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		packages.addIntentFilterForActivity(other, launcher);
		CommonUtil.getLibraryApp(activity, null);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(other, started.getComponent());
		assertEquals(Intent.ACTION_MAIN, started.getAction());
	}

	@Test
	public void userInfoFromLogin() throws Exception {
		// The password goes last, so one URL prefix serves both the right and the wrong password.
		String login = "http://library.example/WebLogin/svc/LoginService.svc/Login?loc=INDK&userid=testuser&userpw=";
		UserInfo user = new RestSearch().GetUserInfo(new URL(login + "test1234"));
		// All seven fields are joined with | so one assertion covers them. A wrong password gives
		// null, not a partly filled UserInfo.
		assertEquals("홍길동|testuser|test1234|INDK|일반회원|시민|정상", String.join("|", user.Name, user.Idno, user.Pwd,
				user.Loc, user.CcName, user.CdName, user.ChName));
		assertNull(new RestSearch().GetUserInfo(new URL(login + "wrong")));
	}
}
