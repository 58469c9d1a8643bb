package jn.willfrydev.xrtp.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.md_5.bungee.api.ChatColor;

/**
 * Colour helpers for every text the plug-in shows.
 */
public final class ChatUtils {

    private static final Pattern HEX_PATTERN = Pattern.compile("&#([A-Fa-f0-9]{6})");

    private ChatUtils() {
    }

    /**
     * Turns {@code &#RRGGBB} hex colours and {@code &} colour codes into the game's section codes.
     *
     * @param text the text with {@code &} codes
     * @return the coloured text
     */
    public static String translateHexCodes(String text) {
        Matcher matcher = HEX_PATTERN.matcher(text);
        StringBuilder result = new StringBuilder();
        while (matcher.find()) {
            matcher.appendReplacement(result, ChatColor.of("#" + matcher.group(1)).toString());
        }
        matcher.appendTail(result);
        return ChatColor.translateAlternateColorCodes('&', result.toString());
    }
}
