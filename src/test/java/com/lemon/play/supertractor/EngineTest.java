/*
 * Drives the game engine straight through MainUI's calls, with no taps or timers, and checks its
 * answers against rules worked out again here. deal and redeal step the engine through the state
 * numbers the app uses: 10 new game, 12 last chance, 13 bottom, then 15 or 16 to bury and 17 to
 * play. suit, rank, effSuit, order and key rebuild the card order from the level and the declared
 * suit. checkGroups, winner, trick and points test hands, tricks and scores against that order.
 * hand and groups are refilled by cards() before each read.
 */
package com.lemon.play.supertractor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The game's rules, through MainUI's native methods in the order the app calls them. */
@RunWith(RobolectricTestRunner.class)
public class EngineTest {
	/**
	 * JUnit makes a new EngineTest for each test, so each test starts from a newly launched MainUI
	 * with a reset engine.
	 */
	final Table table = new Table();
	final MainUI ui = table.ui;
	/**
	 * 36 slots hold the largest hand, 33 cards while the dealer holds the bottom; groups gets the
	 * size of each effective suit 0..4.
	 */
	byte[] hand = new byte[36];
	int[] groups = new int[5];

	/**
	 * Cards 1..52 come in suits of 13 and 53, 54 are jokers, which get suit 4; for example, card
	 * 14 is suit 1.
	 */
	static int suit(byte c) { return c > 52 ? 4 : (c - 1) / 13; }
	/**
	 * Ranks run 2..14 with 14 the ace: card 13 gives 12 % 13 + 2 = 14 and card 14 gives 2. The
	 * result has meaning only for 1..52, so callers test for jokers first.
	 */
	static int rank(byte c) { return (c - 1) % 13 + 2; }

	/** the round's level, kept while the round's end already shows the next round's levels and dealer */
	int level, dealer;

	/**
	 * Seats 1 and 3 play at UpNum1 and seats 0 and 2 at UpNum0. With no dealer (-1), Java's -1 % 2
	 * is -1, so UpNum0 is used.
	 */
	int level() { return level > 0 ? level : ui.GetZhuangIndex() % 2 == 1 ? ui.GetUpNum1() : ui.GetUpNum0(); }
	/**
	 * Gives -1 when nothing is declared or the declaration was with jokers (index 4 or 5), so that
	 * no plain suit is trump.
	 */
	int trumpSuit() { return ui.HasLighted() && ui.GetLightHuaIndex() < 4 ? ui.GetLightHuaIndex() : -1; }
	/** 0..3 for a plain suit, 4 for trump */
	int effSuit(byte c) { return c > 52 || rank(c) == level() || suit(c) == trumpSuit() ? 4 : suit(c); }
	/** order inside the effective suit: A high; off-suit level cards below the trump suit's, jokers on top */
	int order(byte c) {
		if (c > 52) return 100 + c;
		// The trump suit's level card, or any level card when there is no trump suit, ranks 99 and
		// the other level cards 98. Both rank above the ace (14) and below the jokers (153, 154).
		if (rank(c) == level()) return suit(c) == trumpSuit() || trumpSuit() < 0 ? 99 : 98;
		return rank(c);
	}
	/**
	 * Adding 200 puts every trump above every plain card, so a trump 2 (202) beats a plain ace
	 * (14). Keys compare fairly only within one suit or against trump.
	 */
	int key(byte c) { return (effSuit(c) == 4 ? 200 : 0) + order(c); }

	/**
	 * A five counts 5, a ten or a king 10, and everything else, jokers included, 0; for example,
	 * 5, 10, K, A gives 25.
	 */
	int points(byte[] cards, int n) {
		int sum = 0;
		for (int i = 0; i < n; i++)
			sum += cards[i] > 52 ? 0 : rank(cards[i]) == 5 ? 5 : rank(cards[i]) == 10 || rank(cards[i]) == 13 ? 10 : 0;
		return sum;
	}

	/**
	 * Refreshes hand and groups from the engine and returns player 0's card count.
	 */
	int cards() {
		ui.GetCards(hand, groups);
		return ui.GetCardCount(0);
	}

