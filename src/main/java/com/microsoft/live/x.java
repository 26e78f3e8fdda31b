package com.microsoft.live;

/**
 * An authorisation request run by y on a worker thread.
 */
abstract class x {

    /** Runs the request; returns its response, or throws when the request fails. */
    abstract r execute() throws LiveAuthException;
}
