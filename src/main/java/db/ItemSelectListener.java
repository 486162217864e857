package db;

/**
 * Told when a list row is picked; returns whether the pick is taken, so a listener can refuse it
 * (for example a pro item for a free user). oldPosition is the row selected before.
 */
public interface ItemSelectListener {
    boolean onItemSelect(Object item, int oldPosition);
}
