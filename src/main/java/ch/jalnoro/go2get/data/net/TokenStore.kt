/*
 * An interface, so the interceptor, activity, receivers and view models share the session without
 * knowing where it is stored; EncryptedTokenStore is the implementation shown.
 */
package ch.jalnoro.go2get.data.net

/**
 * The signed-in session: the backend token and who it belongs to. All values are null while
 * signed out.
 */
interface TokenStore {
    val token: String?
    val userId: String?
    val displayName: String?

    fun setToken(token: String)
    fun setUserId(userId: String)
    fun setDisplayName(displayName: String)

    /** Signs out locally: drops the token, user id and display name. */
    fun clear()
}
