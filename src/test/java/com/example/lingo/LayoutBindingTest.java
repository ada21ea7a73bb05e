/*
 * Checks under Robolectric that each generated view binding inflates its layout with the app
 * theme. It lists the binding classes from the databinding package's folder on the class path,
 * calls each class's static inflate through reflection, and requires a root view. The final count
 * makes sure the test actually found the bindings.
 */
package com.example.lingo;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Objects;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Inflates every layout through its binding class: a missing or mistyped view fails the bind. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LayoutBindingTest {
    @Test
    public void everyBindingInflatesItsLayout() throws Exception {
        LayoutInflater inflater = LayoutInflater.from(
                new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_Lingo));
        // Treats the package as a folder of class files. This works when compiled classes sit in
        // directories, not when they are packed in a jar.
        File dir = new File(Objects.requireNonNull(ViewBinding.class.getClassLoader()
                .getResource("com/example/lingo/databinding")).toURI());
        int count = 0;
        for (String name : Objects.requireNonNull(dir.list())) {
            // Only top-level binding classes have names ending this way; other files in the folder
            // are skipped.
            if (!name.endsWith("Binding.class")) continue;
            Class<?> type = Class.forName("com.example.lingo.databinding." + name.replace(".class", ""));
            Method inflate = type.getMethod("inflate", LayoutInflater.class, ViewGroup.class, boolean.class);
            // With attachToRoot false, the parent only supplies layout params. A failure inside
            // inflate reaches the test as an InvocationTargetException and fails it.
            ViewBinding binding = (ViewBinding) inflate.invoke(null, inflater,
                    new FrameLayout(inflater.getContext()), false);
            assertNotNull(name, binding.getRoot());
            count++;
        }
        // At least 21 bindings are required, so a lookup that finds an empty or wrong folder fails
        // instead of passing.
        assertTrue(count > 20);
    }
}
