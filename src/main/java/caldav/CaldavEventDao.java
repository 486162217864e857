package caldav;

import com.ralrazo.aurora.database.BaseDao;
import com.ralrazo.aurora.database.caldav.data.CaldavEvent;

import java.util.List;

/**
 * The CalDAV events (CaldavEvent table); insertEntry and updateEntry come from BaseDao.
 */
public interface CaldavEventDao extends BaseDao {
    List<CaldavEvent> getAll();

    void delete(CaldavEvent event);

    void deleteAll(List<CaldavEvent> events);
}
