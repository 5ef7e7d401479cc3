package stubserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Pictures the stub server makes with the JDK's ImageIO and BufferedImage (no display needed):
 * image thumbnails scaled to fit the asked size, a plain frame for video thumbnails, and the small
 * JPEG of the connectivity probe.
 */
final class Images {

    private static byte[] connectJpeg;

    private Images() {
    }

    /**
     * The image scaled to fit w x h (never enlarged), as PNG; null when ImageIO cannot read it.
     */
    static byte[] thumbnail(byte[] image, int w, int h) {
        try {
            BufferedImage src = ImageIO.read(new ByteArrayInputStream(image));
            if (src == null) {
                return null;
            }
            double scale = Math.min(1.0, Math.min(w / (double) src.getWidth(), h / (double) src.getHeight()));
            int tw = Math.max(1, (int) Math.round(src.getWidth() * scale));
            int th = Math.max(1, (int) Math.round(src.getHeight() * scale));
            BufferedImage out = new BufferedImage(tw, th, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = out.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(src, 0, 0, tw, th, null);
            g.dispose();
            return encode(out, "png");
        } catch (IOException e) {
            return null;
        }
    }

    /** A video's thumbnail: a dark slate frame with a lighter square in the middle, PNG. */
    static byte[] videoFrame(int w, int h) {
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        g.setColor(new Color(0x2f, 0x3e, 0x4e));
        g.fillRect(0, 0, w, h);
        int side = Math.max(1, Math.min(w, h) / 3);
        g.setColor(new Color(0xd0, 0xd8, 0xe0));
        g.fillRect((w - side) / 2, (h - side) / 2, side, side);
        g.dispose();
        return encode(out, "png");
    }

    /** A 1 x 1 white JPEG (made once). */
    static synchronized byte[] connectJpeg() {
        if (connectJpeg == null) {
            BufferedImage out = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
            out.setRGB(0, 0, 0xffffff);
            connectJpeg = encode(out, "jpg");
        }
        return connectJpeg;
    }

    private static byte[] encode(BufferedImage image, String format) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (!ImageIO.write(image, format, bytes)) {
                throw new IllegalStateException("no ImageIO writer for " + format);
            }
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
