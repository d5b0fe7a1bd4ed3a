/*
 * Tests that ResultFormatter.format turns recognizer JSON into text by joining the first "w"
 * candidate of each "ws" entry; cut-off JSON or an entry with no candidates gives "".
 */
package com.priviren.call.speech.parser;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ResultFormatterTest {

    @Test
    public void joinsTheFirstCandidateOfEachWord() {
        // Trace: the first entry's candidates are "打电话" and "大电话", so "打电话" is taken; the second
        // entry gives "给".
        assertEquals("打电话给", ResultFormatter.format(
                "{\"sn\":1,\"ls\":true,\"ws\":[{\"cw\":[{\"w\":\"打电话\"},{\"w\":\"大电话\"}]},{\"cw\":[{\"w\":\"给\"}]}]}"));
    }

    @Test
    public void unreadableResultGivesEmptyText() {
        assertEquals("", ResultFormatter.format("{\"sn\":1"));
        assertEquals("", ResultFormatter.format("{\"sn\":1,\"ws\":[{\"cw\":[]}]}"));
    }
}
