package com.microsoft.live;

/**
 * An authorisation request run by AuthRequestTask on a worker thread.
 */
abstract class AuthRequest {

    /** Runs the request; returns its response, or throws when the request fails. */
    abstract AuthResponse execute() throws LiveAuthException;
}
