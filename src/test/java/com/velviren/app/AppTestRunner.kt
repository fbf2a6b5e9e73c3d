package com.velviren.app

import org.junit.runners.model.FrameworkMethod
import java.lang.reflect.Method
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.bytecode.InstrumentationConfiguration
import stubs.server.StubServer

/**
 * Starts the stand-in server before the app builds its HTTP client (App.onCreate already calls
 * it), and keeps the server's classes out of Robolectric's sandboxes, so that one server serves
 * every test in the JVM.
 */
class AppTestRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    init {
        StubServer.start().reset()
    }

    override fun createClassLoaderConfig(method: FrameworkMethod): InstrumentationConfiguration =
        InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
            .doNotAcquirePackage("stubs.server")
            .build()

    /**
     * Replies and image loads that a test leaves running land while its application still exists:
     * Robolectric runs what reaches the main looper while it sets up the next test, before that
     * test's application is made, and a framework call there fails.
     */
    override fun afterTest(method: FrameworkMethod, bootstrappedMethod: Method) {
        bootstrappedMethod.declaringClass.classLoader.loadClass("com.velviren.app.TestUtilKt").getMethod("settleLateWork").invoke(null)
        super.afterTest(method, bootstrappedMethod)
    }
}
