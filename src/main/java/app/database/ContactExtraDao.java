package app.database;

import com.ralrazo.aurora.database.BaseDao;
import com.ralrazo.aurora.database.contact.data.ContactExtra;

import java.util.List;

/**
 * Data access for ContactExtra rows, on top of the shared BaseDao operations.
 */
public interface ContactExtraDao extends BaseDao {
  List<ContactExtra> getAllExtras();
}
