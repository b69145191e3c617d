/*
 * Pause overlay: the constructor records the state to go back to, and paint opens a black framed
 * box, then lists five items with the selected one highlighted. keyPressed moves the selection or
 * passes the choice to GameFlow, which resumes through resumeState and switches screens through
 * setState.
 */
package com.cytenia.alnoZa.main;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 画面暂停的菜单
 */
public final class PauseMenu extends Screen {
	
	private byte boxHeight;
	private int textX;
	private int textY;
	private byte selectedIndex;
	private Vector items;
	private int itemWidth;
	/**
	 * Static, so it outlives this menu instance; it stays -1 until a menu is first built.
	 */
	public static byte savedState = -1;

	public PauseMenu() {
		boxHeight = 0;
		selectedIndex = 0;
		items = null;
		itemWidth = 0;

		// 5 is the state the second item opens, so returning from it keeps the earlier savedState.
		if (GameFlow.lastState != 5) {
			savedState = GameFlow.lastState;
		}
		textX = 88;
		textY = 104;
		items = new Vector();
		items.addElement("返回游戏");
		items.addElement("游戏帮助");
        items.addElement("回主菜单");
        items.addElement("回主画面");
        items.addElement("离开游戏");

		// The box width comes from one fixed four-character sample string, not from the item
		// strings.
		itemWidth = Font.getDefaultFont().stringWidth("重新游戏");

	}

    /**
     * 画主画面
     * @param g
     */
	public final void paint(final Graphics g) {
        // The box opens by 4 pixels per paint from 0, and the items appear only once it reaches
        // 108, on the 27th paint.
        if (boxHeight < 105) {
            boxHeight += 4;
		}
		g.setColor(0);
        g.fillRect(textX - itemWidth / 2 - 10, 44, itemWidth + 20, boxHeight);
		g.setColor(0xffffff);
        g.drawRect(textX - itemWidth / 2 - 10, 44, itemWidth + 20, boxHeight);
        if (boxHeight >= 105) {
            for (int f = 0; f < 5; f++) {
                if (selectedIndex == f) {
                    g.setColor(0xffffff);
                    // The selected item is drawn in white and then in red one pixel right and
                    // down, which gives a shadowed highlight; rows start at y 49 and are 20 pixels
                    // apart.
                    g.drawString((String) items.elementAt(f), textX - itemWidth / 2, textY - 55 + 20 * f, 0);
                    g.setColor(0xff0000);
                    g.drawString((String) items.elementAt(f), textX - itemWidth / 2 + 1, textY - 54 + 20 * f, 0);
                } else {
                    g.setColor(0xffffff);
                    g.drawString((String) items.elementAt(f), textX - itemWidth / 2, textY - 55 + 20 * f, 0);
                }

            }
        }
	}

    /**
     * 监听事件
     * @param keyCode
     */
    protected final void keyPressed(final int keyCode) {
        // Codes come from MainCanvas: -1 up, -2 down, -5 fire, -6 and -7 the left and right soft
        // keys; the selection stays within 0 to 4.
        switch (keyCode) {
            case -1:
                if (selectedIndex > 0) {
                    selectedIndex--;
                }
                break;
            case -2:
                if (selectedIndex < 4) {
                    selectedIndex++;
                }
                break;
            // The right soft key resumes whatever item is selected.
            case -7:
                GameFlow.resumeState(true);
                break;
            case -5:
            case -6:
                switch (selectedIndex) {
                    case 0:
                        GameFlow.resumeState(true);
                        break;
                    case 1:
                        GameFlow.setState((byte) 5);
                        break;
                    case 2:
                        // Choosing the state the game was paused from only resumes it; otherwise
                        // the paused screen is released and dropped before the state switch.
                        if (GameFlow.lastState == 1) {
                            GameFlow.resumeState(true);
                        } else {
                            GameFlow.previousScreen.release();
                            GameFlow.previousScreen = null;
                            GameFlow.setState((byte) 1);
                        }
                        break;
                    case 3:

                        if (GameFlow.lastState == 0) {
                            GameFlow.resumeState(true);
                        } else {
                            GameFlow.previousScreen.release();
                            GameFlow.previousScreen = null;
                            GameFlow.setState((byte) 0);
                        }
                        break;
                    case 4:
                        GameFlow.midlet.notifyDestroyed();
                        break;
                }
                break;
            default:
                break;
        }
    }
}
