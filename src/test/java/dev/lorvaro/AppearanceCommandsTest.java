/*
 * Drives the colour, style and radius subcommands through a StandInHarness console and checks the
 * chat lines each one prints. Every test starts from the same fixture: a plain player who owns one
 * personal waypoint and an operator who owns one global waypoint. This lets each personal form
 * (color, style, radius) be checked next to its global form (gcolor, gstyle, gradius), including
 * the permission refusal the plain player gets on the global forms.
 */
package dev.lorvaro;

import static dev.lorvaro.StandInHarness.assertPrinted;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AppearanceCommandsTest {
    @TempDir
    Path folder;

    private StandInHarness start() throws Exception {
        StandInHarness harness = new StandInHarness(folder);
        // The name "Mine Shaft" contains a space, so each command below also checks that every
        // word before the value is taken as the name. Only the operator can run gset, so Spawn
        // belongs to the operator.
        harness.run("join Alice", "join Bob", "op Bob", "Alice /wp set Mine Shaft", "Bob /wp gset Spawn");
        return harness;
    }

    @Test
    void colorTakesAPresetAHexOrReset() throws Exception {
        try (StandInHarness harness = start()) {
            assertPrinted(harness.run("Alice /wp color Mine Shaft red"), "Colour of Mine Shaft set to Red.");
            // The reply shows the hex digits upper-cased: #12ab34 comes back as #12AB34.
            assertPrinted(harness.run("Alice /wp color Mine Shaft hex #12ab34"), "Colour of Mine Shaft set to #12AB34.");
            assertPrinted(harness.run("Alice /wp color Mine Shaft reset"), "Colour of Mine Shaft reset.");
            // Four hex digits are refused just like an unknown word, so the hex form needs all
            // six.
            assertPrinted(harness.run("Alice /wp color Mine Shaft hex 12ab"), "Unknown colour");
            assertPrinted(harness.run("Alice /wp color Mine Shaft mauve"), "Unknown colour");
            assertPrinted(harness.run("Alice /wp color Cave red"), "No waypoint named 'Cave'.");
            // A single word after color gets the usage line, not "No waypoint named 'home'", even
            // though no waypoint home exists here. So the argument count is checked before the
            // name is looked up.
            assertPrinted(harness.run("Alice /wp color home"), "Usage: /wp color <name>");
            assertPrinted(harness.run("Alice /wp gcolor Spawn red"), "You don't have permission");
            assertPrinted(harness.run("Bob /wp gcolor Spawn hex #000001"), "Colour of Spawn set to #000001.");
            // Only the start of the colour list is matched, so presets added after yellow leave
            // this line passing.
            assertPrinted(harness.run("Alice /wp colors"), "Colours: red, orange, yellow");
        }
    }

    @Test
    void styleTakesAPresetOrReset() throws Exception {
        try (StandInHarness harness = start()) {
            assertPrinted(harness.run("Alice /wp style Mine Shaft mine"), "Style of Mine Shaft set to Mine.");
            assertPrinted(harness.run("Alice /wp style Mine Shaft reset"), "Style of Mine Shaft reset.");
            assertPrinted(harness.run("Alice /wp style Mine Shaft castle"), "Unknown style");
            assertPrinted(harness.run("Alice /wp gstyle Spawn flag"), "You don't have permission");
            // The reply uses the style's display name, "End Portal", not the id that was typed.
            assertPrinted(harness.run("Bob /wp gstyle Spawn portal_end"), "Style of Spawn set to End Portal.");
            assertPrinted(harness.run("Bob /wp gstyle Market flag"), "No global waypoint named 'Market'.");
            // The whole style list is matched in this order, so adding or reordering a style
            // changes this expectation.
            assertPrinted(harness.run("Alice /wp styles"), "Styles: default, house, flag, mine, portal_end, portal_nether");
        }
    }

    @Test
    void radiusSetsMinOrMaxAndResets() throws Exception {
        try (StandInHarness harness = start()) {
            assertPrinted(harness.run("Alice /wp radius Mine Shaft min 5"), "Radius min of Mine Shaft set to 5.");
            // -1 is accepted for max. The loop below refuses max -5 and min -1, so -1 is the one
            // negative value allowed, and only for max.
            assertPrinted(harness.run("Alice /wp radius Mine Shaft max -1"), "Radius max of Mine Shaft set to -1.");
            assertPrinted(harness.run("Alice /wp radius Mine Shaft max reset"), "Radius max of Mine Shaft set to default.");
            // A second waypoint shows that a bare reset also answers "reset" for a waypoint whose
            // radius was never changed.
            harness.run("Alice /wp set home");
            assertPrinted(harness.run("Alice /wp radius home reset"), "Radius of home reset.");
            // Each bad pair breaks one rule: a negative max other than -1, any negative min, an
            // unknown bound word, and a value that is not a number.
            for (String bad : new String[]{"max -5", "min -1", "far 5", "min lots"}) {
                assertPrinted(harness.run("Alice /wp radius Mine Shaft " + bad), "Invalid radius");
            }
            assertPrinted(harness.run("Bob /wp gradius Spawn max 200"), "Radius max of Spawn set to 200.");
            assertPrinted(harness.run("Bob /wp gradius Spawn reset"), "Radius of Spawn reset.");
            assertPrinted(harness.run("Alice /wp gradius Spawn max 5"), "You don't have permission");
        }
    }
}
