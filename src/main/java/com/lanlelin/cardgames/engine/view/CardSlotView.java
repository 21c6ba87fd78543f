/*
 * Wraps one card slot in a touchable sprite that reports taps, double taps and drag-and-drop to
 * the scene parameters object. The constructor turns the two configured colors into tints, places
 * the sprite within its holder and builds an anonymous CustomSprite. That sprite's touch handler
 * keeps a small state machine: press and release counters that reset after 500 ms of quiet, and a
 * grab flag set once the finger travels past a distance threshold. On release, the grab flag makes
 * the handler pass the drop position to tryToMove. update switches the texture index to match the
 * slot's hidden state, setLast and release tint and untint the sprite, and setAlpha blinks the
 * available-move tint.
 */
package com.lanlelin.cardgames.engine.view;

import com.lanlelin.cardgames.engine.itf.AnimationAvailableMoveInterface;
import com.lanlelin.cardgames.engine.itf.CardSlotInterface;
import com.lanlelin.cardgames.engine.itf.HolderInterface;
import com.lanlelin.cardgames.engine.itf.SceneParametersInterface;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.util.GLHelper;

import tiny.lib.log.L;

public class CardSlotView implements AnimationAvailableMoveInterface {

    /*
     * Card
     */
    private int index = 0;
    private final CardSlotInterface cardSlot;

    /*
     * Scene configs
     */
    private final SceneParametersInterface sceneParameters;

    /**
     * Sprite position at the end of a drag, set in the touch handler
     */
    private int posX, posY;

    /**
     * Selected-card tint, each channel of the configured color int divided by 255 into the 0..1
     * range that setColor expects; applied by setLast.
     */
    private float red;
    private float blue;
    private float green;

    /**
     * Available-move tint, derived the same way; setAlpha flashes it.
     */
    private float redavailablemove;
    private float blueavailablemove;
    private float greenavailablemove;

    private final float width;
    private final float height;
    /**
     * Squared drag threshold, so ACTION_MOVE can compare squared distance without a square root.
     */
    private final int squareHeight;

    /**
     * A press counter of exactly 1 marks the first press of a sequence, the only one allowed to
     * fire a single tap or start a drag. A release counter reaching 2 within the time window is a
     * double tap.
     */
    private int counterDoubleDownClick = 0;
    private int counterDoubleUpClick = 0;
    /**
     * Time of the last release. Zero makes the next press look more than 500 ms later, so the
     * counters reset.
     */
    private long tsPrevious = 0;

    private boolean canMoveHolder;

    private final CustomSprite sprite;

