// Stand-in for ExoPlayer 2.9 (no registry serves that API): only what ExoRadioPlayer uses.
package com.google.android.exoplayer2;

import java.io.IOException;

/** The stream could not be opened or answered an error. */
public class ExoPlaybackException extends Exception {
    /**
     * Public here; ExoPlayer builds it through createForSource instead.
     */
    public ExoPlaybackException(IOException cause) {
        super(cause);
    }
}
