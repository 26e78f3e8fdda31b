package com.microsoft.live;

/**
 * Observer of a request run by AuthRequestTask: gets either its response or its failure.
 */
interface AuthRequestObserver {

    void onResponse(AuthResponse response);

    void onException(LiveAuthException exception);
}
