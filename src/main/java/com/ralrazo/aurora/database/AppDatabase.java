package com.ralrazo.aurora.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import caldav.CaldavCalendarDao;
import caldav.CaldavEventDao;
import app.database.ContactExtraDao;
import app.calendar.date.CalendarDates;
import event.EventBeanDaoContract;
import calendar.event.dao.EventExtraDao;
import calendar.event.dao.EventGroupDao;
import calendar.event.dao.EventIcsDao;
import calendar.event.dao.EventIcsGroupDao;
import app.googletask.dao.CalendarListDao;
import app.googletask.dao.GoogleCalendarDao;
import app.googletask.dao.GoogleEventQuery;
import app.googletask.dao.GoogleTaskGroupDao;
import database.icloud.ICloudCalendarDao;
import database.icloud.ICloudEventDao;
import location.LocationInfoDao;
import app.notify.dao.NotifyMessageDao;
import dateorder.DateItemOrderDao;
import app.database.outlook.OutlookCalendarDao;
import app.database.outlook.OutlookCalendarGroupDao;
import app.database.outlook.OutlookDao;
import app.skin.dao.SkinEntryDao;
import app.sticker.DayStickerDao;
import app.database.task.TaskDao;
import app.database.task.TaskGroupDao;
import melnetec.YahooCalendarDao;
import melnetec.YahooEventDao;

import com.ralrazo.aurora.MainApplication;
import com.ralrazo.aurora.database.memo.MemoDao;
import com.ralrazo.aurora.database.memo.MemoGroupDao;
import com.ralrazo.aurora.firebase.DataReportUtils;
import com.ralrazo.aurora.manager.CalendarColorManager;

import java.util.Map;

/**
 * Room database for the app. Each abstract accessor exposes one table's DAO. The schema history
 * lives in buildDatabase as one upgrade step per version.
 */
public abstract class AppDatabase extends RoomDatabase {

    /**
     * Stays null until getInstance builds the database, then holds that single instance.
     */
    public static AppDatabase instance = null;


    public abstract CaldavCalendarDao getCaldavCalendarDao();

    public abstract CaldavEventDao getCaldavEventDao();

    public abstract ContactExtraDao getContactExtraDao();

    public abstract DateItemOrderDao dateItemOrderDao();

    public abstract DayStickerDao dayStickerDao();

    public abstract EventBeanDaoContract eventBeanDao();

    /**
     * The EventBean table's DAO under the name the event copy code reads it by.
     */
    public EventBeanDaoContract getEventDao() {
        return eventBeanDao();
    }

    public abstract EventExtraDao eventExtraDao();

    public abstract EventGroupDao eventGroupDao();

    public abstract EventIcsDao eventIcsDao();

    public abstract EventIcsGroupDao eventIcsGroupDao();

    public abstract GoogleCalendarDao getGoogleCalendarDao();

    public abstract CalendarListDao getGoogleEventDao();

    public abstract GoogleEventQuery getGoogleTaskDao();

    public abstract GoogleTaskGroupDao getGoogleTaskGroupDao();

    public abstract ICloudCalendarDao getICloudCalendarDao();

    public abstract ICloudEventDao getICloudEventDao();

    public abstract LocationInfoDao locationDao();

    public abstract MemoDao memoDao();

    public abstract MemoGroupDao memoGroupDao();

    public abstract NotifyMessageDao notifyMessageNewDao();

    public abstract OutlookCalendarDao outlookCalendarDao();

    public abstract OutlookCalendarGroupDao outlookCalendarGroupDao();

    public abstract OutlookDao getOutlookEventDao();

    public abstract SkinEntryDao skinEntryDao();

    public abstract TaskDao getTaskDao();

    public abstract TaskGroupDao getTaskGroupDao();

    public abstract YahooCalendarDao getYahooCalendarDao();

    public abstract YahooEventDao getYahooEventDao();

    /**
     * Adds the per-day ordering table. dayDateInt is the primary key, so each day holds at most
     * one order row.
     */
    public static final Migration MIGRATION_48_49 = new Migration(48, 49) {
        @Override
        public void migrate(SupportSQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS `DateItemOrder` (`dayDateInt` INTEGER NOT NULL, " +
                    "`baseSortType` INTEGER NOT NULL, `orderEpoch` INTEGER NOT NULL, " +
                    "`itemKeysJson` TEXT NOT NULL, `updateTime` INTEGER NOT NULL, " +
                    "PRIMARY KEY(`dayDateInt`))");
        }
    };

    /**
     * Existing rows receive the JSON text {"emails":[]} instead of an empty string, so code that
     * parses attendees as JSON finds an object with an empty list.
     */
    public static final Migration MIGRATION_49_50 = new Migration(49, 50) {
        @Override
        public void migrate(SupportSQLiteDatabase db) {
            db.execSQL("ALTER TABLE `EventBean` ADD COLUMN `attendees` TEXT NOT NULL DEFAULT '{\"emails\":[]}'");
        }
    };

