/*
 * A Level that runs its own loop from nextLevel: behind a loading Ticker it loads the shared
 * images and three bitmap fonts and resets the name editor, then ticks until a pointer release
 * yields a selection, hands that to handleAction, and repeats until finished is set. In MODE_VIEW
 * one button finishes the screen and the other clears the table. In MODE_INPUT the first tick
 * enters the score, the arrow and OK targets edit and commit its name, and then the two buttons
 * finish with result 0 or 1. Pointer handlers only record selection and pendingSelection; state
 * changes happen in updateState between loop passes.
 */
package com.quadalio.Santa;

import java.io.IOException;
import java.util.Vector;
import render.Graphics;
import render.Image;
import render.Level;
import render.Ticker;
import ut.ResourceLoader;

/**
 * Shows the top-ten table and, in MODE_INPUT, a name editor for a new score. The screen images are
 * static and shared between instances. The language-specific ones are reloaded when
 * GameState.instance.language changes.
 */
public final class HighScoreScreen extends Level
{
    protected static Image backRestartImage;
    protected static Image startBehindImage;
    protected static Image startBehindTwoImage;
    protected static Image bottomBarImage;
    protected static Image titleImage;
    protected static Image rankHeaderImage;
    protected static Image menuImage;
    protected static Image cursorImage;
    protected static Image cursorHighlightImage;
    protected static Image backgroundImage;
    protected static Image arrowImage;
    protected static Image okImage;
    protected static Image rankInputImage;
    protected static Image inputBarImage;
    protected static Image deleteImage;
    /**
     * Language of the loaded language-specific images; -1 after releaseImages, a value no language
     * matches, so clearImagesIfLanguageChanged then clears them.
     */
    private static int languageIndex = -1;
    /**
     * Indexed by GameState.instance.language, so that value must be 0, 1 or 2; any other index
     * throws in loadImages, which catches only IOException.
     */
    private static String backRestartKeys[] = {
        "back_restart_e", "back_restart_f", "back_restart_j"
    };
    protected static String startBehindKey =
        "start_behind2";
    private static String rankKeys[] = {
        "rank_e", "rank_f", "rank_j"
    };
    private static String menuKeys[] = {
        "menus_e", "menus_f", "menus_j"
    };
    public static byte MODE_VIEW = 0;
    public static byte MODE_INPUT = 1;
    private static String rankInputKeys[] = {
        "rankInput_e", "rankInput_f", "rankInput_j"
    };
    private static String deleteKeys[] = {
        "delete-e", "delete-f", "delete-j"
    };
    /**
     * After buildButtons, activeList refers to the same Vector as buttonList; it is what findHit
     * tests and paint draws.
     */
    private Vector buttonList;
    private Vector activeList;
    /**
     * Button index whose wobble nextLevel starts through startAnimation on each pass; -1 when
     * none.
     */
    private int pendingSelection;
    private int animIndex;
    private boolean animating;
    private int animFrame;
    private long animElapsed;
    private long frameDelta;
    private long lastFrameTime;
    private Ticker uiScreen;
    private BitmapFont rankNumText;
    private BitmapFont rankDictText;
    private BitmapFont rankDictBlackText;
    /**
     * Table slot returned by addScore for the new score, later handed to setScoreName.
     */
    private int entryRank;
    /**
     * Editor cursor slot, held between 0 and 8 by handleAction; scrollOffset is the first slot of
     * the four-character window and never exceeds it.
     */
    private int cursorPos;
    private String enteredName;
    /**
     * Ten name slots where 0 means empty; the cursor reaches only slots 0 to 8.
     */
    private char nameChars[];
    private long lastBlinkTime;
    /**
     * Current hit: -1 for none, 0 and 1 for the buttons, 100 to 104 for the editor targets.
     * clearSelection resets it after each handled action.
     */
    public int selection;
    public int result;
    /**
     * 1 until the first tick, 4 while interactive, 6 once releaseWidgets runs; drawing, hit tests
     * and actions act only in state 4.
     */
    private byte screenState;
    /**
     * Set by a release with a hit; ends the inner loop of nextLevel.
     */
    private boolean hasPointerInput;
    protected boolean finished;
    /**
     * True while the MODE_INPUT name editor is open; OK (104) clears it.
     */
    private boolean inputMode;
    /**
     * Alpha of the dimmed background drawn behind the editor.
     */
    private int alpha;
    private boolean cursorVisible;
    /**
     * Top left of the visible name text and of the cursor underline in the editor.
     */
    private int titleOffset[];
    /**
     * Extra touch border around each editor target: a 28-pixel arrow becomes a 78-pixel square, 25
     * pixels more on each side.
     */
    private int hitMargin;
    /**
     * Arrow spots in the order of selections 100 to 103: letter up, letter down, cursor left,
     * cursor right. Their frames sit at source x 0, 28, 56 and 84 of arrowImage.
     */
    private int arrowPositions[][];
    private int arrowSize;
    /**
     * OK target as x, y, width, height.
     */
    private int okRect[];
    /**
     * Button spots by selection index; the input layout puts index 0 on the left where the view
     * layout puts it on the right.
     */
    private int viewButtonPositions[][];
    private int inputButtonPositions[][];
    protected int buttonSpacing;
    /**
     * Spots of the cursor icon beside each button: index 0 sits buttonSpacing right of its button,
     * so in view mode at x 181 + 93 = 274, and index 1 is shifted by SceneConfig.buttonOrigin.
     */
    protected int viewRowPositions[][];
    protected int inputRowPositions[][];
    private int scrollOffset;
    private byte mode;
    private int scoreValue;
    private int scoreLevel;


