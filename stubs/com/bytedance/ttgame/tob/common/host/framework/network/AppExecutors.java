/*
 * Stand-in for the host game SDK's executors (the host is not served by any registry): diskIO is
 * one worker thread.
 */
package com.bytedance.ttgame.tob.common.host.framework.network;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class AppExecutors {
    private static final AppExecutors INSTANCE = new AppExecutors();

    private final Executor diskIO = Executors.newSingleThreadExecutor();

    private AppExecutors() {
    }

    public static AppExecutors getInstance() {
        return INSTANCE;
    }

    public Executor diskIO() {
        return diskIO;
    }
}