    /**
     * Constructor
     */
    public CardSlotView(final SceneParametersInterface sceneParameters, HolderInterface hi, CardSlotInterface cs, TextureRegion[] texEngine, int i) {

        this.cardSlot = cs;
        this.sceneParameters = sceneParameters;

        int colorSelectedCard = this.sceneParameters.getColorSelectedCard();
        this.red = android.graphics.Color.red(colorSelectedCard) / 255.0f;
        this.blue = android.graphics.Color.blue(colorSelectedCard) / 255.0f;
        this.green = android.graphics.Color.green(colorSelectedCard) / 255.0f;

        int colorAvailableMoveCard = this.sceneParameters.getColorAvailableMoveCard();
        this.redavailablemove = android.graphics.Color.red(colorAvailableMoveCard) / 255.0f;
        this.blueavailablemove = android.graphics.Color.blue(colorAvailableMoveCard) / 255.0f;
        this.greenavailablemove = android.graphics.Color.green(colorAvailableMoveCard) / 255.0f;

        // Initial texture index
        this.index = i;

        // Get sizes
        this.width = cs.getWidth();
        this.height = cs.getHeight();
        // height*height/4 equals (height/2) squared. For example, a height of 100 gives 2500, so a
        // drag starts once the finger is more than 50 px from where it went down.
        this.squareHeight = (int) (cs.getHeight() * cs.getHeight() / 4);

        this.canMoveHolder = cs.isCanMoveHolder();

        /**
         * Position of the card within its holder
         */
        int[] oo = hi.getOffsetOrientation();
        int x = hi.getX(), y = hi.getY();
        // The slot index minus one, clamped at zero, so indexes 0 and 1 both sit at the holder
        // origin. For example, index 3 in LANDSCAPE with oo[0] = 20 moves x right by 40.
        int o = this.cardSlot.getIndex() - 1;
        if (o < 0) {
            o = 0;
        }
        if (hi.getOrientation() != HolderOrientationType.NONE) {
            if (hi.getOrientation() == HolderOrientationType.LANDSCAPE) {
                x += o * oo[0];
                this.sceneParameters.updateHolderRectangle(hi.getKey(), x, y, (int) hi.getWidth(), (int) hi.getHeight());
            } else if (hi.getOrientation() == HolderOrientationType.PORTRAIT) {
                y += o * oo[1];
                this.sceneParameters.updateHolderRectangle(hi.getKey(), x, y, (int) hi.getWidth(), (int) hi.getHeight());
            } else if (hi.getOrientation() == HolderOrientationType.HORZ_CROSS) {
                // The offset alternates by parity: o = 0, 2, 4 stay at x, while o = 1, 3 shift by
                // one oo[0].
                x += (o % 2) * oo[0];
                this.sceneParameters.updateHolderRectangle(hi.getKey(), x, y, (int) hi.getWidth(), (int) hi.getHeight());
            }
        }


        // The sprite takes the holder's width and height and starts on the first texture until
        // setIndex below.
        sprite = new CustomSprite(x, y, hi.getWidth(), hi.getHeight(), texEngine) {

            private int _posX = 0;
            private int _posY = 0;
            private final int click_duration = 500; // 500 ms
            boolean mGrabbed = false;

            @Override
            protected void onInitDraw(GL10 pGL) {
                super.onInitDraw(pGL);
                GLHelper.enableDither(pGL);
            }

            /*
             * Events managment
             */
            @Override
            public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {

                //		get the x and y coords. of touch event
                float x = pSceneTouchEvent.getX();
                float y = pSceneTouchEvent.getY();

                // check to see what Action was performed
                switch (pSceneTouchEvent.getAction()) {
                    /*
                     * Mouse Down
                     */
                    case TouchEvent.ACTION_DOWN:

                        // With actions disabled the press is consumed without touching the
                        // counters or the scene.
                        if (!CardSlotView.this.sceneParameters.isEnableActions()) {
                            return true;
                        }

                        CardSlotView.this.sceneParameters.anyAction();

                        // A press more than 500 ms after the last release begins a new tap
                        // sequence.
                        if ((System.currentTimeMillis() - CardSlotView.this.tsPrevious) > click_duration) {
                            counterDoubleDownClick = 0;
                            counterDoubleUpClick = 0;
                        }
                        counterDoubleDownClick++;

                        _posX = (int) x;
                        _posY = (int) y;
                        // When the scene handles the press as a click-move, the press counter is
                        // zeroed, so the release fires no single tap and no drag can start.
                        // Otherwise a movable slot whose card can be selected becomes the last
                        // view, while a movable but unselectable one is zeroed too.
                        if (!CardSlotView.this.sceneParameters.tryToMoveByClick(CardSlotView.this, posX, posY)) {
                            if (canMoveHolder && CardSlotView.this.cardSlot.isCanMove()) {
                                if (CardSlotView.this.cardSlot.getSelectParams().IsCanSelected) {
                                    CardSlotView.this.sceneParameters.setLastCardSlotView(CardSlotView.this);
                                } else {
                                    counterDoubleDownClick = 0;
                                }
                            }
                        } else {
                            counterDoubleDownClick = 0;
                        }

                        break;

                    /*
                     * Mouse Up
                     */
                    case TouchEvent.ACTION_UP:

                        long ts = System.currentTimeMillis();


                        L.d("counterDoubleUpClick : " + counterDoubleUpClick);
                        counterDoubleUpClick++;

                        if (CardSlotView.this.cardSlot.isCanClick()) {
                            // Only the first press of a sequence fires onSingleClick, so the
                            // second tap of a double tap does not repeat it.
                            if (counterDoubleDownClick == 1) {
                                CardSlotView.this.cardSlot.onSingleClick();
                            }
                        }

                        // A release within 500 ms of the previous release counts toward a double
                        // tap. The second one resets both counters, restores the scale and breaks
                        // out before the drop step.
                        if ((ts - CardSlotView.this.tsPrevious) <= click_duration) {
                            L.d("ts - tsPrevious <= " + 1000 + " : ");
                            L.d("this.mGrabbed : " + mGrabbed);
                            CardSlotView.this.tsPrevious = ts;
                            if (counterDoubleUpClick == 2) {
                                L.d("Double Click : ");
                                counterDoubleUpClick = 0;
                                counterDoubleDownClick = 0;
                                CardSlotView.this.cardSlot.onDoubleClick();
                                setScale(1.0f);
                                break;
                            }

                        } else {
                            CardSlotView.this.tsPrevious = ts;
                        }

                        /*
                         * Drop the dragged card and try to move it
                         */
                        if (mGrabbed) {
                            mGrabbed = false;
                            setScale(1.0f);
                            // The drop point is the sprite's top-left after dragging, not the
                            // finger position.
                            CardSlotView.this.posX = (int) getX();
                            CardSlotView.this.posY = (int) getY();

                            CardSlotView.this.sceneParameters.tryToMove(CardSlotView.this, posX, posY);
                        }


                        break;
                    /*
                     * Mouse Move
                     */
                    case TouchEvent.ACTION_MOVE:

                        if (!CardSlotView.this.sceneParameters.isEnableActions()) {
                            return true;
                        }

                        // Slots that can't move, or whose holder can't, never drag.
                        if (!canMoveHolder || !CardSlotView.this.cardSlot.isCanMove()) {
                            break;
                        }


                        /*
                         * Start dragging once the touch has moved beyond the threshold
                         */
                        if (!mGrabbed && (counterDoubleDownClick == 1) && ((((x - _posX) * (x - _posX)) + ((y - _posY) * (y - _posY))) > squareHeight)) {
                            mGrabbed = true;
                            // Raise the card above all others, mark it as last selected and
                            // enlarge it while dragged.
                            CardSlotView.this.setHighest();
                            CardSlotView.this.sceneParameters.setLastCardSlotView(CardSlotView.this);
                            setScale(1.2f);
                        }

                        /*
                         * Logic for moving card
                         */
                        if (mGrabbed) {
                            // Keep the card centred under the finger, using the slot's own size.
                            setPosition(x - width / 2, y - height / 2);
                        }

                        break;
                }

                // always consume the touch event
                return true;
            }
        };

        // CustomSprite ignores an index at or beyond its texture count, leaving texture 0.
        sprite.setIndex(index);


    }

