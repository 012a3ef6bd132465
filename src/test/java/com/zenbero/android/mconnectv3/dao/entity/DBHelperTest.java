/*
 * Exercises the local database caches. Runners saved through DBHelper are counted and searched by
 * a name fragment, ignoring case, and by an optional department. Language rows written through
 * DatabaseHelper feed the string map that McUtils builds. updateResourceStringMap runs after the
 * rows are stored, because getResourceString reads that map rather than the tables.
 */
package com.zenbero.android.mconnectv3.dao.entity;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.zenbero.android.mconnectv3.R;
import com.zenbero.android.mconnectv3.common.DatabaseHelper;
import com.zenbero.android.mconnectv3.common.util.McUtils;
import com.zenbero.android.mconnectv3.manager.model.LanguageDetail;
import com.zenbero.android.mconnectv3.manager.model.LanguageResource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** The local caches the services read before asking the server. */
@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	/**
	 * Builds a runner with only the id, full name and department that the queries filter on.
	 */
	private static Runner runner(long id, String name, Long dept) {
		Runner r = new Runner();
		r.setRunnerId(id);
		r.setFullname(name);
		r.setDepartmentId(dept);
		return r;
	}

	@Test
	public void cachedRunnersAreFilteredByNameAndDepartment() {
		// Clears first so that rows left by an earlier run do not change the counts.
		DBHelper.clearCache(ctx);
		DBHelper.saveRunners(ctx, Arrays.asList(runner(1, "Ann Lee", 10L), runner(2, "Bob O'Neil", 20L),
				runner(3, "Lee Chan", 20L)));
		assertEquals(3, DBHelper.getRunnerCount(ctx));
		// An empty term with a null department matches every cached runner.
		assertEquals(3, DBHelper.queryRunners(ctx, "", null).size());

		List<Runner> lee = DBHelper.queryRunners(ctx, "lee", null);
		assertEquals(2, lee.size());
		// lee matches Ann Lee and Lee Chan whatever the case. Ann Lee comes first, and department
		// 20 narrows the match to Lee Chan, id 3.
		assertEquals("Ann Lee", lee.get(0).getFullname());
		assertEquals(Long.valueOf(3), DBHelper.queryRunners(ctx, "lee", 20L).get(0).getRunnerId());
		// A term holding an apostrophe still finds its one runner.
		assertEquals(1, DBHelper.queryRunners(ctx, "O'Neil", null).size());

		DBHelper.clearCache(ctx);
		assertEquals(0, DBHelper.getRunnerCount(ctx));
	}

	@Test
	public void serverTranslationsReplaceScreenTexts() {
		DatabaseHelper db = DatabaseHelper.getInstance(ctx);
		LanguageDetail chs = new LanguageDetail();
		chs.setCode("CHS");
		chs.setDescription("简体中文");
		chs.setIosValue("zh_CN");
		db.getLanguageModelDao().createOrUpdate(chs);
		LanguageResource yes = new LanguageResource();
		yes.setCode("zh_CN");
		yes.setName("yes");
		yes.setValue("是");
		db.getLanguageResourceDao().create(yes);
		McUtils.updateResourceStringMap(ctx);

		assertEquals("zh_CN", db.getIosCodeFromCode("CHS"));
		// The stored language appears at index 1, its locale taken from the iOS value zh_CN rather
		// than the code CHS.
		assertEquals("zh_CN", McUtils.getLanguageList(ctx).get(1).getLocale().toString());
		// A stored translation wins over the string resource; No has no row for zh_CN and comes
		// back as No.
		assertEquals("是", McUtils.getResourceString(ctx, "zh_CN", "Yes", R.string.yes));
		assertEquals("No", McUtils.getResourceString(ctx, "zh_CN", "No", R.string.no));
	}
}
