/*
 * Pins which e-mail addresses and passwords VerificationUtil accepts, using boundary cases on each
 * side.
 */
package com.meltabex.bglast.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * What registration accepts as e-mail and password.
 */
@RunWith(RobolectricTestRunner.class)
public class VerificationUtilTest {

    @Test
    public void eMail() {
        assertTrue(VerificationUtil.e_mailVerifiy("ann.lee+1@mail.example.com"));
        // Rejected are a domain without a dot, a space in the local part, an empty local part and
        // the empty string.
        assertFalse(VerificationUtil.e_mailVerifiy("ann.lee@example"));
        assertFalse(VerificationUtil.e_mailVerifiy("ann lee@example.com"));
        assertFalse(VerificationUtil.e_mailVerifiy("@example.com"));
        assertFalse(VerificationUtil.e_mailVerifiy(""));
    }

    @Test
    public void password() {
        // Lengths 6 and 16 are accepted while 5 and 17 are rejected, which gives the range 6 to
        // 16; a space makes the password fail.
        assertTrue(VerificationUtil.passwordVerifiy("abc123"));
        assertTrue(VerificationUtil.passwordVerifiy("abcdefgh12345678"));
        assertFalse(VerificationUtil.passwordVerifiy("abc12"));
        assertFalse(VerificationUtil.passwordVerifiy("abcdefgh123456789"));
        assertFalse(VerificationUtil.passwordVerifiy("abc 123"));
    }
}