    /**
     * Opens in MODE_VIEW with the editor closed.
     */
    public HighScoreScreen()
    {
        selection = -1;
        result = -1;
        screenState = 0;
        hasPointerInput = false;
        finished = false;
        inputMode = false;
        alpha = 150;
        cursorVisible = false;
        titleOffset = (new int[] {34, 259});
        hitMargin = 25;
        arrowPositions = ((new int[][] {
            {
                146, 211
            }, {
                144, 331
            }, {
                10, 271
            }, {
                284, 271
            }
        }));
        arrowSize = 28;
        okRect = ((new int[] {
            123, 393, 74, 69
        }));
        viewButtonPositions = ((new int[][] {
            {
                181, 410
            }, {
                54, 410
            }
        }));
        inputButtonPositions = ((new int[][] {
            {
                54, 410
            }, {
                181, 410
            }
        }));
        buttonSpacing = 93;
        viewRowPositions = (new int[][] {
            new int[] {
                viewButtonPositions[0][0] + buttonSpacing, viewButtonPositions[0][1] + SceneConfig.buttonOrigin[1]
            }, new int[] {
                viewButtonPositions[1][0] + SceneConfig.buttonOrigin[0], viewButtonPositions[1][1] + SceneConfig.buttonOrigin[1]
            }
        });
        inputRowPositions = (new int[][] {
            new int[] {
                inputButtonPositions[0][0] + SceneConfig.buttonOrigin[0], inputButtonPositions[0][1] + SceneConfig.buttonOrigin[1]
            }, new int[] {
                inputButtonPositions[1][0] + buttonSpacing, inputButtonPositions[1][1] + SceneConfig.buttonOrigin[1]
            }
        });
        scrollOffset = 0;
        mode = MODE_VIEW;
        inputMode = false;
    }

    /**
     * Layout values match the no-argument constructor and must be changed in both. inputMode
     * starts true, which paint, handleAction and the pointer handlers act on only in MODE_INPUT.
     */
    public HighScoreScreen(byte mode, int scoreValue, int scoreLevel)
    {
        selection = -1;
        result = -1;
        screenState = 0;
        hasPointerInput = false;
        finished = false;
        inputMode = false;
        alpha = 150;
        cursorVisible = false;
        titleOffset = (new int[] {
            34, 259
        });
        hitMargin = 25;
        arrowPositions = ((new int[][] {
            {
                146, 211
            }, {
                144, 331
            }, {
                10, 271
            }, {
                284, 271
            }
        }));
        arrowSize = 28;
        okRect = ((new int[] {
            123, 393, 74, 69
        }));
        viewButtonPositions = ((new int[][] {
            {
                181, 410
            }, {
                54, 410
            }
        }));
        inputButtonPositions = ((new int[][] {
            {
                54, 410
            }, {
                181, 410
            }
        }));
        buttonSpacing = 93;
        viewRowPositions = (new int[][] {
            new int[] {
                viewButtonPositions[0][0] + buttonSpacing, viewButtonPositions[0][1] + SceneConfig.buttonOrigin[1]
            }, new int[] {
                viewButtonPositions[1][0] + SceneConfig.buttonOrigin[0], viewButtonPositions[1][1] + SceneConfig.buttonOrigin[1]
            }
        });
        inputRowPositions = (new int[][] {
            new int[] {
                inputButtonPositions[0][0] + SceneConfig.buttonOrigin[0], inputButtonPositions[0][1] + SceneConfig.buttonOrigin[1]
            }, new int[] {
                inputButtonPositions[1][0] + buttonSpacing, inputButtonPositions[1][1] + SceneConfig.buttonOrigin[1]
            }
        });
        scrollOffset = 0;
        this.mode = mode;
        this.scoreValue = scoreValue;
        this.scoreLevel = scoreLevel;
        inputMode = true;
    }

