package com.microsoft.live;

/**
 * The response of a successful request.
 */
interface AuthResponse {
}