	/** The app's new game (state 10) with the given levels and dealer. */
	void deal(int level0, int level1, int dealer) {
		ui.SetState(10);
		ui.SetUpNum(level0, level1, dealer);
		ui.InitData();
		redeal();
	}

	/** Deals to the end, the last chance (12), the bottom (13); deals again when nobody declared. */
	void redeal() {
		// Deals again from a fresh shuffle whenever nobody has declared by the last chance.
		do {
			ui.Clear();
			ui.RandCard();
			ui.PutFirstOneCard();
			// The hand is checked after every card, since a declaration made partway through the
			// deal changes which cards are trump.
			while (ui.PutOneCard())
				checkGroups();
			ui.SetState(12);
		} while (!ui.HasLighted());
		// DaDi gives the bottom to the dealer; the tests then see state 15 for a computer dealer
		// and 16 for the player.
		ui.SetState(13);
		ui.DaDi();
	}

	/** GetCards: plain suits 0..3 low to high, then the trumps in trump order. */
	void checkGroups() {
		int n = cards();
		// Every card belongs to exactly one group, so the group sizes add up to the hand size.
		assertEquals(n, groups[0] + groups[1] + groups[2] + groups[3] + groups[4]);
		for (int g = 0, i = 0; g < 5; g++)
			for (int k = 0; k < groups[g]; k++, i++) {
				assertEquals(g, effSuit(hand[i]));
				// Equal orders may repeat: two decks give two of each card, and off-suit level
				// cards all share 98.
				assertTrue(k == 0 || order(hand[i - 1]) <= order(hand[i]));
			}
	}

	/** A dealt round where player 1 deals and buries, and players 1..3 have led and followed up to player 0. */
	void followAfterThree() {
		// Dealer 1 plays at UpNum1 = 5. As a computer dealer it reaches state 15 holding 25 + 8 =
		// 33 cards, and Kou buries back to 25.
		deal(3, 5, 1);
		assertEquals(15, ui.GetState());
		assertEquals(33, ui.GetCardCount(1));
		ui.Kou();
		assertEquals(17, ui.GetState());
		assertEquals(25, ui.GetCardCount(1));
		// ChuPai returns false with index 3: seats 1 to 3 have played and the player is next.
		assertFalse(ui.ChuPai());
		assertEquals(3, ui.GetChuPaiIndex());
	}

	int check(byte[] sel, int n) {
		ui.SetSelPokers(sel, n);
		// PeopleCanChu judges the selection against the trick so far: 0 allows it, and each
		// negative code names a refusal, as the tests below trace.
		return ui.PeopleCanChu(ui.GetChuPaiIndex());
	}

	@Test
	public void dealtHandsGroupByTrumpOrderFromTheDealersLevel() {
		deal(3, 5, 1);
		// Dealer 1 is on the UpNum1 team, so the level is 5, not 3.
		assertEquals(5, level());
		checkGroups();
		assertEquals(33, ui.GetCardCount(1));
	}

