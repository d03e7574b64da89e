// Stand-in for ExoPlayer 2.9 (no registry serves that API): only what ExoRadioPlayer uses.
package com.google.android.exoplayer2.trackselection;

public abstract class TrackSelector {
}
