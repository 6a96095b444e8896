// Stand-in for com.github.shadowsocks.database.ProfileManager of the Shadowsocks VPN engine,
// written here because no registry serves the engine. It keeps the profiles in memory.
package com.github.shadowsocks.database;

import java.util.LinkedHashMap;
import java.util.Map;

/** The stored profiles, by id. */
public final class ProfileManager {
    private static final Map<Long, Profile> profiles = new LinkedHashMap<Long, Profile>();

    private ProfileManager() {
    }

    /** The profile with this id, or null. */
    public static synchronized Profile getProfile(long id) {
        return profiles.get(id);
    }

    /** Stores a new profile under its own id, or under the next free id when it has none. */
    public static synchronized Profile createProfile(Profile profile) {
        if (profile.getId() <= 0) {
            long next = 1;
            for (long id : profiles.keySet()) {
                next = Math.max(next, id + 1);
            }
            profile.setId(next);
        }
        profiles.put(profile.getId(), profile);
        return profile;
    }

    /** Stores the changes of a stored profile. */
    public static synchronized void updateProfile(Profile profile) {
        if (!profiles.containsKey(profile.getId())) {
            throw new IllegalStateException("No profile " + profile.getId());
        }
        profiles.put(profile.getId(), profile);
    }
}
