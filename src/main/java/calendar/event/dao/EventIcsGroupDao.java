package calendar.event.dao;

import com.ralrazo.aurora.database.event.data.EventIcsGroup;

import java.util.List;

public interface EventIcsGroupDao {
    List<EventIcsGroup> getAll();

    /**
     * Returns the row id of the inserted or replaced group.
     */
    long insertAndReturnId(EventIcsGroup ics);

    List<Long> insertAndReturnIdsList(List<EventIcsGroup> ics);

    // Inserts the given group, replacing a stored row with the same id.
    void insert(EventIcsGroup icsGroup);
}