    /**
     * The version pairs below form an unbroken chain from 1 to 50. A database at any of those
     * versions reaches 50 by running consecutive steps. The next step must start at 50 and go
     * after MIGRATION_49_50. Room uses "AppDatabase.db" as the file name, so changing it would
     * open a new, empty file instead of the existing one.
     */
    public static AppDatabase buildDatabase(Context appContext) {
        return Room
                .databaseBuilder(appContext, AppDatabase.class, "AppDatabase.db")
                .allowMainThreadQueries()
                .addMigrations(new Migration(1, 2) {
                    @Override
                    public void migrate(SupportSQLiteDatabase database) {
                        // In steps wrapped like this, a failing statement skips every later
                        // statement in the block. The exception reaches only
                        // DataReportUtils.report and is not rethrown, so the step returns normally
                        // even if part of its schema was not applied.
                        try {
                            // The id column is declared INTEGER PRIMARY KEY, so SQLite treats it
                            // as the rowid. A row inserted with a null id gets the next free id.
                            database.execSQL("CREATE TABLE IF NOT EXISTS `EventIcs` (`groupName` TEXT NOT NULL, `id` INTEGER, `uid` TEXT NOT NULL, `summary` TEXT NOT NULL, `description` TEXT NOT NULL, `created` INTEGER NOT NULL, `dtStart` INTEGER NOT NULL, `dtEnd` INTEGER NOT NULL, `allDay` INTEGER NOT NULL, `location` TEXT NOT NULL, `lastModified` TEXT NOT NULL, `dtStamp` TEXT NOT NULL, `clazz` TEXT NOT NULL, `sequence` INTEGER NOT NULL, `status` TEXT NOT NULL, `transp` TEXT NOT NULL, `eventEndTimezone` TEXT, `eventTimezone` TEXT, PRIMARY KEY(`id`))");
                            // Within this table, a uid can belong to at most one row.
                            database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_EventIcs_uid` ON `EventIcs` (`uid`)");
                            database.execSQL("CREATE TABLE IF NOT EXISTS `EventIcsGroup` (`downloadId` TEXT NOT NULL, `id` INTEGER, `delete` INTEGER NOT NULL, `checked` INTEGER NOT NULL, `uniqueName` TEXT NOT NULL, `version` TEXT NOT NULL, `colorHex` TEXT NOT NULL, `prodId` TEXT NOT NULL, `calScale` TEXT NOT NULL, `method` TEXT NOT NULL, `xWrCalName` TEXT NOT NULL, `xWrCalDesc` TEXT NOT NULL, `xWrTimezone` TEXT NOT NULL, PRIMARY KEY(`id`))");
                            // This uniqueness on uniqueName only lasts until the 8 to 9 step,
                            // which replaces it with an index on downloadId.
                            database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_EventIcsGroup_uniqueName` ON `EventIcsGroup` (`uniqueName`)");
                        } catch (Exception e) {
                            DataReportUtils.report(e);
                        }
                    }
                })
                .addMigrations(new Migration(2, 3) {
                    @Override
                    public void migrate(SupportSQLiteDatabase database) {
                        try {
                            // IF NOT EXISTS keeps a rerun from failing. A table that already
                            // exists keeps its current columns, even if they differ from this
                            // definition.
                            database.execSQL("CREATE TABLE IF NOT EXISTS `OutlookCalendarGroup` (`accountId` TEXT NOT NULL, `username` TEXT NOT NULL, `calendarGroupId` TEXT NOT NULL, `groupName` TEXT NOT NULL, `changeKey` TEXT NOT NULL, `classIdStr` TEXT NOT NULL, `id` INTEGER, PRIMARY KEY(`id`))");
                            database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_OutlookCalendarGroup_calendarGroupId` ON `OutlookCalendarGroup` (`calendarGroupId`)");
                            database.execSQL("CREATE TABLE IF NOT EXISTS `OutlookCalendar` (`accountId` TEXT NOT NULL, `calendarGroupId` TEXT NOT NULL, `calendarId` TEXT NOT NULL, `changeKey` TEXT NOT NULL, `calendarName` TEXT NOT NULL, `id` INTEGER, `checked` INTEGER NOT NULL, `hexColor` TEXT, `colorEnum` TEXT NOT NULL, `owner` TEXT, `isDefaultCalendar` INTEGER, `isRemovable` INTEGER, `canEdit` INTEGER NOT NULL, `canShare` INTEGER NOT NULL, `canViewPrivateItems` INTEGER NOT NULL, `isTallyingResponses` INTEGER, `defaultOnlineMeetingProvider` TEXT, `allowedOnlineMeetingProviders` TEXT NOT NULL, PRIMARY KEY(`id`))");
                            database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_OutlookCalendar_calendarId` ON `OutlookCalendar` (`calendarId`)");
                            database.execSQL("CREATE TABLE IF NOT EXISTS `OutlookEvent` (`accountId` TEXT NOT NULL, `calendarGroupId` TEXT NOT NULL, `calendarId` TEXT NOT NULL, `eventId` TEXT NOT NULL, `eventType` TEXT NOT NULL, `start` TEXT NOT NULL, `end` TEXT NOT NULL, `id` INTEGER, `uploadStatus` INTEGER NOT NULL, `iCalUId` TEXT, `subject` TEXT, `contentType` TEXT NOT NULL, `content` TEXT, `bodyPreview` TEXT, `location` TEXT, `recurrence` TEXT, `isAllDay` INTEGER NOT NULL, `isCancelled` INTEGER NOT NULL, `isDraft` INTEGER NOT NULL, `allowNewTimeProposals` INTEGER NOT NULL, `hasAttachments` INTEGER NOT NULL, `hideAttendees` INTEGER NOT NULL, `isOnlineMeeting` INTEGER NOT NULL, `isOrganizer` INTEGER NOT NULL, `isReminderOn` INTEGER NOT NULL, `reminderMinutesBeforeStart` INTEGER, `onlineMeetingProvider` TEXT, `onlineMeetingUrl` TEXT, `webLink` TEXT, `sensitivity` TEXT NOT NULL, `showAs` TEXT NOT NULL, `seriesMasterId` TEXT, `transactionId` TEXT, `importance` TEXT NOT NULL, `ringtoneType` INTEGER NOT NULL, `screenLockStatus` INTEGER NOT NULL, `snoozeTime` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                            database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_OutlookEvent_eventId` ON `OutlookEvent` (`eventId`)");
                        } catch (Exception e) {
                            DataReportUtils.report(e);
                        }
                    }
                })
                .addMigrations(new Migration(3, 4) {

                    @Override
                    public void migrate(SupportSQLiteDatabase database) {
                        try {
                            // These columns are nullable and have no default, so every existing
                            // SkinEntry row gets NULL in them.
                            database.execSQL("alter table SkinEntry add column coverImg TEXT");
                            database.execSQL("alter table SkinEntry add column bgImg TEXT");
                        } catch (Exception e) {
                            DataReportUtils.report(e);
                        }
                    }
                })
                .addMigrations(new Migration(4, 5) {

                    @Override
                    public void migrate(SupportSQLiteDatabase database) {
                        try {
                            // SQLite rejects ADD COLUMN with NOT NULL unless it also has a
                            // non-null default. Every NOT NULL column added in these steps
                            // therefore carries one, and existing rows take that value.
                            database.execSQL("alter table OutlookEvent add column doneInfo TEXT NOT NULL default ''");
                        } catch (Exception e) {
                            DataReportUtils.report(e);
                        }
                    }
                })
                .addMigrations(new Migration(5, 6) {
                    @Override
                    public void migrate(SupportSQLiteDatabase database) {
                        try {
                            database.execSQL("alter table SkinEntry add column bgImgPaddingBottom INTEGER NOT NULL default 0");
                            database.execSQL("alter table SkinEntry add column tabCalImg TEXT");
                            database.execSQL("alter table SkinEntry add column tabEventImg TEXT");
                            database.execSQL("alter table SkinEntry add column tabMemoImg TEXT");
                            database.execSQL("alter table SkinEntry add column tabMineImg TEXT");
                            database.execSQL("alter table SkinEntry add column tabType TEXT");
                            database.execSQL("alter table SkinEntry add column chCalTypeBg TEXT");
                            database.execSQL("alter table SkinEntry add column chTabText TEXT");
                            database.execSQL("alter table SkinEntry add column tabSize INTEGER NOT NULL default 0");
                            database.execSQL("alter table SkinEntry add column chCalTopBg TEXT");
                        } catch (Exception e) {
                            DataReportUtils.report(e);
                        }
                    }
                })
                .addMigrations(new Migration(6, 7) {
                    @Override
                    public void migrate(SupportSQLiteDatabase database) {
                        try {
                            database.execSQL("alter table SkinEntry add column chDragBar TEXT");
                            // Existing rows receive 'memoCardBg' here, not NULL like the other
                            // SkinEntry additions.
                            database.execSQL("alter table SkinEntry add column chQuickBg TEXT default 'memoCardBg'");
                        } catch (Exception e) {
                            DataReportUtils.report(e);
                        }
                    }
                })
                .addMigrations(new Migration(7, 8) {
                    @Override
                    public void migrate(SupportSQLiteDatabase database) {
                        try {
                            database.execSQL("alter table EventBean add column randomInt INTEGER NOT NULL default 0");
                            database.execSQL("alter table EventBean add column fromImportFile INTEGER NOT NULL default 0");
                        } catch (Exception e) {
                            DataReportUtils.report(e);
                        }
                    }
                })
                .addMigrations(new Migration(8, 9) {
                    @Override
                    public void migrate(SupportSQLiteDatabase database) {
                        try {
                            // The time is read once, so both columns below get the same fixed
                            // default. For example, with time = 1000, every existing group gets
                            // createTime 1000 and updateTime 1000.
                            long time = System.currentTimeMillis();
                            database.execSQL("alter table EventIcsGroup add column subscriptionType INTEGER NOT NULL default 0");
                            database.execSQL("alter table EventIcsGroup add column name TEXT NOT NULL default ''");
                            database.execSQL("alter table EventIcsGroup add column xPublishedTTL TEXT NOT NULL default ''");
                            database.execSQL("alter table EventIcsGroup add column createTime INTEGER NOT NULL default " + time);
                            database.execSQL("alter table EventIcsGroup add column updateTime INTEGER NOT NULL default " + time);

                            database.execSQL("alter table EventIcs add column rrule TEXT NOT NULL default ''");
                            database.execSQL("alter table EventIcs add column rdate TEXT NOT NULL default ''");
                            database.execSQL("alter table EventIcs add column exrule TEXT NOT NULL default ''");
                            database.execSQL("alter table EventIcs add column exdate TEXT NOT NULL default ''");
                            database.execSQL("alter table EventIcs add column reminders TEXT NOT NULL default ''");

                            // The old unique index is dropped before the new one is built, which
                            // moves uniqueness from uniqueName to downloadId. If two existing
                            // groups share a downloadId, the CREATE fails after the DROP has
                            // already run, and that failure is only reported.
                            database.execSQL("DROP INDEX IF EXISTS index_EventIcsGroup_uniqueName");
                            database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_EventIcsGroup_downloadId` ON `EventIcsGroup` (`downloadId`)");

                        } catch (Exception e) {
                            DataReportUtils.report(e);
                        }
                    }
                })
                .addMigrations(new Migration(9, 10) {
                    @Override
                    public void migrate(SupportSQLiteDatabase database) {
                        try {
                            database.execSQL("alter table EventExtra add column countDown INTEGER NOT NULL default 0");
                            database.execSQL("alter table OutlookEvent add column countDown INTEGER NOT NULL default 0");
                            database.execSQL("alter table EventBean add column countDown INTEGER NOT NULL default 0");
                        } catch (Exception e) {
                            DataReportUtils.report(e);
                        }
                    }
                })
                .addMigrations(new Migration(10, 11) {
                    @Override
                    public void migrate(SupportSQLiteDatabase database) {
                        try {
                            database.execSQL("alter table EventExtra add column appSpecialInfo TEXT NOT NULL default ''");
                            database.execSQL("alter table OutlookEvent add column appSpecialInfo TEXT NOT NULL default ''");

                            // Within this table, each icsUrl can appear in at most one calendar
                            // row.
                            database.execSQL("CREATE TABLE IF NOT EXISTS `ICloudCalendar` (`userName` TEXT NOT NULL, `icsUrl` TEXT NOT NULL, `displayName` TEXT NOT NULL, `id` INTEGER, `hexColor` TEXT, `checked` INTEGER NOT NULL, `properties` TEXT NOT NULL, PRIMARY KEY(`id`))");
                            database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_ICloudCalendar_icsUrl` ON `ICloudCalendar` (`icsUrl`)");
                            database.execSQL("CREATE TABLE IF NOT EXISTS `ICloudEvent` (`userName` TEXT NOT NULL, `calendarId` TEXT NOT NULL, `uid` TEXT NOT NULL, `icsLines` TEXT NOT NULL, `id` INTEGER, `appSpecialInfoList` TEXT NOT NULL, `editStatus` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                            // The uid index spans the whole table, not each calendar, so one uid
                            // can exist in only one row across all calendars.
                            database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_ICloudEvent_uid` ON `ICloudEvent` (`uid`)");
                        } catch (Exception e) {
                            DataReportUtils.report(e);
                        }
                    }
                })
                .addMigrations(new Migration(11, 12) {
                    @Override
                    public void migrate(SupportSQLiteDatabase database) {
                        try {
                            database.execSQL("alter table ICloudEvent add column etag TEXT NOT NULL default ''");
                        } catch (Exception e) {
                            DataReportUtils.report(e);
                        }
                    }
                })
                .addMigrations(new Migration(12, 13) {
                    @Override
                    public void migrate(SupportSQLiteDatabase database) {
                        try {
                            database.execSQL("CREATE TABLE IF NOT EXISTS `GoogleCalendar` (`accountId` TEXT NOT NULL, `calendarId` TEXT NOT NULL, `id` INTEGER, `kind` TEXT, `accessRole` TEXT, `backgroundColor` TEXT, `colorId` TEXT, `conferenceProperties` TEXT, `defaultReminders` TEXT, `deleted` INTEGER NOT NULL, `description` TEXT, `etag` TEXT, `foregroundColor` TEXT, `hidden` INTEGER NOT NULL, `location` TEXT, `notificationSettings` TEXT, `primary` INTEGER NOT NULL, `selected` INTEGER NOT NULL, `summary` TEXT, `summaryOverride` TEXT, `timeZone` TEXT, `checked` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                            database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_GoogleCalendar_calendarId` ON `GoogleCalendar` (`calendarId`)");
                            database.execSQL("CREATE TABLE IF NOT EXISTS `GoogleEvent` (`accountId` TEXT NOT NULL, `calendarId` TEXT NOT NULL, `eventId` TEXT NOT NULL, `id` INTEGER, `anyoneCanAddSelf` INTEGER NOT NULL, `attachments` TEXT, `attendees` TEXT, `attendeesOmitted` INTEGER NOT NULL, `colorId` TEXT, `conferenceData` TEXT, `created` TEXT, `creator` TEXT, `description` TEXT, `end` TEXT, `endTimeUnspecified` INTEGER NOT NULL, `etag` TEXT, `eventType` TEXT, `extendedProperties` TEXT, `gadget` TEXT, `guestsCanInviteOthers` INTEGER NOT NULL, `guestsCanModify` INTEGER NOT NULL, `guestsCanSeeOtherGuests` INTEGER NOT NULL, `hangoutLink` TEXT, `htmlLink` TEXT, `iCalUID` TEXT, `kind` TEXT, `location` TEXT, `locked` INTEGER NOT NULL, `organizer` TEXT, `originalStartTime` TEXT, `privateCopy` INTEGER NOT NULL, `recurrence` TEXT, `recurringEventId` TEXT, `reminders` TEXT, `sequence` INTEGER, `source` TEXT, `start` TEXT, `status` TEXT, `summary` TEXT, `transparency` TEXT, `updated` TEXT, `visibility` TEXT, `uploadStatus` INTEGER NOT NULL, `appSpecialInfo` TEXT NOT NULL, PRIMARY KEY(`id`))");
                            database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_GoogleEvent_eventId` ON `GoogleEvent` (`eventId`)");
                        } catch (Exception e) {
                            DataReportUtils.report(e);
                        }
                    }
                })
                .addMigrations(new Migration(13, 14) {
                    @Override
                    public void migrate(SupportSQLiteDatabase database) {
                        try {
                            database.execSQL("alter table table_memo add column systemUpdateTime INTEGER NOT NULL default 0");
                            database.execSQL("alter table EventGroup add column updateTime INTEGER NOT NULL default 0");
                        } catch (Exception e) {
                            DataReportUtils.report(e);
                        }
                    }
                })
                .addMigrations(new Migration(14, 15) {
                    @Override
                    public void migrate(SupportSQLiteDatabase database) {
                        try {
                            // Only rows that still have the old default color are rewritten. A
                            // group whose color the user changed does not match and keeps its
                            // value.
                            database.execSQL("update EventGroup set colorHex = '#47D069' where groupSyncId='GoodCalendarPersonal' and colorHex='#5CB27E'");
                            database.execSQL("update EventGroup set colorHex = '#38ADFF' where groupSyncId='GoodCalendarWork' and colorHex='#009EFE'");
                            database.execSQL("update EventGroup set colorHex = '#FF6259' where groupSyncId='GoodCalendarBirthday' and colorHex='#FF7569'");
                        } catch (Exception e) {
                            DataReportUtils.report(e);
                        }
                    }
                })
                .addMigrations(new Migration(15, 16) {
                    @Override
                    public void migrate(SupportSQLiteDatabase database) {
                        try {
                            database.execSQL("alter table SkinEntry add column drawerBgColor TEXT");
                        } catch (Exception e) {
                            DataReportUtils.report(e);
                        }
                    }
                })
                .addMigrations(new Migration(16, 17) {
                    @Override
                    public void migrate(SupportSQLiteDatabase database) {
                        try {
                            database.execSQL("alter table EventBean add column originalId TEXT NOT NULL default ''");
                            database.execSQL("alter table EventBean add column originalAllDay INTEGER NOT NULL default 0");
                            database.execSQL("alter table EventBean add column originalInstanceTime INTEGER");
                        } catch (Exception e) {
                            DataReportUtils.report(e);
                        }
                    }
                })
                .addMigrations(new Migration(17, 18) {
                    @Override
                    public void migrate(SupportSQLiteDatabase database) {
                        try {
                            database.execSQL("CREATE TABLE IF NOT EXISTS `NotifyMessageModel` (`isRead` INTEGER NOT NULL, `isDelete` INTEGER NOT NULL, `priority` INTEGER NOT NULL, `title` INTEGER NOT NULL, `content` INTEGER NOT NULL, `icon` INTEGER NOT NULL, `messageType` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, PRIMARY KEY(`messageType`))");
                        } catch (Exception e) {
                            DataReportUtils.report(e);
                        }
                    }
                })
                .addMigrations(new Migration(18, 19) {
                    @Override
                    public void migrate(SupportSQLiteDatabase database) {
                        try {
                            database.execSQL("alter table EventBean add column eventColorHex TEXT NOT NULL default ''");
                        } catch (Exception e) {
                            DataReportUtils.report(e);
                        }
                    }
                })
                .addMigrations(new Migration(19, 20) {
                    @Override
                    public void migrate(SupportSQLiteDatabase database) {
                        try {
                            database.execSQL("CREATE TABLE IF NOT EXISTS `NotifyMessageNewModel` (`isRead` INTEGER NOT NULL, `isDelete` INTEGER NOT NULL, `priority` INTEGER NOT NULL, `messageType` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, PRIMARY KEY(`messageType`))");
                            // Only the five shared columns are copied. The title, content and icon
                            // values from NotifyMessageModel are not carried into the new table.
                            // Because messageType is the key in both tables, the copy cannot
                            // produce duplicate keys.
                            database.execSQL("INSERT INTO NotifyMessageNewModel (isRead,isDelete,priority,messageType,createTime) SELECT isRead,isDelete,priority,messageType,createTime FROM NotifyMessageModel");
                        } catch (Exception e) {
                            DataReportUtils.report(e);
                        }
                    }
                })
                .addMigrations(new Migration(20, 21) {
                    @Override
                    public void migrate(SupportSQLiteDatabase database) {
                        try {
                            // Existing groups and events both start with the flag set to 1.
                            database.execSQL("alter table EventGroup add column colorFromApp INTEGER NOT NULL default 1");
                            database.execSQL("alter table EventBean add column eventColorFromApp INTEGER NOT NULL default 1");
                            // For each map entry, rows whose colorHex equals the value are
                            // rewritten to the key. If the alters above fail, this loop is
                            // skipped.
                            for (Map.Entry<String, String> entry : CalendarColorManager.Companion.getColorMap().entrySet()) {
                                database.execSQL("update EventGroup set colorHex = '" + entry.getKey() + "' where  colorHex='" + entry.getValue() + "'");
                            }
                        } catch (Exception e) {
                            DataReportUtils.report(e);
                        }
                        // This call sits outside the try, so it runs whether or not the color
                        // rewrite succeeded.
                        CalendarColorManager.reset();
                    }
                })
                .addMigrations(new Migration(21, 22) {
                    @Override
                    public void migrate(SupportSQLiteDatabase database) {
                        try {
                            database.execSQL("alter table SkinEntry add column chDrawerTopBg TEXT");
                        } catch (Exception e) {
                            DataReportUtils.report(e);
                        }
                    }
                })
                .addMigrations(new Migration(22, 23) {
                    @Override
                    public void migrate(SupportSQLiteDatabase database) {
                        try {
                            database.execSQL("CREATE TABLE IF NOT EXISTS `DayStickerModel` (`dayDate` INTEGER NOT NULL, `stickerName` TEXT NOT NULL,  `createTime` INTEGER NOT NULL, `updateTime` INTEGER NOT NULL, `isDelete` INTEGER NOT NULL, PRIMARY KEY(`dayDate`))");
                        } catch (Exception e) {
                            DataReportUtils.report(e);
                        }
                    }
                })
                .addMigrations(new Migration(23, 24) {
                    // This step has no try/catch, so any failing statement propagates out of it.
                    // The same applies to every unwrapped step below.
                    @Override
                    public void migrate(SupportSQLiteDatabase database) {
                        // createTime is the primary key, so two tasks with the same createTime
                        // cannot both be stored.
                        database.execSQL("CREATE TABLE IF NOT EXISTS `TaskBean` (`taskGroupId` TEXT NOT NULL, `createTime` INTEGER NOT NULL, `dueDateTime` INTEGER, `title` TEXT NOT NULL, `description` TEXT NOT NULL, `subTaskList` TEXT NOT NULL, `repeat` TEXT, `reminders` TEXT, `appSpecialInfo` TEXT, `allDay` INTEGER NOT NULL, `delete` INTEGER NOT NULL, `updateTime` INTEGER NOT NULL, `screenLockStatus` INTEGER NOT NULL, PRIMARY KEY(`createTime`))");
                        database.execSQL("CREATE TABLE IF NOT EXISTS `TaskGroup` (`taskGroupId` TEXT NOT NULL, `createTime` INTEGER NOT NULL, `title` TEXT NOT NULL, `colorHex` TEXT NOT NULL, `colorFromApp` INTEGER NOT NULL, `checked` INTEGER NOT NULL, `delete` INTEGER NOT NULL, `updateTime` INTEGER NOT NULL, `id` INTEGER, PRIMARY KEY(`id`))");
                        database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_TaskGroup_taskGroupId` ON `TaskGroup` (`taskGroupId`)");
                    }
                })
                .addMigrations(new Migration(24, 25) {
                    @Override
                    public void migrate(SupportSQLiteDatabase database) {
                        database.execSQL("alter table SkinEntry add column chWidgetBg TEXT");
                        database.execSQL("alter table SkinEntry add column chWidgetTipBg TEXT");
                    }
                })
                .addMigrations(new Migration(25, 26) {
                    @Override
                    public void migrate(SupportSQLiteDatabase database) {
                        database.execSQL("CREATE TABLE IF NOT EXISTS `ContactExtra` (`contactDateDbId` TEXT NOT NULL, `id` INTEGER, `description` TEXT NOT NULL, `appSpecialInfo` TEXT, `eventReminders` TEXT NOT NULL, PRIMARY KEY(`id`))");
                        database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_ContactExtra_contactDateDbId` ON `ContactExtra` (`contactDateDbId`)");
                    }
                })
                .addMigrations(new Migration(26, 27) {
                    @Override
                    public void migrate(SupportSQLiteDatabase database) {
                        database.execSQL("alter table EventIcsGroup add column reminder TEXT");
                        database.execSQL("alter table EventIcsGroup add column allDayReminder TEXT");
                        database.execSQL("alter table EventIcsGroup add column reminderOn INTEGER NOT NULL default 1");

                        // The rows are copied into EventBeanTemp before EventBean is dropped;
                        // without this order the data would be lost. CREATE TABLE AS SELECT copies
                        // only column names and values, not keys or indexes.
                        database.execSQL("CREATE TABLE IF NOT EXISTS EventBeanTemp as select * from EventBean");
                        database.execSQL("DROP TABLE IF EXISTS EventBean");
                        // In the rebuilt table, doneInfo has no NOT NULL constraint, while the
                        // other copied columns keep theirs.
                        database.execSQL("CREATE TABLE IF NOT EXISTS `EventBean` (`groupSyncId` TEXT NOT NULL, `createTime` INTEGER NOT NULL, `randomInt` INTEGER NOT NULL, `start` TEXT NOT NULL, `end` TEXT NOT NULL, `id` INTEGER, `updateTime` INTEGER NOT NULL, `title` TEXT NOT NULL, `description` TEXT NOT NULL, `location` TEXT NOT NULL, `repeat` TEXT, `reminders` TEXT, `doneInfo` TEXT , `status` INTEGER NOT NULL, `availability` INTEGER NOT NULL, `allDay` INTEGER NOT NULL, `accessLevel` INTEGER NOT NULL, `delete` INTEGER NOT NULL, `fromImportFile` INTEGER NOT NULL, `originalId` TEXT NOT NULL, `originalAllDay` INTEGER NOT NULL, `originalInstanceTime` INTEGER, `iCalUID` TEXT NOT NULL, `ringtoneType` INTEGER NOT NULL, `screenLockStatus` INTEGER NOT NULL, `snoozeTime` INTEGER NOT NULL, `attachments` TEXT, `countDown` INTEGER NOT NULL, `eventColorHex` TEXT NOT NULL, `eventColorFromApp` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                        // Naming the columns on both sides makes the copy independent of the temp
                        // table's column order. Any old column not listed here is discarded.
                        database.execSQL("INSERT INTO EventBean (`groupSyncId`,`createTime`,`randomInt`,`start`,`end`,`id`,`updateTime`,`title`,`description`,`location`,`repeat`,`reminders`,`doneInfo`,`status`,`availability`,`allDay`,`accessLevel`,`delete`,`fromImportFile`,`originalId`,`originalAllDay`,`originalInstanceTime`,`iCalUID`,`ringtoneType`,`screenLockStatus`,`snoozeTime`,`attachments`,`countDown`,`eventColorHex`,`eventColorFromApp`) SELECT `groupSyncId`,`createTime`,`randomInt`,`start`,`end`,`id`,`updateTime`,`title`,`description`,`location`,`repeat`,`reminders`,`doneInfo`,`status`,`availability`,`allDay`,`accessLevel`,`delete`,`fromImportFile`,`originalId`,`originalAllDay`,`originalInstanceTime`,`iCalUID`,`ringtoneType`,`screenLockStatus`,`snoozeTime`,`attachments`,`countDown`,`eventColorHex`,`eventColorFromApp` FROM EventBeanTemp");
                        // The unique index is built after the copy. If two copied events share a
                        // createTime, the CREATE fails, and with no try/catch here the whole step
                        // fails.
                        database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_EventBean_createTime` ON `EventBean` (`createTime`)");

                        database.execSQL("DROP TABLE IF EXISTS EventBeanTemp");
                    }
                })
                .addMigrations(new Migration(27, 28) {
                    @Override
                    public void migrate(SupportSQLiteDatabase database) {
                        database.execSQL("alter table SkinEntry add column chPreviewBg TEXT");
                    }
                })
                .addMigrations(new Migration(28, 29) {
                    @Override
                    public void migrate(SupportSQLiteDatabase database) {
                        database.execSQL("CREATE TABLE IF NOT EXISTS `GoogleTask` (`accountId` TEXT NOT NULL, `taskGroupId` TEXT NOT NULL, `taskId` TEXT NOT NULL, `id` INTEGER, `kind` TEXT, `title` TEXT, `due` TEXT, `parent` TEXT, `status` TEXT, `position` TEXT, `notes` TEXT, `hidden` INTEGER NOT NULL, `completed` TEXT, `deleted` INTEGER NOT NULL, `etag` TEXT, `links` TEXT, `selfLink` TEXT, `updated` TEXT, `uploadStatus` INTEGER NOT NULL, `appSpecialInfo` TEXT, `reminders` TEXT, PRIMARY KEY(`id`))");
                        database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_GoogleTask_taskId` ON `GoogleTask` (`taskId`)");

                        database.execSQL("CREATE TABLE IF NOT EXISTS `GoogleTaskGroup` (`accountId` TEXT NOT NULL, `taskGroupId` TEXT NOT NULL, `id` INTEGER, `colorHex` TEXT NOT NULL, `title` TEXT NOT NULL, `updated` TEXT, `checked` INTEGER NOT NULL, `kind` TEXT, `etag` TEXT, `selfLink` TEXT, `uploadStatus` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                        database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_GoogleTaskGroup_taskGroupId` ON `GoogleTaskGroup` (`taskGroupId`)");
                    }
                })
                .addMigrations(new Migration(29, 30) {
                    @Override
                    public void migrate(SupportSQLiteDatabase database) {
                        try {
                            // SQLite's default comparison for = on TEXT is case-sensitive, so this
                            // matches only the exact uppercase form '#5E99FE'.
                            database.execSQL("update TaskGroup set colorHex = '#434faf' where colorHex='#5E99FE'");
                            database.execSQL("update GoogleTaskGroup set colorHex = '#434faf' where colorHex='#5E99FE'");
                        } catch (Exception e) {
                            DataReportUtils.report(e);
                        }
                    }
                })
                .addMigrations(new Migration(30, 31) {

                    @Override
                    public void migrate(SupportSQLiteDatabase database) {
                        try {
                            // This matches the lowercase eight-digit form, which the previous
                            // step's case-sensitive comparison does not catch.
                            database.execSQL("update TaskGroup set colorHex = '#ff434faf' where colorHex='#ff5e99fe'");
                        } catch (Exception e) {
                            DataReportUtils.report(e);
                        }
                    }
                })
                .addMigrations(new Migration(31, 32) {
                    @Override
                    public void migrate(SupportSQLiteDatabase database) {
                        try {
                            database.execSQL("alter table SkinEntry add column chPicBgDialog TEXT");
                        } catch (Exception e) {
                            DataReportUtils.report(e);
                        }
                    }
                })
                .addMigrations(new Migration(32, 33) {
                    @Override
                    public void migrate(SupportSQLiteDatabase database) {
                        try {
                            database.execSQL("alter table SkinEntry add column chSpecialBgDialog TEXT");
                        } catch (Exception e) {
                            DataReportUtils.report(e);
                        }
                    }
                })
                .addMigrations(new Migration(33, 34) {
                    @Override
                    public void migrate(SupportSQLiteDatabase database) {
                        try {
                            database.execSQL("alter table SkinEntry add column chLayoutTopBg TEXT");
                        } catch (Exception e) {
                            DataReportUtils.report(e);
                        }
                    }
                })
                .addMigrations(new Migration(34, 35) {
                    @Override
                    public void migrate(SupportSQLiteDatabase database) {
                        try {
                            database.execSQL("alter table ICloudCalendar add column resourceType TEXT");
                            database.execSQL("alter table ICloudCalendar add column resourceHref TEXT");
                            database.execSQL("alter table ICloudCalendar add column resourceLastCheck INTEGER");
                        } catch (Exception e) {
                            DataReportUtils.report(e);
                        }
                    }
                })
                .addMigrations(new Migration(35, 36) {
                    @Override
                    public void migrate(SupportSQLiteDatabase database) {
                        try {
                            // Every existing sticker first gets dayDateInt 0. The loop below then
                            // replaces that value from each row's dayDate.
                            database.execSQL("alter table DayStickerModel add column dayDateInt INTEGER NOT NULL default 0");
                            database.beginTransaction();
                            try {
                                // Fill the new dayDateInt column from each sticker's dayDate
                                Cursor cursor = database.query("SELECT dayDate FROM DayStickerModel");
                                // The loop runs once per sticker. An empty table leaves nothing to
                                // update.
                                while (cursor.moveToNext()) {
                                    int dayDateIndex = cursor.getColumnIndex("dayDate");
                                    // If the column lookup returns -1, that row is skipped and
                                    // keeps dayDateInt 0 instead of throwing.
                                    if (dayDateIndex == -1) {
                                        continue;
                                    }
                                    long dayDate = cursor.getLong(dayDateIndex);
                                    int dayDateInt = CalendarDates.getDateCode(dayDate);
                                    ContentValues values = new ContentValues();
                                    values.put("dayDateInt", dayDateInt);
                                    // dayDate is the table's primary key, so each update matches
                                    // exactly one row.
                                    database.update("DayStickerModel", SQLiteDatabase.CONFLICT_NONE, values, "dayDate = ?", new String[]{String.valueOf(dayDate)});
                                }
                                cursor.close();
                                database.setTransactionSuccessful();
                            } finally {
                                // Putting endTransaction in the finally block makes it run even when the loop
                                // throws. The outer catch then reports the exception.
                                database.endTransaction();
                            }
                        } catch (Exception e) {
                            DataReportUtils.report(e);
                        }
                    }
                })
                .addMigrations(new Migration(36, 37) {
                    @Override
                    public void migrate(SupportSQLiteDatabase database) {
                        try {
                            database.execSQL("alter table TaskBean add column dueDateTimeZone TEXT");
                        } catch (Exception e) {
                            DataReportUtils.report(e);
                        }
                    }
                })
                .addMigrations(new Migration(37, 38) {
                    @Override
                    public void migrate(SupportSQLiteDatabase database) {
                        try {
                            // Removes every skin row with type 4 or above. Rows with lower types
                            // stay.
                            database.execSQL("DELETE FROM SkinEntry WHERE type >= 4");
                        } catch (Exception e) {
                            DataReportUtils.report(e);
                        }
                    }
                })
                .addMigrations(new Migration(38, 39) {
                    @Override
                    public void migrate(SupportSQLiteDatabase database) {
                        try {
                            database.execSQL("alter table table_memo add column groupSyncId TEXT");
                            database.execSQL("CREATE TABLE IF NOT EXISTS `table_memo_group` (`groupSyncId` TEXT NOT NULL, `createTime` INTEGER NOT NULL, `title` TEXT NOT NULL, `delete` INTEGER NOT NULL, `updateTime` INTEGER NOT NULL, `id` INTEGER, PRIMARY KEY(`id`))");
                            database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_table_memo_group_groupSyncId` ON `table_memo_group` (`groupSyncId`)");
                        } catch (Exception e) {
                            DataReportUtils.report(e);
                        }
                    }
                })
                .addMigrations(new Migration(39, 40) {
                    @Override
                    public void migrate(SupportSQLiteDatabase database) {
                        try {
                            database.execSQL("alter table NotifyMessageNewModel add column readTime INTEGER NOT NULL default 0");
                        } catch (Exception e) {
                            DataReportUtils.report(e);
                        }
                    }
                })
                .addMigrations(new Migration(40, 41) {
                    @Override
                    public void migrate(SupportSQLiteDatabase database) {
                        database.execSQL("CREATE TABLE IF NOT EXISTS `CaldavCalendar` (`userName` TEXT NOT NULL, `icsUrl` TEXT NOT NULL, `displayName` TEXT NOT NULL, `id` INTEGER, `hexColor` TEXT, `checked` INTEGER NOT NULL, `properties` TEXT NOT NULL, `resourceType` TEXT, `resourceHref` TEXT, `resourceLastCheck` INTEGER, PRIMARY KEY(`id`))");
                        database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_CaldavCalendar_icsUrl` ON `CaldavCalendar` (`icsUrl`)");
                        database.execSQL("CREATE TABLE IF NOT EXISTS `CaldavEvent` (`userName` TEXT NOT NULL, `calendarId` TEXT NOT NULL, `uid` TEXT NOT NULL, `icsLines` TEXT NOT NULL, `etag` TEXT NOT NULL, `id` INTEGER, `editStatus` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                        database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_CaldavEvent_uid` ON `CaldavEvent` (`uid`)");

                        // ICloudEvent is rebuilt without appSpecialInfoList, which the copy below
                        // does not list, so that column's data is discarded. The same
                        // copy-then-drop order as the EventBean rebuild protects the other
                        // columns.
                        database.execSQL("CREATE TABLE IF NOT EXISTS ICloudEventTemp as select * from ICloudEvent");
                        database.execSQL("DROP TABLE IF EXISTS ICloudEvent");
                        database.execSQL("CREATE TABLE IF NOT EXISTS `ICloudEvent` (`userName` TEXT NOT NULL, `calendarId` TEXT NOT NULL, `uid` TEXT NOT NULL, `icsLines` TEXT NOT NULL, `etag` TEXT NOT NULL, `id` INTEGER, `editStatus` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                        database.execSQL("INSERT INTO ICloudEvent (`userName`,`calendarId`,`uid`,`icsLines`,`etag`,`id`,`editStatus`) SELECT `userName`,`calendarId`,`uid`,`icsLines`,`etag`,`id`,`editStatus` FROM ICloudEventTemp");
                        database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_ICloudEvent_uid` ON `ICloudEvent` (`uid`)");

                        database.execSQL("DROP TABLE IF EXISTS ICloudEventTemp");
                    }
                })
                .addMigrations(new Migration(41, 42) {
                    @Override
                    public void migrate(SupportSQLiteDatabase database) {
                        // This drops the tables created in the 40 to 41 step along with their
                        // rows. A database coming from 40 therefore always ends with the shape
                        // defined here.
                        database.execSQL("DROP TABLE IF EXISTS `CaldavCalendar`");
                        database.execSQL("DROP TABLE IF EXISTS `CaldavEvent`");
                        database.execSQL("CREATE TABLE IF NOT EXISTS `CaldavCalendar` (`serverUrl` TEXT NOT NULL, `userName` TEXT NOT NULL, `icsUrl` TEXT NOT NULL, `displayName` TEXT NOT NULL, `id` INTEGER, `hexColor` TEXT, `checked` INTEGER NOT NULL, `properties` TEXT NOT NULL, `resourceType` TEXT, `resourceHref` TEXT, `resourceLastCheck` INTEGER, `accountType` INTEGER NOT NULL, `isEditable` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                        // Uniqueness covers serverUrl, userName and icsUrl together. The same
                        // icsUrl may repeat under a different server or user.
                        database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_CaldavCalendar_serverUrl_userName_icsUrl` ON `CaldavCalendar` (`serverUrl`, `userName`, `icsUrl`)");
                        database.execSQL("CREATE TABLE IF NOT EXISTS `CaldavEvent` (`userName` TEXT NOT NULL, `calendarId` TEXT NOT NULL, `uid` TEXT NOT NULL, `icsLines` TEXT NOT NULL, `etag` TEXT NOT NULL, `id` INTEGER, `editStatus` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                        database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_CaldavEvent_uid` ON `CaldavEvent` (`uid`)");
                    }
                })
                .addMigrations(new Migration(42, 43) {
                    @Override
                    public void migrate(SupportSQLiteDatabase database) {
                        // AUTOINCREMENT means deleted ids are never reused for new rows. The
                        // unique index keeps each location text to a single row.
                        database.execSQL("CREATE TABLE IF NOT EXISTS `location_info` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `location` TEXT NOT NULL, `createTime` INTEGER NOT NULL, `isDeleted` INTEGER NOT NULL, `userSelected` INTEGER NOT NULL)");
                        database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_location_info_location` ON `location_info` (`location`)");
                    }
                })
                .addMigrations(new Migration(43, 44) {
                    @Override
                    public void migrate(SupportSQLiteDatabase database) {
                        database.execSQL("alter table EventBean add column countDownReminders TEXT");
                    }
                })
                .addMigrations(new Migration(44, 45) {
                    @Override
                    public void migrate(SupportSQLiteDatabase database) {
                        database.execSQL("CREATE TABLE IF NOT EXISTS `YahooCalendar` (`accountId` TEXT NOT NULL, `icsUrl` TEXT NOT NULL, `displayName` TEXT NOT NULL, `id` INTEGER, `hexColor` TEXT, `checked` INTEGER NOT NULL, `properties` TEXT NOT NULL, `resourceType` TEXT, `resourceHref` TEXT, `resourceLastCheck` INTEGER, `accountType` INTEGER NOT NULL, `isEditable` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                        // Uniqueness covers accountId and icsUrl together, so two accounts may
                        // hold the same icsUrl.
                        database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_YahooCalendar_accountId_icsUrl` ON `YahooCalendar` (`accountId`, `icsUrl`)");
                        database.execSQL("CREATE TABLE IF NOT EXISTS `YahooEvent` (`accountId` TEXT NOT NULL, `calendarId` TEXT NOT NULL, `uid` TEXT NOT NULL, `icsLines` TEXT NOT NULL, `etag` TEXT NOT NULL, `id` INTEGER, `editStatus` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                        database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_YahooEvent_uid` ON `YahooEvent` (`uid`)");
                    }
                })
                .addMigrations(new Migration(45, 46) {
                    @Override
                    public void migrate(SupportSQLiteDatabase database) {
                        database.execSQL("alter table TaskBean add column attachments TEXT");
                    }
                })
                .addMigrations(new Migration(46, 47) {
                    @Override
                    public void migrate(SupportSQLiteDatabase database) {
                        try {
                            database.execSQL("alter table EventIcsGroup add column sortType INTEGER NOT NULL default 0");
                        } catch (Exception e) {
                            DataReportUtils.report(e);
                        }
                    }
                })
                .addMigrations(new Migration(47, 48) {
                    @Override
                    public void migrate(SupportSQLiteDatabase database) {
                        try {
                            database.execSQL("alter table CaldavEvent add column eventUrl TEXT NOT NULL default ''");
                        } catch (Exception e) {
                            DataReportUtils.report(e);
                        }
                    }
                })
                .addMigrations(MIGRATION_48_49)
                .addMigrations(MIGRATION_49_50)
                .build();
    }

    /**
     * Builds the database on the first call using the application context from MainApplication,
     * and returns the same instance on later calls.
     */
    public static AppDatabase getInstance() {
        if (instance == null) {
            synchronized (AppDatabase.class) {
                // A second thread that also saw null waits for the lock, then finds instance
                // already set here and does not build a second database.
                if (instance == null) {
                    instance = buildDatabase(MainApplication.Companion.getAppContext());
                }
            }
        }
        return instance;
    }
}
