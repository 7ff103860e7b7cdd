// Stand-in for Mojang's NativeImage (not the real game): an RGBA image read from PNG bytes (through javax.imageio).
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public class NativeImage implements AutoCloseable {
    private final BufferedImage image;

    private NativeImage(BufferedImage image) { this.image = image; }

    /** Reads a PNG; anything else is an IOException, as in the game. */
    public static NativeImage read(InputStream in) throws IOException {
        byte[] bytes = in.readAllBytes();
        if (bytes.length < 8 || (bytes[0] & 0xFF) != 0x89 || bytes[1] != 'P' || bytes[2] != 'N' || bytes[3] != 'G')
            throw new IOException("Bad PNG Signature");
        BufferedImage img = ImageIO.read(new java.io.ByteArrayInputStream(bytes));
        if (img == null) throw new IOException("Could not load image");
        return new NativeImage(img);
    }

    public int getWidth() { return image.getWidth(); }
    public int getHeight() { return image.getHeight(); }
    /** ARGB of one pixel (stand-in accessor). */
    public int getPixel(int x, int y) { return image.getRGB(x, y); }
    @Override public void close() {}
}
