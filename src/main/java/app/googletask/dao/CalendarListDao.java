package app.googletask.dao;

import com.ralrazo.aurora.database.google.data.GoogleEvent;

import java.util.List;

/**
 * The Google Calendar events (GoogleEvent table), implemented by GoogleEventDaoImpl.
 */
public interface CalendarListDao {
    long insertEvent(GoogleEvent googleEvent);

    void deleteEvent(GoogleEvent googleEvent);

    List<GoogleEvent> getCalendars();

    void deleteEvents(List<GoogleEvent> googleEvents);

    List<Long> insertEvents(List<GoogleEvent> googleEvents);
}
