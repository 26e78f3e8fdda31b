package com.selsadex.observer;

import java.util.List;

/** Receives search results. */
public interface XtrSearchNotifier {
    void notify(List<?> list);
}
