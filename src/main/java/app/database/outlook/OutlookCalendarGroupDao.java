package app.database.outlook;

import com.ralrazo.aurora.database.BaseDao;
import com.ralrazo.aurora.database.outlook.data.OutlookCalendarGroup;

import java.util.List;

/**
 * DAO for stored OutlookCalendarGroup rows.
 */
public interface OutlookCalendarGroupDao extends BaseDao {

    /**
     * Returns every stored group, or an empty list when the table has none.
     */
    List<OutlookCalendarGroup> getAll();


    void delete(List entities);
}
