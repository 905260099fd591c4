package com.jalsalin.tv.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.jalsalin.tv.R;

/**
 * Play button of the home carousel: PLAYING while its item plays (it reads as pause), LISTENING
 * otherwise. A text set from outside stays until the state is set.
 */
public class CtaButton extends Button {

    public enum State { PLAYING, LISTENING }

    private State state = State.LISTENING;

    public CtaButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Text set in the layout is kept; otherwise it starts as listen.
        if (getText().length() == 0) {
            setText(R.string.ihr_cta_listen);
        }
    }

    public State getState() {
        return state;
    }

    /**
     * Setting the state always overwrites any text set from outside.
     */
    public void setState(State state) {
        this.state = state;
        setText(state == State.PLAYING ? R.string.ihr_cta_pause : R.string.ihr_cta_listen);
    }

    /**
     * Flips between PLAYING and LISTENING, updating the text.
     */
    public void toggle() {
        setState(isPlayingNow() ? State.LISTENING : State.PLAYING);
    }

    public boolean isPlayingNow() {
        return state == State.PLAYING;
    }
}
