// Stand-in for cn.finalteam:galleryfinal (ThemeConfig).
package cn.finalteam.galleryfinal;

import java.io.Serializable;

/**
 * Holds no colours, unlike GalleryFinal's ThemeConfig.
 */
public class ThemeConfig implements Serializable {
    public static final ThemeConfig DEFAULT = new ThemeConfig();
}
