package calendar.event.dao;

import com.ralrazo.aurora.database.BaseDao;

import java.util.List;

/**
 * Reads every EventIcs row and deletes a subscription's rows. Other writes come through the
 * inherited BaseDao methods.
 */
public interface EventIcsDao extends BaseDao {
    List<IcsEventData> getAll();

    void deleteByGroup(String groupName);
}