    /**
     * Clears only the five images loaded by language key, so the next loadImages reloads them for
     * the current language while the other images stay.
     */
    public static final void clearImagesIfLanguageChanged()
    {
        if (languageIndex != GameState.instance.language)
        {
            rankInputImage = null;
            rankHeaderImage = null;
            menuImage = null;
            backRestartImage = null;
            deleteImage = null;
        }
    }

    /**
     * Draws the cursor image with its highlight offset by SceneConfig.iconOffset.
     */
    private void drawButton(Graphics g, int x, int y)
    {
        g.drawImage(cursorImage, x, y, 20);
        g.drawImage(cursorHighlightImage, x + SceneConfig.iconOffset[0], y + SceneConfig.iconOffset[1], 20);
    }

    public static final void loadImages()
    {
        // Each image loads only when null, so repeated calls reuse what is cached. An IOException
        // stops the remaining loads in the order below and leaves those images null.
        try
        {
            languageIndex = GameState.instance.language;
            if (rankInputImage == null)
            {
                rankInputImage = ResourceLoader.loadImage(rankInputKeys[languageIndex]);
            }
            if (rankHeaderImage == null)
            {
                rankHeaderImage = ResourceLoader.loadImage(rankKeys[languageIndex]);
            }
            if (menuImage == null)
            {
                menuImage = ResourceLoader.loadImage(menuKeys[languageIndex]);
            }
            if (backRestartImage == null)
            {
                backRestartImage = ResourceLoader.loadImage(backRestartKeys[languageIndex]);
            }
            if (deleteImage == null)
            {
                deleteImage = ResourceLoader.loadImage(deleteKeys[languageIndex]);
            }
            if (backgroundImage == null)
            {
                backgroundImage = ImageManager.getInstance().getImage(ImageManager.startBlackKey);
            }
            if (inputBarImage == null)
            {
                inputBarImage = ResourceLoader.loadImage("inputBar");
            }
            if (okImage == null)
            {
                okImage = ResourceLoader.loadImage("ok");
            }
            if (arrowImage == null)
            {
                arrowImage = ResourceLoader.loadImage("dir");
            }
            if (cursorHighlightImage == null)
            {
                cursorHighlightImage = ImageManager.getInstance().getImage(ImageManager.ringKey);
            }
            if (cursorImage == null)
            {
                cursorImage = ImageManager.getInstance().getImage(ImageManager.bowknotKey);
            }
            if (startBehindImage == null)
            {
                startBehindImage = ResourceLoader.loadImage(startBehindKey);
            }
            if (startBehindTwoImage == null)
            {
                startBehindTwoImage = ImageManager.getInstance().getImage(ImageManager.startTreeKey);
            }
            if (bottomBarImage == null)
            {
                bottomBarImage = ImageManager.getInstance().getImage(ImageManager.earthFrontKey);
            }
            if (titleImage == null)
            {
                titleImage = ImageManager.getInstance().getImage(ImageManager.logoSantaKey);
            }
        }
        catch (IOException ioexception)
        {
            ioexception.printStackTrace();
        }
    }

