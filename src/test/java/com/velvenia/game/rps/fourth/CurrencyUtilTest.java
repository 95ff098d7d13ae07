/*
 * Checks that getCurrency groups digits by three with commas, shows negatives as 0 and handles the
 * largest int.
 */
package com.velvenia.game.rps.fourth;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CurrencyUtilTest {

	@Test
	public void groupsThousandsAndClampsNegatives() {
		CurrencyUtil u = new CurrencyUtil();
		assertEquals("0", u.getCurrency(-5));
		assertEquals("999", u.getCurrency(999));
		assertEquals("123,456", u.getCurrency(123456));
		assertEquals("2,147,483,647", u.getCurrency(Integer.MAX_VALUE));
	}
}
