package calendar.event.dao;

import com.ralrazo.aurora.database.BaseDao;
import com.ralrazo.aurora.database.event.data.EventBean;

import java.util.List;

/**
 * Adds event listing and inserting to BaseDao; insertEvent returns a long.
 */
public interface EventDao extends BaseDao {
    List getAllEvents();

    long insertEvent(EventBean bean);
}