    private void drawInputScreen(Graphics g)
    {
        // The dimmed background covers the table drawn just before; alpha returns to 255 for the
        // rest of the editor.
        g.setAlpha(alpha);
        g.drawImage(backgroundImage, 0, 0, 20);
        g.setAlpha(255);
        g.drawImage(titleImage, (320 - titleImage.getWidth()) / 2, 5, 20);
        g.drawImage(rankInputImage, (320 - rankInputImage.getWidth()) / 2, 177, 20);
        // The right arrow is hidden only with the cursor at the last slot, 8, where moving right
        // does nothing.
        if(cursorPos != 8)
        {
            g.drawImageRegion(arrowImage, 84, 0, arrowSize, arrowSize, 0, arrowPositions[3][0], arrowPositions[3][1], 20);
        }
        g.drawImageRegion(arrowImage, 0, 0, arrowSize, arrowSize, 0, arrowPositions[0][0], arrowPositions[0][1], 20);
        // scrollOffset never exceeds cursorPos, so this hides the left arrow only when both are 0,
        // at the first slot.
        if(scrollOffset != 0 || cursorPos != scrollOffset)
        {
            g.drawImageRegion(arrowImage, 56, 0, arrowSize, arrowSize, 0, arrowPositions[2][0], arrowPositions[2][1], 20);
        }
        g.drawImageRegion(arrowImage, 28, 0, arrowSize, arrowSize, 0, arrowPositions[1][0], arrowPositions[1][1], 20);
        g.drawImage(inputBarImage, (320 - inputBarImage.getWidth()) / 2, 246, 20);
        // Both 74-pixel frames of okImage are drawn at the same spot, the second over the first.
        g.drawImageRegion(okImage, 0, 0, 74, 69, 0, okRect[0], okRect[1], 20);
        g.drawImageRegion(okImage, 74, 0, 74, 69, 0, okRect[0], okRect[1], 20);
        drawInputText(g, titleOffset[0], titleOffset[1], 20);
        // The cursor column is its place inside the four-character window: cursorPos 5 with
        // scrollOffset 2 puts it three glyph widths right of titleOffset[0].
        int cursorX = titleOffset[0] + (cursorPos - scrollOffset) * rankDictBlackText.glyphWidth;
        int cursorY = titleOffset[1];
        if(cursorVisible)
        {
            // A 2-pixel underline 49 pixels below the text top, shown on alternate blink phases.
            g.setColor(0);
            g.fillRect(cursorX, cursorY + 49, rankDictBlackText.glyphWidth, 2);
        }
    }

    private void drawInputText(Graphics g, int x, int y, int anchor)
    {
        if(enteredName != null)
        {
            // At most four characters from scrollOffset are shown. Slots up to the cursor are
            // never empty, because moving right fills an empty slot with a space, so string
            // positions match slot numbers and scrollOffset stays inside the string.
            int endIndex = scrollOffset + 4;
            if(endIndex > enteredName.length())
            {
                endIndex = enteredName.length();
            }
            String visibleName = enteredName.substring(scrollOffset, endIndex);
            rankDictBlackText.draw(g, visibleName, x, y, anchor, 0xffffff);
        }
    }

    private void advanceAnimation(long deltaTime)
    {
        // animElapsed is measured from startAnimation, so the second column of
        // SceneConfig.wobbleOffsets holds cumulative times. At most one frame is passed per tick.
        animElapsed += deltaTime;
        if(animating && animElapsed > SceneConfig.wobbleOffsets[animFrame][1])
        {
            // Passing the last entry resets the animation, which also clears pendingSelection so
            // nextLevel does not start the same wobble again.
            animFrame++;
            if(animFrame == SceneConfig.wobbleOffsets.length)
            {
                resetAnimation();
            }
        }
    }

    private void drawRankRows(Graphics g)
    {
        // Assumes scores holds at least ten slots. Slots with no name are skipped but keep their
        // row, 20 pixels apart from y 190.
        for(int i = 0; i < 10; i++)
        {
            if(GameState.instance.scores[i].name != null)
            {
                // Columns: rank at x 15, name at 50, score at 150, level at 240.
                rankNumText.draw(g, "" + (i + 1), 15, i * 20 + 190, 20);
                rankDictText.draw(g, GameState.instance.scores[i].name.toUpperCase(), 50, i * 20 + 190, 20);
                rankNumText.draw(g, "" + GameState.instance.scores[i].score, 150, i * 20 + 190, 20);
                rankNumText.draw(g, "" + GameState.instance.scores[i].level, 240, i * 20 + 190, 20);
            }
        }

    }

