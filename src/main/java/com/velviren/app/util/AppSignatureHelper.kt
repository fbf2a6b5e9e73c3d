package com.velviren.app.util

import android.content.Context
import android.content.pm.PackageManager
import android.util.Base64
import java.security.MessageDigest

/**
 * The 11-character hashes the SMS Retriever looks for in an SMS, one per signing certificate: the
 * first 9 bytes of SHA-256("<package> <certificate>") in Base64.
 */
class AppSignatureHelper(private val context: Context) {

    val appSignatures: List<String>
        get() {
            val packageName = context.packageName
            @Suppress("DEPRECATION")
            val signatures = context.packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures.orEmpty()
            // With no signatures, the package name alone is hashed, so the list still has one entry.
            return signatures.map { "$packageName ${it.toCharsString()}" }.ifEmpty { listOf(packageName) }.map(::hash)
        }

    private fun hash(appInfo: String): String {
        val digest = MessageDigest.getInstance("SHA-256").digest(appInfo.toByteArray(Charsets.UTF_8))
        return Base64.encodeToString(digest.copyOf(9), Base64.NO_PADDING or Base64.NO_WRAP).substring(0, 11)
    }
}
