package com.microsoft.live;

/**
 * Observer of a request run by y: gets either its response or its failure.
 */
interface q {

    void onResponse(r response);

    void onException(LiveAuthException exception);
}
