package com.selsadex.subject;

/** Direction of the last list scroll. */
public enum XtrListScrollState {
    STOP, UP, DOWN
}
