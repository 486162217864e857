package app.database.outlook;

import com.ralrazo.aurora.database.outlook.data.OutlookEvent;

import com.ralrazo.aurora.database.BaseDao;

import java.util.List;

/**
 * Untyped base DAO whose getAll returns a raw list; element types depend on the implementation.
 */
public interface OutlookDao extends BaseDao {

    List getAll();


    void deleteEvent(OutlookEvent event);
}
