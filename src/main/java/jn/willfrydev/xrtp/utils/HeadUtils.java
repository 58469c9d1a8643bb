package jn.willfrydev.xrtp.utils;

import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.profile.PlayerProfile;
import org.bukkit.profile.PlayerTextures;

/**
 * Builds player heads that show a custom skin.
 */
public final class HeadUtils {

    private static final Pattern URL_PATTERN = Pattern.compile("\"url\"\\s*:\\s*\"([^\"]+)\"");

    private HeadUtils() {
    }

    /**
     * Creates a player head carrying the given skin texture value, the base64 JSON that holds the
     * skin's URL. A value that cannot be read gives a plain head.
     *
     * @param texture the base64 texture value
     * @return the head item
     */
    public static ItemStack getCustomHead(String texture) {
        ItemStack head = new ItemStack(Material.PLAYER_HEAD);
        try {
            String json = new String(Base64.getDecoder().decode(texture), StandardCharsets.UTF_8);
            Matcher matcher = URL_PATTERN.matcher(json);
            if (!matcher.find()) return head;

            PlayerProfile profile = Bukkit.createPlayerProfile(UUID.nameUUIDFromBytes(texture.getBytes(StandardCharsets.UTF_8)));
            PlayerTextures textures = profile.getTextures();
            textures.setSkin(new URL(matcher.group(1)));
            profile.setTextures(textures);

            SkullMeta meta = (SkullMeta) head.getItemMeta();
            meta.setOwnerProfile(profile);
            head.setItemMeta(meta);
        } catch (IllegalArgumentException | MalformedURLException e) {
            // not a readable texture value: keep the plain head
        }
        return head;
    }
}
