package caldav;

import com.ralrazo.aurora.database.BaseDao;
import com.ralrazo.aurora.database.caldav.data.CaldavCalendar;

import java.util.List;

/**
 * The CalDAV calendars (CaldavCalendar table); insertEntry and updateEntry come from BaseDao.
 */
public interface CaldavCalendarDao extends BaseDao {
    List<CaldavCalendar> getAll();

    void deleteAll(List<CaldavCalendar> calendars);
}
