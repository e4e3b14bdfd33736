/*
 * Draws the table through TableRenderer, turns taps into card selections and plays, and drives the
 * game as a state machine on MainUI.instance. processGameState does the work of the current state
 * and usually posts itself again through turnHandler with a delay. DealCardRunnable deals on its
 * own 100 ms loop and moves to state 12 once PutOneCard returns false. roundEnded is set when a
 * round is won or lost, and it makes the next lifted finger step the game instead of selecting
 * cards.
 */
package com.lemon.play.supertractor;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Game table view: card rendering, touch input, and game state transitions.
 */
public class PanelView extends View {

    /**
     * The redeal goes through a message instead of a direct call, so its dialog and new deal run
     * after the current step has returned.
     */
    private Handler redealHandler = new RedealHandler(this);

    /**
     * True only between a finished round and the next game step. Every processGameState call
     * resets it first.
     */
    boolean roundEnded = false;

    /**
     * Counts the cards dealt. DealCardRunnable checks it before incrementing, so the deal sound
     * plays at counts 0, 4, 8 and so on.
     */
    int dealCount = 0;
    Handler dealHandler = new Handler();
    Runnable dealRunnable = new DealCardRunnable(this);

    /**
     * turnHandler with ProcessStateRunnable is the path that every delayed game step takes.
     */
    Handler turnHandler = new Handler();
    Runnable turnRunnable = new ProcessStateRunnable(this);

    Handler waitHandler = new Handler();
    /**
     * Sets state 17 and only redraws; it does not run processGameState.
     */
    Runnable waitRunnable = new PlayPhaseRunnable(this);

    TableRenderer board = new TableRenderer();

    public PanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Deals the first looped card 100 ms from now. DealCardRunnable then reposts itself until
     * PutOneCard returns false.
     */
    public void startDealing() {
        dealHandler.postDelayed(dealRunnable, 100);
    }

    public void scheduleTurn(int delay) {
        turnHandler.postDelayed(turnRunnable, delay);
    }

    public void schedulePlayPhase() {
        waitHandler.postDelayed(waitRunnable, 3000);
    }

    /**
     * Index from GetChuPaiIndex, refreshed before each use. In state 17, a value above 0 plays
     * sound 3.
     */
    int chuPaiIndex = 0;

    void processGameState() {
        // Cleared on every step so that taps select cards again, unless this step ends the round.
        roundEnded = false;

        switch (MainUI.instance.GetState()) {
        // Calls InitData, Clear, RandCard and PutFirstOneCard in order. Dealing continues only if
        // PutFirstOneCard returned true.
        case 10:
            MainUI.instance.settings.setMode(0);
            MainUI.instance.InitData();
            MainUI.instance.Clear();
            MainUI.instance.RandCard();
            if (MainUI.instance.PutFirstOneCard())
                startDealing();
            invalidate();
            break;

        // Reached after dealing finishes. With a declaration the game moves to state 13 after 100
        // ms; otherwise the redeal path restarts from state 10.
        case 12:
            if (MainUI.instance.HasLighted()) {
                MainUI.instance.SetState(13);
                MainUI.instance.settings.playSound(2);
                scheduleTurn(100);
            }
            else {
                // no trump declared: redeal
                redealHandler.sendEmptyMessage(0);
            }
            break;

        // States 13 and 15 each do their MainUI call, redraw, and post the next step after one
        // second.
        case 13:
            board.clearSelection();
            MainUI.instance.DaDi();
            invalidate();
            scheduleTurn(1000);
            break;

        case 15:
            MainUI.instance.Kou();
            invalidate();
            scheduleTurn(1000);
            break;

        case 17: {
                // Does nothing while the player's play is awaited. That wait ends in playSelected
                // through SetIsWaiting(false).
                if (!MainUI.instance.IsWaiting()) {
                    if (MainUI.instance.ChuPai()) {
                        chuPaiIndex = MainUI.instance.GetChuPaiIndex();
                        board.clearSelection();
                        int score = MainUI.instance.GetCurScore();
                        MainUI.instance.updateScore();
                        roundEnded = true;

                        String msg = "恭喜，在您聪明睿智的大脑指挥下，您取得了胜利!";
                        // A score of 0 or below picks the losing text, so a score of 0 counts as a
                        // loss.
                        if (score <= 0)
                            msg = "好马也有失蹄的时候，这局输了！";

                        new AlertDialog.Builder(MainUI.instance)
                            .setTitle("友情提示").setMessage(msg)
                            .setPositiveButton("继续", new ContinueDialogListener(this))
                            .setNeutralButton("退出", new ExitRoundListener(this))
                            .show();
                    }
                    else {
                        // On the player's turn, waits for a play and, when hints are on and
                        // GetTiShi returns true, marks the suggested cards.
                        chuPaiIndex = MainUI.instance.GetChuPaiIndex();
                        MainUI.instance.SetIsWaiting(true);

                        if (MainUI.instance.settings.showHint) {
                            if (MainUI.instance.GetTiShi(chuPaiIndex))
                                board.applyHints();
                        }
                    }

                    if (chuPaiIndex > 0)
                        MainUI.instance.settings.playSound(3);

                    invalidate();
                }
            }
            // State 17 posts no next step itself. The next step comes from playSelected, or from a
            // dialog button or tap after the round ends.
            break;

        // Same as state 10, except it keeps the mode and data by skipping setMode and InitData.
        case 19:
            MainUI.instance.Clear();
            MainUI.instance.RandCard();
            if (MainUI.instance.PutFirstOneCard())
                startDealing();
            invalidate();
            break;
        }
    }

