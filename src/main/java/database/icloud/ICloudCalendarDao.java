package database.icloud;

import java.util.List;

import com.ralrazo.aurora.database.BaseDao;
import com.ralrazo.aurora.database.icloud.data.ICloudCalendar;

/**
 * Room access for iCloud calendar rows.
 */
public interface ICloudCalendarDao extends BaseDao {
    List<ICloudCalendar> getAllCalendars();

    void deleteEntities(List list);
}