    /**
     * Drops every shared image, so the next loadImages reloads all of them.
     */
    public static final void releaseImages()
    {
        backRestartImage = null;
        startBehindImage = null;
        startBehindTwoImage = null;
        bottomBarImage = null;
        titleImage = null;
        rankHeaderImage = null;
        menuImage = null;
        cursorImage = null;
        cursorHighlightImage = null;
        backgroundImage = null;
        arrowImage = null;
        okImage = null;
        rankInputImage = null;
        inputBarImage = null;
        deleteImage = null;
        languageIndex = -1;
    }

    private void startAnimation(int index)
    {
        // nextLevel calls this on every pass with pendingSelection, so a negative index or the one
        // already animating must not restart the wobble.
        if(animIndex == index || index < 0)
        {
            return;
        }
        animElapsed = 0L;
        animIndex = index;
        animating = true;
        animFrame = 0;
    }

    private void drawHeaderImages(Graphics g)
    {
        g.drawImage(startBehindImage, 0, 0, 20);
        g.drawImage(startBehindTwoImage, 0, 0, 20);
        g.drawImage(bottomBarImage, 0, 480, 36);
    }

    private void resetAnimation()
    {
        pendingSelection = -1;
        animIndex = -1;
        animating = false;
        animFrame = 0;
        animElapsed = 0L;
    }

    // 100/101: letter up/down, 102/103: cursor left/right, 104: OK
    private int hitTestInput(int px, int py)
    {
        // Outside state 4, or with the editor closed, the current selection comes back unchanged.
        switch (screenState)
        {
        case 4:
            if(!inputMode)
            {
                return selection;
            }
             // Targets are tested in order and a later match overwrites an earlier one. The grown
             // down arrow spans y 306 to 384 and OK spans y 368 to 487 over shared x, so a tap at
             // y 375 there gives 104. With no match selection stays as it was.
             if(GameUtils.pointInRect(px, py, arrowPositions[0][0] - hitMargin, arrowPositions[0][1] - hitMargin, arrowSize + hitMargin * 2, arrowSize + hitMargin * 2))
             {
                 selection = 100;
             }
             if(GameUtils.pointInRect(px, py, arrowPositions[1][0] - hitMargin, arrowPositions[1][1] - hitMargin, arrowSize + hitMargin * 2, arrowSize + hitMargin * 2))
             {
                selection = 101;
             }
             if(GameUtils.pointInRect(px, py, arrowPositions[2][0] - hitMargin, arrowPositions[2][1] - hitMargin, arrowSize + hitMargin * 2, arrowSize + hitMargin * 2))
             {
                selection = 102;
             }
             if(GameUtils.pointInRect(px, py, arrowPositions[3][0] - hitMargin, arrowPositions[3][1] - hitMargin, arrowSize + hitMargin * 2, arrowSize + hitMargin * 2))
             {
                selection = 103;
             }
             if(GameUtils.pointInRect(px, py, okRect[0] - hitMargin, okRect[1] - hitMargin, okRect[2] + hitMargin * 2, okRect[3] + hitMargin * 2))
             {
                selection = 104;
             }
        }
        return selection;
    }

    private void updateState()
    {
        switch (screenState)
        {
        case 4:
            handleAction();
            break;
        }
        clearKeyCodes();
    }

    private void clearSelection()
    {
        selection = -1;
    }

    private void rebuildEnteredName()
    {
        enteredName = "";
        for(int i = 0; i < nameChars.length; i++)
        {
            if(nameChars[i] != 0)
            {
                enteredName = enteredName + nameChars[i];
            }
        }
    }

