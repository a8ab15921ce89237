package dk.fenrodor.midlets.blocks;

import javax.microedition.lcdui.Canvas;

import dk.fenrodor.midlets.test.Phone;

/** Starts the blocks game in the emulator and brings it to play. */
class Play {
	static final byte STATE_MENU = 1, STATE_GAME = 2, STATE_TITLE = 3;

	static GameCanvas canvas() {
		return (GameCanvas) Phone.screen();
	}

	static int state() throws Exception {
		return canvas() == null ? -1 : ((Byte) Phone.get(canvas(), "state")).intValue();
	}

	/** Starts the game from the title; returns once its round intro is over and pieces fall. */
	static GameCanvas game() throws Exception {
		Phone.start(main.class);
		Phone.until("on the title", 10, () -> state() == STATE_TITLE);
		Phone.press(canvas(), Canvas.FIRE);
		Phone.until("playing", 10, () -> state() == STATE_GAME && (Integer) Phone.get(canvas(), "counter") > 80);
		return canvas();
	}

	/** Fills the bottom row but for the cells the falling piece's lowest row drops into. */
	static void fillUnderPiece() {
		byte[][] shape = Piece.currentShape();
		int last = 0;
		for (int r = 0; r < 4; r++) {
			for (int c = 0; c < 4; c++) {
				if (shape[r][c] != -1) {
					last = r;
				}
			}
		}
		for (int col = 0; col < 10; col++) {
			int c = col - Piece.x;
			if (c < 0 || c > 3 || shape[last][c] == -1) {
				GameBoard.grid[16][col] = 1;
			}
		}
	}

	static int gameLoops() {
		return Phone.gameLoops(GameCanvas.class);
	}
}
