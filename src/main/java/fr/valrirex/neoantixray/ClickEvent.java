/*
 * Pairs a click action name with its value, with factories for the run, suggest and open-URL
 * actions that Component carries.
 */
package fr.valrirex.neoantixray;

record ClickEvent(String action, String value) {
    static ClickEvent runCommand(String command) {
        return new ClickEvent("run_command", command);
    }

    static ClickEvent suggestCommand(String command) {
        return new ClickEvent("suggest_command", command);
    }

    static ClickEvent openUrl(String url) {
        return new ClickEvent("open_url", url);
    }
}
