package melnetec;

import com.ralrazo.aurora.database.yahoo.data.YahooCalendar;

import java.util.List;

import com.ralrazo.aurora.database.BaseDao;

/**
 * Data-access object for stored Yahoo calendars.
 */
public interface YahooCalendarDao extends BaseDao {
    List<YahooCalendar> getCalendars();

    void deleteAll(List list);
}
