package com.obvavo.core.view.base;

/**
 * The direction a DirectionView points; the index is the direction attribute's value.
 */
public enum DirectionAction {
    LEFT, TOP, RIGHT, BOTTOM;

    /**
     * An index outside 0..3 gives TOP, the view's default.
     */
    public static DirectionAction index(int index) {
        DirectionAction[] values = values();
        return index >= 0 && index < values.length ? values[index] : TOP;
    }
}
