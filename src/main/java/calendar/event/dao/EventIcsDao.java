package calendar.event.dao;

import com.ralrazo.aurora.database.BaseDao;

import java.util.List;

/**
 * Reads every EventIcs row. Writes come through the inherited BaseDao methods.
 */
public interface EventIcsDao extends BaseDao {
    List<IcsEventData> getAll();
}
