// Stand-in for the Fabric loader's server entrypoint interface: only the member NeoAntiXray implements.
package net.fabricmc.api;

public interface DedicatedServerModInitializer {
    void onInitializeServer();
}
