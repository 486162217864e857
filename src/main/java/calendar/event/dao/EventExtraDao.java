package calendar.event.dao;

import java.util.List;

import com.ralrazo.aurora.database.BaseDao;
import com.ralrazo.aurora.database.event.data.EventExtra;

/**
 * Access to EventExtra rows, adding a full-table read to the shared base operations.
 */
public interface EventExtraDao extends BaseDao<EventExtra> {
  List<EventExtra> getAllExtras();
}
