/*
 * Round-trips account data through AccountInfoSP in Robolectric's application context. An
 * AccountInfo written with update reads back as a BaseAccountInfo, and its classes are found only
 * for that same account. clear drops the account but leaves the stored school address in place.
 */
package com.syrenor.stpmessenger.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

import com.syrenor.stpmessenger.bean.AccountInfo;
import com.syrenor.stpmessenger.bean.BaseAccountInfo;
import com.syrenor.stpmessenger.bean.GC;
import com.syrenor.stpmessenger.constant.AccountRole;

@RunWith(RobolectricTestRunner.class)
public class AccountInfoSPTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void storedAccountReadsBackAndItsClassesOnlyForIt() {
		AccountInfo info = new AccountInfo();
		info.setUserNo("s001");
		info.setRole(AccountRole.student);
		info.setId(7);
		// getPassWord must return this text exactly as it was given, whatever form it has.
		info.setPassword("MTIzNDU2");
		info.setGcs(new GC[] { new GC("初一1班", 12) });
		AccountInfoSP.update(context, info);

		BaseAccountInfo stored = AccountInfoSP.getBaseAccountInfo(context);
		assertEquals("s001", stored.getUserNo());
		assertEquals(AccountRole.student, stored.getRole());
		assertEquals(7, stored.getId());
		assertEquals("MTIzNDU2", stored.getPassWord());
		// readNameEx gives the name of the stored class, here the only one set above.
		assertEquals("初一1班", AccountInfoSP.readNameEx(context, stored));
		assertEquals(12, AccountInfoSP.getGC(context, stored)[0].getId());
		// A different user number with the same role gets null, so stored classes belong to one
		// account and are not shared.
		assertNull(AccountInfoSP.getGC(context, new BaseAccountInfo("s002", AccountRole.student, "")));
	}

	@Test
	public void clearForgetsTheAccountButKeepsTheSchool() {
		AccountInfoSP.setServiceURL(context, "http://127.0.0.1:1/app/", "http://127.0.0.1:1/pics/", "实验中学");
		AccountInfo info = new AccountInfo();
		info.setUserNo("t001");
		info.setRole(AccountRole.teacher);
		AccountInfoSP.update(context, info);

		AccountInfoSP.clear(context);

		// isEmpty is the test for "no account stored". clear must produce that state, while
		// getServiceIp still gives the site set at the start.
		assertEquals(true, BaseAccountInfo.isEmpty(AccountInfoSP.getBaseAccountInfo(context)));
		assertEquals("http://127.0.0.1:1/app/", AccountInfoSP.getServiceIp(context));
	}
}
