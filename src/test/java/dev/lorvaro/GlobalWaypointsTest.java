/*
 * Checks the global waypoint commands. gset, gtp and gdel need permissions the plain player lacks,
 * while ghide, gshow, ghideall, gshowall and glist act for each player separately. Each test
 * starts with one plain player and one operator. start passes any config edits to the harness
 * before the join lines run.
 */
package dev.lorvaro;

import static dev.lorvaro.StandInHarness.assertNotPrinted;
import static dev.lorvaro.StandInHarness.assertPrinted;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GlobalWaypointsTest {
    @TempDir
    Path folder;

    private StandInHarness start(String... configEdits) throws Exception {
        StandInHarness harness = new StandInHarness(folder, configEdits);
        harness.run("join Alice", "join Bob", "op Bob");
        return harness;
    }

    @Test
    void gsetNeedsManageAndKeepsToTheGlobalLimit() throws Exception {
        // The global limit is lowered to 1 so that a second distinct name reaches it.
        try (StandInHarness harness = start("global: 200", "global: 1")) {
            assertPrinted(harness.run("Alice /wp gset Spawn"), "[Alice] [Waypoints] You don't have permission");
            assertPrinted(harness.run("Bob /wp gset Spawn color:blue"), "[Bob] [Waypoints] Saved global waypoint Spawn.");
            // Saving Spawn again with a new option still succeeds at the limit. So saving an
            // existing name updates it and does not count as a new waypoint.
            assertPrinted(harness.run("Bob /wp gset Spawn style:flag"), "Saved global waypoint Spawn.");
            assertPrinted(harness.run("Bob /wp gset Market"), "The limit of 1 global waypoints is reached.");
            // A negative min is refused here just as in the personal commands.
            assertPrinted(harness.run("Bob /wp gset Spawn radius:min=-3"), "Invalid radius");
        }
    }

    @Test
    void gtpNeedsItsPermission() throws Exception {
        try (StandInHarness harness = start()) {
            // The operator moves away after saving, so the teleport below starts at 0 64 0. The
            // printed target then proves it went to the saved spot, 100 80 -100.
            harness.run("Bob move 100 80 -100", "Bob /wp gset Spawn", "Bob move 0 64 0");
            assertPrinted(harness.run("Alice /wp gtp Spawn"), "You don't have permission");
            // Coordinates in the teleport line are printed as doubles.
            assertPrinted(harness.run("Bob /wp gtp Spawn"), "[Bob] teleported to world 100.0 80.0 -100.0", "Teleported to global waypoint Spawn.");
            assertPrinted(harness.run("Bob /wp gtp Market"), "No global waypoint named 'Market'.");
        }
    }

    @Test
    void gdelRemovesTheWaypointAndWhoHidItDoesNotInheritIt() throws Exception {
        try (StandInHarness harness = start()) {
            // The hide is set before the delete, so that glist after Spawn is created again shows
            // the hide did not survive gdel.
            harness.run("Bob /wp gset Spawn", "Alice /wp ghide Spawn");
            assertPrinted(harness.run("Alice /wp gdel Spawn"), "You don't have permission");
            assertPrinted(harness.run("Bob /wp gdel Spawn"), "Deleted global waypoint Spawn.");
            // A second delete of the same name finds nothing.
            assertPrinted(harness.run("Bob /wp gdel Spawn"), "No global waypoint named 'Spawn'.");
            harness.run("Bob /wp gset Spawn");
            assertPrinted(harness.run("Alice /wp glist"), "Global waypoints (1): Spawn");
        }
    }

    @Test
    void glistLeavesOutHiddenWaypoints() throws Exception {
        try (StandInHarness harness = start()) {
            assertPrinted(harness.run("Alice /wp glist"), "There are no global waypoints.");
            harness.run("Bob /wp gset Spawn", "Bob /wp gset Market", "Alice /wp ghide Spawn");
            // The plain player's count leaves out the hidden waypoint, giving 1 of the 2 that
            // exist.
            assertPrinted(harness.run("Alice /wp glist"), "Global waypoints (1): Market");
            assertPrinted(harness.run("Bob /wp glist"), "Global waypoints (2): Market, Spawn");
            harness.run("Alice /wp ghide Market");
            // When every global is hidden, glist prints this line instead of an empty list.
            assertPrinted(harness.run("Alice /wp glist"), "All global waypoints are hidden for you.");
        }
    }

    @Test
    void hidingIsPerPlayerAndCanBeUndoneOneByOneOrAll() throws Exception {
        try (StandInHarness harness = start()) {
            harness.run("Bob /wp gset Spawn", "Bob /wp gset Market");
            assertPrinted(harness.run("Alice /wp ghide Nowhere"), "No global waypoint named 'Nowhere'.");
            assertPrinted(harness.run("Alice /wp ghide Spawn"), "Global waypoint Spawn is now hidden for you.");
            assertPrinted(harness.run("Alice /wp gshow Spawn"), "Global waypoint Spawn is now shown for you.");
            assertPrinted(harness.run("Alice /wp ghideall"), "All global waypoints are now hidden for you.");
            assertPrinted(harness.run("Alice /wp glist"), "All global waypoints are hidden for you.");
            // Hiding is per player: the operator still sees both waypoints.
            assertPrinted(harness.run("Bob /wp glist"), "Global waypoints (2)");
            assertPrinted(harness.run("Alice /wp gshowall"), "All global waypoints are now shown for you.");
            assertPrinted(harness.run("Alice /wp glist"), "Global waypoints (2): Market, Spawn");
            // ghide with no name does not act like ghideall: nothing becomes hidden.
            assertNotPrinted(harness.run("Alice /wp ghide"), "hidden for you");
        }
    }
}
