package melnetec;

import com.ralrazo.aurora.database.yahoo.data.YahooEvent;

import java.util.List;

import com.ralrazo.aurora.database.BaseDao;

/**
 * Data-access object for stored Yahoo events.
 */
public interface YahooEventDao extends BaseDao {

    List<YahooEvent> getEvents();

    void delete(YahooEvent yahooEvent);

    void deleteAll(List list);

}