    private void handleAction()
    {
        if(mode == MODE_VIEW)
        {
            switch (selection)
            {
            // Clearing the table does not set finished; the loop keeps running over the emptied
            // table.
            case 1:
                GameState.instance.clearEntries();
                GameState.instance.save();
                break;
            case 0:
                finished = true;
                result = 0;
                break;
            }
        } else
        if(mode == MODE_INPUT)
        {
            if(inputMode)
            {
                switch (selection)
                {
                // Commits the name to the slot the score took and closes the editor, which leaves
                // the two buttons active for the next action.
                case 104:
                    inputMode = false;
                    GameState.instance.setScoreName(entryRank, enteredName);
                    GameState.instance.save();
                    break;
                // Letters cycle downward Z, Y ... A, then a space, then Z again, so 'C' becomes
                // 'B'; an empty slot becomes a space.
                case 101:
                    if(nameChars[cursorPos] == 0)
                    {
                        nameChars[cursorPos] = ' ';
                    } else
                    if(nameChars[cursorPos] == 'A')
                    {
                        nameChars[cursorPos] = ' ';
                    } else
                    if(nameChars[cursorPos] == ' ')
                    {
                        nameChars[cursorPos] = 'Z';
                    } else
                    {
                        nameChars[cursorPos]--;
                    }
                    rebuildEnteredName();
                    break;
                // The upward cycle is A, B ... Z, then a space, then A.
                case 100:
                    if(nameChars[cursorPos] == 0)
                    {
                        nameChars[cursorPos] = ' ';
                    } else
                    if(nameChars[cursorPos] == 'Z')
                    {
                        nameChars[cursorPos] = ' ';
                    } else
                    if(nameChars[cursorPos] == ' ')
                    {
                        nameChars[cursorPos] = 'A';
                    } else
                    {
                        nameChars[cursorPos]++;
                    }
                    rebuildEnteredName();
                    break;
                case 102:
                    // Moving left clamps at slot 0 and pulls the window back so the cursor stays
                    // visible.
                    cursorPos--;
                    if(cursorPos < 0)
                    {
                        cursorPos = 0;
                    }
                    if(cursorPos < scrollOffset)
                    {
                        scrollOffset = cursorPos;
                    }
                    break;
                case 103:
                    // Moving right clamps at slot 8, fills an empty slot with a space so the name
                    // has no gaps, and slides the window: from cursor 3 with scrollOffset 0 the
                    // cursor reaches 4, which equals 0 + 4, so scrollOffset becomes 1 and slots 1
                    // to 4 show.
                    cursorPos++;
                    if(cursorPos > 8)
                    {
                        cursorPos = 8;
                    }
                    if(nameChars[cursorPos] == 0)
                    {
                        nameChars[cursorPos] = ' ';
                    }
                    if(cursorPos >= scrollOffset + 4)
                    {
                        scrollOffset = cursorPos - 4 + 1;
                    }
                    rebuildEnteredName();
                    break;
                }
            } else
            {
                switch (selection)
                {
                // With the name committed, button 0 finishes with result 0 and button 1 with
                // result 1.
                case 0:
                    finished = true;
                    result = 0;
                    break;
                case 1:
                    finished = true;
                    result = 1;
                    break;
                }
            }
        }
    }

    private void buildButtons()
    {
        // Reused across calls and emptied first, so it holds one group afterwards and
        // hitTestVector counts that group's sprites in the order added below.
        if(buttonList == null)
        {
            buttonList = new Vector();
        } else
        {
            buttonList.removeAllElements();
        }
        SpriteGroup btnRow = new SpriteGroup();
        if(mode == MODE_VIEW)
        {
            // Added first, so the back/restart sprite comes before the delete sprite in the
            // selection numbers handleAction reads.
            btnRow.addSprite(backRestartImage, 0, 0, 93, 21, viewButtonPositions[0][0] + 12, viewButtonPositions[0][1], 20, 20, 20);
            btnRow.addSprite(deleteImage, 0, 0, 93, 21, viewButtonPositions[1][0], viewButtonPositions[1][1], 20, 20, 20);
        } else
        if(mode == MODE_INPUT)
        {
            // Both input-mode sprites cut a 93 by 21 cell from backRestartImage, one at source y 0
            // and one at y 21.
            btnRow.addSprite(backRestartImage, 0, 0, 93, 21, inputButtonPositions[0][0] - 22, inputButtonPositions[0][1], 20, 20, 20);
            btnRow.addSprite(backRestartImage, 0, 21, 93, 21, inputButtonPositions[1][0] - 12, inputButtonPositions[1][1], 20, 20, 20);
        }
        buttonList.add(btnRow);
        activeList = buttonList;
    }

    private void releaseWidgets()
    {
        // State 6 stops paint, findHit and updateState from acting once the fonts below are
        // disposed.
        screenState = 6;
        if(rankNumText != null)
        {
            rankNumText.dispose();
        }
        rankNumText = null;
        if(rankDictText != null)
        {
            rankDictText.dispose();
        }
        rankDictText = null;
        if(rankDictBlackText != null)
        {
            rankDictBlackText.dispose();
        }
        rankDictBlackText = null;
    }

