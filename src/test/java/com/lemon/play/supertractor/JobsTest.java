/*
 * Runs the player-facing jobs end to end under Robolectric through Table, so buttons are clicked,
 * cards are tapped and the main looper's clock is moved on as in real use. Saved state lives in
 * the shared preferences named MainUI.prefsName, which prefs and returningPlayer prepare before a
 * Table starts MainUI. message reads alerts back through the shadow of the latest AlertDialog, and
 * press clicks their buttons and lets the looper deliver the click. The tests check engine states
 * (11 after a deal starts, 12 last chance, 16 bury, 17 play, 19 round ended, 20 last trick shown)
 * together with the views and the saved values.
 */
package com.lemon.play.supertractor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.View;

import com.lemon.play.pokerup.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** One test a job of shared/jobs.md, each started as the player starts it. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {
	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(MainUI.prefsName, Activity.MODE_PRIVATE);
	}

	/** A player who has played before, on an earlier day. */
	static SharedPreferences.Editor returningPlayer() {
		// A saved first-play date makes the start a later day: no first-run prompt appears, and
		// the ad view is added.
		return prefs().edit().putInt("FirstYear", 2020).putInt("FirstMonth", 1).putInt("FirstDay", 1)
				.putInt("iViewCardIndex", 0);
	}

	static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	/** Presses a dialog button; the dialog hands the click on through the main looper. */
	static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// idle(0) runs what is already posted without moving the clock.
		Table.idle(0);
	}

	@Test
	public void firstStartShowsTableAndPrompt() {
		Table t = new Table();
		// A first start lays out the table and the card images but adds no ad view.
		assertNotNull(t.ui.findViewById(R.id.MenuButton));
		assertNotNull(t.board.backgroundBitmap);
		assertNotNull(t.board.cardFaces[53]);
		assertNull(t.ui.adLayout);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您可以选择喜欢的扑克和背景！", message(prompt));
		// The positive button opens the Settings screen.
		press(prompt, AlertDialog.BUTTON_POSITIVE);
		assertEquals(Settings.class.getName(), shadowOf(t.ui).getNextStartedActivity().getComponent().getClassName());

		// Clearing the prefs makes the next start a first start again, so the prompt comes back.
		prefs().edit().clear().commit();
		t = new Table();
		prompt = ShadowAlertDialog.getLatestAlertDialog();
		press(prompt, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(prompt.isShowing());
		assertNull(shadowOf(t.ui).getNextStartedActivity());
	}

	@Test
	public void laterDayRestoresSavedGameWithAdView() {
		// Each saved value is one that a later start must read back into the engine, MainUI or its
		// settings.
		returningPlayer().putInt("UpNum0", 5).putInt("UpNum1", 9).putInt("ZhuangIndex", 1).putInt("SelfScore0", 12)
				.putInt("SoundOpened", 0).putInt("iViewCardIndex", 1).putInt("iBgIndex", 3).putBoolean("chupaitishi", true)
				.commit();
		Table t = new Table();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(t.ui.findViewById(android.R.id.content), t.ui.adLayout.getParent());
		assertEquals(5, t.ui.GetUpNum0());
		assertEquals(9, t.ui.GetUpNum1());
		assertEquals(1, t.ui.GetZhuangIndex());
		assertEquals(12, t.ui.selfScore);
		assertEquals(0, t.ui.settings.soundOn);
		assertEquals(1, t.ui.settings.cardViewIndex);
		assertTrue(t.ui.settings.showHint);
		// Background 3 is checked through the colour of one pixel.
		assertEquals(Color.rgb(25, 25, 25), t.board.backgroundBitmap.getPixel(5, 5));

		// left with Back while a round is going, and opened again in the same process
		t.toFirstPlay();
		byte[] hand = new byte[36];
		t.ui.GetCards(hand, null);
		t.ui.finish();
		// false keeps the engine as it was, as after Back within one process, so the round must
		// carry on with New Game hidden.
		t = new Table(false);
		assertEquals(View.GONE, t.ui.findViewById(R.id.btnNew).getVisibility());
		byte[] again = new byte[36];
		t.ui.GetCards(again, null);
		assertArrayEquals(hand, again);
		assertEquals(17, t.ui.GetState());
		assertEquals(5, t.ui.GetUpNum0());
		assertEquals(9, t.ui.GetUpNum1());
		assertEquals(1, t.ui.GetZhuangIndex());
		t.playRound();
		assertEquals(19, t.ui.GetState());

		// and again after the round's end: New Game deals the next round with the saved levels and dealer
		t.ui.finish();
		t = new Table(false);
		View newGame = t.ui.findViewById(R.id.btnNew);
		// After a finished round, New Game shows again and deals with the saved levels and dealer
		// instead of resetting them.
		assertEquals(View.VISIBLE, newGame.getVisibility());
		t.deal();
		assertEquals(12, t.ui.GetState());
		assertEquals(prefs().getInt("UpNum0", 0), t.ui.GetUpNum0());
		assertEquals(prefs().getInt("UpNum1", 0), t.ui.GetUpNum1());
		assertEquals(prefs().getInt("ZhuangIndex", -1), t.ui.GetZhuangIndex());
	}

	@Test
	public void newGameDealsOneCardEvery100msIntoSortedTwoRowHand() {
		Table t = new Table();
		View newGame = t.ui.findViewById(R.id.btnNew);
		newGame.performClick();
		assertEquals(View.GONE, newGame.getVisibility());
		// After 1000 ms of 100 ms steps, 11 cards are out across the four seats.
		Table.idle(1000);
		int dealt = 0;
		for (int p = 0; p < 4; p++)
			dealt += t.ui.GetCardCount(p);
		assertEquals(11, dealt);
		// That makes 10100 ms in all, as in Table.deal: enough for 100 cards plus the step into
		// state 12.
		Table.idle(9100);
		assertEquals(12, t.ui.GetState());
		for (int p = 0; p < 4; p++)
			assertEquals(25, t.ui.GetCardCount(p));
		byte[] hand = new byte[36];
		int[] groups = new int[5];
		t.ui.GetCards(hand, groups);
		// GetImgIndex / 13 gives the plain suit; the trumps in group 4 are left out here.
		for (int suit = 0, i = 0; suit < 4; suit++)
			for (int k = 0; k < groups[suit]; k++, i++) {
				assertEquals(suit, t.ui.GetImgIndex(hand[i]) / 13);
				assertTrue(k == 0 || t.ui.GetImgIndex(hand[i - 1]) <= t.ui.GetImgIndex(hand[i]));
			}
		t.tapCard(0);
		// Drawing inside tapCard splits the 25 cards into the two rows, and row A is not empty.
		assertTrue(t.board.splitCountA > 0);
		assertEquals(25, t.board.splitCountA + t.board.splitCountB);
	}

	@Test
	public void playerDeclaresWithAnAllowedSuitButton() {
		Table t = new Table();
		t.ui.findViewById(R.id.btnNew).performClick();
		// Up to 2000 steps of 100 ms, since a deal may leave the player nothing to declare with.
		for (int step = 0; step < 2000; step++) {
			for (int hua = 0; hua < 6; hua++)
				if (t.ui.IsPeople0CanLight(hua)) {
					// Taps the button laid out for hua, declaring through the view as a player
					// would.
					t.tap(t.board.playerButtonPositions[hua], t.board.playerButtonSize);
					assertEquals(0, t.ui.GetLightPeopleIndex());
					assertEquals(hua, t.ui.GetLightHuaIndex());
					assertTrue(t.ui.HasLighted());
					return;
				}
			if (t.ui.GetState() == 12) {
				// nothing to declare with in this deal: the menu's restart deals again
				shadowOf(t.ui).clickMenuItem(R.id.menu_settings);
				press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
			}
			Table.idle(100);
		}
		throw new AssertionError("no deal let the player declare");
	}

	@Test
	public void noDeclarationRedeals() {
		Table t = new Table();
		t.deal();
		// Clear wipes the finished deal, so at the next step nobody has declared.
		t.ui.Clear();
		Table.idle(3000);
		assertEquals("无人亮主，重新发牌！", message(ShadowAlertDialog.getLatestAlertDialog()));
		assertEquals(11, t.ui.GetState());
	}

	@Test
	public void dealerTakesTheBottomAndBuriesEight() {
		// Dealer 1 is a computer seat, which buries by itself and reaches play (17).
		returningPlayer().putInt("ZhuangIndex", 1).commit();
		Table t = new Table();
		t.deal();
		t.runToPlayer();
		assertEquals(17, t.ui.GetState());
		assertEquals(1, t.ui.GetZhuangIndex());

		prefs().edit().putInt("ZhuangIndex", 0).commit();
		t = new Table();
		t.deal();
		t.runToPlayer();
		assertEquals(16, t.ui.GetState());
		assertEquals(33, t.ui.GetCardCount(0));
		// Thirty selected cards are the wrong count, so the engine alerts and keeps the selection.
		t.bury(30);
		assertEquals("留底数量不对！", message(ShadowAlertDialog.getLatestAlertDialog()));
		assertEquals(30, t.board.selectedIndices.size());
		// Tapping selected cards again deselects them, leaving the first 8.
		for (int i = 8; i < 30; i++)
			t.tapCard(i);
		t.tap(t.board.actionPosition, t.board.buttonSize);
		assertEquals(25, t.ui.GetCardCount(0));
		assertEquals(17, t.ui.GetState());
	}

	@Test
	public void playerPlaysATrickAndTheOthersAnswer() {
		returningPlayer().commit();
		Table t = new Table();
		t.toFirstPlay();
		t.tap(t.board.passPosition, t.board.buttonSize);
		assertEquals("没有选择到扑克哦！", message(ShadowAlertDialog.getLatestAlertDialog()));
		int n = t.playHint();
		assertEquals(25 - n, t.ui.GetCardCount(0));
		t.runToPlayer();
		assertEquals(25 - n, t.ui.GetCardCount(0));
		// Seats after the player have answered, and seats before may already have led the next
		// trick, hence at most 25 - n.
		for (int p = 1; p < 4; p++)
			assertTrue(t.ui.GetCardCount(p) <= 25 - n);
	}

	@Test
	public void hintsComeUpSelectedOnThePlayersTurn() {
		// With chupaitishi on, the hint's cards come up selected on each of the player's turns.
		returningPlayer().putBoolean("chupaitishi", true).commit();
		Table t = new Table();
		t.toFirstPlay();
		int[] hint = new int[32];
		int n = t.ui.GetTiShiIndex(hint);
		assertTrue(n > 0);
		assertEquals(n, t.board.selectedIndices.size());
		for (int i = 0; i < n; i++)
			assertTrue(t.board.isSelected(hint[i]));
	}

	@Test
	public void lastTrickShowsForThreeSeconds() {
		returningPlayer().commit();
		Table t = new Table();
		t.toFirstPlay();
		t.playHint();
		t.runToPlayer();
		t.playHint();
		t.runToPlayer();
		// With two tricks done, the button at hintPosition shows the previous trick (state 20)
		// from the backed-up plays.
		t.tap(t.board.hintPosition, t.board.buttonSize);
		assertEquals(20, t.ui.GetState());
		assertTrue(t.ui.GetBakFirstChuPockerSize() > 0);
		assertEquals(t.ui.GetBakFirstChuPockerSize(), t.ui.GetBakChuCards(0, new byte[25]));
		// After three seconds the engine returns to play (17).
		Table.idle(3000);
		assertEquals(17, t.ui.GetState());
	}

	@Test
	public void roundEndScoresSavesAndContinues() {
		returningPlayer().commit();
		Table t = new Table();
		t.deal();
		t.playRound();
		assertEquals(19, t.ui.GetState());
		int won = t.ui.GetCurScore();
		AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(won > 0 ? "恭喜，在您聪明睿智的大脑指挥下，您取得了胜利!" : "好马也有失蹄的时候，这局输了！", message(result));
		// selfScore starts at 0 and takes a win in full but a loss halved with Java's truncation,
		// so -3 gives -1.
		assertEquals(won > 0 ? won : won / 2, t.ui.selfScore);
		assertTrue(shadowOf(t.ui.settings.soundPool).wasResourcePlayed(won > 0 ? R.raw.gamewin : R.raw.gameover));
		assertEquals(t.ui.GetUpNum0(), prefs().getInt("UpNum0", 0));
		assertEquals(t.ui.GetUpNum1(), prefs().getInt("UpNum1", 0));
		assertEquals(t.ui.GetZhuangIndex(), prefs().getInt("ZhuangIndex", -1));
		// A fresh game has 2, 2 and no dealer (-1), so after a round at least one of these has
		// changed.
		assertTrue(t.ui.GetUpNum0() > 2 || t.ui.GetUpNum1() > 2 || t.ui.GetZhuangIndex() != -1);
		press(result, AlertDialog.BUTTON_POSITIVE);
		Table.idle(1000);
		assertEquals(11, t.ui.GetState());

		// with the result dismissed, one tap on the table steps the game once: the next deal
		t = new Table();
		// Forces a round end with the result already dismissed, then counts how often the panel's
		// turn step runs.
		t.ui.SetState(19);
		t.ui.panelView.roundEnded = true;
		int[] steps = {0};
		Runnable step = t.ui.panelView.turnRunnable;
		t.ui.panelView.turnRunnable = () -> { steps[0]++; step.run(); };
		t.tap(1, 1);
		Table.idle(300);
		// The down and up events of one tap give one step, not two.
		assertEquals(1, steps[0]);
		assertEquals(11, t.ui.GetState());
	}

	@Test
	public void menuRestartsOpensSettingsAndAsksBeforeExit() {
		returningPlayer().putInt("UpNum0", 6).putInt("ZhuangIndex", 2).commit();
		Table t = new Table();
		// With no game begun, menu_settings deals at once (state 11); only a running game asks
		// first.
		if (!t.ui.IsBegined()) {
			shadowOf(t.ui).clickMenuItem(R.id.menu_settings);
			assertEquals(11, t.ui.GetState());
		}
		shadowOf(t.ui).clickMenuItem(R.id.menu_settings);
		AlertDialog restart = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确定要重新开始吗？", message(restart));
		press(restart, AlertDialog.BUTTON_POSITIVE);
		assertEquals(11, t.ui.GetState());
		// A confirmed restart resets UpNum0 to 2 and clears the dealer.
		assertEquals(2, t.ui.GetUpNum0());
		assertEquals(-1, t.ui.GetZhuangIndex());

		shadowOf(t.ui).clickMenuItem(R.id.menu_options);
		assertEquals(Settings.class.getName(), shadowOf(t.ui).getNextStartedActivity().getComponent().getClassName());

		shadowOf(t.ui).clickMenuItem(R.id.menu_exit);
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确定要退出吗？", message(exit));
		press(exit, AlertDialog.BUTTON_NEGATIVE);
		// The negative button leaves the app running.
		assertFalse(exit.isShowing());
		assertFalse(t.ui.isFinishing());
	}

	@Test
	public void settingsScreenChangesApplyAndStay() {
		returningPlayer().commit();
		Table t = new Table();
		Bitmap face = t.board.cardFaces[0];
		shadowOf(t.ui).clickMenuItem(R.id.menu_options);
		// Uses the intent MainUI started for a result, so Settings is built as it would be
		// launched.
		Intent request = shadowOf(t.ui).peekNextStartedActivityForResult().intent;
		Settings s = Robolectric.buildActivity(Settings.class, request).setup().get();
		assertEquals("大字(小屏用)", s.depthList.getSummary());
		// The change listener must accept the value before setValue, in the order the preference
		// screen calls them.
		assertTrue(s.depthList.getOnPreferenceChangeListener().onPreferenceChange(s.depthList, "2"));
		s.depthList.setValue("2");
		assertEquals("闪亮", s.depthList.getSummary());
		assertTrue(s.bgList.getOnPreferenceChangeListener().onPreferenceChange(s.bgList, "4"));
		s.bgList.setValue("4");
		assertEquals("蓝石纹", s.bgList.getSummary());
		s.voiceCheckBox.setChecked(false);
		s.tipsCheckBox.setChecked(true);
		// RESULT_OK makes MainUI read the settings again and reload the card faces and the
		// background.
		shadowOf(t.ui).receiveResult(request, Activity.RESULT_OK, null);
		assertEquals(0, t.ui.settings.soundOn);
		assertEquals(2, t.ui.settings.cardViewIndex);
		assertTrue(t.ui.settings.showHint);
		assertTrue(face != t.board.cardFaces[0]);
		assertEquals(Color.rgb(45, 65, 90), t.board.backgroundBitmap.getPixel(5, 5));

		// A new start reads the same values back from the prefs.
		t = new Table();
		assertEquals(0, t.ui.settings.soundOn);
		assertEquals(2, t.ui.settings.cardViewIndex);
		assertEquals(4, t.ui.settings.bgIndex);
		assertTrue(t.ui.settings.showHint);

		// restored by Android before the main screen is there again
		MainUI.instance = null;
		s = Robolectric.buildActivity(Settings.class).setup().get();
		assertTrue(s.tipsCheckBox.getOnPreferenceChangeListener().onPreferenceChange(s.tipsCheckBox, false));
	}

	@Test
	public void everyCardStyleAndBackgroundLoads() {
		Table t = new Table();
		for (int style = 0; style < 3; style++) {
			// Every card style gives faces scaled to cardWidth, and every background is scaled to
			// tableWidth.
			t.ui.settings.cardViewIndex = style;
			t.board.reloadImages();
			for (Bitmap face : t.board.cardFaces)
				assertEquals(t.board.cardWidth, face.getWidth());
		}
		for (int bg = 0; bg < 7; bg++) {
			t.ui.settings.bgIndex = bg;
			t.board.loadBackground();
			assertEquals(t.board.tableWidth, t.board.backgroundBitmap.getWidth());
		}
	}

	@Test
	public void adCloseAsksUntilClickedOrShownEightTimes() {
		returningPlayer().commit();
		Table t = new Table();
		// The first ad received records a first-ad year, and onCloseAd then returns false with no
		// alert.
		t.ui.onReceiveAd(t.ui.adLayout, "");
		assertTrue(prefs().getInt("FirstGGYear", 0) > 0);
		assertFalse(t.ui.onCloseAd());
		// With the first-ad year moved back, seven more ads make onCloseAd return true and alert;
		// one more ad makes it return false.
		prefs().edit().putInt("FirstGGYear", 2020).commit();
		for (int i = 0; i < 7; i++)
			t.ui.onReceiveAd(t.ui.adLayout, "");
		assertTrue(t.ui.onCloseAd());
		assertEquals("点击一次或展示八次广告后可完全关闭！", message(ShadowAlertDialog.getLatestAlertDialog()));
		t.ui.onReceiveAd(t.ui.adLayout, "");
		assertFalse(t.ui.onCloseAd());

		t = new Table();
		// A real click on a fresh Table also lets the ad close without asking.
		t.ui.onRealClickAd();
		assertFalse(t.ui.onCloseAd());
	}

	@Test
	public void everySoundPlaysOnlyWhenSoundIsOn() {
		returningPlayer().commit();
		Table t = new Table();
		int[] samples = {R.raw.button, R.raw.sel, R.raw.push, R.raw.wrong, R.raw.gamewin, R.raw.gameover};
		for (int i = 0; i < 6; i++) {
			// Sound i + 1 plays samples[i], from 1 for button through 6 for gameover.
			t.ui.settings.playSound(i + 1);
			assertTrue(shadowOf(t.ui.settings.soundPool).wasResourcePlayed(samples[i]));
		}
		shadowOf(t.ui.settings.soundPool).clearPlayed();
		t.ui.settings.soundOn = 0;
		// With sound off, even the menu button's click stays silent.
		t.ui.findViewById(R.id.MenuButton).performClick();
		for (int sample : samples)
			assertFalse(shadowOf(t.ui.settings.soundPool).wasResourcePlayed(sample));
	}
}
