/*
 * Tests ECService.getCompositeLogin under Robolectric against the ServerTest server. A good login
 * must overwrite session and preference values from the reply, an empty config value must fall
 * back to its default, and an unreachable URL must give null. The @Before hook points the shared
 * ConfigContext singleton at the server before each test.
 */
package com.zenbero.android.mconnectv3.ws.econnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zenbero.android.mconnectv3.ServerTest;
import com.zenbero.android.mconnectv3.common.ConfigContext;
import com.zenbero.android.mconnectv3.common.SessionContext;
import com.zenbero.android.mconnectv3.common.util.PrefsUtil;
import com.zenbero.android.mconnectv3.ws.cconnect.model.securityservice.LoginResponse;
import com.zenbero.android.mconnectv3.ws.econnect.model.commonservice.ModuleLicense;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** ECService's login against the server stand-in, and a call that reaches nothing. */
@RunWith(RobolectricTestRunner.class)
public class ECServiceLoginTest extends ServerTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void pointAtServer() {
		ConfigContext.getInstance().setServiceUrl(server.url());
	}

	@Test
	public void loginFillsTheSessionAndThePrefsTheReplyCarries() {
		// Seeding true and 10 first makes the later assertFalse and timeout checks meaningful,
		// since a login that left these untouched would fail them.
		ModuleLicense earlier = new ModuleLicense();
		earlier.setMyJob(true);
		SessionContext.getInstance().setModule(earlier);
		PrefsUtil.setTimeout(ctx, 10);

		LoginResponse r = ECService.getInstance().getCompositeLogin(ctx, "alice", "alice123");
		assertEquals("0", r.getReturnCode());
		assertEquals(101L, r.getUserId().longValue());
		assertEquals("Housekeeping", r.getUserDepartment());
		// the reply licenses no module, and that replaces the earlier licence, also in the stored session
		assertFalse(SessionContext.getInstance().getModule().isMyJob());
		assertFalse(PrefsUtil.getSessionPrefs(ctx).getMyJob());
		assertEquals(30, PrefsUtil.getTimeout(ctx));
		assertEquals("dd MMM yyyy", PrefsUtil.getDateFormat(ctx));
		assertEquals(2, PrefsUtil.getEnDeptId(ctx));
		assertTrue(PrefsUtil.getGuestHistoryConfig(ctx).isWeek1());
		assertFalse(PrefsUtil.getGuestHistoryConfig(ctx).isMonth3());
		assertTrue(PrefsUtil.getConditionList(ctx).contains("Needs repair"));
	}

	@Test
	public void anEmptyQrCloseSettingTakesItsDefault() {
		PrefsUtil.setmConnectQrCloseGuestJob(ctx, 1);
		// row hands back the live array the server answers from, so blanking row[1] changes the
		// next login's reply; the finally puts back "0" even if the login fails.
		String[] row = server.row("config", 0, "mCONNECT_QR_CODE_CLOSE_GUEST_JOB");
		row[1] = "";
		try {
			assertEquals("0", ECService.getInstance().getCompositeLogin(ctx, "alice", "alice123").getReturnCode());
		} finally {
			row[1] = "0";
		}
		// The 1 stored beforehand must become 0, so the empty value maps to the default instead of
		// keeping the old setting.
		assertEquals(0, PrefsUtil.getmConnectQrCloseGuestJob(ctx));
		assertEquals(30, PrefsUtil.getTimeout(ctx));
	}

	@Test
	public void unreachableUrlGivesNullAndAThrowable() {
		// Port 1 on loopback normally has no listener, so the call fails to connect; ECService
		// then returns null and keeps the cause for getThrowable.
		ConfigContext.getInstance().setServiceUrl("http://127.0.0.1:1/WS.asmx");
		ECService ec = ECService.getInstance();
		assertNull(ec.getCompositeLogin(ctx, "alice", "alice123"));
		assertNotNull(ec.getThrowable());
	}
}
