package app.skin.dao;

import com.lorberio.resimpl.skin.data.SkinEntry;

import java.util.List;

/**
 * Persists skins. Both insert methods replace any existing row that has the same key.
 */
public interface SkinEntryDao {
    void insertAll(List<SkinEntry> categoryEntryList);

    List<SkinEntry> getAll();

    void insert(SkinEntry skinEntry);

}
