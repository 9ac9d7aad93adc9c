/*
 * Paints a background image at the panel's top-left corner at its natural size, using images that
 * are loaded once into static fields shared by every instance.
 */
package org.zenlevik.tonargorn.launcher.components;

import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

import org.zenlevik.tonargorn.launcher.utils.BaseUtils;

/**
 * Класс для фоновой картинки лаунчера
 */
public class ImagePanel extends JPanel {

    /**
     * Loaded by BaseUtils.getLocalImage during class initialization, before the first ImagePanel
     * is constructed.
     */
    public static BufferedImage wallpaper = BaseUtils.getLocalImage("wp-001.jpg");
    public static BufferedImage chestOpened = BaseUtils.getLocalImage("chest-01-opened.png");
    public static BufferedImage chestClosed = BaseUtils.getLocalImage("chest-01-closed.png");

    private BufferedImage image;

    public ImagePanel() {
        image = wallpaper;
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        g.drawImage(image, 0, 0, this);
    }

}