    public void setHighest() {
        sceneParameters.getScene().setHighestDepth(getSprite());
    }

    public CardSlotInterface getCardSlot() {
        return cardSlot;
    }

    public CustomSprite getSprite() {
        return sprite;
    }

    /**
     * Refreshes movability and shows texture 1 when the slot's card is hidden, 0 otherwise;
     * setIndex is called only on a change.
     */
    public void update() {
        this.canMoveHolder = cardSlot.isCanMoveHolder();
        int old = index;
        int new_ = cardSlot.isHideCard() ? 1 : 0;

        if (old != new_) {
            this.index = new_;
            sprite.setIndex(new_);
        }
    }

    /**
     * Zeroing the last release time makes the next press reset the tap counters.
     */
    public void actionPerformed() {
        this.tsPrevious = 0;
    }

    public void setLast() {
        this.sprite.setColor(red, green, blue, 1.0f);
    }

    public void release() {
        this.sprite.setColor(1.0f, 1.0f, 1.0f, 1.0f);
    }

    /**
     * Snaps the sprite to the holder origin, without the per-index offset the constructor applied.
     */
    public void globalupdate() {
        update();
        HolderInterface hi = this.cardSlot.getParentHolderInstance();
        this.sprite.setPosition(hi.getX(), hi.getY());
    }

    @Override
    public void setAlpha(float alpha) {
        animateAvailableGo(this.sprite, this.redavailablemove, this.greenavailablemove, this.blueavailablemove, alpha);
    }
    /*
     * Static common functions
     */

    public static void animateAvailableGo(Sprite sprite, float red, float green, float blue, float alpha) {
        // The alpha is truncated to an int. Even values show the tint and odd values show white,
        // so 0.7 gives 0 (tinted), 1.5 gives 1 (white) and 2.3 gives 2 (tinted), and a rising
        // alpha makes the card blink.
        if ((int) alpha % 2 == 0) {
            sprite.setColor(red, green, blue, 1.0f);
        } else {
            sprite.setColor(1.0f, 1.0f, 1.0f, 1.0f);
        }
    }
}