    private void updateCursorBlink()
    {
        // Also writes the shared GameUtils.lastFrameTime. The cursor toggles once more than 250 ms
        // have passed since its last toggle.
        GameUtils.lastFrameTime = System.currentTimeMillis();
        if(GameUtils.lastFrameTime - lastBlinkTime > 250L)
        {
            lastBlinkTime = GameUtils.lastFrameTime;
            cursorVisible = !cursorVisible;
        }
    }

    protected final int findHit(int px, int py)
    {
        int buttonIndex = -1;
        switch (screenState)
        {
        case 4:
            buttonIndex = GameUtils.hitTestVector(px, py, activeList);
            break;
        }
        return buttonIndex;
    }

    protected final void setPendingSelection(int pendingSelection)
    {
        // While the editor is open taps leave pendingSelection alone, so the buttons under it do
        // not wobble.
        if(mode == MODE_VIEW)
        {
            this.pendingSelection = pendingSelection;
        } else
        if(mode == MODE_INPUT && !inputMode)
        {
            this.pendingSelection = pendingSelection;
        }
    }

    @Override
    protected final void paint(Graphics g)
    {
        // While nextLevel is still loading, the loading screen is drawn instead.
        if(uiScreen != null)
        {
            uiScreen.draw(g);
            return;
        }
        switch (screenState)
        {
        case 4:
            GameUtils.drawBackground(g, 0, 0, 0);
            drawHeaderImages(g);
            if(mode == MODE_VIEW)
            {
                for(int i = 0; i < viewRowPositions.length; i++)
                {
                    // The animated button is rotated by the current wobbleOffsets angle about a
                    // point 19 pixels right of its highlight; pushState and popState keep the
                    // rotation and smoothing from reaching the rest of the frame.
                    if(animating && animIndex == i)
                    {
                        g.pushState();
                        Level.setAntiAlias(g, true);
                        Level.setFilterBitmap(g, true);
                        g.rotate(SceneConfig.wobbleOffsets[animFrame][0], viewRowPositions[i][0] + SceneConfig.iconOffset[0] + 19, viewRowPositions[i][1] + SceneConfig.iconOffset[1]);
                        drawButton(g, viewRowPositions[i][0], viewRowPositions[i][1]);
                        Level.setAntiAlias(g, false);
                        Level.setFilterBitmap(g, false);
                        g.popState();
                    } else
                    {
                        drawButton(g, viewRowPositions[i][0], viewRowPositions[i][1]);
                    }
                }

            } else
            if(mode == MODE_INPUT)
            {
                for(int i = 0; i < inputRowPositions.length; i++)
                {
                    if(animating && animIndex == i)
                    {
                        g.pushState();
                        Level.setAntiAlias(g, true);
                        Level.setFilterBitmap(g, true);
                        g.rotate(SceneConfig.wobbleOffsets[animFrame][0], inputRowPositions[i][0] + SceneConfig.iconOffset[0] + 19, inputRowPositions[i][1] + SceneConfig.iconOffset[1]);
                        drawButton(g, inputRowPositions[i][0], inputRowPositions[i][1]);
                        Level.setAntiAlias(g, false);
                        Level.setFilterBitmap(g, false);
                        g.popState();
                    } else
                    {
                        drawButton(g, inputRowPositions[i][0], inputRowPositions[i][1]);
                    }
                }

            }
            // Buttons draw over the cursor icons, and the title, headers and table over the
            // buttons, so each layer covers the one before.
            GameUtils.drawWidgets(g, activeList);
            g.drawImage(titleImage, (320 - titleImage.getWidth()) / 2, 5, 20);
            g.drawImage(rankHeaderImage, (320 - rankHeaderImage.getWidth()) / 2, 102, 20);
            g.drawImage(menuImage, (320 - menuImage.getWidth()) / 2, 164, 20);
            drawRankRows(g);
            // Draws the editor last, over the table, only while it is open in MODE_INPUT.
            if(mode != MODE_VIEW && mode == MODE_INPUT && inputMode)
            {
                drawInputScreen(g);
            }
            break;
        }
    }

    protected final void enterScreen(Ticker t)
    {
        // Rebuilds the buttons for the current mode and resets the editor to 'A' in slot 0 with
        // every other slot empty, so enteredName starts as "A" with the cursor at slot 0.
        buildButtons();
        cursorPos = 0;
        enteredName = null;
        lastBlinkTime = System.currentTimeMillis();
        nameChars = new char[10];
        for(int i = 0; i < nameChars.length; i++)
        {
            nameChars[i] = 0;
        }

        nameChars[0] = 'A';
        rebuildEnteredName();
        resetAnimation();
    }

