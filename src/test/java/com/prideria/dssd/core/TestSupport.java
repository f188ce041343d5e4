package com.prideria.dssd.core;

import android.content.Context;

import com.prideria.dssd.core.preferences.SharedPrefUtil;
import com.prideria.dssd.core.provider.VehicleManager;

import org.robolectric.shadows.ShadowLooper;

import java.security.Permission;
import java.util.concurrent.Callable;

/** What the job tests share: the signed-in account of the stand-in's data, waiting, System.exit. */
public final class TestSupport {

    public static final String USER = "demo";
    public static final String PASSWORD = "demo123";

    private TestSupport() {
    }

    /** Signs in as the app does (login/verify) and syncs the vehicles (getDataSqlJson). */
    public static void signIn(Context context) throws Exception {
        StandInServer.start();
        SharedPrefUtil.saveUserId(context, USER);
        SharedPrefUtil.savePasswordId(context, PASSWORD);
        if (!"success".equals(VehicleManager.onPerformSync(context, USER, PASSWORD))) {
            throw new AssertionError("sign-in refused");
        }
        VehicleManager.getListDetaildata(context, SharedPrefUtil.getAssetIds(context));
    }

    /** Runs the main looper until condition holds (background tasks and Volley deliver through it). */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!Boolean.TRUE.equals(condition.call())) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    /** Thrown instead of ending the process where the app calls System.exit. */
    public static class ExitCalled extends SecurityException {
        public final int status;

        ExitCalled(int status) {
            super("System.exit(" + status + ")");
            this.status = status;
        }
    }

    /** Turns the app's System.exit into ExitCalled for the rest of the run. */
    @SuppressWarnings("removal")
    public static void trapExit() {
        if (!(System.getSecurityManager() instanceof ExitTrap)) {
            System.setSecurityManager(new ExitTrap());
        }
    }

    @SuppressWarnings("removal")
    private static final class ExitTrap extends SecurityManager {
        @Override
        public void checkExit(int status) {
            // Only the app's own exits are trapped; the test runner still ends its JVM.
            for (StackTraceElement frame : Thread.currentThread().getStackTrace()) {
                if (frame.getClassName().startsWith("com.prideria.dssd.core.")
                        && !frame.getClassName().startsWith(TestSupport.class.getName())) {
                    throw new ExitCalled(status);
                }
            }
        }

        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkPermission(Permission perm, Object context) {
        }
    }
}
