package com.selsadex.subject;

/** Direction of the screen transition animation. */
public enum TransitionAnimation {
    LEFT_RIGHT, UP_DOWN
}
