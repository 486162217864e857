package event;

import com.ralrazo.aurora.database.event.data.EventBean;

import java.util.List;

/**
 * Data access for the EventBean table, implemented by calendar.event.dao.EventBeanDao: insert
 * replaces a row with the same id or createTime, insertAbort fails on such a clash.
 */
public interface EventBeanDaoContract {
    long insert(EventBean event);

    List<EventBean> getAllEvents();

    List<Long> insertAll(List<EventBean> events);

    long insertAbort(EventBean event);
}
