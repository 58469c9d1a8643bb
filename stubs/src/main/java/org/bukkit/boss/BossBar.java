// Stand-in for the Bukkit API: a boss bar, printed by the stand-in server as it changes.
package org.bukkit.boss;

import org.bukkit.entity.Player;
import static standin.StandInServer.show;

public class BossBar {
    private String title;

    public BossBar(String title) {
        this.title = title;
    }

    public void setTitle(String title) {
        this.title = title;
        show("[bossbar] " + title);
    }

    public void setProgress(double progress) {
        show("[bossbar] progress " + progress);
    }

    public void addPlayer(Player player) {
        show("[bossbar] shown to " + player.getName() + ": " + title);
    }

    public void removePlayer(Player player) {
        show("[bossbar] removed from " + player.getName());
    }
}
