package location;

/**
 * The places used for events (location_info table); a place's text is unique, so inserting it
 * again replaces the earlier row.
 */
public interface LocationInfoDao {
    long insert(LocationEntity entity);
}
