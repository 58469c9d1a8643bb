// Stand-in for the Bukkit API: the meta of a player head, with the profile whose skin it shows.
package org.bukkit.inventory.meta;

import org.bukkit.profile.PlayerProfile;

public class SkullMeta extends ItemMeta {
    private PlayerProfile profile;

    public void setOwnerProfile(PlayerProfile profile) {
        this.profile = profile;
    }

    @Override
    public String toString() {
        return super.toString() + (profile == null ? "" : " skin " + profile.getTextures().getSkin());
    }
}
