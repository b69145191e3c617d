/*
 * Static helpers: a bounded random integer, array growth by copying into a longer array, and image
 * loading either from a standalone PNG resource or from a length-prefixed entry inside a packed
 * binary resource.
 */
package com.cytenia.alnoZa.main;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Image;

public final class GameUtils {

    private static final Random random = new Random();

    /**
     * Result spans min to max inclusive: for min 2 and max 5, the remainder mod 4 is 0 to 3, and
     * adding 2 gives 2 to 5.
     */
    public static final int randomInt(int min, int max) {
        return Math.abs(random.nextInt()) % ((max - min) + 1) + min;
    }

    /**
     * Slots after the copied ones start as 0, or as null in the image version.
     */
    public static final int[] growIntArray(int[] src, int extra) {
        int[] result = new int[src.length + extra];
        System.arraycopy(src, 0, result, 0, src.length);
        return result;
    }

    public static final Image[][] growImageArray(Image[][] src, int extra) {
        Image[][] result = new Image[src.length + extra][];
        System.arraycopy(src, 0, result, 0, src.length);
        return result;
    }

    // The packed entry at the offset starts with a 4-byte big-endian length followed by the image bytes
    public static final Image loadBinaryImage(String path, int offset) {
        byte[] buf;
        try {
            // Any failure while reading, such as a missing resource or a short read from
            // readFully, prints the trace and returns null.
            InputStream in = "a".getClass().getResourceAsStream("/" + path);
            in.skip(offset);
            int img_size = (in.read() & 0xff) << 24;
            img_size = img_size | (in.read() & 0xff) << 16;
            img_size = img_size | (in.read() & 0xff) << 8;
            img_size = img_size | in.read() & 0xff;
            buf = new byte[img_size];
            new DataInputStream(in).readFully(buf);
            in.close();
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
            System.gc();
            return null;
        }
        // Image creation sits outside the try, so a malformed image throws to the caller instead
        // of returning null.
        return Image.createImage(buf, 0, buf.length);
    }

    /**
     * Resolves id to /id.png on the classpath; on failure it logs the name and returns null.
     */
    public static final Image loadImage(String id) {
        try {
            return Image.createImage("/" + id + ".png");
        } catch (Exception ex) {
            System.out.println("loading image error! " + id + ".png");
        }
        return null;
    }
}
