/*
 * Uses reflection to check that every public field of each nested class of R holds the id of a
 * resource whose type and entry name match that class and field. It also checks that 102 such
 * fields exist.
 */
package com.sonyericsson.advancedwidget.tests;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import com.sonyericsson.advancedwidget.onoff.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void everyIdOfRIsThePackedResourceOfItsTypeAndName() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        int count = 0;
        for (Class<?> type : R.class.getClasses()) {
            for (Field field : type.getFields()) {
                // getInt(null) reads the static field's value.
                int id = field.getInt(null);
                assertEquals(type.getSimpleName() + "/" + field.getName(),
                        res.getResourceTypeName(id) + "/" + res.getResourceEntryName(id));
                count++;
            }
        }
        // Adding or removing any resource changes this count and fails the test.
        assertEquals(102, count);
    }
}
