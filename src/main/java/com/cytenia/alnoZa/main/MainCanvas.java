package com.cytenia.alnoZa.main;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

/**
 * 游戏入口
 * 游戏的入口,一些事件也是从这里传递下去的
 */
public final class MainCanvas extends FullCanvas implements Runnable {

    // frame counter, wraps at 30
    public static int frame = 0;
    // 游戏运行状态标志
    public static boolean running = true;

    public MainCanvas() {
        // The loop thread starts here, so updates and repaints can begin before the constructor
        // returns.
        startLoop();
    }

    /**
     * 更新游戏状态
     */
    public final void update() {
        if (GameFlow.getScreen() != null) {
            GameFlow.getScreen().update();
        }
    }

    /**
     * 重绘画面
     *
     * @param g
     */
    public final void paint(Graphics g) {
        if (GameFlow.getScreen() != null) {
            try {
                GameFlow.getScreen().paint(g);
            } catch (Exception e) {
                // it is crash prevention that we do nothing here
            }
        }
    }

    /**
     * 启动游戏主循环
     */
    public final void startLoop() {
        Thread loop = new Thread(this);
        loop.start();
    }

    /**
     * 更新画面
     */
    public final void run() {
        long startTime;
        long sleepTime;
        // The catch sits outside the while, so any exception in a cycle, including an interrupted
        // sleep, ends the loop thread for good.
        try {
            // the main loop of the game
            while (running) {
                // if paused
                // game state is neither updated nor repainted
                if (GameFlow.paused) {
                    // While paused, the loop skips update, repaint, frame counting and the sleep,
                    // and checks the flag again at once.
                    continue;
                }
                // system tick in the beginning of the cycle
                startTime = System.currentTimeMillis();
                // update game state
                update();
                // repaint
                repaint();
                // serviceRepaints waits for the pending paint to finish, so the time measured
                // below covers painting as well as logic.
                serviceRepaints();
                frame++;
                // frame stays within 0..29.
                if (frame == 30) {
                    frame = 0;
                }
                sleepTime = System.currentTimeMillis() - startTime;
                // if the logic process is too fast
                // then sleep for a while
                if (sleepTime < 50) {
                    // Pads each cycle to at least 50 ms (about 20 cycles a second); 12 ms of work
                    // sleeps 38 ms. Longer cycles are not shortened.
                    Thread.sleep(50 - sleepTime);
                }
            }
        } catch (Exception e) {
            // it is crash prevention that we do nothing here.
        }
    }

    /**
     * 按键盘事件
     *
     * @param keyCode
     */
    protected final void keyPressed(final int keyCode) {
        int cKeyCode = keyCode;
        // Game actions are checked before the soft keys, so a code that also maps to a game action
        // is sent as a direction or fire. Unmatched codes pass through unchanged.
        final int trueKey = getGameAction(keyCode);
        if (trueKey == UP) {
            cKeyCode = -1;
        } else if (trueKey == DOWN) {
            cKeyCode = -2;
        } else if (trueKey == LEFT) {
            cKeyCode = -3;
        } else if (trueKey == RIGHT) {
            cKeyCode = -4;
        } else if (trueKey == FIRE) {
            cKeyCode = -5;
        } else if (isLeftKey(keyCode)) {
            cKeyCode = -6;
        } else if (isRightKey(keyCode)) {
            cKeyCode = -7;
        }


        if (GameFlow.getScreen() != null) {
            GameFlow.getScreen().keyPressed(cKeyCode);
        }
    }

    /**
     * 键盘事件
     *
     * @param keyCode
     */
    protected final void keyReleased(final int keyCode) {
        int cKeyCode = keyCode;
        final int trueKey = getGameAction(keyCode);
        if (trueKey == UP) {
            cKeyCode = -1;
        } else if (trueKey == DOWN) {
            cKeyCode = -2;
        } else if (trueKey == LEFT) {
            cKeyCode = -3;
        } else if (trueKey == RIGHT) {
            cKeyCode = -4;
        } else if (trueKey == FIRE) {
            cKeyCode = -5;
        } else if (isLeftKey(keyCode)) {
            cKeyCode = -6;
        } else if (isRightKey(keyCode)) {
            cKeyCode = -7;
        }


        if (GameFlow.getScreen() != null) {
            GameFlow.getScreen().keyReleased(cKeyCode);
        }
    }

    /**
     * 49 is the '1' key. -21 is in both lists, but this test runs first, so -21 is always sent as
     * -6.
     */
    private boolean isLeftKey(final int code) {
        return code == 49 || code == -6 || code == 6
                || code == -21 || code == 21 || code == -20;
    }

    /**
     * 51 is the '3' key.
     */
    private boolean isRightKey(final int code) {
        return code == 51 || code == -7 || code == 7
                || code == -22 || code == 22 || code == -21;
    }

    /**
     * 显示通知事件
     */
    public final void showNotify() {
        // The first showNotify only sets the flag. Every later one, like hideNotify, switches to
        // state 3.
        if (!GameFlow.loadingFlag) {
            GameFlow.loadingFlag = true;
        } else {
            GameFlow.setState((byte) 3);
        }
    }

    /**
     * 隐藏通知事件
     */
    public final void hideNotify() {
        // if program is shift 2 background
        // then pause the game
        GameFlow.setState((byte) 3);
    }
}