    protected final void loadScreen(Ticker t)
    {
        loadImages();
        // Glyph sets: digits for rank, score and level, capital letters for names.
        rankNumText = new BitmapFont("rankNum", "0123456789", 10, 13);
        rankDictText = new BitmapFont("rankDict", "ABCDEFGHIJKLMNOPQRSTUVWXYZ", 8, 11);
        rankDictBlackText = new BitmapFont("rankDictBlack", "ABCDEFGHIJKLMNOPQRSTUVWXYZ", 61, 47);
    }

    @Override
    protected final void onPointerPressed(int px, int py)
    {
        if(mode == MODE_VIEW)
        {
            selection = findHit(px, py);
            setPendingSelection(selection);
        } else
        if(mode == MODE_INPUT)
        {
            if(inputMode)
            {
                // While the editor is open only the first hit is kept until the action is handled
                // and clearSelection resets it, so dragging onto another target does not change
                // it.
                if(selection == -1)
                {
                    selection = hitTestInput(px, py);
                }
            } else
            {
                selection = findHit(px, py);
                setPendingSelection(selection);
            }
        }
    }

    @Override
    protected final void onPointerDragged(int px, int py)
    {
        if(mode == MODE_VIEW)
        {
            selection = findHit(px, py);
            setPendingSelection(selection);
        } else
        if(mode == MODE_INPUT)
        {
            if(inputMode)
            {
                if(selection == -1)
                {
                    selection = hitTestInput(px, py);
                }
            } else
            {
                selection = findHit(px, py);
                setPendingSelection(selection);
            }
        }
    }

    protected final void tick()
    {
        // frameDelta is the time since the previous tick. The first tick sees a large gap from 0
        // but runs state 1, which ignores it and resets lastFrameTime so the first animation step
        // gets a normal delta.
        frameDelta = System.currentTimeMillis() - lastFrameTime;
        lastFrameTime = System.currentTimeMillis();
        switch (screenState)
        {
        case 1:
            // Runs once. In MODE_INPUT the score enters the table under the placeholder "A", and
            // entryRank records the slot that setScoreName later overwrites.
            screenState = 4;
            if(mode != MODE_VIEW && mode == MODE_INPUT)
            {
                entryRank = GameState.instance.addScore("A", scoreValue, scoreLevel);
            }
            lastFrameTime = System.currentTimeMillis();
            break;
        case 4:
            updateCursorBlink();
            advanceAnimation(frameDelta);
            break;
        }
    }

    @Override
    protected final void onPointerReleased(int px, int py)
    {
        if(mode == MODE_VIEW)
        {
            selection = findHit(px, py);
            setPendingSelection(selection);
        } else
        if(mode == MODE_INPUT)
        {
            if(inputMode)
            {
                if(selection == -1)
                {
                    selection = hitTestInput(px, py);
                }
            } else
            {
                selection = findHit(px, py);
                setPendingSelection(selection);
            }
        }
        // Only a release that lands on, or follows, a hit ends the inner loop in nextLevel.
        if(selection >= 0)
        {
            hasPointerInput = true;
        }
    }

    @Override
    protected final Level nextLevel()
        throws Exception
    {
        // Loading and setup run while the Ticker shows a loading screen; paint defers to it until
        // uiScreen is cleared.
        screenState = 1;
        uiScreen = new Ticker(this, 8, new LoadingScreen());
        uiScreen.load("Game.Logo", "Game.Text");
        uiScreen.start();
        loadScreen(uiScreen);
        enterScreen(uiScreen);
        uiScreen.stop();
        uiScreen = null;
        // The inner loop ticks and paces frames until a release with a hit; the outer loop then
        // handles that action, exits once finished, and otherwise clears selection so the next
        // touch can hit again.
        do
        {
            hasPointerInput = false;
            do
            {
                if(hasPointerInput)
                {
                    break;
                }
                tick();
                updateFrame(70L);
                startAnimation(pendingSelection);
            } while(true);
            updateState();
            if(finished)
            {
                break;
            }
            clearSelection();
        } while(true);
        // The table is saved again on exit, then the fonts are disposed and state set to 6; null
        // is returned as the next level.
        GameState.instance.save();
        releaseWidgets();
        GameUtils.collectGarbage();
        return null;
    }

}
