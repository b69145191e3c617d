/*
 * Background thread, started by its constructor and reached through getInstance, that loads game
 * art in a fixed order and bumps the static progress counter as it goes. run loads the gameplay
 * images, starts the GameScreen instance, releases part of them, then loads actor, name and tile
 * images and finally sets loaded. The loaded images are exposed as public fields, and menuOffsets
 * and bundleOffsets locate entries in the packed a.bin and b.bin resources.
 */
package com.cytenia.alnoZa.main;

import javax.microedition.lcdui.Image;

public final class ResourceLoader extends Thread {

    public static ResourceLoader instance = null;
    public static final int[] menuOffsets = {0, 1058};
    public static final int[] bundleOffsets = {244, 0, 591, 1297, 977, 1516, 3967};
    public static final int[] costumeOffsets = {0, 8425, 12209, 4164, 16072};
    public static int progress = 0;
    public Image scratchImage = null;
    public Image[] actorImages;
    public Image[] tileImages;
    public Image[] nameImages;
    public Image[] gameImages;
    public Image gsImage;
    public Image gnImage;
    public static boolean loaded = false;
    public String beaten = null;
    public Image bigImage;

    public ResourceLoader() {
        this.start();
    }

    /**
     * The first call creates the instance, which starts loading at once.
     */
    public static final ResourceLoader getInstance() {
        if (instance == null) {
            instance = new ResourceLoader();
        }
        return instance;
    }

    @Override
    public final void run() {
        this.loadGame();
        GameScreen.getInstance().start();
        // gameImages and gnImage are released right after GameScreen starts, while gsImage and
        // bigImage are kept.
        this.unload();
        this.loadActors();
        this.scratchImage = null;
        System.gc();
        // loaded becomes true only after every step above has run.
        loaded = true;
    }

    private void loadActors() {
        this.actorImages = new Image[9];
        for (int i = 0; i < 9; i++) {
            this.actorImages[i] = GameUtils.loadImage("actor" + i);
            // progress grows by one per image plus one after some groups: a full run adds 123,
            // with 94 from loadGame, 19 from actors and names, and 10 from tiles.
            progress++;
        }
        progress++;
        this.scratchImage = null;
        this.nameImages = new Image[9];
        for (int i = 0; i < 9; i++) {
            this.nameImages[i] = GameUtils.loadImage("name" + i);
            progress++;
        }

        this.loadTiles();
    }

    private void loadTiles() {
        this.tileImages = new Image[10];
        this.scratchImage = GameUtils.loadBinaryImage("b.bin", bundleOffsets[5]);
        for (int i = 0; i < 10; i++) {
            // Tiles are 44 by 44 squares cut from a 5-column sheet, so tile 7 comes from x 88, y
            // 44.
            this.tileImages[i] = ImageBank.cropImage(this.scratchImage, 44 * (i % 5), 44 * (i / 5), 44, 44);
            progress++;
        }
        this.scratchImage = null;
    }

    public final void loadGame() {
        this.gsImage = GameUtils.loadImage("gs");
        progress++;
        this.gnImage = GameUtils.loadImage("gn");
        progress++;
        this.gameImages = new Image[92];
        // Index 0 stays null; images load from game/1 to game/91.
        for (int i = 1; i < 92; i++) {
            this.gameImages[i] = GameUtils.loadImage("game/" + i);
            progress++;
        }
        progress++;
        this.bigImage = GameUtils.loadBinaryImage("b.bin", bundleOffsets[6]);
    }

    private void unload() {
        this.gameImages = null;
        this.gnImage = null;
        System.gc();
    }
}
