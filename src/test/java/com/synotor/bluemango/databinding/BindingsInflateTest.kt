/*
 * Finds every generated view binding class in the compiled test classpath and binds each one to
 * its layout under the app theme. Failures are collected, so a single run names every class that
 * broke. A class with inflate(LayoutInflater) is inflated directly. A class with only bind(View)
 * first has its layout inflated by name. A class with neither is skipped.
 */
package com.synotor.bluemango.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.view.ContextThemeWrapper
import com.synotor.bluemango.android.R
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BindingsInflateTest {
    /** Every binding class in the build binds its own layout: inflate(), or bind() of the layout named like the class. */
    @Test
    fun everyBindingBindsItsLayout() {
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)
        val inflater = LayoutInflater.from(context)
        // The directory holding one known binding class file is taken as the directory holding all
        // of them.
        val dir = File(javaClass.classLoader!!.getResource("com/synotor/bluemango/databinding/ViewWebAlertBinding.class")!!.toURI()).parentFile
        val classes = dir.list()!!.filter { it.endsWith("Binding.class") }
            .map { Class.forName("com.synotor.bluemango.databinding." + it.removeSuffix(".class")) }
        val failures = mutableListOf<String>()
        var bound = 0
        for (cls in classes) {
            try {
                val inflate = cls.methods.firstOrNull { it.name == "inflate" && it.parameterTypes.contentEquals(arrayOf(LayoutInflater::class.java)) }
                val bind = cls.methods.firstOrNull { it.name == "bind" && it.parameterTypes.contentEquals(arrayOf(View::class.java)) }
                val binding = when {
                    inflate != null -> inflate.invoke(null, inflater)
                    bind != null -> {
                        // The layout name comes from the class name: drop Binding, put an
                        // underscore before each capital except the first, and lowercase the
                        // result. For example, ViewWebAlertBinding gives view_web_alert.
                        val layout = cls.simpleName.removeSuffix("Binding").replace(Regex("(?<=.)([A-Z])"), "_$1").lowercase()
                        val id = R.layout::class.java.getField(layout).getInt(null)
                        // The layout is inflated against a FrameLayout parent without attaching,
                        // so the root's layout params are resolved.
                        bind.invoke(null, inflater.inflate(id, FrameLayout(context), false))
                    }
                    else -> continue
                }
                assertTrue(cls.getMethod("getRoot").invoke(binding) is View)
                bound++
            } catch (e: Throwable) {
                // Reflection wraps an exception thrown by the invoked method, so its cause is
                // reported when there is one.
                failures += "${cls.simpleName}: ${(e.cause ?: e)}"
            }
        }
        assertEquals(failures.joinToString("\n"), 0, failures.size)
        // Fails a run that found no binding classes at all, which would otherwise pass with no
        // failures.
        assertTrue(bound > 0)
    }
}
