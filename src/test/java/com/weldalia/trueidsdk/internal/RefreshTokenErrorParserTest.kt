/*
 * Checks how RefreshTokenErrorParser maps refresh-token error bodies to RefreshTokenError kinds.
 * Four codes give Revoked, 1400019 gives AccountRemoved, and any other code gives GeneralError.
 * Text that is not such a body also gives GeneralError.
 */
package com.weldalia.trueidsdk.internal

import com.weldalia.authentication.domain.model.RefreshTokenError
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RefreshTokenErrorParserTest {
    private val parser = RefreshTokenErrorParser()

    /**
     * Builds a 400 body where only error_code varies and error_message is always "m".
     */
    private fun parse(code: String) =
        parser.refreshAccessToken("""{"http_code":400,"error_code":"$code","error_message":"m"}""")

    @Test
    fun revokedAndRemovedCodesAreTold() {
        listOf("1024", "4053", "1400034", "1403001").forEach {
            assertTrue(it, parse(it) is RefreshTokenError.Revoked)
        }
        val removed = parse("1400019")
        assertTrue(removed is RefreshTokenError.AccountRemoved)
        assertEquals("m", removed.errorMessage)
        // A code in neither list, for example 500, falls back to GeneralError.
        assertTrue(parse("500") is RefreshTokenError.GeneralError)
    }

    @Test
    fun unreadableErrorIsAGeneralErrorWithTheRawText() {
        val error = parser.refreshAccessToken("timeout")
        assertTrue(error is RefreshTokenError.GeneralError)
        // When the body cannot be read, the code is the fixed 999999 and the raw text becomes the
        // message.
        assertEquals("999999", error.errorCode)
        assertEquals("timeout", error.errorMessage)
    }
}