	@Test
	public void declaringNeedsMoreStrengthThanTheCurrentDeclaration() {
		// deals until the player has declared with a pair of level cards too
		for (int deal = 0; deal < 60; deal++) {
			ui.SetState(10);
			// With no dealer (-1) the level is UpNum0 = 4, and the last declarer becomes dealer
			// (checked after DaDi).
			ui.SetUpNum(4, 2, -1);
			ui.InitData();
			ui.Clear();
			ui.RandCard();
			assertFalse(ui.IsPeople0CanLight(0));
			boolean pair = false;
			for (boolean more = ui.PutFirstOneCard(); more; more = ui.PutOneCard()) {
				// The standing declaration's strength is 0 for none, 1 for a single level card, 2
				// for a pair, and 3 or 4 for a pair of jokers (hua 4 or 5, minus 1).
				int current = !ui.HasLighted() ? 0 : ui.GetLightHuaIndex() >= 4 ? ui.GetLightHuaIndex() - 1 : ui.IsLightDouble() ? 2 : 1;
				int n = cards();
				for (int hua = 0; hua < 6; hua++) {
					// The rank-4 card of suit hua is hua*13+3, so hua 2 gives 29, whose rank is 28
					// % 13 + 2 = 4. hua 4 and 5 give jokers 53 and 54.
					byte shown = (byte) (hua < 4 ? hua * 13 + 4 - 1 : 49 + hua);
					int held = 0;
					for (int i = 0; i < n; i++)
						held += hand[i] == shown ? 1 : 0;
					// Level cards count by copies held. Jokers count only as a pair, and then
					// above any level pair, so a single joker never declares.
					int strength = hua < 4 ? held : held == 2 ? hua - 1 : 0;
					// A declaration must be strictly stronger: a single level card of another suit
					// is refused while a single stands.
					assertEquals(strength > current, ui.IsPeople0CanLight(hua));
					int who = ui.GetLightPeopleIndex();
					assertEquals(strength > current, ui.UserLight(hua));
					if (strength > current) {
						assertEquals(0, ui.GetLightPeopleIndex());
						assertEquals(hua, ui.GetLightHuaIndex());
						assertEquals(shown, ui.GetCurLightZhuCard());
						assertEquals(strength > 1, ui.IsLightDouble());
						pair |= strength == 2;
						// Later suits in the same pass are compared against the player's own new
						// declaration.
						current = strength;
					} else
						assertEquals(who, ui.GetLightPeopleIndex());
				}
			}
			ui.SetState(13);
			ui.DaDi();
			assertEquals(ui.GetLightPeopleIndex(), ui.GetZhuangIndex());
			if (pair)
				return;
		}
		throw new AssertionError("the player never held a pair of level cards");
	}

	@Test
	public void followingPlaysAreCheckedForCountSuitAndPairs() {
		// The pair case needs a led pair and a hand that can both answer it with a pair and break
		// it, so up to 100 deals are tried.
		for (int tries = 0; tries < 100; tries++) {
			followAfterThree();
			byte[] lead = new byte[25];
			// Player 1 led n cards, and the player must answer with the same number.
			int n = ui.GetChuCards(1, lead);
			int suit = effSuit(lead[0]);
			int size = cards();
			byte[] inSuit = new byte[36], other = new byte[36];
			int held = 0, others = 0, pairs = 0, singles = 0;
			for (int i = 0; i < size; i++) {
				if (effSuit(hand[i]) == suit) {
					// GetCards sorts the hand, so equal cards are neighbours and a pair shows as
					// two adjacent copies.
					boolean pair = held > 0 && inSuit[held - 1] == hand[i];
					pairs += pair ? 1 : 0;
					inSuit[held++] = hand[i];
				} else
					other[others++] = hand[i];
			}
			for (int i = 0; i < held; i++)
				singles += (i == 0 || inSuit[i - 1] != inSuit[i]) ? 1 : 0;
			// -1 is for an empty selection and -5 for a count other than n.
			assertEquals(-1, check(hand, 0));
			assertEquals(-5, check(hand, n + 1));
			// Takes one led-suit card fewer than the player could play: with n = 2 and held = 5,
			// take is 1, so sel holds one suit card and one other card.
			int take = Math.min(n, held) - 1;
			if (held == 0 || take + others < n)
				continue;
			byte[] sel = Arrays.copyOf(inSuit, 36);
			System.arraycopy(other, 0, sel, take, n - take);
			// -3: playing off-suit while more of the led suit is held.
			assertEquals(-3, check(sel, n));
			boolean leadPair = n == 2 && lead[0] == lead[1];
			// Breaking a led pair is refused only when a pair could have been played and two
			// distinct suit cards exist to break it with.
			if (leadPair && pairs > 0 && singles >= 2) {
				byte[] split = new byte[2];
				split[0] = inSuit[0];
				// split[1] ends as the last card that differs from inSuit[0], so the two cards
				// never form a pair.
				for (int i = 1; i < held; i++)
					if (inSuit[i] != inSuit[0])
						split[1] = inSuit[i];
				// -4: two different cards played against a led pair while a pair is held.
				assertEquals(-4, check(split, 2));
				return;
			}
		}
		throw new AssertionError("no deal had a led pair to break");
	}

