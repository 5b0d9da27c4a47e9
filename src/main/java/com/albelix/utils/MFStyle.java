package com.albelix.utils;

import android.graphics.Color;

import com.albelix.config.Config;

import org.json.JSONObject;

/**
 * The club's colours, from the "style" block of the config: the theme colour (bars), the colour
 * drawn on it, and the accent colour.
 */
public class MFStyle {

    private static final MFStyle instance = new MFStyle();

    public static MFStyle getInstance() {
        return instance;
    }

    public int getThemeColor() {
        return color("themeColor", 0xFF1565C0);
    }

    public int getThemeContrastColor() {
        return color("themeContrastColor", Color.WHITE);
    }

    public int getAccentColor() {
        return color("accentColor", 0xFFE65100);
    }

    private int color(String key, int fallback) {
        JSONObject style = Config.getInstance().getServerConfig().optJSONObject("style");
        try {
            return Color.parseColor(style.getString(key));
        } catch (Exception e) {
            return fallback;
        }
    }
}
