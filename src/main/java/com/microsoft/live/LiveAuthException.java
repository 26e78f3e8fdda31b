package com.microsoft.live;

/**
 * Failure of an authorisation request, delivered to the request's observers.
 */
public class LiveAuthException extends Exception {

    public LiveAuthException(String message) {
        super(message);
    }
}
