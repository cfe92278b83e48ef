/*
 * Holds the host name a connection is made to and a random UUID fixed at creation, which
 * ProfileManager uses as the profile's key.
 */
package app.telnelix.core;

import java.util.UUID;

public class VpnProfile {
    public final String hostname;
    private final UUID mUuid = UUID.randomUUID();

    public VpnProfile(String hostname) {
        this.hostname = hostname;
    }

    public UUID getUUID() {
        return mUuid;
    }
}
