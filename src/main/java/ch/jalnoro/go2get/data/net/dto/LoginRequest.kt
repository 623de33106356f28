/*
 * Serializable login body that holds a username and a password as strings.
 */
package ch.jalnoro.go2get.data.net.dto

import kotlinx.serialization.Serializable

@Serializable
data class LoginRequest(
    val username: String,
    val password: String
)
