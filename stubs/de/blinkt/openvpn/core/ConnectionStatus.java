// Stand-in for de.blinkt.openvpn.core.ConnectionStatus of the OpenVPN engine, written here because
// no registry serves the engine.
package de.blinkt.openvpn.core;

/** The levels of the connection. */
public enum ConnectionStatus {
    /**
     * Only two levels are defined here, whereas the engine's enum also has connecting, paused,
     * auth-failed and other levels.
     */
    LEVEL_CONNECTED,
    LEVEL_NOTCONNECTED
}
