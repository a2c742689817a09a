/*
 * Checks CryptoHelper round trips: encrypting one text twice gives two different outputs, each
 * decrypting back to the input. A text that decrypt cannot read gives an empty string rather than
 * an exception.
 */
package com.weldalia.trueidsdk.internal

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CryptoHelperTest {
    private val config = """{"domain":{"api":"http://127.0.0.1:1/"},"scope":"openid profile"}"""

    @Test
    fun decryptReversesEncryptWithAFreshIvEachTime() {
        val first = CryptoHelper.encrypt(config)
        val second = CryptoHelper.encrypt(config)
        // Equal outputs here would mean encrypt is deterministic for equal input.
        assertNotEquals(first, second)
        assertEquals(config, CryptoHelper.decrypt(first))
        assertEquals(config, CryptoHelper.decrypt(second))
    }

    @Test
    fun decryptOfTextThatIsNoCipherTextGivesEmpty() {
        assertEquals("", CryptoHelper.decrypt("bm90IGEgY2lwaGVyIHRleHQ="))
    }
}
