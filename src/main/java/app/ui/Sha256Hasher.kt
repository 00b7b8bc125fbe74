package app.ui

import java.security.MessageDigest

object Sha256Hasher {
    /**
     * Lower-case hex of the SHA-256 of the text's UTF-8 bytes.
     */
    fun sha256Hex(text: String): String =
        MessageDigest.getInstance("SHA-256").digest(text.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }
}
