/*
 * Checks IDrawable's layer handling with a Layer that records its name when drawn and a minimal
 * Drawable that exposes addLayers. Layers with the same zIndex count once, drawing runs from low
 * to high zIndex, and setBounds gives each layer a root rect at the origin with the bounds' size.
 */
package com.lormedex.viewCore;

import static org.junit.Assert.assertEquals;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.obvavo.testing.ConsentGrantedTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(ConsentGrantedTestRunner.class)
public class IDrawableTest {

    /**
     * Shared record of draw order, appended to by each Layer's draw.
     */
    private final List<String> drawn = new ArrayList<>();

    /**
     * Not static, so draw can reach the test's drawn list.
     */
    private class Layer extends DrawableLayers {
        final String name;
        final int z;

        Layer(String name, int z) {
            this.name = name;
            this.z = z;
        }

        @Override
        public int zIndex() {
            return z;
        }

        @Override
        public void draw(Canvas canvas) {
            drawn.add(name);
        }
    }

    private static class Drawable extends IDrawable {
        void add(DrawableLayers layers) {
            addLayers(true, layers);
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }

    @Test
    public void layersDrawByZIndexOnceEachAndFollowTheBounds() {
        Drawable drawable = new Drawable();
        Layer top = new Layer("top", 2);
        Layer bottom = new Layer("bottom", 1);
        drawable.add(top);
        drawable.add(bottom);
        // This layer shares zIndex 1 with bottom, so the set keeps two layers and this one never
        // draws.
        drawable.add(new Layer("same zIndex", 1));
        assertEquals(2, drawable.getLayersSet().size());

        drawable.draw(new Canvas());
        // bottom (zIndex 1) draws before top (zIndex 2), each once.
        assertEquals(Arrays.asList("bottom", "top"), drawn);

        // These bounds are 100 wide (10 to 110) and 50 high (20 to 70), so each root rect becomes
        // (0,0,100,50) and ignores the bounds' offset.
        drawable.setBounds(10, 20, 110, 70);
        assertEquals(new RectF(0, 0, 100, 50), top.getMRootRectF());
        assertEquals(new RectF(0, 0, 100, 50), bottom.getMRootRectF());
    }
}
