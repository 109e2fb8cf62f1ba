package com.welrino;

/**
 * Estimates how fast the in-game clock advances, as clock ticks per game tick
 * over a short sliding window. One sample is used per game tick: repeated calls
 * with an unchanged gameTime are ignored.
 */
public final class ClockRateTracker {
    /**
     * Forty samples at one game tick each span two seconds of play.
     */
    private static final int WINDOW = 40;
    private static final int MIN_SAMPLED = 10;
    private static final int MAX_GAP = 5;
    /**
     * A clock delta above fifty per game tick is treated as a jump, not a rate, and clears the
     * window.
     */
    private static final long MAX_RATE = 50;

    private final long[] clockDeltas = new long[WINDOW];
    private final long[] gameDeltas = new long[WINDOW];
    private int index;
    private int count;
    private long sumClock;
    private long sumGame;
    private Object level;
    private boolean hasLast;
    private long lastGame;
    private long lastClock;

    /**
     * Feeds the latest sample for {@code level}. A level change restarts the
     * sampling; a sample with too large a game-tick gap or an implausible
     * clock delta clears the window instead of being recorded.
     */
    public void update(Object level, long gameTime, long clockTicks) {
        // Compared by identity, so a new level object restarts sampling even if it is equal to the
        // old one.
        if (level != this.level) {
            this.level = level;
            hasLast = false;
            clearWindow();
        }
        // The first sample after a reset only sets the baseline; a delta needs two samples.
        if (!hasLast) {
            lastGame = gameTime;
            lastClock = clockTicks;
            hasLast = true;
            return;
        }
        if (gameTime == lastGame) {
            return;
        }
        long gameDelta = gameTime - lastGame;
        long clockDelta = clockTicks - lastClock;
        lastGame = gameTime;
        lastClock = clockTicks;
        // A backwards game time, a gap over five ticks or a clock moving backwards clears the
        // window rather than skewing the average.
        if (gameDelta < 1 || gameDelta > MAX_GAP
                || clockDelta < 0 || clockDelta > MAX_RATE * gameDelta) {
            clearWindow();
            return;
        }
        // Once full, the oldest slot at index is subtracted before being overwritten, keeping the
        // sums equal to the window contents.
        if (count == WINDOW) {
            sumClock -= clockDeltas[index];
            sumGame -= gameDeltas[index];
        } else {
            count++;
        }
        clockDeltas[index] = clockDelta;
        gameDeltas[index] = gameDelta;
        sumClock += clockDelta;
        sumGame += gameDelta;
        index = (index + 1) % WINDOW;
    }

    /**
     * Clock ticks per game tick; 1.0 until enough samples arrive or while the
     * measured rate is within 0.1 of 1.0.
     */
    public double rate() {
        // Gated on summed game ticks, not sample count, so ten single-tick samples are enough.
        if (sumGame < MIN_SAMPLED) {
            return 1.0;
        }
        double r = (double) sumClock / sumGame;
        // Example: 21 clock ticks over 20 game ticks gives 1.05, which is snapped to 1.0.
        return Math.abs(r - 1.0) < 0.1 ? 1.0 : r;
    }

    /**
     * True when the clock is observably frozen: enough samples exist and the
     * measured rate is below 0.02.
     */
    public boolean isPaused() {
        // Example: 0 clock ticks over 40 game ticks gives 0.0 and reports paused.
        return sumGame >= MIN_SAMPLED && (double) sumClock / sumGame < 0.02;
    }

    private void clearWindow() {
        index = 0;
        count = 0;
        sumClock = 0;
        sumGame = 0;
    }
}
