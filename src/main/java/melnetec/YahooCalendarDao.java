package melnetec;

import java.util.List;

import com.ralrazo.aurora.database.BaseDao;

/**
 * Data-access object for stored Yahoo calendars.
 */
public interface YahooCalendarDao extends BaseDao {
    List getCalendars();

    void deleteAll(List list);
}
