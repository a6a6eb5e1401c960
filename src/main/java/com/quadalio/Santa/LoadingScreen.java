/*
 * Draws the loading screen: a background, a horizontally centred logo, a caption and a row of dots
 * that grows by one after each 750 ms interval and then wraps to none. loadImages fetches the
 * images through ImageManager. drawScreen draws nothing until all of them are present, ring and
 * bowknot included. advanceDots steps the dot count on the wall clock.
 */
package com.quadalio.Santa;

import render.Graphics;
import render.Image;

public final class LoadingScreen {

  /**
   * Static, so loaded images are shared by all instances until releaseImages clears them.
   */
  protected static Image langBgImage;
  protected static Image logoImage;
  protected static Image loadingTextImage;
  protected static Image dotImage;
  protected static int logoX;
  protected static int logoY = 135;
  protected Image bowknotImage;
  protected Image ringImage;
  protected int[] loadingTextPos = { 125, 317 };
  /**
   * First dot x and y, then the gap between dots: dot i sits at x 196 + 5 * i, so the sixth dot is
   * at 221.
   */
  protected int[] dotPos = { 196, 326, 5 };
  protected int dotCount = 0;

  protected long lastFrameTime = 0;
  protected long frameInterval = 750;

  public final static void releaseImages() {
    langBgImage = null;
    logoImage = null;
    loadingTextImage = null;
    dotImage = null;
  }

  public final void loadImages() {
    try {
      if (langBgImage == null) {
        langBgImage = ImageManager.getInstance().getImage(
            ImageManager.langBgKey);
      }
      if (logoImage == null) {
        logoImage = ImageManager.getInstance().getImage(
            ImageManager.logoSantaKey);
      }
      // Centres the logo on a 320-wide screen: a 140-wide logo gives x 90.
      logoX = (320 - logoImage.getWidth()) / 2;
      if (loadingTextImage == null) {
        loadingTextImage = ImageManager.getInstance().getImage(
            ImageManager.loadingStrKey);
      }
      if (dotImage == null) {
        dotImage = ImageManager.getInstance().getImage(ImageManager.dotKey);
      }
      dotCount = 0;
      lastFrameTime = System.currentTimeMillis();
      if (ringImage == null) {
        ringImage = ImageManager.getInstance()
            .getImage(ImageManager.ringKey);
      }
      if (bowknotImage == null) {
        bowknotImage = ImageManager.getInstance().getImage(
            ImageManager.bowknotKey);
      }
    } catch (Exception _e) {
    }
  }

  public final void drawScreen(Graphics _g, int _transFrameCol,
      int _loadFrameCol) {
    if (langBgImage == null
        || logoImage == null
        || loadingTextImage == null
        || logoImage == null
        || dotImage == null
        || ringImage == null || bowknotImage == null) {
      return;
    }
    GameUtils.drawBackground(_g, 0, 0, 0);

    _g.drawImage(langBgImage, 0, 0, 20);
    _g.drawImage(logoImage, logoX, logoY, 20);
    _g.drawImage(loadingTextImage, loadingTextPos[0], loadingTextPos[1],
        20);
    for (int i = 0; i < dotCount; i++) {
      _g.drawImage(dotImage, dotPos[0] + (dotPos[2] * i), dotPos[1],
          20);
    }
  }

  public final void collectGarbage() {
    System.gc();
  }

  public final void advanceDots() {
    // Also refreshes the shared GameUtils.lastFrameTime clock on every call.
    GameUtils.lastFrameTime = System.currentTimeMillis();

    if (GameUtils.lastFrameTime - lastFrameTime > frameInterval) {
      lastFrameTime = GameUtils.lastFrameTime;
      // Cycles 0, 1, … 6, 0, so a full round of dots takes seven intervals.
      dotCount = (dotCount + 1) % 7;
    }
  }
}