    /**
     * Runs when the player confirms the current selection. In state 16 it submits the bottom
     * cards; otherwise it checks the selection and plays it.
     */
    void playSelected() {
        // state 16: the player must put exactly 8 cards to the bottom
        if (16 == MainUI.instance.GetState()) {
            board.fillSelectedBytes();
            // On a wrong count the selection is left in place, so the player can fix it and
            // confirm again.
            if (board.selectedCount != 8) {
                new AlertDialog.Builder(MainUI.instance)
                    .setTitle("友情提示").setMessage("留底数量不对！")
                    .setPositiveButton("确定", new LeftoverCountDialogListener(this))
                    .show();
            }
            else {
                MainUI.instance.SetSelPokers(
                        board.selectedCardBytes, board.selectedCount);
                MainUI.instance.PeopleKou();
                board.clearSelection();
                invalidate();
                // Runs the next step at once instead of after a delay.
                processGameState();
            }
        }
        else {
            board.fillSelectedBytes();
            MainUI.instance.SetSelPokers(
                    board.selectedCardBytes, board.selectedCount);

            chuPaiIndex = MainUI.instance.GetChuPaiIndex();
            // Reason code: 0 means legal, 1 means played but reduced to the smaller cards, and
            // negative values mean rejected.
            int reason = MainUI.instance.PeopleCanChu(chuPaiIndex);

            switch (reason) {
            case 0: {
                    MainUI.instance.settings.playSound(3);
                    boolean won = MainUI.instance.ChuPai2(chuPaiIndex);
                    // Ends the wait so that state 17 acts again on the next step.
                    MainUI.instance.SetIsWaiting(false);

                    if (won) {
                        int score = MainUI.instance.GetCurScore();
                        MainUI.instance.updateScore();
                        roundEnded = true;

                        String msg = "恭喜，在您聪明睿智的大脑指挥下，您取得了胜利!";
                        if (score <= 0)
                            msg = "好马也有失蹄的时候，这局输了！";

                        new AlertDialog.Builder(MainUI.instance)
                            .setTitle("友情提示").setMessage(msg)
                            .setPositiveButton("继续", new ContinueAfterPlayListener(this))
                            .setNeutralButton("退出", new ExitGameListener(this))
                            .show();
                    }
                    else {
                        scheduleTurn(1000);
                    }
                }
                break;

            case 1: {
                    MainUI.instance.settings.playSound(4);
                    new AlertDialog.Builder(MainUI.instance)
                        .setTitle("友情提示").setMessage("甩牌被当了，只能出小的！")
                        .setPositiveButton("确定", new ForcedPlayDialogListener(this))
                        .show();
                    // The play still goes through. When it wins, the next step waits 2500 ms
                    // instead of 1000, and no round-over dialog is shown.
                    boolean won = MainUI.instance.ChuPai2(chuPaiIndex);
                    MainUI.instance.SetIsWaiting(false);

                    if (won) {
                        scheduleTurn(2500);
                    }
                    else {
                        scheduleTurn(1000);
                    }
                }
                break;

            // Negative codes only show a notice: nothing is played, the wait stays on and no step
            // is posted, so the player must choose again.
            case -1: {
                    MainUI.instance.settings.playSound(4);
                    new AlertDialog.Builder(MainUI.instance)
                        .setTitle("友情提示").setMessage("没有选择到扑克哦！")
                        .setPositiveButton("确定", new NoSelectionDialogListener(this))
                        .show();
                }
                break;

            case -2: {
                    MainUI.instance.settings.playSound(4);
                    new AlertDialog.Builder(MainUI.instance)
                        .setTitle("友情提示").setMessage("当前不能出太多花色，你太着急了！")
                        .setPositiveButton("确定", new TooManySuitsDialogListener(this))
                        .show();
                }
                break;

            case -3: {
                    MainUI.instance.settings.playSound(4);
                    new AlertDialog.Builder(MainUI.instance)
                        .setTitle("友情提示").setMessage("有当前花色，必须出的！")
                        .setPositiveButton("确定", new MustFollowSuitDialogListener(this))
                        .show();
                }
                break;

            case -4: {
                    MainUI.instance.settings.playSound(4);
                    new AlertDialog.Builder(MainUI.instance)
                        .setTitle("友情提示").setMessage("有连对或对但没有出，不符合规则！")
                        .setPositiveButton("确定", new InvalidPairDialogListener(this))
                        .show();
                }
                break;

            case -5: {
                    MainUI.instance.settings.playSound(4);
                    new AlertDialog.Builder(MainUI.instance)
                        .setTitle("友情提示").setMessage("出牌数量不对啊！")
                        .setPositiveButton("确定", new WrongCountDialogListener(this))
                        .show();
                }
                break;
            }

            // Runs for every code, so a rejected selection is cleared as well.
            board.clearSelection();
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        board.drawTable(canvas);
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Only the finger's lift posts a step, 300 ms later, so one tap steps the game once.
        if (roundEnded) {
            if (e.getAction() == MotionEvent.ACTION_UP)
                scheduleTurn(300);
        }
        else {
            float x = e.getX();
            float y = e.getY();
            // ACTION_DOWN records the hover index. ACTION_UP commits and redraws only when handleTouch
            // reports a change. Other actions are ignored.
            if (e.getAction() == MotionEvent.ACTION_DOWN) {
                board.updateHoverIndex(x, y);
            }
            else if (e.getAction() == MotionEvent.ACTION_UP) {
                if (board.handleTouch(x, y))
                    invalidate();
            }
        }

        // Returning true on ACTION_DOWN is what lets the view receive the matching ACTION_UP.
        return true;
    }
}
