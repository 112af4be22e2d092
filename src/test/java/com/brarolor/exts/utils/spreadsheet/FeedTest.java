/*
 * Parses a spreadsheet feed with Gson into Sheet and reads its entries into a plain class through
 * Feed.getItems. The sample has a row with an id and gsx$ columns, a bare string entry and a row
 * without an id. Two rows are expected, filled only from gsx$ columns, with the count text turned
 * into an int. The update time is expected as day.month.year and time, or as given when it does
 * not parse.
 */
package com.brarolor.exts.utils.spreadsheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;

import java.util.List;

import org.junit.Test;

public class FeedTest {

    /**
     * Fields match the gsx$ column names without the prefix; id has no such column, so it stays
     * null.
     */
    static class Row {
        String id;
        String name;
        int count;
    }

    private static final String SHEET = "{\"version\":\"1.0\",\"feed\":{"
            + "\"title\":{\"$t\":\"Fonts\"},"
            + "\"updated\":{\"$t\":\"2021-03-04T05:06:07.890Z\"},"
            + "\"author\":[{\"name\":{\"$t\":\"me\"},\"email\":{\"$t\":\"me@example.org\"}}],"
            + "\"entry\":["
            + "{\"id\":{\"$t\":\"r1\"},\"gsx$name\":{\"$t\":\"Ann Lee\"},\"gsx$count\":{\"$t\":\"3\"}},"
            + "\"not a row\","
            + "{\"gsx$name\":{\"$t\":\"Bob\"},\"gsx$count\":{\"$t\":\"12\"}}]}}";

    @Test
    public void readsGsxColumnsOfEachRowAndFormatsTheUpdateTime() {
        Feed feed = new Gson().fromJson(SHEET, Sheet.class).getFeed();

        List<Row> rows = feed.getItems(Row.class);
        assertEquals(2, rows.size());
        assertEquals("Ann Lee", rows.get(0).name);
        assertEquals(3, rows.get(0).count);
        assertNull(rows.get(0).id); // only gsx$ columns are read
        assertEquals("Bob", rows.get(1).name);
        assertEquals(12, rows.get(1).count);

        assertEquals("04.03.2021 05:06:07", feed.getUpdatedFormatted());
        // Same feed with an update text that is no timestamp, which getUpdatedFormatted returns
        // unchanged.
        Feed undated = new Feed(feed.getTitle(), new Text("yesterday"), feed.getAuthors(), feed.getRows());
        assertEquals("yesterday", undated.getUpdatedFormatted());
    }
}
