package app.googletask.dao;

import com.ralrazo.aurora.database.BaseDao;
import com.ralrazo.aurora.database.google.data.GoogleCalendar;

import java.util.List;

/**
 * The Google calendars (GoogleCalendar table); insertEntry and updateEntry come from BaseDao.
 */
public interface GoogleCalendarDao extends BaseDao {
    List<GoogleCalendar> getAllCalendars();

    void deleteAll(List<GoogleCalendar> calendars);
}
