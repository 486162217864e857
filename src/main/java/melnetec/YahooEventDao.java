package melnetec;

import java.util.List;

import com.ralrazo.aurora.database.BaseDao;
import com.ralrazo.aurora.database.DbEntity;

/**
 * Data-access object for stored Yahoo events.
 */
public interface YahooEventDao extends BaseDao {

    List getEvents();

    void deleteAll(List list);

    void deleteEntity(DbEntity dbEntity);
}