	@Test
	public void aLeadInTwoSuitsIsRefused() {
		// The player deals at level 2, so after DaDi comes state 16; the player buries the first 8
		// cards and then leads.
		deal(2, 2, 0);
		assertEquals(16, ui.GetState());
		cards();
		ui.SetSelPokers(hand, 8);
		ui.PeopleKou();
		assertEquals(17, ui.GetState());
		assertEquals(25, ui.GetCardCount(0));
		assertFalse(ui.ChuPai());
		assertEquals(0, ui.GetChuPaiIndex());
		cards();
		// first is the lowest non-empty group and start the index just past it, so hand[start] is
		// in another effective suit than hand[0].
		int first = 0;
		while (groups[first] == 0)
			first++;
		int start = 0;
		for (int g = 0; g <= first; g++)
			start += groups[g];
		// -2: a lead that mixes two effective suits.
		assertEquals(-2, check(new byte[] {hand[0], hand[start]}, 2));
	}

	@Test
	public void aBeatenMultiPartLeadIsCutToItsSmallestPart() {
		Table t = table;
		// The player deals at level 2 and, after burying, leads the first trick.
		ui.SetUpNum(2, 2, 0);
		t.deal();
		t.runToPlayer();
		t.bury(8);
		t.runToPlayer();
		byte[] bottom = new byte[8];
		t.ui.GetDiCards(bottom);
		int n = cards();
		for (int g = 0, i = 0; g < 4; i += groups[g++]) {
			int low = i, high = i + groups[g] - 1;
			if (groups[g] < 2 || hand[low] == hand[high])
				continue;
			// A rank above low whose two copies are not all with the player or in the bottom lies
			// with someone who can beat low. Level-rank cards are trump, so they are skipped.
			for (int r = rank(hand[low]) + 1; r <= 14; r++) {
				byte above = (byte) (g * 13 + r - 1);
				int mine = 0;
				for (int k = 0; k < n; k++)
					mine += hand[k] == above ? 1 : 0;
				for (byte b : bottom)
					mine += b == above ? 1 : 0;
				if (r == level() || mine == 2)
					continue;
				byte lowCard = hand[low];
				t.tapCard(low);
				t.tapCard(high);
				// low and high together make a two-part lead that can be beaten, so the engine
				// alerts and plays only the smaller part, low.
				t.tap(t.board.passPosition, t.board.buttonSize);
				assertEquals("甩牌被当了，只能出小的！", JobsTest.message(ShadowAlertDialog.getLatestAlertDialog()));
				byte[] played = new byte[25];
				assertEquals(1, t.ui.GetChuCards(0, played));
				assertEquals(lowCard, played[0]);
				return;
			}
		}
		throw new AssertionError("no plain suit to lead two parts in");
	}

	/** Who wins a trick of singles or pairs led by leader: the highest of the led suit, or of trump, of the lead's shape. */
	int winner(byte[][] plays, int n, int leader) {
		// A play takes the trick only if it has the lead's shape, lies in one suit, is in the led
		// suit or trump, and is higher by key. A ♥A (14) against a led ♠K (13) has the higher key
		// but is neither, so the leader keeps the trick; equal cards keep the earlier player.
		int best = leader;
		for (int k = 1; k < 4; k++) {
			int p = (leader + k) % 4, suit = effSuit(plays[p][0]);
			boolean sameShape = n == 1 || plays[p][0] == plays[p][1];
			boolean oneSuit = n == 1 || effSuit(plays[p][1]) == suit;
			boolean beats = key(plays[p][0]) > key(plays[best][0])
					&& (suit == effSuit(plays[leader][0]) || suit == 4);
			if (sameShape && oneSuit && beats)
				best = p;
		}
		return best;
	}

	/** Checks a finished trick's winner (leads of one card or one pair) and gives its points. */
	int trick(boolean last, int leader, int winner) {
		byte[][] plays = new byte[4][25];
		int n = 0, sum = 0;
		for (int p = 0; p < 4; p++) {
			// last reads the backed-up previous trick once the table has moved on. All plays in a
			// trick have one size, so n ends as the lead's size.
			n = last ? ui.GetBakChuCards(p, plays[p]) : ui.GetChuCards(p, plays[p]);
			sum += points(plays[p], n);
		}
		// Only single and pair leads are worked out again here; for longer leads the caller's
		// winner is taken as given.
		if (n == 1 || (n == 2 && plays[leader][0] == plays[leader][1]))
			assertEquals(winner, winner(plays, n, leader));
		// Points count only when the winner is off the dealer's team. The difference is odd
		// whichever way round it comes, so winner 0 with dealer 1 gives -1 and passes.
		return (winner - dealer) % 2 != 0 ? sum : 0;
	}

