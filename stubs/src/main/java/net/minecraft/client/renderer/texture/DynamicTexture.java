// Stand-in for Minecraft's DynamicTexture (host program, not part of the mod): an image to upload.
package net.minecraft.client.renderer.texture;

import java.awt.image.BufferedImage;

public class DynamicTexture {
    public final int width, height;

    public DynamicTexture(BufferedImage image) {
        width = image.getWidth();
        height = image.getHeight();
    }
}
