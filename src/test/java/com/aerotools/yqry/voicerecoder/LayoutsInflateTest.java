package com.aerotools.yqry.voicerecoder;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Every layout in R.layout inflates from the application context.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutsInflateTest {

    @Test
    public void everyLayoutInflates() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        LayoutInflater inflater = LayoutInflater.from(context);
        Field[] fields = R.layout.class.getFields();
        List<String> failures = new ArrayList<String>();
        for (Field field : fields) {
            try {
                View view = inflater.inflate(field.getInt(null), null);
                if (view == null) {
                    failures.add(field.getName() + ": inflated to null");
                }
            } catch (Throwable t) {
                Throwable cause = t;
                while (cause.getCause() != null && cause.getCause() != cause) {
                    cause = cause.getCause();
                }
                failures.add(field.getName() + ": " + cause);
            }
        }
        assertTrue(fields.length > 0);
        assertTrue(failures.size() + " of " + fields.length + " layouts fail to inflate:\n" + join(failures),
                failures.isEmpty());
    }

    private static String join(List<String> lines) {
        StringBuilder sb = new StringBuilder();
        for (String line : lines) {
            sb.append(line).append('\n');
        }
        return sb.toString();
    }
}
