package app.googletask.dao;

import com.ralrazo.aurora.database.BaseDao;
import com.ralrazo.aurora.database.google.data.GoogleTaskGroup;

import java.util.List;

/**
 * The Google task lists (GoogleTaskGroup table); insertEntry and updateEntry come from BaseDao.
 */
public interface GoogleTaskGroupDao extends BaseDao {
    List<GoogleTaskGroup> getAllTaskGroups();

    List<Long> insertAll(List<GoogleTaskGroup> groups);

    void update(GoogleTaskGroup group);

    void deleteAll(List<GoogleTaskGroup> groups);
}
