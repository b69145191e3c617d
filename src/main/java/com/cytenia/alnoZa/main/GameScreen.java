package com.cytenia.alnoZa.main;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 游戏画面
 */
public final class GameScreen extends Screen {

	//UI components
    /** the two controlled pieces */
	private Actor[] balls;

    /** costume background */
	private Image bgImage;
    /** player's costume */
    private Image actorImage;
    private Image bImage;
    private ImageBank bigNumberDraw;

	//input flags
	private boolean left;
	private boolean up;
	private boolean right;
	private boolean fire;
	private boolean released;

	//Resources handlers
	private ResourceLoader gameData = ResourceLoader.getInstance();

	private byte loadStage;

	public static int costumeId_1P;
	public static int costumeId_2P;
	public static int topValue;

    /**
     * console of this game
     */
    private final Board console;
	/**
	 * Game screen initiator
	 */
	private GameScreen() {
		initSprites();
		// 8 and 13 match the 13x8 grid BoardLogic walks; 176x208 matches the area StoryScreen
		// clears.
		console = new Board(gameData.gameImages, 8, 13, 176, 208);
	}

	private static GameScreen instance;

	/**
	 * Use singleton pattern
	 * @return the singleton of GameScreen
	 */
	public static final GameScreen getInstance() {
		if (instance == null) {
			instance = new GameScreen();
		}
		return instance;
	}

	/**
	 * entrance of game screen
	 */
	public final void start() {
		createBalls();
	}

	/**
	 * load resource of game
	 */
	public final void loadResources() {
		// costumeId_2P % 5 picks one of five backgrounds and costume offsets.
		costumeId_1P = selectedCostumeKey(CharacterSelectScreen.selectedIndex);
		costumeId_2P = selectedCostumeKey(CharacterSelectScreen.pendingId);

		try {
            // 玩家服装背景画
            bgImage = Image.createImage("/gb" + costumeId_2P % 5 + ".png");
            // 玩家服装
            actorImage = GameUtils.loadBinaryImage("c.bin", ResourceLoader.costumeOffsets[costumeId_2P % 5]);
        } catch (Exception e) {
        }

        // loadStage tells the first load (startGame) from later ones (reset).
        if (loadStage == 0) {
			// first load
			loadStage = 1;
			// game starts
			console.startGame();
		} else {
			// reload
			console.reset();
		}

	}

	/**
	 * 创建两个可控制的方块
	 */
	private void createBalls() {
		balls = new Actor[2];
		balls[0] = new Actor(console);
		balls[1] = new Actor(console);
		// The movers are handed over before initBoard.
		console.setMovers(balls);
		console.initBoard();
	}

    /**
     * paint the game screen
     * @param g
     */
	public final void paint(final Graphics g) {
		// 玩家服装背景画
        g.drawImage(bgImage, 0, 0, 0);
		// 玩家服装　
        g.drawImage(actorImage, 6, 1, 0);
        bigNumberDraw.drawFrame(g, 0, costumeId_1P, 117, 10);
		bigNumberDraw.drawFrame(g, 0, costumeId_2P, 117, 146);


		g.drawImage(bImage, 113, 65, 0);


		drawNumber(g, console.getTimeLeft(), 125, 85, 0);
		drawNumber(g, console.getScore(), 125, 112, 0);
		drawNumber(g, console.getTargetScore(), 125, 122, 1);
		console.paint(g);
	}


    /**
     * update
     */
	public final void update() {
		// Flags are applied before the board update; up is cleared only after its key is released.
		updateController();
		console.update();	
		clearFlags();
	}

	protected final void keyPressed(final int key) {
		// In states 2 and 3 any key leaves the game; the flag passed differs (true, then false).
		if (console.state == 2) {
			//mission complete
			GameFlow.setPlayerState(CharacterSelectScreen.selectedIndex, true);
            GameFlow.setState((byte) 4);

		} else if (console.state == 3) {
			//end the game
            GameFlow.setPlayerState(CharacterSelectScreen.selectedIndex, false);
            GameFlow.setState((byte) 0);
		} else {
			switch (key) {
            case -6:
				GameFlow.setState((byte) 3);
				break;
            case -3:
				left = true;
				break;
            case -4:
				right = true;
				break;
            // -2 (mapped from DOWN) sets up, which holds until release; left, right and fire act
            // for one update.
            case -2:
				up = true;
				break;
            case -5:
				fire = true;
				break;
			default:
				break;
			}
		}
	}

