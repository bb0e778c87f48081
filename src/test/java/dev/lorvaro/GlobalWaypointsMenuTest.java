/*
 * Checks the global waypoints inventory menu: the slot layout, clicks on a waypoint slot that
 * toggle hiding for the player who clicks, the hide-all and show-all buttons, paging with the
 * arrows, and that no menu appears when the gui is turned off. Clicks are console lines "click
 * <slot>", and each reply includes the redrawn menu lines.
 */
package dev.lorvaro;

import static dev.lorvaro.StandInHarness.assertNotPrinted;
import static dev.lorvaro.StandInHarness.assertPrinted;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GlobalWaypointsMenuTest {
    @TempDir
    Path folder;

    @Test
    void clicksToggleHidingAndTheButtonsHideOrShowAll() throws Exception {
        try (StandInHarness harness = new StandInHarness(folder)) {
            harness.run("join Alice", "join Bob", "op Bob", "Bob /wp gset Spawn", "Bob /wp gset Market");
            List<String> menu = harness.run("Alice /wp globals");
            // Waypoints fill slots from 0 in name order, so Market comes before Spawn. The bottom
            // row holds the buttons: 47 hides all, 49 shows the page, 51 shows all.
            assertPrinted(menu, "inventory \"Global waypoints\"", "0: COMPASS Market [Visible, Click to toggle]",
                    "1: COMPASS Spawn [Visible", "47: BARRIER Hide all", "49: PAPER Page 1/1", "51: LIME_DYE Show all");
            assertPrinted(harness.run("Alice click 1"), "Global waypoint Spawn is now hidden for you.", "1: COMPASS Spawn [Hidden");
            assertPrinted(harness.run("Alice /wp glist"), "Global waypoints (1): Market");
            assertPrinted(harness.run("Alice click 1"), "Global waypoint Spawn is now shown for you.");
            assertPrinted(harness.run("Alice click 47"), "All global waypoints are now hidden for you.", "0: COMPASS Market [Hidden");
            assertPrinted(harness.run("Alice click 51"), "All global waypoints are now shown for you.", "0: COMPASS Market [Visible");
            // Slot 30 is empty and slot 60 lies past the last slot used here (53), so neither
            // click prints anything to the player.
            assertNotPrinted(harness.run("Alice click 30", "Alice click 60"), "[Alice] ");
        }
    }

    @Test
    void arrowsTurnThePages() throws Exception {
        try (StandInHarness harness = new StandInHarness(folder)) {
            harness.run("join Bob", "op Bob");
            // W10 to W55 are 46 names, one more than the 45 waypoint slots 0 to 44, so exactly one
            // spills onto page 2. Two-digit numbers keep name order the same as numeric order.
            for (int i = 10; i < 56; i++) {
                harness.run("Bob /wp gset W" + i);
            }
            assertPrinted(harness.run("Bob /wp gmenu"), "44: COMPASS W54", "Page 1/2");
            List<String> second = harness.run("Bob click 53");
            assertPrinted(second, "0: COMPASS W55", "Page 2/2");
            // Page 2 holds only W55.
            assertEquals(1, second.stream().filter(line -> line.contains("COMPASS")).count());
            // Slot 53 on the last page leaves the menu on page 2 instead of wrapping round.
            assertPrinted(harness.run("Bob click 53"), "Page 2/2");
            // Slot 45 is the back arrow, returning to the first page.
            assertPrinted(harness.run("Bob click 45"), "0: COMPASS W10", "Page 1/2");
        }
    }

    @Test
    void noMenuWhenTheGuiIsOff() throws Exception {
        // "title" is part of the matched text so that only the gui block's enabled line changes,
        // not any other enabled line in config.yml.
        try (StandInHarness harness = new StandInHarness(folder, "  enabled: true\n  title", "  enabled: false\n  title")) {
            harness.run("join Alice");
            // An empty list means the command prints nothing at all, not even an error.
            assertEquals(List.of(), harness.run("Alice /wp globals"));
            assertNotPrinted(harness.run("Alice /wp help"), "/wp globals");
            assertNotPrinted(harness.run("Alice tab /wp gl"), "globals");
        }
    }
}
