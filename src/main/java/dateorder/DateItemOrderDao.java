package dateorder;

import app.dateorder.DateItemOrder;

/**
 * The per-day item order (DateItemOrder table): one row per day, keyed by dayDateInt.
 */
public interface DateItemOrderDao {
    /** The order stored for the day, or null. */
    DateItemOrder get(int dayDateInt);

    /** Stores the day's order, replacing an earlier one of the same day. */
    long insert(DateItemOrder order);

    void deleteAll();
}
