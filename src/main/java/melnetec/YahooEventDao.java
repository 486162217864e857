package melnetec;

import java.util.List;

import com.ralrazo.aurora.database.BaseDao;

/**
 * Data-access object for stored Yahoo events.
 */
public interface YahooEventDao extends BaseDao {

    List getEvents();

}
