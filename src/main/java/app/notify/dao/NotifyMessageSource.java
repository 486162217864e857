package app.notify.dao;

/**
 * The DAO type of the old NotifyMessageModel table, which the version 39 to 40 step copied into
 * NotifyMessageNewModel. Nothing reads the old table any more; AbstractNotifyDao is its
 * implementation and the database lists it among its DAO types.
 */
public interface NotifyMessageSource {
}
