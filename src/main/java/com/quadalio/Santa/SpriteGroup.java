/*
 * Keeps images in one vector and matching SpriteFrame descriptors in another, and draws them in
 * insertion order shifted by the group offset. The addSprite overloads store only Image objects,
 * so items, frames and count grow together, and draw picks whole-image or region drawing from each
 * frame's type. dispose empties and nulls both vectors, after which size reports -1 and getFrame
 * returns null.
 */
package com.quadalio.Santa;

import java.util.Vector;
import render.Graphics;
import render.Image;

public final class SpriteGroup {
    protected int count;
    protected Vector items = new Vector();
    protected Vector frames = new Vector();
    protected int offsetX = 0;
    protected int offsetY = 0;

    public SpriteGroup() {
        this(0);
    }

    public SpriteGroup(int capacity) {
        this(capacity, 0, 0);
    }

    public SpriteGroup(int capacity, int initialX, int initialY) {
    }

    public final int size() {
        // -1 marks a disposed group, distinct from an empty one at 0.
        return this.items == null ? -1 : this.items.size();
    }

    public final SpriteFrame getFrame(int index) {
        // Negative indices and indices at or past the size give null instead of throwing.
        return this.frames == null ? null : (index >= this.frames.size() || index < 0) ? null : (SpriteFrame) this.frames.elementAt(index);
    }

    public final void addSprite(Object item, int x, int y, int anchor) {
        if (item instanceof Image) {
            this.items.addElement(item);
            SpriteFrame spr = new SpriteFrame();
            // The whole image becomes the source region.
            spr.set(0, 0, ((Image) item).getWidth(), ((Image) item).getHeight(), x, y, anchor);
            this.frames.addElement(spr);
            this.count++;
        }
    }

    public final void addSprite(Object item, int spx, int spy, int swidth, int sheight, int x, int y, int anchor) {
        if (item instanceof Image) {
            this.items.addElement(item);
            SpriteFrame spr = new SpriteFrame();
            spr.set(spx, spy, swidth, sheight, x, y, anchor);
            this.frames.addElement(spr);
            this.count++;
        }
    }

    public final void addSprite(Object image, int spx, int spy, int swidth, int sheight, int x, int y, int anchor, int col, int row) {
        if (image instanceof Image) {
            this.items.addElement(image);
            SpriteFrame spr = new SpriteFrame();
            spr.set(spx, spy, swidth, sheight, x, y, anchor, col, row);
            this.frames.addElement(spr);
            this.count++;
        }
    }

    public final void draw(Graphics graphics) {
        Image img;
        SpriteFrame spr;
        // The offset is undone after the loop, so the caller's translation is unchanged.
        graphics.translate(this.offsetX, this.offsetY);
        // count bounds the loop, and frame types other than 1, 2 and 3 draw nothing.
        for (int i = 0; i < this.count; i++) {
            img = (Image) this.items.elementAt(i);
            spr = (SpriteFrame) this.frames.elementAt(i);
            // type 1 draws the whole image, types 2 and 3 draw a source region
            switch (spr.type) {
                case 1:
                    graphics.drawImage(img, spr.x, spr.y, spr.anchor);
                    break;
                case 2:
                    graphics.drawImageRegion(img, spr.srcX, spr.srcY, spr.srcWidth, spr.srcHeight, 0, spr.x, spr.y, spr.anchor);
                    break;
                case 3:
                    graphics.drawImageRegion(img, spr.srcX, spr.srcY, spr.srcWidth, spr.srcHeight, 0, spr.x, spr.y, spr.anchor);
                    break;
            }
        }
        graphics.translate(-this.offsetX, -this.offsetY);
    }

    public final void dispose() {
        this.frames.removeAllElements();
        this.frames = null;
        this.items.removeAllElements();
        this.items = null;
    }
}