	@Test
	public void wholeRoundsFollowTrickPointAndLevelRules() {
		deal(2, 2, 1);
		bury();
		for (int round = 0; round < 3; round++) {
			dealer = ui.GetZhuangIndex();
			// Fixed for the round, because at the round's end the engine already shows the next
			// round's levels and dealer.
			level = level();
			int score = 0, leader = dealer, turns = 0;
			int[] levels = {ui.GetUpNum0(), ui.GetUpNum1()};
			while (!ui.ChuPai()) {
				int pos = ui.GetChuPaiIndex(), pending = 0;
				// a trick the player won stays on the table, its points still to come, until the player leads
				boolean shown = pos == 0 && ui.GetFirstChuPockerSize() > 0;
				if (turns++ > 0)
					pending = trick(!shown, leader, (4 - pos) % 4);
				score += shown ? 0 : pending;
				assertEquals(score, ui.GetScore());
				// Points of a trick still shown are added only after the check, since the engine
				// counts them once the player leads.
				score += shown ? pending : 0;
				leader = (4 - pos) % 4;
				assertTrue(ui.GetTiShi(pos));
				int[] tip = new int[32];
				int n = ui.GetTiShiIndex(tip);
				cards();
				byte[] sel = new byte[n];
				for (int i = 0; i < n; i++)
					sel[i] = hand[tip[i]];
				// The hint must itself pass the follow rules (0).
				assertEquals(0, check(sel, n));
				if (ui.ChuPai2(pos))
					break;
			}
			assertEquals(19, ui.GetState());
			byte[] lead = new byte[25], bottom = new byte[8];
			int n = ui.GetChuCards(leader, lead);
			ui.GetDiCards(bottom);
			int last = ui.GetCurBitPeopleIndex(), lastPoints = trick(false, leader, last);
			// When the defenders take the last trick they also win the bottom's points, doubled,
			// or quadrupled when the last lead holds a pair; 25 bottom points after a single lead
			// add 50.
			if ((last - dealer) % 2 != 0) {
				boolean pair = false;
				for (int i = 1; i < n; i++)
					pair |= lead[i] == lead[i - 1];
				score += lastPoints + points(bottom, 8) * (pair ? 4 : 2);
			}
			assertEquals(score, ui.GetScore());
			// Under 80 the dealer's team gains 3 at 0 points, 2 under 40, and 1 otherwise. From 80
			// the defenders gain one level per full 40 above 80, so 130 gives 1 and 80 gives 0.
			int gained = score < 80 ? (score == 0 ? 3 : score < 40 ? 2 : 1) : (score - 80) / 40;
			int team = score < 80 ? dealer % 2 : 1 - dealer % 2;
			levels[team] = Math.min(14, levels[team] + gained);
			assertEquals(levels[0], ui.GetUpNum0());
			assertEquals(levels[1], ui.GetUpNum1());
			// Under 80 the deal passes to the dealer's partner; otherwise it passes to the next
			// seat.
			assertEquals(score < 80 ? (dealer + 2) % 4 : (dealer + 1) % 4, ui.GetZhuangIndex());
			// CurScore is the player's team's gain, at least 1 when that team won, or minus the
			// other team's gain.
			assertEquals(team == 0 ? Math.max(gained, 1) : -gained, ui.GetCurScore());
			// Zero makes level() follow the engine again for the next deal.
			level = 0;
			redeal();
			bury();
		}
	}

	/** The dealer buries: the computer by itself, the player the first 8 cards. */
	void bury() {
		// State 16 is the player's turn to bury; a computer dealer buries through Kou.
		if (ui.GetState() == 16) {
			cards();
			ui.SetSelPokers(hand, 8);
			ui.PeopleKou();
		} else
			ui.Kou();
	}
}
