/*
 * Runs tests under Robolectric with a changed class-loading rule for the HTTP client package.
 * Every test class here that is annotated with this runner gets that rule.
 */
package com.quamelio.audiorecorder;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric, with Apache's HTTP client taken from the class path: the Android runtime holds
 * older classes of the same names, which the client the app uses can't work with.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Starts from Robolectric's own configuration for the test method and only adds the
        // exclusion. doNotAcquirePackage makes Robolectric's instrumenting loader leave
        // org.apache.http to the parent class loader.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http")
                .build();
    }
}
