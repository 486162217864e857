package app.holidays;

import java.util.List;

public abstract class ItemRepository {
    /**
     * Returns the items for one code and year; the implementation defines what the code selects.
     */
    public abstract List<Object> loadItems(String code, int year);
}
