package com.selsadex.ruby;

public final class BuildConfig {
}
