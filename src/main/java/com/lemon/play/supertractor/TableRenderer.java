/*
 * Draws a four-seat card table onto an Android Canvas and turns touches on it into card selections
 * or game calls. On each frame drawTable pulls the local hand and table state from
 * MainUI.instance, lays the hand out in one or two overlapping rows, and then draws the overlay
 * for the current game state. Drawing also stores the row origins and spacings that handleTouch
 * uses for hit testing, so a touch maps to the right card only after a draw. layout must run
 * before the scale methods, because they size bitmaps from the geometry it computes. The selection
 * is a list of hand indices shared by the drawing, touch, hint and export methods.
 */
package com.lemon.play.supertractor;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class TableRenderer {

	/**
	 * Bitmaps are loaded from assets by loadAllImagesA or loadAllImagesB and then resized by
	 * scaleAllBitmaps, so each one is null until those calls have run.
	 */
	Bitmap markBitmap, passIdleBitmap, passSelectedBitmap;
	Bitmap hintIdleBitmap, hintSelectedBitmap;
	Bitmap actionIdleBitmap, actionSelectedBitmap;
	Bitmap turnMarkerBitmap;
	Bitmap backgroundBitmap;
	/**
	 * These three fields describe the upper hand row: its X origin, its top Y and its per-card
	 * step. drawTableCards writes them on every frame and handleTouch reads them, so their values
	 * are those of the last draw.
	 */
	int handStartX, handY, handSpacing;
	/**
	 * These fields describe the lower (main) hand row and are written and read the same way as the
	 * upper-row fields.
	 */
	int mainRowStartX, mainRowY, mainRowSpacing;
	/**
	 * splitCountA is the number of hand cards in the upper row, taken from handCards index 0.
	 * splitCountB is the number in the main row, which starts at index splitCountA. computeSplit
	 * sets both.
	 */
	int splitCountA, splitCountB;
	/**
	 * Number of pixels a selected card is raised in its row. layout sets it to 15.
	 */
	int selectedLift;
	int selectedCount;
	/**
	 * These edges and sizes are set only by layout, and most other positions are derived from
	 * them.
	 */
	public int tableTopY, tableLeftX, tableRightX, tableBottomY;
	public int tableWidth, tableHeight;
	public int cardWidth, cardHeight;
	public int iconHeight, iconWidth;
	final int referenceGap = 20;
	final byte referenceOffset = 0;
	final int referenceWidth = 104;
	final int referenceHeight = 145;
	/**
	 * Hand spacing is cardWidth divided by this value for the bottom cards and for played cards.
	 * With 2, each card overlaps its neighbour by half.
	 */
	public int spacingDivisor = 2;

	/**
	 * Identifies the highlighted button: 0 to 5 are the player buttons, 6 is hint, 7 is pass, 8 is
	 * the action button, and -1 means none. updateHoverIndex sets it and handleTouch resets it to
	 * -1.
	 */
	int selectedIndex = -1;
	/**
	 * textPaint is shared by drawBankerBadge, drawScore and drawLightSuit. Each of them changes
	 * its size, colour or boldness, so settings carry over from one to the next in drawTable
	 * order.
	 */
	public Paint textPaint = new Paint();

	public Paint counterPaint = new Paint();

	{
		// counterPaint draws the selfScore counter as white bold outlined text. drawTableCards
		// resets its size on every frame.
		counterPaint.setColor(Color.WHITE);
		counterPaint.setAntiAlias(true);
		counterPaint.setStyle(Paint.Style.STROKE);
		counterPaint.setStrokeWidth(1);
		counterPaint.setTypeface(Typeface.DEFAULT_BOLD);
		counterPaint.setTextSize(30);
	}

	/**
	 * Filled by MainUI.GetCards with the local player's cards in display order. Selection indices
	 * refer to positions in this array.
	 */
	byte[] handCards = new byte[36];
	/**
	 * Per-group card counts filled alongside handCards. computeSplit reads only the first four
	 * entries.
	 */
	int[] cardGroupCounts = new int[5];
	/**
	 * Receives the bottom cards from GetDiCards. Only the first eight are drawn.
	 */
	byte[] dealtCards = new byte[10];
	/**
	 * One scratch buffer reused for each seat's played cards. Every drawPlayedCards or
	 * drawBackPlayedCards call refills it and draws it before the next call overwrites it.
	 */
	byte[] playedCards = new byte[25];

	/**
	 * Card faces are indexed by the value that GetImgIndex returns. All 54 must be loaded before
	 * scaleCardFaces runs.
	 */
	Bitmap[] cardFaces = new Bitmap[54];
	/**
	 * Indexed by the banker seat from 0 to 3, and scaled to a cardHeight square.
	 */
	Bitmap[] bankerBadges = new Bitmap[4];
	Bitmap[] suitBitmaps = new Bitmap[6];
	Bitmap[] playerIdleBitmaps = new Bitmap[6];
	Bitmap[] playerSelectedBitmaps = new Bitmap[6];
	Bitmap[] playerDisabledBitmaps = new Bitmap[6];

	/**
	 * Per-seat anchors for seats 0 to 3, where seat 0 is the local player at the bottom.
	 * handPositions holds the declared card and playedPositions holds the centre of that seat's
	 * played cards.
	 */
	public Point[] handPositions;
	public Point[] playedPositions;
	public Point passPosition;
	public Point buttonSize;
	public Point hintPosition;
	public Point actionPosition;
	public Point[] playerButtonPositions;
	public Point playerButtonSize;

	/**
	 * Positions in handCards of the cards the user has picked, kept in the order they were picked.
	 * Each index appears at most once because toggleSelection removes an existing entry instead of
	 * adding it again.
	 */
	ArrayList<Integer> selectedIndices;
	/**
	 * Output buffer for fillSelectedBytes, sized like handCards so every card can be selected at
	 * once.
	 */
	byte[] selectedCardBytes;

	/**
	 * Allocates every Point up front because layout only writes into their fields and never
	 * creates them.
	 */
	public TableRenderer() {
		handPositions = new Point[4];
		playedPositions = new Point[4];
		for (int i = 0; i < 4; i++) {
			handPositions[i] = new Point();
			playedPositions[i] = new Point();
		}
		passPosition = new Point();
		buttonSize = new Point();
		hintPosition = new Point();
		actionPosition = new Point();
		playerButtonPositions = new Point[6];
		playerButtonSize = new Point();
		for (int i = 0; i < 6; i++) {
			playerButtonPositions[i] = new Point();
		}
		selectedIndices = new ArrayList<>(32);
		selectedCardBytes = new byte[handCards.length];
	}

	/**
	 * Refreshes handCards and cardGroupCounts from the game and recomputes the row split.
	 * drawTable calls it on every frame, so the rows always reflect the current hand.
	 */
	private void loadHandCards() {
		MainUI.instance.GetCards(handCards, cardGroupCounts);
		computeSplit();
	}

	// With 16 or more cards, the hand is split into two rows at the group boundary closest to half.
	private void computeSplit() {
		// Worked example: total 25 with group counts 6, 7, 6, 6. The running sums 6, 13, 19 and 25
		// give distances |25 - 2·sum| of 13, 1, 13 and 25. The best is 13, so splitCountA is 13
		// and splitCountB is 12. A group never straddles the two rows.
		int cumulative = 0;
		int bestHalf = 0;
		int total = MainUI.instance.GetCardCount(0);
		if (total >= 16) {
			for (int i = 0; i < 4; i++) {
				cumulative += cardGroupCounts[i];
				// The comparison is strict, so when two boundaries are equally close to half, the
				// earlier one is kept.
				if (Math.abs(total - cumulative * 2) < Math.abs(total - bestHalf * 2)) {
					bestHalf = cumulative;
				}
			}
			splitCountA = bestHalf;
			splitCountB = total - bestHalf;
		} else {
			// Below 16 cards there is no upper row: splitCountA is 0 and the whole hand goes to
			// the main row.
			splitCountA = 0;
			splitCountB = total - splitCountA;
		}
	}

	/**
	 * Draws count cards from cards[startIdx] onward, advancing by spacing each time. It returns
	 * the X just past the last step. A card whose image index is negative is skipped but still
	 * takes up its slot.
	 */
	int drawCardRow(Canvas canvas, byte[] cards, int startIdx, int count, int startX, int y, int spacing) {
		int currentX = startX;
		for (int i = 0; i < count; i++) {
			int cardValue = MainUI.instance.GetImgIndex(cards[i + startIdx]);
			if (cardValue > -1) {
				// Selection is tested by absolute hand index, which is why startIdx is added. The
				// main row starts at splitCountA.
				if (isSelected(i + startIdx)) {
					drawCardFace(canvas, cardValue, currentX, y - selectedLift);
				} else {
					drawCardFace(canvas, cardValue, currentX, y);
				}
			}
			currentX += spacing;
		}
		return currentX;
	}


	/**
	 * Reads a whole asset into memory, passes the raw bytes and the read count to GetPaiBytes, and
	 * then has BitmapFactory read that same buffer. On IOException the trace is printed and null
	 * is returned.
	 */
	Bitmap loadBitmap(String filename) {
		AssetManager am = MainUI.instance.getAssets();
		Bitmap bitmap = null;
		try {
			InputStream is = am.open(filename);
			int sz;
			sz = is.available();
			byte[] buffer = new byte[sz];
			sz = is.read(buffer, 0, sz);
			is.close();
			MainUI.instance.GetPaiBytes(buffer, sz);
			ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
			bitmap = BitmapFactory.decodeStream(bais);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Values under 11 are written as decimal numbers. Larger values take the string that the
	 * switch assigns, and any value the switch does not list keeps the initial text.
	 */
	String cardRankText(int value) {
		String text = "";
		if (value < 11) {
			text = Integer.toString(value);
		} else {
			switch (value) {
				case 11:
					text = "";
					break;
				case 12:
					text = "";
					break;
				case 13:
					text = "";
					break;
				case 14:
					text = "";
					break;
				default:
					break;
			}
		}
		return text;
	}

	/**
	 * bgIndex values 1 to 6 select their own files and every other value falls back to bg0.
	 * tableWidth and tableHeight must already be set by layout, because the result is resized to
	 * them right away.
	 */
	public void loadBackground() {
		switch (MainUI.instance.settings.bgIndex) {
			case 1:
				backgroundBitmap = loadBitmap("backgrounds/bg1.png");
				break;
			case 2:
				backgroundBitmap = loadBitmap("backgrounds/bg2.png");
				break;
			case 3:
				backgroundBitmap = loadBitmap("backgrounds/bg3.png");
				break;
			case 4:
				backgroundBitmap = loadBitmap("backgrounds/bg4.png");
				break;
			case 5:
				backgroundBitmap = loadBitmap("backgrounds/bg5.png");
				break;
			case 6:
				backgroundBitmap = loadBitmap("backgrounds/bg6.png");
				break;
			default:
				backgroundBitmap = loadBitmap("backgrounds/bg0.png");
				break;
		}

		backgroundBitmap = Bitmap.createScaledBitmap(backgroundBitmap, tableWidth, tableHeight, true);
	}

	/**
	 * Highlights a button under the pointer for the current state and asks the panel to redraw. It
	 * never clears selectedIndex when the pointer is elsewhere; handleTouch does that on release.
	 */
	void updateHoverIndex(float x, float y) {
		switch (MainUI.instance.GetState()) {
			case 11:
			case 12:
				// All six player buttons are tested without a break. They are laid out side by
				// side and do not overlap.
				for (int i = 0; i < 6; i++) {
					if (x > playerButtonPositions[i].x && x < playerButtonPositions[i].x + playerButtonSize.x && y > playerButtonPositions[i].y && y < playerButtonPositions[i].y + playerButtonSize.y) {
						selectedIndex = i;
						MainUI.instance.panelView.invalidate();
					}
				}
				break;
			case 16:
				if (x > actionPosition.x && x < actionPosition.x + buttonSize.x && y > actionPosition.y && y < actionPosition.y + buttonSize.y) {
					selectedIndex = 8;
					MainUI.instance.panelView.invalidate();
				}
				break;
			case 17:
				if (x > hintPosition.x && x < hintPosition.x + buttonSize.x && y > hintPosition.y && y < hintPosition.y + buttonSize.y) {
					selectedIndex = 6;
					MainUI.instance.panelView.invalidate();
				}
				if (x > passPosition.x && x < passPosition.x + buttonSize.x && y > passPosition.y && y < passPosition.y + buttonSize.y) {
					selectedIndex = 7;
					MainUI.instance.panelView.invalidate();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Derives every on-screen position and size from the drawing area. For example, with
	 * areaStartX 0, areaStartY 0 and a 1600×900 area: baseGap is 10, the table spans X 30 to 1570
	 * and Y 15 to 890, cards are 168×173, icons are 126×129 and handY is 595.
	 */
	void layout(int areaStartX, int areaStartY, int areaWidth, int areaHeight) {
		tableWidth = areaWidth;
		tableHeight = areaHeight;

		int baseGap = (areaWidth - areaStartX) / 160;
		tableLeftX = baseGap * 3 + areaStartX;
		tableTopY = baseGap * 3 / 2 + areaStartY;
		tableRightX = areaWidth - baseGap * 3;
		tableBottomY = areaHeight - baseGap;

		// Card size is a fixed fraction of the area: width/9.5 and height/5.2. The card aspect
		// therefore follows the screen shape instead of staying constant.
		cardWidth = (areaWidth - areaStartX) * 10 / 95;
		cardHeight = (areaHeight - areaStartY) * 10 / 52;
		selectedLift = 15;
		iconHeight = cardHeight * 3 / 4;
		iconWidth = cardWidth * 3 / 4;

		// The upper hand row starts 1.7 card heights above the bottom edge and the main row starts
		// one card height above it. This leaves 0.7 of each upper-row card visible above the main
		// row.
		handY = (int) (tableBottomY - cardHeight * 1.7);
		handPositions[0].x = (tableRightX - tableLeftX - iconWidth) / 2;
		handPositions[0].y = handY - cardHeight - 5;
		handPositions[1].x = tableRightX - iconWidth * 4;
		handPositions[1].y = (handY - tableTopY - cardHeight) / 2 + tableTopY;
		handPositions[2].x = handPositions[0].x;
		handPositions[2].y = tableTopY + iconHeight + 5;
		handPositions[3].x = tableLeftX + iconWidth + 5;
		handPositions[3].y = handPositions[1].y;

		playedPositions[0].x = (tableRightX - tableLeftX) / 2;
		playedPositions[0].y = handPositions[0].y;
		playedPositions[2].x = playedPositions[0].x;
		playedPositions[2].y = handPositions[2].y;
		// Side seats place their played cards halfway between the side edge and the centre. With a
		// 1540 px span and 126 px icons, spacingOffset is 644, so seat 1 centres at tableRightX -
		// 126 - 322.
		int spacingOffset = (tableRightX - tableLeftX - iconWidth * 2) / 2;
		playedPositions[1].x = tableRightX - iconWidth - spacingOffset / 2;
		playedPositions[1].y = handPositions[1].y + cardHeight / 4;
		playedPositions[3].x = tableLeftX + iconWidth + spacingOffset / 2;
		playedPositions[3].y = handPositions[3].y + cardHeight / 4;

		buttonSize.x = (areaWidth - areaStartX) * 10 / 80;
		buttonSize.y = buttonSize.x / 2;

		// The pass button ends at the centre and hint starts 2 px to its right. With 200 px
		// buttons and a 1540 px span, pass is at 570 and hint at 772, while the single action
		// button is centred at 670.
		passPosition.x = (tableRightX - tableLeftX) / 2 - buttonSize.x * 2 / 2;
		passPosition.y = handY - buttonSize.y - 10;
		hintPosition.x = passPosition.x + buttonSize.x + 2;
		hintPosition.y = passPosition.y;
		actionPosition.x = (tableRightX - tableLeftX) / 2 - buttonSize.x / 2;
		actionPosition.y = passPosition.y;

		// Player buttons are square, at 1.2 times the normal button height. Six of them with 5 px
		// gaps are centred: with 120 px buttons the step is 125 and the first starts at 770 - 375
		// = 395.
		playerButtonSize.x = buttonSize.y * 12 / 10;
		playerButtonSize.y = playerButtonSize.x;
		int buttonSpacing = playerButtonSize.y + 5;
		int buttonStartX = (tableRightX - tableLeftX) / 2 - buttonSpacing * 6 / 2;
		for (int i = 0; i < 6; i++) {
			playerButtonPositions[i].x = buttonSpacing * i + buttonStartX;
			playerButtonPositions[i].y = handY - buttonSize.y - 10;
		}

		// Seat 0's anchors are set again after the buttons are placed, so that its declared card
		// sits just above the player button strip.
		handPositions[0].y = playerButtonPositions[0].y - cardHeight - 2;
		playedPositions[0].y = handY - cardHeight - 5;
	}

	/**
	 * The order is: background, then the local hand and opponents' card counts, then the
	 * state-specific overlay, then the banker, score and declared suit. Later items are painted
	 * over earlier ones.
	 */
	public void drawTable(Canvas canvas) {
		canvas.drawBitmap(backgroundBitmap, 0f, 0f, null);

		loadHandCards();
		drawTableCards(canvas);

		switch (MainUI.instance.GetState()) {
			case 11:
			case 12:
				// In states 11 and 12 the declared cards and the six player buttons are shown.
				drawHands(canvas);
				drawPlayerButtons(canvas);
				break;
			case 13: {
				MainUI.instance.GetDiCards(dealtCards);
				drawHands(canvas);
				// Eight bottom cards spaced by gap span cardWidth + 7·gap, and startX centres that
				// span. With a 1540 px span, a 168 px card and an 84 px gap, startX is (1540 - 168
				// - 588)/2 = 392.
				int gap = cardWidth / spacingDivisor;
				int startX = (tableRightX - tableLeftX - cardWidth - gap * 7) / 2;
				int startY = (tableBottomY - tableTopY - cardHeight * 5 / 2) / 2 + cardHeight / 2;
				drawCardsNoLift(canvas, dealtCards, 0, 8, startX, startY, gap);
				break;
			}
			case 16:
				if (selectedIndex == 8) {
					canvas.drawBitmap(actionSelectedBitmap, actionPosition.x, actionPosition.y, null);
				} else {
					canvas.drawBitmap(actionIdleBitmap, actionPosition.x, actionPosition.y, null);
				}
				break;
			case 17: {
				// Every seat's played cards are centred using the width of the first play of the
				// trick, so all four rows line up.
				int chuCount = MainUI.instance.GetFirstChuPockerSize();
				if (chuCount > 0) {
					int gap = cardWidth / spacingDivisor;
					int total = (chuCount - 1) * gap + cardWidth;
					drawPlayedCards(canvas, 2, playedPositions[2].x - total / 2, playedPositions[2].y, gap);
					drawPlayedCards(canvas, 1, playedPositions[1].x - total / 2, playedPositions[1].y, gap);
					drawPlayedCards(canvas, 3, playedPositions[3].x - total / 2, playedPositions[3].y, gap);
					drawPlayedCards(canvas, 0, playedPositions[0].x - total / 2, playedPositions[0].y, gap);
					// Seat 0 is the only seat that shows the pass and hint buttons, so they are
					// drawn once per frame, and only while IsWaiting is true.
					for (int i = 0; i < 4; i++) {
						if (MainUI.instance.GetCurBitPeopleIndex() == i) {
							canvas.drawBitmap(turnMarkerBitmap, playedPositions[i].x, playedPositions[i].y + cardHeight - iconHeight, null);
						}
						if (MainUI.instance.IsWaiting() && i == 0) {
							if (selectedIndex == 7) {
								canvas.drawBitmap(passSelectedBitmap, passPosition.x, passPosition.y, null);
							} else {
								canvas.drawBitmap(passIdleBitmap, passPosition.x, passPosition.y, null);
							}
							if (selectedIndex == 6) {
								canvas.drawBitmap(hintSelectedBitmap, hintPosition.x, hintPosition.y, null);
							} else {
								canvas.drawBitmap(hintIdleBitmap, hintPosition.x, hintPosition.y, null);
							}
						}
					}
				} else if (MainUI.instance.IsWaiting()) {
					if (selectedIndex == 7) {
						canvas.drawBitmap(passSelectedBitmap, passPosition.x, passPosition.y, null);
					} else {
						canvas.drawBitmap(passIdleBitmap, passPosition.x, passPosition.y, null);
					}
					if (selectedIndex == 6) {
						canvas.drawBitmap(hintSelectedBitmap, hintPosition.x, hintPosition.y, null);
					} else {
						canvas.drawBitmap(hintIdleBitmap, hintPosition.x, hintPosition.y, null);
					}
				}
				break;
			}
			// State 19 shows the bottom cards and the current trick together, and offers only the
			// pass button.
			case 19: {
				MainUI.instance.GetDiCards(dealtCards);
				int gap = cardWidth / spacingDivisor;
				int startX = (tableRightX - tableLeftX - cardWidth - gap * 7) / 2;
				int startY = (tableBottomY - tableTopY - cardHeight * 5 / 2) / 2 + cardHeight / 2;
				drawCardsNoLift(canvas, dealtCards, 0, 8, startX, startY, gap);

				int chuCount = MainUI.instance.GetFirstChuPockerSize();
				if (chuCount > 0) {
					int gap2 = cardWidth / spacingDivisor;
					int total = cardWidth + (chuCount - 1) * gap2;
					for (int i = 0; i < 4; i++) {
						drawPlayedCards(canvas, i, playedPositions[i].x - total / 2, playedPositions[i].y, gap2);
						if (MainUI.instance.GetCurBitPeopleIndex() == i) {
							canvas.drawBitmap(turnMarkerBitmap, playedPositions[i].x, playedPositions[i].y + cardHeight - iconHeight, null);
						}
						if (MainUI.instance.IsWaiting() && i == 0) {
							if (selectedIndex == 7) {
								canvas.drawBitmap(passSelectedBitmap, passPosition.x, passPosition.y, null);
							} else {
								canvas.drawBitmap(passIdleBitmap, passPosition.x, passPosition.y, null);
							}
						}
					}
				}
				break;
			}
			// State 20 redraws the previous trick from the GetBak calls, in the same seat order as
			// state 17.
			case 20: {
				int gap = cardWidth / spacingDivisor;
				int total = iconWidth + (MainUI.instance.GetBakFirstChuPockerSize() - 1) * gap;
				drawBackPlayedCards(canvas, 2, playedPositions[2].x - total / 2, playedPositions[2].y, gap);
				drawBackPlayedCards(canvas, 1, playedPositions[1].x - total / 2, playedPositions[1].y, gap);
				drawBackPlayedCards(canvas, 3, playedPositions[3].x - total / 2, playedPositions[3].y, gap);
				drawBackPlayedCards(canvas, 0, playedPositions[0].x - total / 2, playedPositions[0].y, gap);
				break;
			}
			default:
				break;
		}

		// The badge, score and declared suit are drawn only once a banker seat from 0 to 3 exists.
		int zhuangIndex = MainUI.instance.GetZhuangIndex();
		if (zhuangIndex >= 0 && zhuangIndex <= 3) {
			drawBankerBadge(canvas);
			drawScore(canvas);
			drawLightSuit(canvas);
		}
	}

	public void drawMark(Canvas canvas, int x, int y) {
		canvas.drawBitmap(markBitmap, x, y, null);
	}

	public void drawCardFace(Canvas canvas, int index, int x, int y) {
		canvas.drawBitmap(cardFaces[index], x, y, null);
	}

	/**
	 * Fetches one seat's current played cards into the shared buffer and draws them without the
	 * selection lift, because selection indices refer to the hand, not to played cards.
	 */
	void drawPlayedCards(Canvas canvas, int playerIdx, int startX, int y, int spacing) {
		int count = MainUI.instance.GetChuCards(playerIdx, playedCards);
		drawCardsNoLift(canvas, playedCards, 0, count, startX, y, spacing);
	}

	/**
	 * Same as drawCardRow but never lifts a card. Use it for any array other than handCards.
	 */
	int drawCardsNoLift(Canvas canvas, byte[] cards, int startIdx, int count, int startX, int y, int spacing) {
		int currentX = startX;
		for (int i = 0; i < count; i++) {
			int cardValue = MainUI.instance.GetImgIndex(cards[i + startIdx]);
			if (cardValue > -1) {
				drawCardFace(canvas, cardValue, currentX, y);
			}
			currentX += spacing;
		}
		return currentX;
	}

	/**
	 * Buttons the game says the local player can use are drawn idle or highlighted according to
	 * selectedIndex. The rest use the disabled bitmap regardless of highlight.
	 */
	void drawPlayerButtons(Canvas canvas) {
		for (int i = 0; i < 6; i++) {
			if (MainUI.instance.IsPeople0CanLight(i)) {
				if (selectedIndex == i) {
					canvas.drawBitmap(playerSelectedBitmaps[i], playerButtonPositions[i].x, playerButtonPositions[i].y, null);
				} else {
					canvas.drawBitmap(playerIdleBitmaps[i], playerButtonPositions[i].x, playerButtonPositions[i].y, null);
				}
			} else {
				canvas.drawBitmap(playerDisabledBitmaps[i], playerButtonPositions[i].x, playerButtonPositions[i].y, null);
			}
		}
	}

	/**
	 * Only the seat that declared draws anything. The declared card is drawn at the seat anchor,
	 * and a double declaration adds a second copy one third of a card width to the right.
	 */
	void drawLightCards(Canvas canvas, int playerIdx, int x, int y) {
		if (playerIdx == MainUI.instance.GetLightPeopleIndex()) {
			int cardValue = MainUI.instance.GetImgIndex(MainUI.instance.GetCurLightZhuCard());
			drawCardFace(canvas, cardValue, x, y);
			if (MainUI.instance.IsLightDouble()) {
				drawCardFace(canvas, cardValue, x + cardWidth / 3, y);
			}
		}
	}

	void drawBackPlayedCards(Canvas canvas, int playerIdx, int startX, int y, int spacing) {
		int count = MainUI.instance.GetBakChuCards(playerIdx, playedCards);
		drawCardsNoLift(canvas, playedCards, 0, count, startX, y, spacing);
	}

	// Handles a touch release: buttons first, otherwise toggles the touched card in either hand row.
	boolean handleTouch(float x, float y) {
		boolean handled = false;
		selectedIndex = -1;
		switch (MainUI.instance.GetState()) {
			case 11:
			case 12:
				for (int i = 0; i < 6; i++) {
					if (x > playerButtonPositions[i].x && x < playerButtonPositions[i].x + playerButtonSize.x && y > playerButtonPositions[i].y && y < playerButtonPositions[i].y + playerButtonSize.y) {
						MainUI.instance.settings.playSound(3);
						MainUI.instance.UserLight(i);
						MainUI.instance.panelView.invalidate();
						return handled;
					}
				}
				break;
			case 16:
				if (x > actionPosition.x && x < actionPosition.x + buttonSize.x && y > actionPosition.y && y < actionPosition.y + buttonSize.y) {
					MainUI.instance.settings.playSound(3);
					MainUI.instance.panelView.playSelected();
					return handled;
				}
				break;
			case 17:
				if (x > hintPosition.x && x < hintPosition.x + buttonSize.x && y > hintPosition.y && y < hintPosition.y + buttonSize.y) {
					MainUI.instance.settings.playSound(3);
					MainUI.instance.SetState(20);
					MainUI.instance.panelView.invalidate();
					MainUI.instance.panelView.schedulePlayPhase();
					return handled;
				}
				if (x > passPosition.x && x < passPosition.x + buttonSize.x && y > passPosition.y && y < passPosition.y + buttonSize.y) {
					MainUI.instance.settings.playSound(3);
					MainUI.instance.panelView.playSelected();
					return handled;
				}
				break;
			default:
				break;
		}
		MainUI.instance.panelView.invalidate();
		// The main row's hit area covers every step plus the full width of the last card, because
		// only the last card is fully visible.
		int mainRowWidth = (splitCountB - 1) * mainRowSpacing + cardWidth;
		int height = cardHeight;
		if (!(x < mainRowStartX) && !(x > mainRowWidth + mainRowStartX) && !(y > mainRowY + height) && !(y < mainRowY)) {
			// Example: with mainRowStartX 137, spacing 66 and x 400, the column is 263/66 = 3, so
			// hand index splitCountA + 3 is toggled. Touches on the exposed part of the last card
			// are clamped to the last column.
			int column = ((int) x - mainRowStartX) / mainRowSpacing;
			toggleSelection((column > splitCountB - 1 ? splitCountB - 1 : column) + splitCountA);
			handled = true;
		} else {
			int handWidth = (splitCountA - 1) * handSpacing + cardWidth;
			// Only the visible band of the upper row, from handY down to mainRowY, counts. Lower
			// touches are already taken by the main row test above.
			if (!(x < handStartX) && !(x > handWidth + handStartX) && !(y > mainRowY) && !(y < handY)) {
				// The spacing check prevents division by zero when handSpacing has never been set.
				if (handSpacing > 0) {
					int column = ((int) x - handStartX) / handSpacing;
					toggleSelection(column > splitCountA - 1 ? splitCountA - 1 : column);
				}
				handled = true;
			}
		}
		return handled;
	}

	/**
	 * Loads all 54 faces from one folder into the slots that GetImgIndex refers to. The resulting
	 * bitmaps are unscaled until scaleCardFaces runs.
	 */
	public void loadCardFacesSetA() {
		cardFaces[0] = loadBitmap("cards_a/00.png");
		cardFaces[1] = loadBitmap("cards_a/01.png");
		cardFaces[2] = loadBitmap("cards_a/02.png");
		cardFaces[3] = loadBitmap("cards_a/03.png");
		cardFaces[4] = loadBitmap("cards_a/04.png");
		cardFaces[5] = loadBitmap("cards_a/05.png");
		cardFaces[6] = loadBitmap("cards_a/06.png");
		cardFaces[7] = loadBitmap("cards_a/07.png");
		cardFaces[8] = loadBitmap("cards_a/08.png");
		cardFaces[9] = loadBitmap("cards_a/09.png");
		cardFaces[10] = loadBitmap("cards_a/10.png");
		cardFaces[11] = loadBitmap("cards_a/11.png");
		cardFaces[12] = loadBitmap("cards_a/12.png");

		cardFaces[13] = loadBitmap("cards_a/13.png");
		cardFaces[14] = loadBitmap("cards_a/14.png");
		cardFaces[15] = loadBitmap("cards_a/15.png");
		cardFaces[16] = loadBitmap("cards_a/16.png");
		cardFaces[17] = loadBitmap("cards_a/17.png");
		cardFaces[18] = loadBitmap("cards_a/18.png");
		cardFaces[19] = loadBitmap("cards_a/19.png");
		cardFaces[20] = loadBitmap("cards_a/20.png");
		cardFaces[21] = loadBitmap("cards_a/21.png");
		cardFaces[22] = loadBitmap("cards_a/22.png");
		cardFaces[23] = loadBitmap("cards_a/23.png");
		cardFaces[24] = loadBitmap("cards_a/24.png");
		cardFaces[25] = loadBitmap("cards_a/25.png");

		cardFaces[26] = loadBitmap("cards_a/26.png");
		cardFaces[27] = loadBitmap("cards_a/27.png");
		cardFaces[28] = loadBitmap("cards_a/28.png");
		cardFaces[29] = loadBitmap("cards_a/29.png");
		cardFaces[30] = loadBitmap("cards_a/30.png");
		cardFaces[31] = loadBitmap("cards_a/31.png");
		cardFaces[32] = loadBitmap("cards_a/32.png");
		cardFaces[33] = loadBitmap("cards_a/33.png");
		cardFaces[34] = loadBitmap("cards_a/34.png");
		cardFaces[35] = loadBitmap("cards_a/35.png");
		cardFaces[36] = loadBitmap("cards_a/36.png");
		cardFaces[37] = loadBitmap("cards_a/37.png");
		cardFaces[38] = loadBitmap("cards_a/38.png");

		cardFaces[39] = loadBitmap("cards_a/39.png");
		cardFaces[40] = loadBitmap("cards_a/40.png");
		cardFaces[41] = loadBitmap("cards_a/41.png");
		cardFaces[42] = loadBitmap("cards_a/42.png");
		cardFaces[43] = loadBitmap("cards_a/43.png");
		cardFaces[44] = loadBitmap("cards_a/44.png");
		cardFaces[45] = loadBitmap("cards_a/45.png");
		cardFaces[46] = loadBitmap("cards_a/46.png");
		cardFaces[47] = loadBitmap("cards_a/47.png");
		cardFaces[48] = loadBitmap("cards_a/48.png");
		cardFaces[49] = loadBitmap("cards_a/49.png");
		cardFaces[50] = loadBitmap("cards_a/50.png");
		cardFaces[51] = loadBitmap("cards_a/51.png");

		cardFaces[52] = loadBitmap("cards_a/52.png");

		cardFaces[53] = loadBitmap("cards_a/53.png");
	}

	/**
	 * Indices outside the current hand size are ignored. An index already in the list is removed,
	 * and any other index is appended, so repeated taps on the same card alternate between
	 * selected and unselected.
	 */
	void toggleSelection(int index) {
		int total = MainUI.instance.GetCardCount(0);
		if (index >= 0 && index < total) {
			boolean found = false;
			for (int i = 0; i < selectedIndices.size(); i++) {
				if (selectedIndices.get(i) == index) {
					found = true;
					selectedIndices.remove(i);
				}
			}
			if (!found) {
				selectedIndices.add(index);
			}
		}
	}

	public void loadCardFacesSetB() {
		cardFaces[0] = loadBitmap("cards_b/00.png");
		cardFaces[1] = loadBitmap("cards_b/01.png");
		cardFaces[2] = loadBitmap("cards_b/02.png");
		cardFaces[3] = loadBitmap("cards_b/03.png");
		cardFaces[4] = loadBitmap("cards_b/04.png");
		cardFaces[5] = loadBitmap("cards_b/05.png");
		cardFaces[6] = loadBitmap("cards_b/06.png");
		cardFaces[7] = loadBitmap("cards_b/07.png");
		cardFaces[8] = loadBitmap("cards_b/08.png");
		cardFaces[9] = loadBitmap("cards_b/09.png");
		cardFaces[10] = loadBitmap("cards_b/10.png");
		cardFaces[11] = loadBitmap("cards_b/11.png");
		cardFaces[12] = loadBitmap("cards_b/12.png");

		cardFaces[13] = loadBitmap("cards_b/13.png");
		cardFaces[14] = loadBitmap("cards_b/14.png");
		cardFaces[15] = loadBitmap("cards_b/15.png");
		cardFaces[16] = loadBitmap("cards_b/16.png");
		cardFaces[17] = loadBitmap("cards_b/17.png");
		cardFaces[18] = loadBitmap("cards_b/18.png");
		cardFaces[19] = loadBitmap("cards_b/19.png");
		cardFaces[20] = loadBitmap("cards_b/20.png");
		cardFaces[21] = loadBitmap("cards_b/21.png");
		cardFaces[22] = loadBitmap("cards_b/22.png");
		cardFaces[23] = loadBitmap("cards_b/23.png");
		cardFaces[24] = loadBitmap("cards_b/24.png");
		cardFaces[25] = loadBitmap("cards_b/25.png");

		cardFaces[26] = loadBitmap("cards_b/26.png");
		cardFaces[27] = loadBitmap("cards_b/27.png");
		cardFaces[28] = loadBitmap("cards_b/28.png");
		cardFaces[29] = loadBitmap("cards_b/29.png");
		cardFaces[30] = loadBitmap("cards_b/30.png");
		cardFaces[31] = loadBitmap("cards_b/31.png");
		cardFaces[32] = loadBitmap("cards_b/32.png");
		cardFaces[33] = loadBitmap("cards_b/33.png");
		cardFaces[34] = loadBitmap("cards_b/34.png");
		cardFaces[35] = loadBitmap("cards_b/35.png");
		cardFaces[36] = loadBitmap("cards_b/36.png");
		cardFaces[37] = loadBitmap("cards_b/37.png");
		cardFaces[38] = loadBitmap("cards_b/38.png");

		cardFaces[39] = loadBitmap("cards_b/39.png");
		cardFaces[40] = loadBitmap("cards_b/40.png");
		cardFaces[41] = loadBitmap("cards_b/41.png");
		cardFaces[42] = loadBitmap("cards_b/42.png");
		cardFaces[43] = loadBitmap("cards_b/43.png");
		cardFaces[44] = loadBitmap("cards_b/44.png");
		cardFaces[45] = loadBitmap("cards_b/45.png");
		cardFaces[46] = loadBitmap("cards_b/46.png");
		cardFaces[47] = loadBitmap("cards_b/47.png");
		cardFaces[48] = loadBitmap("cards_b/48.png");
		cardFaces[49] = loadBitmap("cards_b/49.png");
		cardFaces[50] = loadBitmap("cards_b/50.png");
		cardFaces[51] = loadBitmap("cards_b/51.png");

		cardFaces[52] = loadBitmap("cards_b/52.png");

		cardFaces[53] = loadBitmap("cards_b/53.png");
	}

	/**
	 * The badge is drawn near the top right as a cardHeight square, and its centre is then used as
	 * the text origin. text1 is drawn to the left and right of the centre and text0 above and
	 * below it, all in black bold text at a quarter of the card height.
	 */
	void drawBankerBadge(Canvas canvas) {
		int badgeSize = cardHeight / 4;
		int badgeX = tableRightX - iconWidth * 4 / 3 - cardHeight;
		int badgeY = tableTopY * 2;

		int zhuangIndex = MainUI.instance.GetZhuangIndex();
		if (zhuangIndex >= 0 && zhuangIndex <= 3) {
			canvas.drawBitmap(bankerBadges[zhuangIndex], badgeX, badgeY, null);
			badgeX = badgeX + cardHeight / 2;
			badgeY = badgeY + cardHeight / 2;
			String text0 = cardRankText(MainUI.instance.GetUpNum0());
			String text1 = cardRankText(MainUI.instance.GetUpNum1());
			textPaint.setTextSize(badgeSize);
			textPaint.setColor(Color.BLACK);
			textPaint.setFakeBoldText(true);
			Rect bounds = new Rect();
			textPaint.getTextBounds(text1, 0, text1.length(), bounds);
			canvas.drawText(text1, badgeX - (bounds.right - bounds.left + 1) - badgeSize * 9 / 10, badgeY + (bounds.bottom - bounds.top) / 2, textPaint);
			canvas.drawText(text1, badgeX + badgeSize * 9 / 10, badgeY + (bounds.bottom - bounds.top) / 2, textPaint);

			bounds = new Rect();
			textPaint.getTextBounds(text0, 0, text0.length(), bounds);
			canvas.drawText(text0, badgeX - (bounds.right - bounds.left + 1) / 2, badgeY + (bounds.bottom - bounds.top) + badgeSize * 2 / 3, textPaint);
			canvas.drawText(text0, badgeX - (bounds.right - bounds.left + 1) / 2, badgeY - (bounds.bottom - bounds.top), textPaint);
		}
	}

	/**
	 * Draws one mark per card held by the given seat, stepping to the right. This shows an
	 * opponent's hand size without its faces.
	 */
	void drawCardCountRow(Canvas canvas, int playerIdx, int startX, int y, int spacing) {
		int count = MainUI.instance.GetCardCount(playerIdx);
		int currentX = startX;
		for (int i = 0; i < count; i++) {
			drawMark(canvas, currentX, y);
			currentX += spacing;
		}
	}

	/**
	 * Linear scan of the selection list. It is called for every hand card on every frame, which is
	 * fine because the lists hold at most a few dozen entries.
	 */
	boolean isSelected(int index) {
		boolean result = false;
		for (int i = 0; i < selectedIndices.size(); i++) {
			if (selectedIndices.get(i) == index) {
				result = true;
				break;
			}
		}
		return result;
	}

	public void loadCardFacesSetC() {
		cardFaces[0] = loadBitmap("cards_c/00.png");
		cardFaces[1] = loadBitmap("cards_c/01.png");
		cardFaces[2] = loadBitmap("cards_c/02.png");
		cardFaces[3] = loadBitmap("cards_c/03.png");
		cardFaces[4] = loadBitmap("cards_c/04.png");
		cardFaces[5] = loadBitmap("cards_c/05.png");
		cardFaces[6] = loadBitmap("cards_c/06.png");
		cardFaces[7] = loadBitmap("cards_c/07.png");
		cardFaces[8] = loadBitmap("cards_c/08.png");
		cardFaces[9] = loadBitmap("cards_c/09.png");
		cardFaces[10] = loadBitmap("cards_c/10.png");
		cardFaces[11] = loadBitmap("cards_c/11.png");
		cardFaces[12] = loadBitmap("cards_c/12.png");

		cardFaces[13] = loadBitmap("cards_c/13.png");
		cardFaces[14] = loadBitmap("cards_c/14.png");
		cardFaces[15] = loadBitmap("cards_c/15.png");
		cardFaces[16] = loadBitmap("cards_c/16.png");
		cardFaces[17] = loadBitmap("cards_c/17.png");
		cardFaces[18] = loadBitmap("cards_c/18.png");
		cardFaces[19] = loadBitmap("cards_c/19.png");
		cardFaces[20] = loadBitmap("cards_c/20.png");
		cardFaces[21] = loadBitmap("cards_c/21.png");
		cardFaces[22] = loadBitmap("cards_c/22.png");
		cardFaces[23] = loadBitmap("cards_c/23.png");
		cardFaces[24] = loadBitmap("cards_c/24.png");
		cardFaces[25] = loadBitmap("cards_c/25.png");

		cardFaces[26] = loadBitmap("cards_c/26.png");
		cardFaces[27] = loadBitmap("cards_c/27.png");
		cardFaces[28] = loadBitmap("cards_c/28.png");
		cardFaces[29] = loadBitmap("cards_c/29.png");
		cardFaces[30] = loadBitmap("cards_c/30.png");
		cardFaces[31] = loadBitmap("cards_c/31.png");
		cardFaces[32] = loadBitmap("cards_c/32.png");
		cardFaces[33] = loadBitmap("cards_c/33.png");
		cardFaces[34] = loadBitmap("cards_c/34.png");
		cardFaces[35] = loadBitmap("cards_c/35.png");
		cardFaces[36] = loadBitmap("cards_c/36.png");
		cardFaces[37] = loadBitmap("cards_c/37.png");
		cardFaces[38] = loadBitmap("cards_c/38.png");

		cardFaces[39] = loadBitmap("cards_c/39.png");
		cardFaces[40] = loadBitmap("cards_c/40.png");
		cardFaces[41] = loadBitmap("cards_c/41.png");
		cardFaces[42] = loadBitmap("cards_c/42.png");
		cardFaces[43] = loadBitmap("cards_c/43.png");
		cardFaces[44] = loadBitmap("cards_c/44.png");
		cardFaces[45] = loadBitmap("cards_c/45.png");
		cardFaces[46] = loadBitmap("cards_c/46.png");
		cardFaces[47] = loadBitmap("cards_c/47.png");
		cardFaces[48] = loadBitmap("cards_c/48.png");
		cardFaces[49] = loadBitmap("cards_c/49.png");
		cardFaces[50] = loadBitmap("cards_c/50.png");
		cardFaces[51] = loadBitmap("cards_c/51.png");

		cardFaces[52] = loadBitmap("cards_c/52.png");

		cardFaces[53] = loadBitmap("cards_c/53.png");
	}

	/**
	 * Draws the declaring seat's label at the left edge above the hand. The suit icon is drawn one
	 * player-button height higher, with a second icon half a button to the right for a double
	 * declaration. The text size is not set here, so it is whatever drawScore last set.
	 */
	void drawLightSuit(Canvas canvas) {
		int lightPlayer = MainUI.instance.GetLightPeopleIndex();
		if (lightPlayer >= 0 && lightPlayer <= 3) {
			int x = tableLeftX + iconWidth + 5;
			int y = handY - iconHeight * 2 / 3;

			String playerName = "";
			switch (lightPlayer) {
				case 0:
					playerName = "" + "";
					break;
				case 1:
					playerName = "" + "";
					break;
				case 2:
					playerName = "" + "";
					break;
				case 3:
					playerName = "" + "";
					break;
			}

			textPaint.setColor(Color.WHITE);
			textPaint.setFakeBoldText(true);
			canvas.drawText(playerName, x, y, textPaint);
			y = y - playerButtonSize.y;
			int suitIndex = MainUI.instance.GetLightHuaIndex();
			// suitIndex is used directly as an array index, so the game has to return a value from
			// 0 to 5.
			canvas.drawBitmap(suitBitmaps[suitIndex], x, y, null);
			if (MainUI.instance.IsLightDouble()) {
				x = x + playerButtonSize.x / 2;
				canvas.drawBitmap(suitBitmaps[suitIndex], x, y, null);
			}
		}
	}

	/**
	 * The vertical counterpart of drawCardCountRow, used for the side seats.
	 */
	void drawCardCountColumn(Canvas canvas, int playerIdx, int x, int startY, int spacing) {
		int count = MainUI.instance.GetCardCount(playerIdx);
		int currentY = startY;
		for (int i = 0; i < count; i++) {
			drawMark(canvas, x, currentY);
			currentY += spacing;
		}
	}

	/**
	 * Loads button set A, including the six player buttons in idle, selected and disabled forms.
	 * The bitmaps stay unscaled until scaleAllBitmaps runs.
	 */
	public void loadAllImagesA() {
		markBitmap = loadBitmap("buttons_a/mark.png");
		passIdleBitmap = loadBitmap("buttons_a/pass_idle.png");
		passSelectedBitmap = loadBitmap("buttons_a/pass_selected.png");
		hintIdleBitmap = loadBitmap("buttons_a/hint_idle.png");
		hintSelectedBitmap = loadBitmap("buttons_a/hint_selected.png");
		actionIdleBitmap = loadBitmap("buttons_a/action_idle.png");
		actionSelectedBitmap = loadBitmap("buttons_a/action_selected.png");
		turnMarkerBitmap = loadBitmap("buttons_a/turn_marker.png");
		bankerBadges[0] = loadBitmap("buttons_a/banker0.png");
		bankerBadges[1] = loadBitmap("buttons_a/banker1.png");
		bankerBadges[2] = loadBitmap("buttons_a/banker2.png");
		bankerBadges[3] = loadBitmap("buttons_a/banker3.png");
		suitBitmaps[0] = loadBitmap("buttons_a/suit0.png");
		suitBitmaps[1] = loadBitmap("buttons_a/suit1.png");
		suitBitmaps[2] = loadBitmap("buttons_a/suit2.png");
		suitBitmaps[3] = loadBitmap("buttons_a/suit3.png");
		suitBitmaps[4] = loadBitmap("buttons_a/suit4.png");
		suitBitmaps[5] = loadBitmap("buttons_a/suit5.png");
		playerIdleBitmaps[0] = loadBitmap("buttons_a/player_idle0.png");
		playerIdleBitmaps[1] = loadBitmap("buttons_a/player_idle1.png");
		playerIdleBitmaps[2] = loadBitmap("buttons_a/player_idle2.png");
		playerIdleBitmaps[3] = loadBitmap("buttons_a/player_idle3.png");
		playerIdleBitmaps[4] = loadBitmap("buttons_a/player_idle4.png");
		playerIdleBitmaps[5] = loadBitmap("buttons_a/player_idle5.png");
		playerSelectedBitmaps[0] = loadBitmap("buttons_a/player_selected0.png");
		playerSelectedBitmaps[1] = loadBitmap("buttons_a/player_selected1.png");
		playerSelectedBitmaps[2] = loadBitmap("buttons_a/player_selected2.png");
		playerSelectedBitmaps[3] = loadBitmap("buttons_a/player_selected3.png");
		playerSelectedBitmaps[4] = loadBitmap("buttons_a/player_selected4.png");
		playerSelectedBitmaps[5] = loadBitmap("buttons_a/player_selected5.png");
		playerDisabledBitmaps[0] = loadBitmap("buttons_a/player_disabled0.png");
		playerDisabledBitmaps[1] = loadBitmap("buttons_a/player_disabled1.png");
		playerDisabledBitmaps[2] = loadBitmap("buttons_a/player_disabled2.png");
		playerDisabledBitmaps[3] = loadBitmap("buttons_a/player_disabled3.png");
		playerDisabledBitmaps[4] = loadBitmap("buttons_a/player_disabled4.png");
		playerDisabledBitmaps[5] = loadBitmap("buttons_a/player_disabled5.png");
	}

	public void loadAllImagesB() {
		markBitmap = loadBitmap("buttons_b/mark.png");
		passIdleBitmap = loadBitmap("buttons_b/pass_idle.png");
		passSelectedBitmap = loadBitmap("buttons_b/pass_selected.png");
		hintIdleBitmap = loadBitmap("buttons_b/hint_idle.png");
		hintSelectedBitmap = loadBitmap("buttons_b/hint_selected.png");
		actionIdleBitmap = loadBitmap("buttons_b/action_idle.png");
		actionSelectedBitmap = loadBitmap("buttons_b/action_selected.png");
		turnMarkerBitmap = loadBitmap("buttons_b/turn_marker.png");
		bankerBadges[0] = loadBitmap("buttons_b/banker0.png");
		bankerBadges[1] = loadBitmap("buttons_b/banker1.png");
		bankerBadges[2] = loadBitmap("buttons_b/banker2.png");
		bankerBadges[3] = loadBitmap("buttons_b/banker3.png");
		suitBitmaps[0] = loadBitmap("buttons_b/suit0.png");
		suitBitmaps[1] = loadBitmap("buttons_b/suit1.png");
		suitBitmaps[2] = loadBitmap("buttons_b/suit2.png");
		suitBitmaps[3] = loadBitmap("buttons_b/suit3.png");
		suitBitmaps[4] = loadBitmap("buttons_b/suit4.png");
		suitBitmaps[5] = loadBitmap("buttons_b/suit5.png");
		playerIdleBitmaps[0] = loadBitmap("buttons_b/player_idle0.png");
		playerIdleBitmaps[1] = loadBitmap("buttons_b/player_idle1.png");
		playerIdleBitmaps[2] = loadBitmap("buttons_b/player_idle2.png");
		playerIdleBitmaps[3] = loadBitmap("buttons_b/player_idle3.png");
		playerIdleBitmaps[4] = loadBitmap("buttons_b/player_idle4.png");
		playerIdleBitmaps[5] = loadBitmap("buttons_b/player_idle5.png");
		playerSelectedBitmaps[0] = loadBitmap("buttons_b/player_selected0.png");
		playerSelectedBitmaps[1] = loadBitmap("buttons_b/player_selected1.png");
		playerSelectedBitmaps[2] = loadBitmap("buttons_b/player_selected2.png");
		playerSelectedBitmaps[3] = loadBitmap("buttons_b/player_selected3.png");
		playerSelectedBitmaps[4] = loadBitmap("buttons_b/player_selected4.png");
		playerSelectedBitmaps[5] = loadBitmap("buttons_b/player_selected5.png");
		playerDisabledBitmaps[0] = loadBitmap("buttons_b/player_disabled0.png");
		playerDisabledBitmaps[1] = loadBitmap("buttons_b/player_disabled1.png");
		playerDisabledBitmaps[2] = loadBitmap("buttons_b/player_disabled2.png");
		playerDisabledBitmaps[3] = loadBitmap("buttons_b/player_disabled3.png");
		playerDisabledBitmaps[4] = loadBitmap("buttons_b/player_disabled4.png");
		playerDisabledBitmaps[5] = loadBitmap("buttons_b/player_disabled5.png");
	}

	/**
	 * The score is drawn at the right edge on the same baseline as the declared-seat label, at a
	 * quarter of the card height.
	 */
	void drawScore(Canvas canvas) {
		int zhuangIndex = MainUI.instance.GetZhuangIndex();
		if (zhuangIndex < 0 || zhuangIndex > 3) {
			return;
		}

		textPaint.setTextSize(22);
		textPaint.setColor(Color.WHITE);
		int x = tableRightX - iconWidth - cardHeight;
		int y = handY - iconHeight * 2 / 3;
		String scoreText = "" + MainUI.instance.GetScore();
		int textSize = cardHeight / 4;
		textPaint.setTextSize(textSize);
		textPaint.setColor(Color.WHITE);
		textPaint.setFakeBoldText(true);
		canvas.drawText(scoreText, x, y, textPaint);
	}

	/**
	 * Draws the declared card for each seat. Only the declaring seat produces output.
	 */
	void drawHands(Canvas canvas) {
		for (int i = 0; i < 4; i++) {
			drawLightCards(canvas, i, handPositions[i].x, handPositions[i].y);
		}
	}

	/**
	 * Clears every bitmap reference so the old set can be garbage collected before another set is
	 * loaded. The bitmaps are not recycled here.
	 */
	public void releaseBitmaps() {
		backgroundBitmap = null;
		for (int i = 0; i < cardFaces.length; i++) {
			cardFaces[i] = null;
		}
		markBitmap = null;
		passIdleBitmap = null;
		passSelectedBitmap = null;
		hintIdleBitmap = null;
		actionIdleBitmap = null;
		hintSelectedBitmap = null;
		actionSelectedBitmap = null;
		turnMarkerBitmap = null;
		for (int i = 0; i < 4; i++) {
			bankerBadges[i] = null;
		}
		for (int i = 0; i < 6; i++) {
			suitBitmaps[i] = null;
			playerIdleBitmaps[i] = null;
			playerSelectedBitmaps[i] = null;
			playerDisabledBitmaps[i] = null;
		}
	}

	/**
	 * Lays out and draws the local hand in up to two rows and the opponents' card-count marks. It
	 * also stores the row geometry that handleTouch needs.
	 */
	void drawTableCards(Canvas canvas) {
		int initialX;
		int groupAStart = 0;
		int groupBStart = 0;
		// Overlap between neighbouring cards is never smaller than one third of a card, because
		// spacing is capped at two thirds of the card width.
		int maxSpacing = cardWidth * 2 / 3;

		handY = (int) (tableBottomY - cardHeight * 1.7);
		if (splitCountA > 0) {
			groupAStart = splitCountA;
			if (1 == splitCountA) {
				handSpacing = cardWidth;
			} else {
				// The spacing spreads the row across the table and is then capped. For example, 12
				// cards on a 900 px span with 100 px cards gives 800/11 = 72, capped to 66, and
				// the row is then centred with (800 - 726)/2 = 37 px on each side.
				handSpacing = (tableRightX - tableLeftX - cardWidth) / (groupAStart - 1);
			}
			if (handSpacing > maxSpacing) {
				handSpacing = maxSpacing;
			}
			initialX = (tableRightX - tableLeftX - cardWidth - (groupAStart - 1) * handSpacing) / 2 + tableLeftX;
			handStartX = initialX;
			drawCardRow(canvas, handCards, 0, groupAStart, initialX, handY, handSpacing);
		}

		// The main row sits flush with the table bottom and is drawn after the upper row, so it
		// covers the lower part of the upper row.
		mainRowY = tableBottomY - cardHeight;
		groupBStart = splitCountB;
		if (1 == splitCountB) {
			mainRowSpacing = cardWidth;
		} else {
			mainRowSpacing = (tableRightX - tableLeftX - cardWidth) / (groupBStart - 1);
		}
		if (mainRowSpacing > maxSpacing) {
			mainRowSpacing = maxSpacing;
		}
		initialX = (tableRightX - tableLeftX - cardWidth - (groupBStart - 1) * mainRowSpacing) / 2 + tableLeftX;
		mainRowStartX = initialX;
		drawCardRow(canvas, handCards, groupAStart, groupBStart, initialX, mainRowY, mainRowSpacing);

		// The top opponent's marks use 24 equal steps between the middle three fifths of the span.
		// With a 900 px span and 75 px icons, the margin is 180, the step is 465/24 = 19 and the
		// start is (900 - 75 - 456)/2 = 184.
		initialX = (tableRightX - tableLeftX) / 5;
		int spacing = (tableRightX - tableLeftX - iconWidth - initialX * 2) / 24;
		initialX = (tableRightX - tableLeftX - iconWidth - spacing * 24) / 2;

		drawCardCountRow(canvas, 2, tableLeftX + initialX, tableTopY, spacing);
		// The side columns divide two thirds of the height above the hand, minus one icon, into 24
		// steps.
		spacing = (handY - tableTopY) * 2 / 3 - iconHeight;
		spacing = spacing / 24;
		drawCardCountColumn(canvas, 3, tableLeftX, tableTopY + iconHeight, spacing);
		drawCardCountColumn(canvas, 1, tableRightX - iconWidth, tableTopY + iconHeight, spacing);

		int textSize = cardHeight / 4;
		counterPaint.setTextSize(textSize);
		// The counter is drawn 2 px above whichever hand row is topmost.
		if (splitCountA > 0) {
			canvas.drawText("" + MainUI.instance.selfScore, tableLeftX, handY - 2, counterPaint);
		} else {
			canvas.drawText("" + MainUI.instance.selfScore, tableLeftX, mainRowY - 2, counterPaint);
		}
	}

	/**
	 * Replaces each face with a copy of size cardWidth×cardHeight. It needs layout to have run,
	 * and every face to be non-null.
	 */
	public void scaleCardFaces() {
		for (int i = 0; i < cardFaces.length; i++) {
			cardFaces[i] = Bitmap.createScaledBitmap(cardFaces[i], cardWidth, cardHeight, true);
		}
	}

	/**
	 * Icons use iconWidth×iconHeight, buttons use buttonSize, player buttons use playerButtonSize,
	 * suit icons use two thirds of that, and banker badges are cardHeight squares. The background
	 * is resized once more to the table size.
	 */
	public void scaleAllBitmaps() {
		markBitmap = Bitmap.createScaledBitmap(markBitmap, iconWidth, iconHeight, true);
		passIdleBitmap = Bitmap.createScaledBitmap(passIdleBitmap, buttonSize.x, buttonSize.y, true);
		passSelectedBitmap = Bitmap.createScaledBitmap(passSelectedBitmap, buttonSize.x, buttonSize.y, true);
		hintIdleBitmap = Bitmap.createScaledBitmap(hintIdleBitmap, buttonSize.x, buttonSize.y, true);
		actionIdleBitmap = Bitmap.createScaledBitmap(actionIdleBitmap, buttonSize.x, buttonSize.y, true);
		hintSelectedBitmap = Bitmap.createScaledBitmap(hintSelectedBitmap, buttonSize.x, buttonSize.y, true);
		actionSelectedBitmap = Bitmap.createScaledBitmap(actionSelectedBitmap, buttonSize.x, buttonSize.y, true);
		turnMarkerBitmap = Bitmap.createScaledBitmap(turnMarkerBitmap, iconWidth, iconWidth, true);
		for (int i = 0; i < 4; i++) {
			bankerBadges[i] = Bitmap.createScaledBitmap(bankerBadges[i], cardHeight, cardHeight, true);
		}
		for (int i = 0; i < 6; i++) {
			suitBitmaps[i] = Bitmap.createScaledBitmap(suitBitmaps[i], playerButtonSize.x * 2 / 3, playerButtonSize.y * 2 / 3, true);
			playerIdleBitmaps[i] = Bitmap.createScaledBitmap(playerIdleBitmaps[i], playerButtonSize.x, playerButtonSize.y, true);
			playerSelectedBitmaps[i] = Bitmap.createScaledBitmap(playerSelectedBitmaps[i], playerButtonSize.x, playerButtonSize.y, true);
			playerDisabledBitmaps[i] = Bitmap.createScaledBitmap(playerDisabledBitmaps[i], playerButtonSize.x, playerButtonSize.y, true);
		}
		backgroundBitmap = Bitmap.createScaledBitmap(backgroundBitmap, tableWidth, tableHeight, true);
	}

	/**
	 * The order matters. The hand is refreshed first, the old bitmaps are dropped, and then each
	 * set is loaded and scaled. cardViewIndex 0 pairs card set B with buttons B, 1 pairs set C
	 * with buttons A, and any other value pairs set A with buttons B.
	 */
	public void reloadImages() {
		loadHandCards();
		releaseBitmaps();
		loadBackground();

		switch (MainUI.instance.settings.cardViewIndex) {
			case 0:
				loadCardFacesSetB();
				scaleCardFaces();
				loadAllImagesB();
				scaleAllBitmaps();
				break;
			case 1:
				loadCardFacesSetC();
				scaleCardFaces();
				loadAllImagesA();
				scaleAllBitmaps();
				break;
			default:
				loadCardFacesSetA();
				scaleCardFaces();
				loadAllImagesB();
				scaleAllBitmaps();
				break;
		}
	}

	void clearSelection() {
		selectedIndices.clear();
	}

	/**
	 * Copies the card bytes of the selected hand positions into selectedCardBytes, in the order
	 * they were picked, and records how many there are in selectedCount.
	 */
	void fillSelectedBytes() {
		selectedCount = selectedIndices.size();
		for (int i = 0; i < selectedCount; i++) {
			selectedCardBytes[i] = handCards[selectedIndices.get(i)];
		}
	}

	/**
	 * Replaces the current selection with the hand indices from GetTiShiIndex, using a 32-slot
	 * buffer for that call.
	 */
	void applyHints() {
		int[] hintIndices = new int[32];
		int hintCount = MainUI.instance.GetTiShiIndex(hintIndices);
		selectedIndices.clear();
		for (int i = 0; i < hintCount; i++) {
			selectedIndices.add(hintIndices[i]);
		}
	}
}
