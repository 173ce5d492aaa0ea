/*
 * Wraps one drawable and recolours it with an SRC_ATOP colour filter on each state change: the
 * pressed colour while the state set holds state_pressed, the normal colour otherwise.
 */
package com.sollario.infinitypro.component;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * One drawable tinted by state: the pressed colour while pressed, the normal colour otherwise.
 */
public class PressedEffectStateListDrawable extends StateListDrawable {

    private final int mPressedColour;
    private final int mNormalColour;

    public PressedEffectStateListDrawable(Drawable drawable, int pressedColour, int normalColour) {
        mPressedColour = pressedColour;
        mNormalColour = normalColour;
        // Mutated so the colour filter does not change other users of the same drawable's shared
        // state.
        final Drawable mutated = drawable.mutate();
        addState(new int[]{android.R.attr.state_pressed}, mutated);
        // Both states hold the same drawable; only the filter set in onStateChange tells them
        // apart.
        addState(new int[]{}, mutated);
        setColorFilter(normalColour, PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    protected boolean onStateChange(int[] states) {
        boolean pressed = false;
        for (int state : states) {
            if (state == android.R.attr.state_pressed) {
                pressed = true;
            }
        }
        setColorFilter(pressed ? mPressedColour : mNormalColour, PorterDuff.Mode.SRC_ATOP);
        return super.onStateChange(states);
    }

    @Override
    public boolean isStateful() {
        // Returning true makes the view pass its state changes, so onStateChange runs.
        return true;
    }
}
