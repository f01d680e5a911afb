/*
 * Checks generated data-binding code against the layouts by reading its Java sources as text.
 * Regexes take the layout-to-BindingImpl pairs from DataBinderMapperImpl. From each BindingImpl
 * they then take the id-to-slot map, the bindings array size, each cast and any setIncludes call.
 * Each layout is inflated with the app theme, and map fills the slots as mapBindings would. Every
 * cast type and every included layout tag is then checked against what landed in those slots.
 */
package com.valsaro.services.databinding

import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.valsaro.services.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/**
 * Every layout inflates with the app's theme, and each one that DataBinderMapperImpl maps to a
 * binding holds, at each slot its BindingImpl reads (root tag, binding_N tags, ids, included
 * layouts), a view of the class that the BindingImpl casts it to. The slots are read from the
 * BindingImpl sources.
 */
@RunWith(RobolectricTestRunner::class)
class BindingLayoutsTest {
    /**
     * A path relative to the working directory, so the test must run from the module root to find
     * the sources.
     */
    private val dir = File("src/main/java/com/valsaro/services")

    @Test
    fun everyBindingLayoutCarriesTheViewsItsBindingReads() {
        val mapper = File(dir, "DataBinderMapperImpl.java").readText()
        // Turns "layout/foo_0".equals(tag)) { return new FooBindingImpl( into the pair foo to
        // FooBindingImpl.
        val layouts = Regex(""""layout/(\w+)_0"\.equals\(tag\)\) \{\s+return new (\w+)\(""").findAll(mapper)
            .map { it.groupValues[1] to it.groupValues[2] }.toList()
        // A fixed count, so a change in the mapper that the regex stops matching fails here
        // instead of checking nothing.
        assertEquals(22, layouts.size)
        // Activities take the application theme of the manifest.
        val app = RuntimeEnvironment.getApplication()
        // Theme attributes in the layouts resolve only with the manifest's application theme
        // applied.
        val inflater = LayoutInflater.from(ContextThemeWrapper(app, app.applicationInfo.theme))
        for (file in File("src/main/res/layout").listFiles()!!) {
            val name = file.name.removeSuffix(".xml")
            val root = inflater.inflate(R.layout::class.java.getField(name).getInt(null), null, false)
            // Layouts without a binding were still inflated above, so each of them must at least
            // inflate.
            val impl = layouts.toMap()[name] ?: continue
            val src = File(dir, "databinding/$impl.java").readText()
            assertEquals(name, "layout/${name}_0", root.tag)

            // Maps each R.id value, resolved by reflection, to the slot number the BindingImpl
            // puts it at.
            val ids = Regex("""\.put\((?:com\.valsaro\.services\.)?R\.id\.(\w+), (\d+)\)""").findAll(src)
                .associate { R.id::class.java.getField(it.groupValues[1]).getInt(null) to it.groupValues[2].toInt() }
            // The third argument of mapBindings is the length of the bindings array.
            val size = Regex("""mapBindings\(bindingComponent, root, (\d+),""").find(src)!!.groupValues[1].toInt()
            val slots = arrayOfNulls<View>(size)
            map(root, true, slots, ids)

            val imports = Regex("""import ([\w.]+\.(\w+));""").findAll(src).associate { it.groupValues[2] to it.groupValues[1] }
            for (cast in Regex("""\(([\w.]+)\) bindings\[(\d+)]""").findAll(src)) {
                val type = cast.groupValues[1]
                // Casts to a Binding type are the bindings of included layouts, which the
                // setIncludes check below covers.
                if (type.endsWith("Binding")) continue
                val slot = cast.groupValues[2].toInt()
                val view = slots[slot]
                assertNotNull("$name slot $slot", view)
                // A qualified name is taken as it stands, a simple name is looked up in the
                // source's imports, and otherwise android.widget is assumed.
                val cls = Class.forName(if ('.' in type) type else imports[type] ?: "android.widget.$type")
                assertTrue("$name slot $slot is ${view!!.javaClass.name}, not $type", cls.isInstance(view))
            }
            // For setIncludes(N, new String[]{"a", "b"}, the view in slot N must have direct
            // children tagged layout/a_0 and then layout/b_0, in that order.
            Regex("""setIncludes\((\d+),\s*new String\[]\{([^}]*)}""").find(src)?.let { inc ->
                val container = slots[inc.groupValues[1].toInt()] as ViewGroup
                val included = (0 until container.childCount).mapNotNull { container.getChildAt(it).tag as? String }
                val expected = Regex("\"(\\w+)\"").findAll(inc.groupValues[2]).map { "layout/${it.groupValues[1]}_0" }.toList()
                assertEquals(name, expected, included)
            }
        }
    }

    /** Places views the way ViewDataBinding.mapBindings does; an included layout binds itself. */
    private fun map(view: View, isRoot: Boolean, slots: Array<View?>, ids: Map<Int, Int>) {
        val tag = view.tag as? String
        when {
            isRoot -> slots[0] = view
            // A non-root layout/ tag marks an included layout, whose views its own binding maps,
            // so its subtree is skipped.
            tag != null && tag.startsWith("layout/") -> return
            // substring(8) drops "binding_", so binding_3 fills slot 3; the ?: keeps the first
            // view that this depth-first walk reaches.
            tag != null && tag.startsWith("binding_") -> tag.substring(8).toInt().let { slots[it] = slots[it] ?: view }
            else -> ids[view.id]?.let { slots[it] = slots[it] ?: view }
        }
        // Views with a tag or id have their children walked too; only an included layout stops the
        // descent.
        if (view is ViewGroup) for (i in 0 until view.childCount) map(view.getChildAt(i), false, slots, ids)
    }
}
