// Stand-in for the Android keystore, which the JVM lacks: tests install it before using EncryptedTokenStore.
package ch.jalnoro.go2get.stubs

import android.security.keystore.KeyGenParameterSpec
import java.io.InputStream
import java.io.OutputStream
import java.security.InvalidAlgorithmParameterException
import java.security.Key
import java.security.KeyStoreException
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

/**
 * Stand-in for the Android keystore, which the JVM (and so Robolectric) lacks: a security
 * provider named "AndroidKeyStore" with a KeyStore and an AES KeyGenerator that takes a
 * [KeyGenParameterSpec], keeping the secret keys in memory. Enough for EncryptedSharedPreferences
 * and Tink's Android keystore client.
 */
class KeystoreStandIn : Provider(NAME, "1.0", "In-memory stand-in for the Android keystore") {
    /**
     * Only secret keys are accepted here, unlike the Android keystore, which also keeps private
     * keys together with their certificate chains.
     */
    init {
        put("KeyStore.$NAME", InMemoryKeyStore::class.java.name)
        put("KeyGenerator.AES", AesKeyGenerator::class.java.name)
    }

    /** Secret-key entries only; certificates are not kept. */
    class InMemoryKeyStore : KeyStoreSpi() {
        override fun engineGetKey(alias: String, password: CharArray?): Key? = keys[alias]
        override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null
        override fun engineGetCertificate(alias: String): Certificate? = null
        override fun engineGetCreationDate(alias: String): Date? = null
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<Certificate>?) {
            keys[alias] = key as? SecretKey ?: throw KeyStoreException("only secret keys are kept")
        }
        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<Certificate>?) {
            throw KeyStoreException("encoded keys are not supported")
        }
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) {
            throw KeyStoreException("certificates are not supported")
        }
        override fun engineDeleteEntry(alias: String) {
            keys.remove(alias)
        }
        override fun engineAliases(): Enumeration<String> = Collections.enumeration(keys.keys.toList())
        override fun engineContainsAlias(alias: String): Boolean = alias in keys
        override fun engineSize(): Int = keys.size
        override fun engineIsKeyEntry(alias: String): Boolean = alias in keys
        override fun engineIsCertificateEntry(alias: String): Boolean = false
        override fun engineGetCertificateAlias(cert: Certificate): String? = null
        override fun engineStore(stream: OutputStream?, password: CharArray?) = Unit
        override fun engineLoad(stream: InputStream?, password: CharArray?) = Unit
    }

    /** Generates an AES key and stores it under the spec's keystore alias. */
    class AesKeyGenerator : KeyGeneratorSpi() {
        private var spec: KeyGenParameterSpec? = null
        private var random = SecureRandom()

        override fun engineInit(random: SecureRandom?) {
            throw UnsupportedOperationException("a KeyGenParameterSpec is required")
        }
        override fun engineInit(params: AlgorithmParameterSpec?, random: SecureRandom?) {
            spec = params as? KeyGenParameterSpec ?: throw InvalidAlgorithmParameterException("a KeyGenParameterSpec is required")
            if (random != null) this.random = random
        }
        override fun engineInit(keysize: Int, random: SecureRandom?) {
            throw UnsupportedOperationException("a KeyGenParameterSpec is required")
        }
        override fun engineGenerateKey(): SecretKey {
            val spec = checkNotNull(spec) { "not initialised" }
            val bytes = ByteArray(if (spec.keySize > 0) spec.keySize / 8 else DEFAULT_KEY_BYTES).also(random::nextBytes)
            // The key is a SecretKeySpec whose bytes getEncoded returns, unlike keys from the
            // Android keystore, which never expose their material. It is kept in one map shared by
            // every instance and lasts only as long as the process.
            return SecretKeySpec(bytes, "AES").also { keys[spec.keystoreAlias] = it }
        }
    }

    companion object {
        const val NAME = "AndroidKeyStore"
        private const val DEFAULT_KEY_BYTES = 32
        private val keys: MutableMap<String, SecretKey> = ConcurrentHashMap()

        /** Registers the stand-in as the "AndroidKeyStore" provider unless it already is. */
        fun install() {
            if (Security.getProvider(NAME) is KeystoreStandIn) return
            Security.removeProvider(NAME)
            Security.addProvider(KeystoreStandIn())
        }
    }
}
