/*
 * Calls the pure mining rules directly: MiningRisk.review and strongest over Site records,
 * MiningRisk.decide, the AlertPreferences Choice filters, and Excavations openings. The review
 * test passes each call the history returned by an earlier one, so its steps depend on their
 * order.
 */
package fr.valrirex.neoantixray;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.valrirex.neoantixray.AlertPreferences.Choice;
import fr.valrirex.neoantixray.AlertPreferences.Level;
import fr.valrirex.neoantixray.MiningRisk.Action;
import fr.valrirex.neoantixray.MiningRisk.Reason;
import fr.valrirex.neoantixray.MiningRisk.Review;
import fr.valrirex.neoantixray.MiningRisk.Site;
import java.util.List;
import java.util.UUID;
import org.junit.jupiter.api.Test;

/** The rules that the mining jobs rest on: site review, sanctions, alert filters and openings. */
class RulesTest {
    private static final UUID WORLD = UUID.randomUUID(), NETHER = UUID.randomUUID(), STEVE = UUID.randomUUID();
    /**
     * Shared window; the late times used below are chosen to fall outside it.
     */
    private static final long WINDOW = 600_000;

    @Test
    void reviewTellsFirstNewAndNearSitesAndForgetsOldOnes() {
        Review first = MiningRisk.review(List.of(), new Site(WORLD, 0, 12, 0, 1_000, 10), Reason.NEW, WINDOW, 8);
        assertEquals(Reason.FIRST, first.reason());
        Review next = MiningRisk.review(first.history(), new Site(WORLD, 40, 12, 0, 151_000, 90), Reason.NEW, WINDOW, 8);
        // The last Site field goes from 10 to 90, and the explanation reports that difference as
        // 80 blocks since the last site.
        assertEquals("New site uncovered by this player · 80 blocks since last site", next.explanation());
        assertEquals(9.375, next.summary().score(), 1e-9);
        // Two blocks from the site at x 40, in the same world and window, gives NEAR.
        assertEquals(Reason.NEAR, MiningRisk.review(next.history(), new Site(WORLD, 42, 12, 0, 152_000, 95), Reason.NEW, WINDOW, 8).reason());
        Review open = MiningRisk.review(next.history(), new Site(WORLD, 90, 12, 0, 153_000, 99), Reason.OPEN, WINDOW, 8);
        // An OPEN site adds no risk and stays out of the history.
        assertFalse(open.addsRisk());
        assertEquals(2, open.history().size());
        // At 900_000 both earlier sites, from 1_000 and 151_000, are over 600_000 old, so this
        // counts as FIRST again.
        assertEquals(Reason.FIRST, MiningRisk.review(next.history(), new Site(WORLD, 90, 12, 0, 900_000, 99), Reason.NEW, WINDOW, 8).reason());
        assertEquals(Reason.FIRST, MiningRisk.review(next.history(), new Site(NETHER, 90, 12, 0, 153_000, 99), Reason.NEW, WINDOW, 8).reason());
    }

    @Test
    void strongestPicksTheRiskiestWorld() {
        List<Site> sites = List.of(new Site(NETHER, 0, 0, 0, 1_000, 0), new Site(WORLD, 0, 0, 0, 2_000, 0),
                new Site(WORLD, 50, 0, 0, 3_000, 0), new Site(WORLD, 99, 0, 0, 4_000, 0));
        assertEquals(WORLD, MiningRisk.strongest(sites, 5_000, WINDOW).world());
        assertEquals(MiningRisk.Summary.EMPTY, MiningRisk.strongest(sites, 5_000_000, WINDOW));
    }

    @Test
    void decideNeedsBlocksAndFindsAndPrefersBan() {
        assertEquals(Action.NONE, MiningRisk.decide(200, false, 9, 3, true, 50, true, 80));
        assertEquals(Action.NONE, MiningRisk.decide(200, true, 1, 0, true, 50, true, 80));
        assertEquals(Action.BAN, MiningRisk.decide(90, true, 3, 3, true, 50, true, 80));
        assertEquals(Action.KICK, MiningRisk.decide(60, true, 3, 3, true, 50, true, 80));
        assertEquals(Action.NONE, MiningRisk.decide(90, true, 3, 3, false, 50, false, 80));
    }

    @Test
    void alertFiltersPassTheirLevels() {
        assertTrue(Choice.ALL.accepts(Level.DISCOVERY));
        assertFalse(Choice.IMPORTANT.accepts(Level.DISCOVERY));
        assertTrue(Choice.IMPORTANT.accepts(Level.WATCH));
        assertFalse(Choice.SILENT.accepts(Level.ACTION));
        // RISK is accepted as a name for the IMPORTANT filter.
        assertEquals(Choice.IMPORTANT, Choice.parse("RISK"));
    }

    @Test
    void openingsMatchTheirMinerUntilTheyExpire() {
        Excavations openings = new Excavations();
        VeinScanner.Position spot = new VeinScanner.Position(WORLD, 1, 2, 3);
        openings.record(spot, STEVE, 1_000);
        assertTrue(openings.matches(spot, STEVE, 5_000, 10_000));
        assertFalse(openings.matches(spot, UUID.randomUUID(), 5_000, 10_000));
        // At 11_000 the opening from 1_000 is exactly 10_000 old and no longer matches, so the age
        // limit excludes its end.
        assertFalse(openings.matches(spot, STEVE, 11_000, 10_000));
        openings.expire(11_000, 10_000);
        // After expire the entry is gone even when asked at a time inside the window.
        assertFalse(openings.matches(spot, STEVE, 5_000, 10_000));
    }
}
