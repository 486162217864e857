package calendar.event.dao;

import com.ralrazo.aurora.database.event.data.EventGroup;

import java.util.List;

/**
 * Contract for storing, listing and deleting event groups.
 */
public interface EventGroupDao {
  long insertGroup(EventGroup group);

  List<EventGroup> getAllGroups();

  List<EventGroup> deleteGroups(List<EventGroup> groups);
}