    /**
     * release key
     * @param key
     */
	protected final void keyReleased(final int key) {

		switch (key) {
		case -2:
			released = true;
			break;
		default:
			break;
		}

	}

    private void initSprites() {
 		bImage = gameData.gsImage;
		bigNumberDraw = new ImageBank(2);
		Image[] bigNumbers = ImageBank.splitImage(gameData.bigImage, 0, 0, 5, 2, 44, 44);
		bigNumberDraw.addFrames(bigNumbers, 0);
		Image[] smallNumbers = ImageBank.splitImage(gameData.gnImage, 0, 0, 10, 3, 7, 9);
		bigNumberDraw.addFrames(smallNumbers, 0);
	}

	/**
	 * apply the input flags to the two pieces
	 */
	private void updateController() {
        // Step and speed are reset each update. Only one flag acts, in the order up, left, right,
        // fire.
        balls[0].setStepY(1);
		balls[1].setStepY(1);
		balls[0].setSpeedX(0);
		balls[1].setSpeedX(0);
		if (up) {
			balls[0].setStepY(12);
			balls[1].setStepY(12);
		} else if (left) {
			// Speed scales with level: level 2 gives -24.
			balls[0].setSpeedX(-12 * console.getLevel());
			balls[1].setSpeedX(-12 * console.getLevel());
			left = false;
		} else if (right) {
			balls[0].setSpeedX(12 * console.getLevel());
			balls[1].setSpeedX(12 * console.getLevel());
			right = false;
		} else if (fire) {
			swapBalls();
			fire = false;
		}
	}

    /**
     * clear the flag of key pressed
     */
	private void clearFlags() {
		if (released) {
			up = false;
			released = false;
		}
	}

	private void swapBalls() {
		int x1 = balls[0].getX();
		int y1 = balls[0].getY();
		int x2 = balls[1].getX();
		int y2 = balls[1].getY();
		// Turns ball 1 a quarter turn around ball 0: offset (dx, dy) becomes (-dy, dx). Ball 0 at
		// (10,20) and ball 1 at (10,30) puts ball 1 at (0,20).
		balls[1].moveTo(x1 + y1 - y2, x2 + y1 - x1);
		console.tickPause();
	}

	//Number drawing utilities

    /**
     * draws large numbers and small numbers according to the difference integer value
     * @param g graphics to draw on
     * @param value integer
     * @param x the start x position
     * @param y the start y position
     * @param style 0 or 1 to decide the char image choice
     */
	private void drawNumber(final Graphics g, final int value, final int x, final int y, final int style) {
		int digit = 0;
		String str = null;
		int p = x;
		int i;
        // Negative values are shown as 0.
        int num = value < 0 ? 0 : value;
        str = Integer.toString(num);
        for (i = 0; i < str.length(); i++) {
			// Digit d uses frame d-1 and 0 uses frame 9, plus 10 per style; 105 in style 1 draws
			// frames 10, 19, 14 at x, x+7, x+14.
			digit = Integer.parseInt(str.substring(i, i + 1));
			if (digit == 0) {
				bigNumberDraw.drawFrame(g, 1, 10 * style + 9, p, y);
				p += 7;
			} else {
				bigNumberDraw.drawFrame(g, 1, 10 * style + digit - 1, p, y);
				p += 7;
			}
		}
	}


	private int selectedCostumeKey(int key){
		// Maps 4 to 5 and 5..8 to 6..9; for 0..8, the result is never 4.
		if(key > 4 && key < 9){
			return key + 1;
		}
		if(key == 4){
			return 5;
		}
		return key;
	}
    /**
     * 释放图片和其他内存数据，然后调用gc回收内存
     */
	public final void release() {
		bgImage = null;
		actorImage = null;
		console.clearPending();
		System.gc();
	}
}
