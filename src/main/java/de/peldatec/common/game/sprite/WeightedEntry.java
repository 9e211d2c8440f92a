package de.peldatec.common.game.sprite;

/**
 * An entry with a weight
 *
 */
public class WeightedEntry {

    /**
     * the object
     */
    public final Object value;
    /**
     * object's weight is used for computing the state of cyclic images, for instance
     */
    public final long weight;

    /** Creates a new instance of WeightedEntry */
    public WeightedEntry(final Object value, final long weight) {
        // WeightedCycle reads this weight as milliseconds.
        this.value = value;
        this.weight = weight;
    }
}
