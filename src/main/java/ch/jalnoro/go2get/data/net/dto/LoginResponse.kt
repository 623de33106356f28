/*
 * Kotlinx-serializable holder pairing a token string with its UserDto; both fields are required.
 */
package ch.jalnoro.go2get.data.net.dto

import kotlinx.serialization.Serializable

@Serializable
data class LoginResponse(
    val token: String,
    val user: UserDto
)
