package com.selsadex.observer;

/** Supplies the file part of a multipart upload. */
public interface XtrFileUploadObserver {
    byte[] getFileData();

    String getFileNameWithExtension();

    String getFILE_PART_NAME();
}
