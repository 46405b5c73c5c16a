// Stand-in for the Fabric loader's mod Version: only the member NeoAntiXray calls.
package net.fabricmc.loader.api;

public final class Version {
    private final String text;

    public Version(String text) {
        this.text = text;
    }

    public String getFriendlyString() {
        return text;
    }
}
