package app.database.outlook;

import com.ralrazo.aurora.database.BaseDao;
import com.ralrazo.aurora.database.outlook.data.OutlookCalendar;

import java.util.List;

/**
 * DAO for stored OutlookCalendar rows; writes come from the base DAO contract.
 */
public interface OutlookCalendarDao extends BaseDao {

    /**
     * Returns every stored calendar, or an empty list when the table has none.
     */
    List<OutlookCalendar> getAll();

    void delete(List entities);
}
