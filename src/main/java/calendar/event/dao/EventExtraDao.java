package calendar.event.dao;

import java.util.List;

import com.ralrazo.aurora.database.event.data.EventExtra;

/**
 * Access to EventExtra rows: inserts and a full-table read.
 */
public interface EventExtraDao {
  long insert(EventExtra extra);

  List<Long> insertAll(List<EventExtra> extras);

  List<EventExtra> getAllExtras();
}
