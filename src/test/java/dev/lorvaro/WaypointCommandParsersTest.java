/*
 * Tests WaypointCommandParsers directly, without a server. The cases are parseSetArgs on a split
 * command line, isValidName's length and character rules, and parseHexRgb's six-digit rule.
 */
package dev.lorvaro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class WaypointCommandParsersTest {
    private static WaypointCommandParsers.ParsedSetArgs parse(String line) {
        // Splitting on single spaces leaves empty tokens for double spaces. Start index 1 skips
        // the word "set".
        return WaypointCommandParsers.parseSetArgs(line.split(" "), 1);
    }

    @Test
    void setOptionsFollowTheQuotedName() {
        // The quoted name's double space is reduced to one, and style House becomes the id
        // waypoints:house.
        var parsed = parse("set \"Mine  Shaft\" color:#12ab34 style:House radius:min=5 radius:max=-1");
        assertEquals("Mine Shaft", parsed.name());
        assertEquals(0x12AB34, parsed.colorRgb());
        assertEquals("waypoints:house", parsed.styleId());
        assertEquals(5, parsed.radiusMinBlocks());
        assertEquals(-1, parsed.radiusMaxBlocks());
        assertNull(parsed.errorKey());

        // colorSpecified true with a null colour means reset, which is different from giving no
        // colour at all. radius:reset after radius:min=5 sets radiusResetAll and leaves the min
        // unset.
        var reset = parse("set home color:reset radius:min=5 radius:reset");
        assertTrue(reset.colorSpecified());
        assertNull(reset.colorRgb());
        assertTrue(reset.radiusResetAll());
        assertFalse(reset.radiusMinSpecified());
    }

    @Test
    void badSetOptionsNameTheirError() {
        assertEquals("color-invalid", parse("set home color:nope").errorKey());
        assertEquals("style-invalid", parse("set home style:nope").errorKey());
        // A plain word after the options is refused as an invalid option.
        assertEquals("option-invalid", parse("set home color:red extra").errorKey());
        // Covers a negative min, a max below -1, an unknown bound, an empty value and a value that
        // is not a number.
        for (String radius : new String[]{"radius:min=-1", "radius:max=-2", "radius:far=3", "radius:min=", "radius:max=x"}) {
            assertEquals("radius-invalid", parse("set home " + radius).errorKey(), radius);
        }
    }

    @Test
    void namesAreOneToThirtyTwoPlainCharacters() {
        assertTrue(WaypointCommandParsers.isValidName("Mine shaft_2-b"));
        assertTrue(WaypointCommandParsers.isValidName("a".repeat(32)));
        // 32 characters pass and 33 fail; a name of only spaces fails too.
        assertFalse(WaypointCommandParsers.isValidName("a".repeat(33)));
        assertFalse(WaypointCommandParsers.isValidName("   "));
        assertFalse(WaypointCommandParsers.isValidName("bad!name"));
    }

    @Test
    void hexColoursNeedSixDigits() {
        assertEquals(0x12AB34, WaypointCommandParsers.parseHexRgb("#12ab34"));
        assertNull(WaypointCommandParsers.parseHexRgb("#12ab3"));
        // Six characters that are not hex digits also give null.
        assertNull(WaypointCommandParsers.parseHexRgb("GGGGGG"));
    }
}
