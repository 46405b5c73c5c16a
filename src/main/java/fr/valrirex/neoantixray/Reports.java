/*
 * ReportText under the name the Paper side calls, with the location line of a history entry.
 */
package fr.valrirex.neoantixray;

final class Reports extends ReportText {
    private Reports() {
    }

    static String location(HistoryManager.Entry entry) {
        return entry.world == null ? "Location unavailable" : entry.world + "  ·  " + entry.x + " " + entry.y + " " + entry.z;
    }
}
