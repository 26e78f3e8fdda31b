package com.selsadex.testsupport;

import java.lang.reflect.Method;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric with the app's Apache httpclient 4.5 (DefaultHttpClient, multipart) taken from its own jar: android-all
 * holds a few org.apache.http classes of another version that would otherwise hide it.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.").build();
    }

    /**
     * Lets the app's late answers land (AppRun.settle, in the test's class loader) before Robolectric resets; a crash of
     * that late work fails the test.
     */
    @Override
    protected void afterTest(FrameworkMethod method, Method bootstrappedMethod) {
        try {
            bootstrappedMethod.getDeclaringClass().getClassLoader().loadClass(AppRun.class.getName()).getMethod("settle").invoke(null);
        } catch (Exception e) {
            throw new AssertionError("the app's late work after " + method.getName() + " failed", e.getCause() != null ? e.getCause() : e);
        } finally {
            super.afterTest(method, bootstrappedMethod);
        }
    }
}
