package app.database.outlook;

import com.ralrazo.aurora.database.BaseDao;
import com.ralrazo.aurora.database.DbEntity;

import java.util.List;

/**
 * Untyped base DAO whose getAll returns a raw list; element types depend on the implementation.
 */
public interface OutlookDao extends BaseDao {

    List getAll();

    void delete(DbEntity event);
}
