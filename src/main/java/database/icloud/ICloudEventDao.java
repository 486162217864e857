package database.icloud;

import java.util.List;

import com.ralrazo.aurora.database.BaseDao;
import com.ralrazo.aurora.database.icloud.data.ICloudEvent;

/**
 * Room access for iCloud event rows.
 */
public interface ICloudEventDao extends BaseDao {
    List<ICloudEvent> getAllEvents();

    void deleteEvent(ICloudEvent event);
    void deleteEntities(List entities);
}
