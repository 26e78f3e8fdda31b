package com.selsadex.subject;

/** Loading state of a data list. */
public enum State {
    IDLE, DATA_LOADING
}
