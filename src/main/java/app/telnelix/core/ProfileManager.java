/*
 * Process-wide registry that creates VpnProfiles and finds them again by the string form of their
 * random UUID, the value OpenVpnService receives in its UUID extra. Both methods lock on the
 * class.
 */
package app.telnelix.core;

import java.util.HashMap;
import java.util.Map;

public class ProfileManager {
    // profiles by UUID string
    public static final Map<String, VpnProfile> mProfiles = new HashMap<>();

    public static synchronized VpnProfile create(String hostname) {
        VpnProfile profile = new VpnProfile(hostname);
        mProfiles.put(profile.getUUID().toString(), profile);
        return profile;
    }

    public static synchronized VpnProfile get(String uuid) {
        // Returns null for an unknown or null key.
        return mProfiles.get(uuid);
    }
}
