/*
 * Checks that the spaces are trimmed and the numbers are returned in input order.
 */
package app.parse;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

public class RangeParserTest {

    @Test
    public void readsTheCommaSeparatedNumbersInOrder() {
        assertEquals(List.of(1514, 1488, 7), RangeParser.INSTANCE.parse("1514, 1488,7"));
    }
}
