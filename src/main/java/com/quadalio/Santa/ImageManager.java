/*
 * Loads images by key through ResourceLoader from a lazily created singleton. Keys listed in
 * cachedKeys are loaded once and held in imageCache at the matching index. Any other key is loaded
 * fresh on each call and is not kept. clearCache drops both the cache and the singleton, so the
 * next getInstance starts empty.
 */
package com.quadalio.Santa;

import render.Image;
import ut.ResourceLoader;

public final class ImageManager {
  private static ImageManager instance;

  public static String startBlackKey = "start_black";
  public static String logoSantaKey = "logo_santa";
  public static String langBgKey = "lan_bg";
  public static String loadingStrKey = "loadingStr";
  public static String dotKey = "dot";
  public static String bowknotKey = "bowknot";
  public static String ringKey = "ring";
  public static String barIconKey = "barIcon";
  public static String jumpArrowKey = "jumpArrow";
  public static String jumpStrKey = "jumpStr";
  public static String earthFrontKey = "earth_front1";
  public static String startTreeKey = "start_tree";
  /**
   * Sized from cachedKeys, which as a static array is already filled in when the first instance is
   * built.
   */
  private Image[] imageCache = new Image[cachedKeys.length];
  private static final String[] cachedKeys = { startBlackKey, logoSantaKey,
      langBgKey, loadingStrKey, loadingStrKey, dotKey, bowknotKey, ringKey,
      barIconKey, jumpArrowKey, jumpStrKey, earthFrontKey, startTreeKey };

  public static final ImageManager getInstance() {
    if (ImageManager.instance == null) {
      ImageManager.instance = new ImageManager();
    }
    return ImageManager.instance;
  }

  public final Image getImage(String _key) {
    for (int i = 0; i < cachedKeys.length; i++) {
      if (cachedKeys[i].equals(_key)) {
        // A failed load leaves the slot null, so the next request for that key tries again.
        if (imageCache[i] == null) {
          try {
            imageCache[i] = ResourceLoader.loadImage(_key);
          } catch (Exception e) {
            System.out.println("e" + " at getImage:" + _key);
          }
        }
        return imageCache[i];
      }
    }
    Image img = null;
    try {
      img = ResourceLoader.loadImage(_key);
    } catch (Exception e) {
      System.out.println("e" + " at getImage:" + _key);
    }
    return img;
  }

  public final void clearCache() {
    if (imageCache != null) {
      for (int i = 0; i < imageCache.length; i++) {
        imageCache[i] = null;
      }
      imageCache = null;
    }
    ImageManager.instance = null;
  }

}
