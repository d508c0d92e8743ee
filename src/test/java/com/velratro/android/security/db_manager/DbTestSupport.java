package com.velratro.android.security.db_manager;

import com.velratro.android.security.db_manager.dbAdapter.AppDatabase;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/** Room refuses the main (test) thread, and each test gets a fresh app, hence these helpers. */
public final class DbTestSupport {
    private DbTestSupport() {
    }

    /** Drops the process-wide AppDatabase so the next getInstance opens this test's file. */
    public static void resetDatabase() throws Exception {
        Field field = AppDatabase.class.getDeclaredField("sInstance");
        field.setAccessible(true);
        AppDatabase db = (AppDatabase) field.get(null);
        if (db != null) {
            db.close();
        }
        field.set(null, null);
    }

    /** Runs body on a worker thread and returns its result. */
    public static <T> T offMain(Callable<T> body) throws Exception {
        FutureTask<T> task = new FutureTask<>(body);
        new Thread(task).start();
        return task.get(10, TimeUnit.SECONDS);
    }

    /** Waits, up to 10 s, until condition (run off the main thread) holds. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!offMain(condition)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 10 s");
            }
            Thread.sleep(20);
        }
    }
}
