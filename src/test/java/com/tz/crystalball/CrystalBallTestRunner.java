package com.tz.crystalball;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.Sandbox;

import java.lang.reflect.Method;

import standin.MoreAppsServer;

/**
 * Starts the app as a device does: the manifest's content providers are created before
 * Application.onCreate. The stand-in more-apps server runs beside it, as the JVM's HTTP proxy.
 */
public class CrystalBallTestRunner extends RobolectricTestRunner {

    public CrystalBallTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        MoreAppsServer.start();
        Object environment = ((AndroidSandbox) sandbox).getTestEnvironment();
        environment.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(environment, true);
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }
}
