/*
 * Builds a MainUI under Robolectric and drives it as a player would. tap sends touch events to its
 * panel view, tapCard finds a card from the board's current layout, and idle moves the main
 * looper's clock so that posted deal and turn steps run. The higher steps chain together: deal
 * presses New Game and waits out the deal, runToPlayer waits until the player must act, and
 * toFirstPlay, bury, playHint and playRound act for the player. The state numbers and layout
 * fields it reads come from MainUI and TableRenderer.
 */
package com.lemon.play.supertractor;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.lemon.play.pokerup.R;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts MainUI as the host does and plays it as a person would: taps, and time passing. */
class Table {
	final MainUI ui;
	final TableRenderer board;

	Table() {
		this(true);
	}

	/** newProcess: starts MainUI as in a new process; else as started again in the same one. */
	Table(boolean newProcess) {
		// Every installed app has a signing signature; Robolectric's package manager gives none.
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		shadowOf(pm).getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
				.signatures = new Signature[] {new Signature("00")};
		ActivityController<MainUI> start = Robolectric.buildActivity(MainUI.class);
		// The engine lives as long as the process, and the tests share one: a launch after the
		// process ended finds it before any deal (state 10, nothing dealt).
		if (newProcess) {
			// The reset is done on the activity before setup runs onCreate, so creation sees the
			// engine already reset.
			start.get().SetState(10);
			start.get().Clear();
		}
		ui = start.setup().get();
		board = ui.panelView.board;
	}

	static void idle(long ms) {
		// Runs every task that falls due within ms of looper time, moving the clock forward.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	void tap(float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Down and up at one time and point make a tap, not a drag.
		ui.panelView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		ui.panelView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Taps the middle of a button laid out at pos with the given size. */
	void tap(Point pos, Point size) {
		tap(pos.x + size.x / 2f, pos.y + size.y / 2f);
	}

	/** Taps the card at index i of the hand as TableRenderer lays out its two rows. */
	void tapCard(int i) {
		// drawing lays the rows out for the hand as it is now
		ui.panelView.draw(new Canvas(Bitmap.createBitmap(board.tableWidth, board.tableHeight, Bitmap.Config.ARGB_8888)));
		// The +1 lands just inside the card's left and top edge; cards from splitCountA on sit in
		// the main row.
		if (i < board.splitCountA)
			tap(board.handStartX + i * board.handSpacing + 1, board.handY + 1);
		else
			tap(board.mainRowStartX + (i - board.splitCountA) * board.mainRowSpacing + 1, board.mainRowY + 1);
	}

	/** New Game, then the deal runs to its end (state 12), just before the step that follows it. */
	void deal() {
		ui.findViewById(R.id.btnNew).performClick();
		// 100 cards at 100 ms each, plus one more step, end in state 12.
		idle(100 * 101);
	}

	/** Lets the game run until the player is to bury (16) or to play, or the round has ended. */
	void runToPlayer() {
		// At most 300 steps of 100 ms, which is 30 s of game time.
		for (int i = 0; i < 300; i++) {
			int state = ui.GetState();
			// State 17 with IsWaiting is the player's turn to play.
			if (state == 16 || (state == 17 && ui.IsWaiting()) || ui.panelView.roundEnded)
				return;
			idle(100);
		}
		throw new AssertionError("the game never came to the player");
	}

	/** From New Game to the player's first play, burying the first 8 cards when the player deals. */
	void toFirstPlay() {
		deal();
		runToPlayer();
		if (ui.GetState() == 16)
			bury(8);
		runToPlayer();
	}

	/** Taps the first n cards of the hand, then the bury button. */
	void bury(int n) {
		for (int i = 0; i < n; i++)
			tapCard(i);
		tap(board.actionPosition, board.buttonSize);
	}

	/** Taps the cards that the hint chooses (unless hints selected them already), then the play button. */
	int playHint() {
		int[] hint = new int[32];
		ui.GetTiShi(ui.GetChuPaiIndex());
		int n = ui.GetTiShiIndex(hint);
		// Tapping a card the hints already selected would deselect it, so hint cards are tapped
		// only into an empty selection.
		if (board.selectedIndices.isEmpty())
			for (int i = 0; i < n; i++)
				tapCard(hint[i]);
		tap(board.passPosition, board.buttonSize);
		return n;
	}

	/** Plays on, as a player who follows the hints and buries the first 8 cards, to the round's end. */
	void playRound() {
		// 80 steps leave room for 25 tricks and a bury.
		for (int i = 0; i < 80 && !ui.panelView.roundEnded; i++) {
			runToPlayer();
			if (ui.GetState() == 16)
				bury(8);
			else if (!ui.panelView.roundEnded)
				playHint();
		}
	}
}
