/*
 * Checks the app's generated R against the resources that Robolectric loads at SDK 33. The
 * manifest's label, icon and theme must equal the named R ids, and each field of each nested R
 * class must resolve back to its own package, type and entry name and then load. R is found by
 * reflection from the application's package name, so the same test serves any module.
 */
package com.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.animation.AnimationUtils;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Runs in every app module: Robolectric loads the module's app from its manifest and
 * packaged resources, and each id of the app's own R must name a resource of that type
 * and that name.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 33)
public class AppResourcesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private Class<?> rClass(String type) throws ClassNotFoundException {
        // An empty type gives the top-level R; otherwise the nested class, so for package p the
        // type "string" names p.R$string.
        return Class.forName(app.getPackageName() + ".R" + (type.isEmpty() ? "" : "$" + type));
    }

    private int id(String type, String name) throws Exception {
        // getInt(null) reads a static field; an unknown name throws NoSuchFieldException and fails
        // the test.
        return rClass(type).getField(name).getInt(null);
    }

    @Test
    public void manifestGivesLabelIconAndTheme() throws Exception {
        ApplicationInfo info = app.getApplicationInfo();
        // The manifest's attributes arrive as resolved ints, so they compare directly with R's
        // fields.
        assertEquals(id("string", "app_name"), info.labelRes);
        assertEquals(id("drawable", "ic_launcher"), info.icon);
        assertEquals(id("style", "AppTheme"), info.theme);
    }

    @Test
    public void everyIdOfRResolvesToItsResource() throws Exception {
        Resources res = app.getResources();
        int ids = 0;
        // Each nested class of R, such as R.string, stands for one resource type.
        for (Class<?> type : rClass("").getDeclaredClasses()) {
            for (Field field : type.getDeclaredFields()) {
                int id = field.getInt(null);
                String where = "R." + type.getSimpleName() + "." + field.getName();
                assertEquals(where, app.getPackageName(), res.getResourcePackageName(id));
                assertEquals(where, type.getSimpleName(), res.getResourceTypeName(id));
                // A style Theme.X stands as Theme_X in R.
                assertEquals(where, field.getName(), res.getResourceEntryName(id).replace('.', '_'));
                assertLoads(res, type.getSimpleName(), id, where);
                ids++;
            }
        }
        // Keeps the test from passing with nothing checked when R has no fields.
        assertTrue("R holds no ids", ids > 0);
    }

    /**
     * A load that throws fails the test, so cases without an assertion still check that the
     * resource can be read.
     */
    private void assertLoads(Resources res, String type, int id, String where) {
        switch (type) {
            case "string":
                assertFalse(where, res.getString(id).isEmpty());
                break;
            case "drawable":
                assertNotNull(where, res.getDrawable(id, app.getTheme()));
                break;
            case "style":
                // Recycling returns the TypedArray once the style has been read.
                app.obtainStyledAttributes(id, new int[] {android.R.attr.textColor}).recycle();
                break;
            case "layout":
                assertNotNull(where, LayoutInflater.from(app).inflate(id, null));
                break;
            case "anim":
                assertNotNull(where, AnimationUtils.loadAnimation(app, id));
                break;
            case "color":
                res.getColor(id, app.getTheme());
                break;
            case "dimen":
                res.getDimension(id);
                break;
            case "id":
                break; // an id is only a name, which is checked above
            default:
                // A type with no case fails, so new kinds of resource are never passed unchecked.
                fail(where + ": no check for resources of type " + type);
        }
    }
}
