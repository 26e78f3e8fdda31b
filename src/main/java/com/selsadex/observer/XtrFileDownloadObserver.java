package com.selsadex.observer;

/** Receives downloaded file bytes (null on failure) with the request's key. */
public interface XtrFileDownloadObserver {
    void notifyFileData(byte[] data, String key);
}
