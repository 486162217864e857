package app.googletask.dao;

import com.ralrazo.aurora.database.BaseDao;
import com.ralrazo.aurora.database.google.data.GoogleTask;

import java.util.List;

/**
 * Read-only query contract for GoogleEvent. It adds a full listing to the operations inherited
 * from BaseDao.
 */
public interface GoogleEventQuery extends BaseDao {
    List<GoogleTask> getAllEvents();

    void remove(GoogleTask task);

    void deleteAll(List<GoogleTask> tasks);
}
