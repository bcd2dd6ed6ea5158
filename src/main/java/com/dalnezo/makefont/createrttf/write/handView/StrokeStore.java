/*
 * Keeps one process-wide list of stroke samples, created lazily through the holder class on the
 * first getInstance. getStrokes returns the live list, so callers that need a stable snapshot copy
 * it, and clear empties it for everyone.
 */
package com.dalnezo.makefont.createrttf.write.handView;

import com.dalnezo.makefont.createrttf.write.handView.model.StrokeSample;

import java.util.ArrayList;

public class StrokeStore {
    private ArrayList<StrokeSample> strokes;

    public static StrokeStore getInstance() {
        return InstanceHolder.instance;
    }

    private StrokeStore() {
        strokes = new ArrayList<>();
    }

    private static class InstanceHolder {
        private static StrokeStore instance = new StrokeStore();
    }

    public void addStroke(StrokeSample sample) {
        strokes.add(sample);
    }

    public void clear() {
        strokes.clear();
    }

    public ArrayList<StrokeSample> getStrokes() {
        return strokes;
    }
}
