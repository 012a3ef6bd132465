package com.zenbero.android.mconnectv3.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zenbero.android.mconnectv3.McApplication;
import com.zenbero.android.mconnectv3.ws.econnect.model.commonservice.ModuleLicense;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Settings and the login survive the process: persist, then populate, gives back what was stored. */
@RunWith(RobolectricTestRunner.class)
public class ContextPersistenceTest {

	@Test
	public void configContextPersistThenPopulate() {
		Context app = RuntimeEnvironment.getApplication();
		ConfigContext config = ConfigContext.getInstance();
		config.setServiceType(McEnums.ServiceType.CCONNECT);
		config.setServiceUrl("http://127.0.0.1:18765/WS.asmx");
		config.setPropertyId(7);
		config.setAppUpdate(false);
		config.persist(app);

		config.setServiceType(McEnums.ServiceType.ECONNECT);
		config.setServiceUrl("changed");
		config.setPropertyId(0);
		config.setAppUpdate(true);
		config.populate(app);

		assertEquals(McEnums.ServiceType.CCONNECT, config.getServiceType());
		assertEquals("http://127.0.0.1:18765/WS.asmx", config.getServiceUrl());
		assertEquals(7, config.getPropertyId());
		assertFalse(config.isAppUpdate());
	}

	@Test
	public void sessionContextPersistThenPopulateKeepsCredentialsSecret() {
		Context app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof McApplication);
		SessionContext session = SessionContext.getInstance();
		session.setLogin(true);
		session.setFcsUserId(42);
		session.setUsername("runner1");
		session.setPassword("s3cret-pass");
		session.setWsSessionId("ws-1");
		session.persist(app);

		session.setLogin(false);
		session.setFcsUserId(-1);
		session.setUsername(null);
		session.setPassword(null);
		session.populate(app);

		assertTrue(session.isLogin());
		assertTrue(((McApplication) app).isLogin());
		assertEquals(42, session.getFcsUserId());
		assertEquals("runner1", session.getUsername());
		assertEquals("s3cret-pass", session.getPassword());
		assertEquals("ws-1", session.getWsSessionId());
		// the password is kept in SecurePreferences, never as plain text
		for (Object stored : app.getSharedPreferences("spref", Context.MODE_PRIVATE).getAll().values()) {
			assertFalse(String.valueOf(stored).contains("s3cret-pass"));
		}
	}

	@Test
	public void sessionContextKeepsTheLicensedModules() {
		Context app = RuntimeEnvironment.getApplication();
		SessionContext session = SessionContext.getInstance();
		ModuleLicense module = new ModuleLicense();
		module.setGuestRequest(true);
		module.setMinibar(true);
		session.setModule(module);
		session.persist(app);

		session.setModule(null);
		session.populate(app);

		assertTrue(session.getModule().isGuestRequest());
		assertTrue(session.getModule().isMinibar());
		assertFalse(session.getModule().isInterDeptRequest());
	}
}
