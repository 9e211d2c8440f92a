package de.peldatec.common.game.sprite;

import java.util.Vector;

/**
 * A cycle in which the visibility time for each element can be weighted.
 * Retrieve the current element via current()
 *
 */
public class WeightedCycle implements Cloneable {

    /**
     * our entries
     */
    private final Vector entries = new Vector();
    /**
     * current entry
     */
    private int index = 0;
    /**
     * total elapsed time in millis
     */
    private long elapsed = 0;
    /**
     * total weight of all entries
     */
    private long totalWeight = 0;

    /**
     * Add a new entry
     *
     * @param value  entry's value
     * @param weight weight for the entry, one millisecond means 1
     */
    public synchronized void add(final Object value, final long weight) {
        // add the weight, add the frame to the list
        this.totalWeight += weight;
        // Each entry keeps its own weight, and totalWeight is their sum. advance() wraps the
        // elapsed time around that sum.
        this.entries.add(new WeightedEntry(value, weight));
    }

    /**
     * Reset the weighted cycle
     */
    public void reset() {
        // Only the position is rewound. Entries and totalWeight stay, so the cycle replays from
        // its first entry.
        this.elapsed = 0;
        this.index = 0;
    }

    /**
     * Move the animation forward a number of milliseconds
     *
     * @param delta time elapsed since last frame update, in milliseconds
     */
    public void advance(final long delta) {
        // we only advance if we have more than one entry, otherwise there is nothing to do
        final Vector entries = this.entries;
        // With zero or one entry the index stays 0 and current() never changes, so no time is
        // tracked.
        final int entryCount = entries.size();

        // if we have more than one entry, we have to update the elapsed time and the frame
        if (entryCount > 1) {
            // update the elapsed time since
            this.elapsed += delta;
            // limit the elapsed time to the total weight
            this.elapsed %= this.totalWeight;

            // loop as long as we have to check for frames
            while (true) {
                // elapsed is the time spent inside the current entry. Example: weights 100 and 50,
                // index 0, elapsed 0, delta 120 gives index 1 with elapsed 20.
                final WeightedEntry currentEntry = (WeightedEntry) entries.get(this.index);

                // is we have moved past the current frame, continue with the next frame in the cycle, otherwise quit
                if (this.elapsed >= currentEntry.weight) {
                    // update the frame index to the next frame and adjust the elapsed time
                    ++this.index;
                    // Wrap from the last entry back to the first.
                    this.index %= entryCount;
                    // The leftover time carries into the next entry, so one large delta can skip
                    // several entries in a single call.
                    this.elapsed -= currentEntry.weight;
                } else {
                    break;
                }
            }
        }
    }

    /**
     * Retrieve the current entry
     *
     * @return frame object or null if no current frame exists
     */
    public Object current() {
        // Returns null only for an empty cycle. Otherwise it returns the stored value, which may
        // itself be null.
        return (this.entries.isEmpty() ? null : ((WeightedEntry) this.entries.get(this.index)).value);
    }

    /**
     * Retrieve the current index
     *
     * @return index of the current frame
     */
    public int getIndex() {
        return this.index;
    }

    /**
     * Retrieve a clone of this object
     *
     * @return a clone
     */
    @Override
    public Object clone() {
        // Entries are shared with the clone, and their fields are final. The clone's index and
        // elapsed start at 0.
        final WeightedCycle result = new WeightedCycle();
        final int entryCount = this.entries.size();

        for (int i = 0; i < entryCount; ++i) {
            result.entries.addElement(this.entries.elementAt(i));
        }
        result.totalWeight = this.totalWeight;

        return result;
    }
}
