package com.zalrino.books;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
