/*
 * Reads the Java sources as plain text to gather id names, inflates each layout file in a bare
 * FragmentActivity, and reports each id that a layout declares and the code reads but the inflated
 * tree lacks, as layout/id.
 */
package com.meltabex.bglast;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Every layout inflates, and holds every view of its own that the code looks up (an id the layout
 * declares and some source reads as R.id.x).
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    @Test
    public void everyLayoutInflatesWithTheViewsTheCodeLooksUp() throws IOException {
        Set<String> codeIds = new HashSet<String>();
        // These paths are relative to the working directory, so the test must run from the module
        // root.
        try (Stream<Path> sources = Files.walk(Paths.get("src/main/java"))) {
            for (Path source : (Iterable<Path>) sources.filter(p -> p.toString().endsWith(".java"))::iterator) {
                // This is a text match, so ids that appear in comments or strings count too.
                Matcher m = Pattern.compile("R\\.id\\.(\\w+)").matcher(new String(Files.readAllBytes(source), "UTF-8"));
                while (m.find()) {
                    codeIds.add(m.group(1));
                }
            }
        }
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<String> missing = new ArrayList<String>();
        for (File xml : new File("src/main/res/layout").listFiles()) {
            String name = xml.getName().replace(".xml", "");
            // Inflating against an unattached FrameLayout parent gives the root its layout params;
            // a layout that fails to inflate throws and so fails the test.
            View root = activity.getLayoutInflater().inflate(
                    activity.getResources().getIdentifier(name, "layout", activity.getPackageName()),
                    new FrameLayout(activity), false);
            // Only ids this layout file declares are checked against its tree; ids declared only
            // in other files aren't looked for here.
            Matcher m = Pattern.compile("@\\+id/(\\w+)").matcher(new String(Files.readAllBytes(xml.toPath()), "UTF-8"));
            while (m.find()) {
                if (codeIds.contains(m.group(1)) && root.findViewById(
                        activity.getResources().getIdentifier(m.group(1), "id", activity.getPackageName())) == null) {
                    missing.add(name + "/" + m.group(1));
                }
            }
        }
        // Comparing with an empty list makes the failure message show every missing layout/id pair
        // at once.
        assertEquals(new ArrayList<String>(), missing);
    }
}
