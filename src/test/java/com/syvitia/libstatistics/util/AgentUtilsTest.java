/*
 * Checks how AgentUtils merges "name*count" items joined by '+': counts for the same name are
 * summed, and malformed items are dropped.
 */
package com.syvitia.libstatistics.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AgentUtilsTest {

    @Test
    public void clickCountsAppendedToTheEventFileAreMergedPerEvent() {
        Context context = RuntimeEnvironment.getApplication();
        // After two appends the file holds home 2, connect 1 and home 6. Merging sums home to 8,
        // leaving two items.
        AgentUtils.writeFile(context, "home*2+", "EVENT_PATH.txt");
        AgentUtils.writeFile(context, "connect*1+home*6+", "EVENT_PATH.txt");

        String merged = AgentUtils.mergeEventCounts(AgentUtils.readFile(context, "EVENT_PATH.txt"));

        assertEquals(2, merged.split("\\+").length);
        // Item order is not fixed, so the result is wrapped in '+' and searched for whole items.
        assertEquals(true, ("+" + merged + "+").contains("+home*8+"));
        assertEquals(true, ("+" + merged + "+").contains("+connect*1+"));
    }

    @Test
    public void itemsWithoutANumericCountAreSkipped() {
        // "b" has no count and "c*x" has a non-numeric one, so both are skipped, and a gives 1 + 2
        // = 3. An empty input yields an empty string.
        assertEquals("a*3", AgentUtils.mergeEventCounts("a*1+b+c*x+a*2"));
        assertEquals("", AgentUtils.mergeEventCounts(""));
    }
}
