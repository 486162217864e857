package com.ralrazo.aurora.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import calendar.event.dao.EventIcsGroupDao;
import calendar.event.dao.EventBeanDao;
import event.EventBeanDaoContract;
import calendar.event.dao.EventExtraDao;
import calendar.event.dao.EventExtraDaoImpl;
import calendar.event.dao.EventGroupDao;
import calendar.event.dao.EventGroupDaoImpl;
import calendar.event.dao.EventIcsDao;
import calendar.event.dao.EventIcsDaoImpl;
import calendar.event.dao.EventIcsGroupDaoImpl;
import com.ralrazo.aurora.database.memo.MemoDao;
import com.ralrazo.aurora.database.memo.MemoDaoImpl;
import com.ralrazo.aurora.database.memo.MemoGroupDao;
import com.ralrazo.aurora.database.memo.MemoGroupDaoImpl;
import app.database.ContactExtraDao;
import app.database.ContactExtraDaoImpl;
import dateorder.DateItemOrderDao;
import dateorder.DateItemOrderDaoImpl;
import app.skin.dao.SkinEntryDao;
import app.skin.dao.SkinEntryDaoImpl;
import app.sticker.DayStickerDao;
import app.sticker.DayStickerDaoImpl;
import app.googletask.dao.CalendarListDao;
import app.googletask.dao.GoogleCalendarDao;
import app.googletask.dao.GoogleCalendarDaoImpl;
import app.googletask.dao.GoogleEventDaoImpl;
import app.googletask.dao.GoogleEventQuery;
import app.googletask.dao.GoogleTaskDaoImpl;
import app.googletask.dao.GoogleTaskGroupDao;
import app.googletask.dao.GoogleTaskGroupDaoImpl;
import database.icloud.ICloudCalendarDao;
import database.icloud.ICloudCalendarDaoImpl;
import database.icloud.ICloudEventDao;
import database.icloud.ICloudEventDaoImpl;
import app.notify.dao.AbstractNotifyDao;
import app.notify.dao.NotifyMessageDao;
import app.notify.dao.NotifyMessageDaoImpl;
import app.notify.dao.NotifyMessageSource;
import app.database.outlook.OutlookCalendarDao;
import app.database.outlook.OutlookCalendarDaoImpl;
import app.database.outlook.OutlookCalendarGroupDao;
import app.database.outlook.OutlookCalendarGroupDaoImpl;
import app.database.outlook.OutlookDao;
import app.database.outlook.OutlookEventDaoImpl;
import caldav.CaldavCalendarDao;
import caldav.CaldavCalendarDaoImpl;
import caldav.CaldavEventDao;
import caldav.CaldavEventDaoImpl;
import melnetec.YahooCalendarDao;
import melnetec.YahooCalendarDaoImpl;
import melnetec.YahooEventDao;
import melnetec.YahooEventDaoImpl;
import app.database.task.TaskDao;
import app.database.task.TaskDaoImpl;
import app.database.task.TaskGroupDao;
import app.database.task.TaskGroupDaoImpl;
import location.LocationInfoDao;
import location.LocationInfoDaoImpl;

/**
 * Room database implementation. It owns one lazily created DAO object per accessor, opens the
 * SQLite file through the configured open-helper factory, and checks on every open that the stored
 * schema matches the tables declared here. Any change to a CREATE statement here must be mirrored
 * in onValidateSchema, in dropAllTables and in the invalidation tracker's table list, or opening
 * the database will fail validation.
 */
public final class AppDatabase_Impl extends AppDatabase {
   /**
    * Every DAO field is volatile so the unlocked null check in its accessor sees a fully
    * constructed object. Without volatile, a thread could see the reference before the
    * constructor's writes become visible.
    */
   public volatile SkinEntryDao skinEntryDao;
   public volatile MemoDao memoDao;
   public volatile MemoGroupDao memoGroupDao;
   public volatile EventBeanDaoContract eventBeanDao;
   public volatile EventGroupDao eventGroupDao;
   public volatile EventIcsDao eventIcsDao;
   public volatile EventIcsGroupDao eventIcsGroupDao;
   public volatile EventExtraDao eventExtraDao;
   public volatile OutlookCalendarGroupDao outlookCalendarGroupDao;
   public volatile OutlookCalendarDao outlookCalendarDao;
   public volatile OutlookDao outlookDao;
   public volatile ICloudCalendarDao iCloudCalendarDao;
   public volatile ICloudEventDao iCloudEventDao;
   public volatile CaldavCalendarDao caldavCalendarDao;
   public volatile CaldavEventDao caldavEventDao;
   public volatile GoogleCalendarDao googleCalendarDao;
   public volatile CalendarListDao calendarListDao;
   public volatile YahooCalendarDao yahooCalendarDao;
   public volatile YahooEventDao yahooEventDao;
   public volatile NotifyMessageDao notifyMessageDao;
   public volatile DayStickerDao dayStickerDao;
   public volatile TaskDao taskDao;
   public volatile TaskGroupDao taskGroupDao;
   public volatile ContactExtraDao contactExtraDao;
   public volatile GoogleEventQuery googleEventQuery;
   public volatile GoogleTaskGroupDao googleTaskGroupDao;
   public volatile LocationInfoDao locationDao;
   public volatile DateItemOrderDao dateItemOrderDao;

   /**
    * Double-checked lazy creation. The fast path reads the volatile field without locking. The
    * slow path locks on this database and checks again, so two racing callers still get the same
    * single instance. Every other DAO accessor in this class follows the same pattern and the same
    * rule.
    */
   @Override
   public CaldavCalendarDao getCaldavCalendarDao() {
      if (this.caldavCalendarDao != null) {
         return this.caldavCalendarDao;
      } else {
         CaldavCalendarDao dao;
         synchronized (this) {
            if (this.caldavCalendarDao == null) {
               this.caldavCalendarDao = new CaldavCalendarDaoImpl(this);
            }

            // Reading the field back inside the lock returns the instance that actually won. That
            // may be one another thread created while this thread waited for the lock.
            dao = this.caldavCalendarDao;
         }

         return dao;
      }
   }

   @Override
   public CaldavEventDao getCaldavEventDao() {
      if (this.caldavEventDao != null) {
         return this.caldavEventDao;
      } else {
         CaldavEventDao dao;
         synchronized (this) {
            if (this.caldavEventDao == null) {
               this.caldavEventDao = new CaldavEventDaoImpl(this);
            }

            dao = this.caldavEventDao;
         }

         return dao;
      }
   }

   @Override
   public ContactExtraDao getContactExtraDao() {
      if (this.contactExtraDao != null) {
         return this.contactExtraDao;
      } else {
         ContactExtraDao dao;
         synchronized (this) {
            if (this.contactExtraDao == null) {
               this.contactExtraDao = new ContactExtraDaoImpl(this);
            }

            dao = this.contactExtraDao;
         }

         return dao;
      }
   }

    @Override
    public DateItemOrderDao dateItemOrderDao() {
        if (this.dateItemOrderDao != null) {
            return this.dateItemOrderDao;
        } else {
            DateItemOrderDao dao;
            synchronized (this) {
                if (this.dateItemOrderDao == null) {
                    this.dateItemOrderDao = new DateItemOrderDaoImpl(this);
                }

                dao = this.dateItemOrderDao;
            }
            return dao;
        }
    }

   @Override
   public DayStickerDao dayStickerDao() {
      if (this.dayStickerDao != null) {
         return this.dayStickerDao;
      } else {
         DayStickerDao dao;
         synchronized (this) {
            if (this.dayStickerDao == null) {
               this.dayStickerDao = new DayStickerDaoImpl(this);
            }

            dao = this.dayStickerDao;
         }

         return dao;
      }
   }

   /**
    * EventBeanDaoContract is implemented by EventBeanDao itself, not by an Impl-suffixed class.
    * Keep the field type as the contract so callers stay bound to the interface.
    */
   @Override
   public EventBeanDaoContract eventBeanDao() {
      if (this.eventBeanDao != null) {
         return this.eventBeanDao;
      } else {
         EventBeanDaoContract dao;
         synchronized (this) {
            if (this.eventBeanDao == null) {
               this.eventBeanDao = new EventBeanDao(this);
            }

            dao = this.eventBeanDao;
         }

         return dao;
      }
   }

   @Override
   public EventExtraDao eventExtraDao() {
      if (this.eventExtraDao != null) {
         return this.eventExtraDao;
      } else {
         EventExtraDao dao;
         synchronized (this) {
            if (this.eventExtraDao == null) {
               this.eventExtraDao = new EventExtraDaoImpl(this);
            }

            dao = this.eventExtraDao;
         }

         return dao;
      }
   }

   @Override
   public EventGroupDao eventGroupDao() {
      if (this.eventGroupDao != null) {
         return this.eventGroupDao;
      } else {
         EventGroupDao dao;
         synchronized (this) {
            if (this.eventGroupDao == null) {
               this.eventGroupDao = new EventGroupDaoImpl(this);
            }

            dao = this.eventGroupDao;
         }

         return dao;
      }
   }

   @Override
   public EventIcsDao eventIcsDao() {
      if (this.eventIcsDao != null) {
         return this.eventIcsDao;
      } else {
         EventIcsDao dao;
         synchronized (this) {
            if (this.eventIcsDao == null) {
               this.eventIcsDao = new EventIcsDaoImpl(this);
            }

            dao = this.eventIcsDao;
         }

         return dao;
      }
   }

    /**
     * EventIcsGroupDao is backed by EventIcsGroupDaoImpl. The accessor returns that shared instance
     * under the EventIcsGroupDao type.
     */
    @Override
    public EventIcsGroupDao eventIcsGroupDao() {
        if (this.eventIcsGroupDao != null) {
            return this.eventIcsGroupDao;
        } else {
            EventIcsGroupDao dao;
            synchronized (this) {
                if (this.eventIcsGroupDao == null) {
                    this.eventIcsGroupDao = new EventIcsGroupDaoImpl(this);
                }

                dao = this.eventIcsGroupDao;
            }

            return dao;
        }
    }

   @Override
   public GoogleCalendarDao getGoogleCalendarDao() {
      if (this.googleCalendarDao != null) {
         return this.googleCalendarDao;
      } else {
         GoogleCalendarDao dao;
         synchronized (this) {
            if (this.googleCalendarDao == null) {
               this.googleCalendarDao = new GoogleCalendarDaoImpl(this);
            }

            dao = this.googleCalendarDao;
         }

         return dao;
      }
   }

   /**
    * CalendarListDao is backed by GoogleEventDaoImpl. The field, accessor and type-converter entry
    * all pair these two names, so rename them together.
    */
   @Override
   public CalendarListDao getGoogleEventDao() {
      if (this.calendarListDao != null) {
         return this.calendarListDao;
      } else {
         CalendarListDao dao;
         synchronized (this) {
            if (this.calendarListDao == null) {
               this.calendarListDao = new GoogleEventDaoImpl(this);
            }

            dao = this.calendarListDao;
         }

         return dao;
      }
   }

   /**
    * GoogleEventQuery is backed by GoogleTaskDaoImpl. Keep this pairing consistent with the entry
    * in getRequiredTypeConverters.
    */
   @Override
   public GoogleEventQuery getGoogleTaskDao() {
      if (this.googleEventQuery != null) {
         return this.googleEventQuery;
      } else {
         GoogleEventQuery dao;
         synchronized (this) {
            if (this.googleEventQuery == null) {
               this.googleEventQuery = new GoogleTaskDaoImpl(this);
            }

            dao = this.googleEventQuery;
         }

         return dao;
      }
   }

   @Override
   public GoogleTaskGroupDao getGoogleTaskGroupDao() {
      if (this.googleTaskGroupDao != null) {
         return this.googleTaskGroupDao;
      } else {
         GoogleTaskGroupDao dao;
         synchronized (this) {
            if (this.googleTaskGroupDao == null) {
               this.googleTaskGroupDao = new GoogleTaskGroupDaoImpl(this);
            }

            dao = this.googleTaskGroupDao;
         }

         return dao;
      }
   }

   @Override
   public ICloudCalendarDao getICloudCalendarDao() {
      if (this.iCloudCalendarDao != null) {
         return this.iCloudCalendarDao;
      } else {
         ICloudCalendarDao dao;
         synchronized (this) {
            if (this.iCloudCalendarDao == null) {
               this.iCloudCalendarDao = new ICloudCalendarDaoImpl(this);
            }

            dao = this.iCloudCalendarDao;
         }

         return dao;
      }
   }

   @Override
   public ICloudEventDao getICloudEventDao() {
      if (this.iCloudEventDao != null) {
         return this.iCloudEventDao;
      } else {
         ICloudEventDao dao;
         synchronized (this) {
            if (this.iCloudEventDao == null) {
               this.iCloudEventDao = new ICloudEventDaoImpl(this);
            }

            dao = this.iCloudEventDao;
         }

         return dao;
      }
   }

   @Override
   public LocationInfoDao locationDao() {
      if (this.locationDao != null) {
         return this.locationDao;
      } else {
         LocationInfoDao dao;
         synchronized (this) {
            if (this.locationDao == null) {
               this.locationDao = new LocationInfoDaoImpl(this);
            }

            dao = this.locationDao;
         }

         return dao;
      }
   }

   @Override
   public MemoDao memoDao() {
      if (this.memoDao != null) {
         return this.memoDao;
      } else {
         MemoDao dao;
         synchronized (this) {
            if (this.memoDao == null) {
               this.memoDao = new MemoDaoImpl(this);
            }

            dao = this.memoDao;
         }

         return dao;
      }
   }

   @Override
   public MemoGroupDao memoGroupDao() {
      if (this.memoGroupDao != null) {
         return this.memoGroupDao;
      } else {
         MemoGroupDao dao;
         synchronized (this) {
            if (this.memoGroupDao == null) {
               this.memoGroupDao = new MemoGroupDaoImpl(this);
            }

            dao = this.memoGroupDao;
         }

         return dao;
      }
   }

   @Override
   public NotifyMessageDao notifyMessageNewDao() {
      if (this.notifyMessageDao != null) {
         return this.notifyMessageDao;
      } else {
         NotifyMessageDao dao;
         synchronized (this) {
            if (this.notifyMessageDao == null) {
               this.notifyMessageDao = new NotifyMessageDaoImpl(this);
            }

            dao = this.notifyMessageDao;
         }

         return dao;
      }
   }

   @Override
   public OutlookCalendarDao outlookCalendarDao() {
      if (this.outlookCalendarDao != null) {
         return this.outlookCalendarDao;
      } else {
         OutlookCalendarDao dao;
         synchronized (this) {
            if (this.outlookCalendarDao == null) {
               this.outlookCalendarDao = new OutlookCalendarDaoImpl(this);
            }

            dao = this.outlookCalendarDao;
         }

         return dao;
      }
   }

   @Override
   public OutlookCalendarGroupDao outlookCalendarGroupDao() {
      if (this.outlookCalendarGroupDao != null) {
         return this.outlookCalendarGroupDao;
      } else {
         OutlookCalendarGroupDao dao;
         synchronized (this) {
            if (this.outlookCalendarGroupDao == null) {
               this.outlookCalendarGroupDao = new OutlookCalendarGroupDaoImpl(this);
            }

            dao = this.outlookCalendarGroupDao;
         }

         return dao;
      }
   }

   @Override
   public OutlookDao getOutlookEventDao() {
      if (this.outlookDao != null) {
         return this.outlookDao;
      } else {
         OutlookDao dao;
         synchronized (this) {
            if (this.outlookDao == null) {
               this.outlookDao = new OutlookEventDaoImpl(this);
            }

            dao = this.outlookDao;
         }

         return dao;
      }
   }

   @Override
   public SkinEntryDao skinEntryDao() {
      if (this.skinEntryDao != null) {
         return this.skinEntryDao;
      } else {
         SkinEntryDao dao;
         synchronized (this) {
            if (this.skinEntryDao == null) {
               this.skinEntryDao = new SkinEntryDaoImpl(this);
            }

            dao = this.skinEntryDao;
         }

         return dao;
      }
   }

   @Override
   public TaskDao getTaskDao() {
      if (this.taskDao != null) {
         return this.taskDao;
      } else {
         TaskDao dao;
         synchronized (this) {
            if (this.taskDao == null) {
               this.taskDao = new TaskDaoImpl(this);
            }

            dao = this.taskDao;
         }

         return dao;
      }
   }

   @Override
   public TaskGroupDao getTaskGroupDao() {
      if (this.taskGroupDao != null) {
         return this.taskGroupDao;
      } else {
         TaskGroupDao dao;
         synchronized (this) {
            if (this.taskGroupDao == null) {
               this.taskGroupDao = new TaskGroupDaoImpl(this);
            }

            dao = this.taskGroupDao;
         }

         return dao;
      }
   }

   /**
    * Every table named here is watched for changes so observers are notified after writes. A table
    * left out of this list still works, but queries observing it never refresh. The order and
    * names must match the tables created in createAllTables. Both maps are empty because no FTS
    * shadow tables or views are declared.
    */
   @Override
   public InvalidationTracker createInvalidationTracker() {
      HashMap shadowTablesMap = new HashMap(0);
      HashMap viewTables = new HashMap(0);
      // Exactly 29 names, one for each CREATE TABLE in createAllTables; room_master_table is
      // deliberately not tracked.
      return new InvalidationTracker(this, shadowTablesMap, viewTables, "SkinEntry", "EventBean", "EventGroup", "EventExtra", "table_memo", "EventIcs", "EventIcsGroup", "OutlookCalendarGroup", "OutlookCalendar", "OutlookEvent", "ICloudCalendar", "ICloudEvent", "CaldavCalendar", "CaldavEvent", "GoogleCalendar", "GoogleEvent", "TaskBean", "TaskGroup", "ContactExtra", "GoogleTask", "GoogleTaskGroup", "YahooCalendar", "YahooEvent", "NotifyMessageModel", "NotifyMessageNewModel", "DayStickerModel", "table_memo_group", "location_info", "DateItemOrder");
   }

   @Override
   public YahooCalendarDao getYahooCalendarDao() {
      if (this.yahooCalendarDao != null) {
         return this.yahooCalendarDao;
      } else {
          YahooCalendarDao dao;
          synchronized (this) {
              if (this.yahooCalendarDao == null) {
                  this.yahooCalendarDao = new YahooCalendarDaoImpl(this);
              }

              dao = this.yahooCalendarDao;
          }

         return dao;
      }
   }

   /**
    * Builds the open helper that creates, migrates and validates the database file. The identity
    * hash passed after the delegate must equal the value written into room_master_table at
    * creation. Room compares them on open to detect a schema change that had no version bump.
    */
   @Override
   public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
      // The schema version is 50. Raising it without a migration path from the stored version
      // makes Room fail the open, or wipe the data if destructive fallback is configured
      // elsewhere.
      RoomOpenHelper openHelperCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(50) {
         // Creates every table and unique index on a fresh database. The IF NOT EXISTS clauses
         // make a repeated call harmless.
         @Override
         public void createAllTables(SupportSQLiteDatabase db) {
            // SkinEntry keys on an autoincrementing skinKey. The unique index on skinId, created
            // next, rejects a second row with the same non-null skinId. SQLite still allows
            // several NULL skinId rows because the column is nullable.
            db.execSQL("CREATE TABLE IF NOT EXISTS `SkinEntry` (`skinKey` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `type` INTEGER NOT NULL, `skinId` TEXT, `premium` INTEGER NOT NULL, `eventName` TEXT, `light` INTEGER NOT NULL, `hide` INTEGER NOT NULL, `chPrimary` TEXT, `chText` TEXT, `chBg` TEXT, `chDialog` TEXT, `chMainTab` TEXT, `chMineCardBg` TEXT, `chMemoCardBg` TEXT, `chMineBg` TEXT, `chEditBg` TEXT, `drawerImg` TEXT, `drawerBgColor` TEXT, `chLine` TEXT, `zipUrl` TEXT, `invalidateTime` TEXT, `newSkin` INTEGER NOT NULL, `firstShowTime` INTEGER NOT NULL, `downloaded` INTEGER NOT NULL, `coverImg` TEXT, `bgImg` TEXT, `bgImgPaddingBottom` INTEGER NOT NULL, `tabCalImg` TEXT, `tabEventImg` TEXT, `tabMemoImg` TEXT, `tabMineImg` TEXT, `tabType` TEXT, `chCalTypeBg` TEXT, `chCalTopBg` TEXT, `chDrawerTopBg` TEXT, `chTabText` TEXT, `tabSize` INTEGER NOT NULL, `chDragBar` TEXT, `chQuickBg` TEXT, `chWidgetBg` TEXT, `chWidgetTipBg` TEXT, `chPreviewBg` TEXT, `chPicBgDialog` TEXT, `chSpecialBgDialog` TEXT, `chLayoutTopBg` TEXT)");
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_SkinEntry_skinId` ON `SkinEntry` (`skinId`)");
            // The id column is a nullable INTEGER PRIMARY KEY, so inserting NULL lets SQLite
            // assign the rowid. The attendees default must stay byte-for-byte equal to the default
            // expected in onValidateSchema, including the quotes, or validation reports a
            // mismatch.
            db.execSQL("CREATE TABLE IF NOT EXISTS `EventBean` (`groupSyncId` TEXT NOT NULL, `createTime` INTEGER NOT NULL, `randomInt` INTEGER NOT NULL, `start` TEXT NOT NULL, `end` TEXT NOT NULL, `id` INTEGER, `updateTime` INTEGER NOT NULL, `title` TEXT NOT NULL, `description` TEXT NOT NULL, `location` TEXT NOT NULL, `repeat` TEXT, `reminders` TEXT, `countDownReminders` TEXT, `doneInfo` TEXT, `status` INTEGER NOT NULL, `availability` INTEGER NOT NULL, `allDay` INTEGER NOT NULL, `accessLevel` INTEGER NOT NULL, `delete` INTEGER NOT NULL, `fromImportFile` INTEGER NOT NULL, `originalId` TEXT NOT NULL, `originalAllDay` INTEGER NOT NULL, `originalInstanceTime` INTEGER, `iCalUID` TEXT NOT NULL, `ringtoneType` INTEGER NOT NULL, `screenLockStatus` INTEGER NOT NULL, `snoozeTime` INTEGER NOT NULL, `attachments` TEXT, `attendees` TEXT NOT NULL DEFAULT '{\"emails\":[]}', `countDown` INTEGER NOT NULL, `eventColorHex` TEXT NOT NULL, `eventColorFromApp` INTEGER NOT NULL, PRIMARY KEY(`id`))");
            // createTime is unique per event. Two events inserted with the same createTime collide
            // under the DAO's conflict strategy.
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_EventBean_createTime` ON `EventBean` (`createTime`)");
            db.execSQL("CREATE TABLE IF NOT EXISTS `EventGroup` (`groupSyncId` TEXT NOT NULL, `createTime` INTEGER NOT NULL, `title` TEXT NOT NULL, `colorHex` TEXT NOT NULL, `colorFromApp` INTEGER NOT NULL, `checked` INTEGER NOT NULL, `delete` INTEGER NOT NULL, `updateTime` INTEGER NOT NULL, `id` INTEGER, PRIMARY KEY(`id`))");
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_EventGroup_groupSyncId` ON `EventGroup` (`groupSyncId`)");
            db.execSQL("CREATE TABLE IF NOT EXISTS `EventExtra` (`eventUniqueId` TEXT NOT NULL, `id` INTEGER, `doneInfo` TEXT NOT NULL, `ringtoneType` INTEGER NOT NULL, `screenLockStatus` INTEGER NOT NULL, `snoozeTime` INTEGER NOT NULL, `attachments` TEXT NOT NULL, `countDown` INTEGER NOT NULL, `appSpecialInfo` TEXT NOT NULL, PRIMARY KEY(`id`))");
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_EventExtra_eventUniqueId` ON `EventExtra` (`eventUniqueId`)");
            // table_memo is the only table besides SkinEntry and location_info whose id is
            // AUTOINCREMENT NOT NULL. Validation therefore expects notNull=true for its id, unlike
            // the nullable ids elsewhere.
            db.execSQL("CREATE TABLE IF NOT EXISTS `table_memo` (`title` TEXT, `bodyList` TEXT, `createTime` INTEGER NOT NULL, `updateTime` INTEGER NOT NULL, `systemUpdateTime` INTEGER NOT NULL, `pinTime` INTEGER NOT NULL, `isDelete` INTEGER NOT NULL, `groupSyncId` TEXT, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_table_memo_createTime` ON `table_memo` (`createTime`)");
            db.execSQL("CREATE TABLE IF NOT EXISTS `EventIcs` (`groupName` TEXT NOT NULL, `id` INTEGER, `uid` TEXT NOT NULL, `summary` TEXT NOT NULL, `description` TEXT NOT NULL, `created` INTEGER NOT NULL, `dtStart` INTEGER NOT NULL, `dtEnd` INTEGER NOT NULL, `allDay` INTEGER NOT NULL, `location` TEXT NOT NULL, `lastModified` TEXT NOT NULL, `dtStamp` TEXT NOT NULL, `clazz` TEXT NOT NULL, `sequence` INTEGER NOT NULL, `status` TEXT NOT NULL, `transp` TEXT NOT NULL, `eventEndTimezone` TEXT, `eventTimezone` TEXT, `rrule` TEXT NOT NULL, `rdate` TEXT NOT NULL, `exrule` TEXT NOT NULL, `exdate` TEXT NOT NULL, `reminders` TEXT NOT NULL, PRIMARY KEY(`id`))");
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_EventIcs_uid` ON `EventIcs` (`uid`)");
            db.execSQL("CREATE TABLE IF NOT EXISTS `EventIcsGroup` (`downloadId` TEXT NOT NULL, `subscriptionType` INTEGER NOT NULL, `sortType` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, `id` INTEGER, `delete` INTEGER NOT NULL, `checked` INTEGER NOT NULL, `name` TEXT NOT NULL, `uniqueName` TEXT NOT NULL, `version` TEXT NOT NULL, `colorHex` TEXT NOT NULL, `prodId` TEXT NOT NULL, `calScale` TEXT NOT NULL, `method` TEXT NOT NULL, `xWrCalName` TEXT NOT NULL, `xWrCalDesc` TEXT NOT NULL, `xWrTimezone` TEXT NOT NULL, `xPublishedTTL` TEXT NOT NULL, `updateTime` INTEGER NOT NULL, `reminderOn` INTEGER NOT NULL, `reminder` TEXT, `allDayReminder` TEXT, PRIMARY KEY(`id`))");
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_EventIcsGroup_downloadId` ON `EventIcsGroup` (`downloadId`)");
            db.execSQL("CREATE TABLE IF NOT EXISTS `OutlookCalendarGroup` (`accountId` TEXT NOT NULL, `username` TEXT NOT NULL, `calendarGroupId` TEXT NOT NULL, `groupName` TEXT NOT NULL, `changeKey` TEXT NOT NULL, `classIdStr` TEXT NOT NULL, `id` INTEGER, PRIMARY KEY(`id`))");
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_OutlookCalendarGroup_calendarGroupId` ON `OutlookCalendarGroup` (`calendarGroupId`)");
            db.execSQL("CREATE TABLE IF NOT EXISTS `OutlookCalendar` (`accountId` TEXT NOT NULL, `calendarGroupId` TEXT NOT NULL, `calendarId` TEXT NOT NULL, `changeKey` TEXT NOT NULL, `calendarName` TEXT NOT NULL, `id` INTEGER, `checked` INTEGER NOT NULL, `hexColor` TEXT, `colorEnum` TEXT NOT NULL, `owner` TEXT, `isDefaultCalendar` INTEGER, `isRemovable` INTEGER, `canEdit` INTEGER NOT NULL, `canShare` INTEGER NOT NULL, `canViewPrivateItems` INTEGER NOT NULL, `isTallyingResponses` INTEGER, `defaultOnlineMeetingProvider` TEXT, `allowedOnlineMeetingProviders` TEXT NOT NULL, PRIMARY KEY(`id`))");
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_OutlookCalendar_calendarId` ON `OutlookCalendar` (`calendarId`)");
            db.execSQL("CREATE TABLE IF NOT EXISTS `OutlookEvent` (`accountId` TEXT NOT NULL, `calendarGroupId` TEXT NOT NULL, `calendarId` TEXT NOT NULL, `eventId` TEXT NOT NULL, `eventType` TEXT NOT NULL, `start` TEXT NOT NULL, `end` TEXT NOT NULL, `id` INTEGER, `uploadStatus` INTEGER NOT NULL, `iCalUId` TEXT, `subject` TEXT, `contentType` TEXT NOT NULL, `content` TEXT, `bodyPreview` TEXT, `location` TEXT, `recurrence` TEXT, `isAllDay` INTEGER NOT NULL, `isCancelled` INTEGER NOT NULL, `isDraft` INTEGER NOT NULL, `allowNewTimeProposals` INTEGER NOT NULL, `hasAttachments` INTEGER NOT NULL, `hideAttendees` INTEGER NOT NULL, `isOnlineMeeting` INTEGER NOT NULL, `isOrganizer` INTEGER NOT NULL, `isReminderOn` INTEGER NOT NULL, `reminderMinutesBeforeStart` INTEGER, `onlineMeetingProvider` TEXT, `onlineMeetingUrl` TEXT, `webLink` TEXT, `sensitivity` TEXT NOT NULL, `showAs` TEXT NOT NULL, `seriesMasterId` TEXT, `transactionId` TEXT, `importance` TEXT NOT NULL, `ringtoneType` INTEGER NOT NULL, `screenLockStatus` INTEGER NOT NULL, `snoozeTime` INTEGER NOT NULL, `doneInfo` TEXT NOT NULL, `countDown` INTEGER NOT NULL, `appSpecialInfo` TEXT NOT NULL, PRIMARY KEY(`id`))");
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_OutlookEvent_eventId` ON `OutlookEvent` (`eventId`)");
            db.execSQL("CREATE TABLE IF NOT EXISTS `ICloudCalendar` (`userName` TEXT NOT NULL, `icsUrl` TEXT NOT NULL, `displayName` TEXT NOT NULL, `id` INTEGER, `hexColor` TEXT, `checked` INTEGER NOT NULL, `properties` TEXT NOT NULL, `resourceType` TEXT, `resourceHref` TEXT, `resourceLastCheck` INTEGER, PRIMARY KEY(`id`))");
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_ICloudCalendar_icsUrl` ON `ICloudCalendar` (`icsUrl`)");
            db.execSQL("CREATE TABLE IF NOT EXISTS `ICloudEvent` (`userName` TEXT NOT NULL, `calendarId` TEXT NOT NULL, `uid` TEXT NOT NULL, `icsLines` TEXT NOT NULL, `etag` TEXT NOT NULL, `id` INTEGER, `editStatus` INTEGER NOT NULL, PRIMARY KEY(`id`))");
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_ICloudEvent_uid` ON `ICloudEvent` (`uid`)");
            db.execSQL("CREATE TABLE IF NOT EXISTS `CaldavCalendar` (`serverUrl` TEXT NOT NULL, `userName` TEXT NOT NULL, `icsUrl` TEXT NOT NULL, `displayName` TEXT NOT NULL, `id` INTEGER, `hexColor` TEXT, `checked` INTEGER NOT NULL, `properties` TEXT NOT NULL, `resourceType` TEXT, `resourceHref` TEXT, `resourceLastCheck` INTEGER, `accountType` INTEGER NOT NULL, `isEditable` INTEGER NOT NULL, PRIMARY KEY(`id`))");
            // CalDAV calendars are unique per server, user and ICS URL together. The same URL
            // under another user or server is a separate row.
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_CaldavCalendar_serverUrl_userName_icsUrl` ON `CaldavCalendar` (`serverUrl`, `userName`, `icsUrl`)");
            db.execSQL("CREATE TABLE IF NOT EXISTS `CaldavEvent` (`userName` TEXT NOT NULL, `calendarId` TEXT NOT NULL, `uid` TEXT NOT NULL, `icsLines` TEXT NOT NULL, `etag` TEXT NOT NULL, `eventUrl` TEXT NOT NULL, `id` INTEGER, `editStatus` INTEGER NOT NULL, PRIMARY KEY(`id`))");
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_CaldavEvent_uid` ON `CaldavEvent` (`uid`)");
            db.execSQL("CREATE TABLE IF NOT EXISTS `GoogleCalendar` (`accountId` TEXT NOT NULL, `calendarId` TEXT NOT NULL, `id` INTEGER, `kind` TEXT, `accessRole` TEXT, `backgroundColor` TEXT, `colorId` TEXT, `conferenceProperties` TEXT, `defaultReminders` TEXT, `deleted` INTEGER NOT NULL, `description` TEXT, `etag` TEXT, `foregroundColor` TEXT, `hidden` INTEGER NOT NULL, `location` TEXT, `notificationSettings` TEXT, `primary` INTEGER NOT NULL, `selected` INTEGER NOT NULL, `summary` TEXT, `summaryOverride` TEXT, `timeZone` TEXT, `checked` INTEGER NOT NULL, PRIMARY KEY(`id`))");
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_GoogleCalendar_calendarId` ON `GoogleCalendar` (`calendarId`)");
            db.execSQL("CREATE TABLE IF NOT EXISTS `GoogleEvent` (`accountId` TEXT NOT NULL, `calendarId` TEXT NOT NULL, `eventId` TEXT NOT NULL, `id` INTEGER, `anyoneCanAddSelf` INTEGER NOT NULL, `attachments` TEXT, `attendees` TEXT, `attendeesOmitted` INTEGER NOT NULL, `colorId` TEXT, `conferenceData` TEXT, `created` TEXT, `creator` TEXT, `description` TEXT, `end` TEXT, `endTimeUnspecified` INTEGER NOT NULL, `etag` TEXT, `eventType` TEXT, `extendedProperties` TEXT, `gadget` TEXT, `guestsCanInviteOthers` INTEGER NOT NULL, `guestsCanModify` INTEGER NOT NULL, `guestsCanSeeOtherGuests` INTEGER NOT NULL, `hangoutLink` TEXT, `htmlLink` TEXT, `iCalUID` TEXT, `kind` TEXT, `location` TEXT, `locked` INTEGER NOT NULL, `organizer` TEXT, `originalStartTime` TEXT, `privateCopy` INTEGER NOT NULL, `recurrence` TEXT, `recurringEventId` TEXT, `reminders` TEXT, `sequence` INTEGER, `source` TEXT, `start` TEXT, `status` TEXT, `summary` TEXT, `transparency` TEXT, `updated` TEXT, `visibility` TEXT, `uploadStatus` INTEGER NOT NULL, `appSpecialInfo` TEXT NOT NULL, PRIMARY KEY(`id`))");
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_GoogleEvent_eventId` ON `GoogleEvent` (`eventId`)");
            // TaskBean uses createTime itself as the primary key and declares no extra index.
            // Validation at the TaskBean step expects an empty index set.
            db.execSQL("CREATE TABLE IF NOT EXISTS `TaskBean` (`taskGroupId` TEXT NOT NULL, `createTime` INTEGER NOT NULL, `dueDateTime` INTEGER, `dueDateTimeZone` TEXT, `title` TEXT NOT NULL, `description` TEXT NOT NULL, `subTaskList` TEXT NOT NULL, `repeat` TEXT, `reminders` TEXT, `appSpecialInfo` TEXT, `allDay` INTEGER NOT NULL, `delete` INTEGER NOT NULL, `updateTime` INTEGER NOT NULL, `screenLockStatus` INTEGER NOT NULL, `attachments` TEXT, PRIMARY KEY(`createTime`))");
            db.execSQL("CREATE TABLE IF NOT EXISTS `TaskGroup` (`taskGroupId` TEXT NOT NULL, `createTime` INTEGER NOT NULL, `title` TEXT NOT NULL, `colorHex` TEXT NOT NULL, `colorFromApp` INTEGER NOT NULL, `checked` INTEGER NOT NULL, `delete` INTEGER NOT NULL, `updateTime` INTEGER NOT NULL, `id` INTEGER, PRIMARY KEY(`id`))");
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_TaskGroup_taskGroupId` ON `TaskGroup` (`taskGroupId`)");
            db.execSQL("CREATE TABLE IF NOT EXISTS `ContactExtra` (`contactDateDbId` TEXT NOT NULL, `id` INTEGER, `description` TEXT NOT NULL, `appSpecialInfo` TEXT, `eventReminders` TEXT NOT NULL, PRIMARY KEY(`id`))");
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_ContactExtra_contactDateDbId` ON `ContactExtra` (`contactDateDbId`)");
            db.execSQL("CREATE TABLE IF NOT EXISTS `GoogleTask` (`accountId` TEXT NOT NULL, `taskGroupId` TEXT NOT NULL, `taskId` TEXT NOT NULL, `id` INTEGER, `kind` TEXT, `title` TEXT, `due` TEXT, `parent` TEXT, `status` TEXT, `position` TEXT, `notes` TEXT, `hidden` INTEGER NOT NULL, `completed` TEXT, `deleted` INTEGER NOT NULL, `etag` TEXT, `links` TEXT, `selfLink` TEXT, `updated` TEXT, `uploadStatus` INTEGER NOT NULL, `appSpecialInfo` TEXT, `reminders` TEXT, PRIMARY KEY(`id`))");
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_GoogleTask_taskId` ON `GoogleTask` (`taskId`)");
            db.execSQL("CREATE TABLE IF NOT EXISTS `GoogleTaskGroup` (`accountId` TEXT NOT NULL, `taskGroupId` TEXT NOT NULL, `id` INTEGER, `colorHex` TEXT NOT NULL, `title` TEXT NOT NULL, `updated` TEXT, `checked` INTEGER NOT NULL, `kind` TEXT, `etag` TEXT, `selfLink` TEXT, `uploadStatus` INTEGER NOT NULL, PRIMARY KEY(`id`))");
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_GoogleTaskGroup_taskGroupId` ON `GoogleTaskGroup` (`taskGroupId`)");
            db.execSQL("CREATE TABLE IF NOT EXISTS `YahooCalendar` (`accountId` TEXT NOT NULL, `icsUrl` TEXT NOT NULL, `displayName` TEXT NOT NULL, `id` INTEGER, `hexColor` TEXT, `checked` INTEGER NOT NULL, `properties` TEXT NOT NULL, `resourceType` TEXT, `resourceHref` TEXT, `resourceLastCheck` INTEGER, `accountType` INTEGER NOT NULL, `isEditable` INTEGER NOT NULL, PRIMARY KEY(`id`))");
            // Yahoo calendars are unique per account and ICS URL pair.
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_YahooCalendar_accountId_icsUrl` ON `YahooCalendar` (`accountId`, `icsUrl`)");
            db.execSQL("CREATE TABLE IF NOT EXISTS `YahooEvent` (`accountId` TEXT NOT NULL, `calendarId` TEXT NOT NULL, `uid` TEXT NOT NULL, `icsLines` TEXT NOT NULL, `etag` TEXT NOT NULL, `id` INTEGER, `editStatus` INTEGER NOT NULL, PRIMARY KEY(`id`))");
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_YahooEvent_uid` ON `YahooEvent` (`uid`)");
            // title, content and icon are stored as INTEGER, not TEXT. messageType is the primary
            // key, so there is at most one row per message type.
            db.execSQL("CREATE TABLE IF NOT EXISTS `NotifyMessageModel` (`isRead` INTEGER NOT NULL, `isDelete` INTEGER NOT NULL, `priority` INTEGER NOT NULL, `title` INTEGER NOT NULL, `content` INTEGER NOT NULL, `icon` INTEGER NOT NULL, `messageType` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, PRIMARY KEY(`messageType`))");
            // Same keying as NotifyMessageModel: one row per messageType.
            db.execSQL("CREATE TABLE IF NOT EXISTS `NotifyMessageNewModel` (`isRead` INTEGER NOT NULL, `isDelete` INTEGER NOT NULL, `priority` INTEGER NOT NULL, `messageType` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, `readTime` INTEGER NOT NULL, PRIMARY KEY(`messageType`))");
            // One sticker row per dayDate, the primary key. dayDateInt is stored alongside it but
            // is not unique.
            db.execSQL("CREATE TABLE IF NOT EXISTS `DayStickerModel` (`dayDate` INTEGER NOT NULL, `dayDateInt` INTEGER NOT NULL, `stickerName` TEXT NOT NULL, `createTime` INTEGER NOT NULL, `updateTime` INTEGER NOT NULL, `isDelete` INTEGER NOT NULL, PRIMARY KEY(`dayDate`))");
            db.execSQL("CREATE TABLE IF NOT EXISTS `table_memo_group` (`groupSyncId` TEXT NOT NULL, `createTime` INTEGER NOT NULL, `title` TEXT NOT NULL, `delete` INTEGER NOT NULL, `updateTime` INTEGER NOT NULL, `id` INTEGER, PRIMARY KEY(`id`))");
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_table_memo_group_groupSyncId` ON `table_memo_group` (`groupSyncId`)");
            db.execSQL("CREATE TABLE IF NOT EXISTS `location_info` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `location` TEXT NOT NULL, `createTime` INTEGER NOT NULL, `isDeleted` INTEGER NOT NULL, `userSelected` INTEGER NOT NULL)");
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_location_info_location` ON `location_info` (`location`)");
            // One ordering row per dayDateInt. itemKeysJson holds the ordered item keys for that
            // day as text.
            db.execSQL("CREATE TABLE IF NOT EXISTS `DateItemOrder` (`dayDateInt` INTEGER NOT NULL, `baseSortType` INTEGER NOT NULL, `orderEpoch` INTEGER NOT NULL, `itemKeysJson` TEXT NOT NULL, `updateTime` INTEGER NOT NULL, PRIMARY KEY(`dayDateInt`))");
            // room_master_table holds the identity hash Room checks on open.
            db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
            // The fixed id 42 and INSERT OR REPLACE keep exactly one row. Rewriting it replaces
            // the stored hash instead of adding another row. The hash must equal the first string
            // passed to RoomOpenHelper below.
            db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '054b2f3b06b045faa3e79314e52cd73a')");
         }

         // Drops every table created above, used when the schema is rebuilt destructively.
         // Registered callbacks are told only after all tables are gone. A table added to
         // createAllTables but not here survives the wipe with stale data.
         @Override
         public void dropAllTables(SupportSQLiteDatabase db) {
            db.execSQL("DROP TABLE IF EXISTS `SkinEntry`");
            db.execSQL("DROP TABLE IF EXISTS `EventBean`");
            db.execSQL("DROP TABLE IF EXISTS `EventGroup`");
            db.execSQL("DROP TABLE IF EXISTS `EventExtra`");
            db.execSQL("DROP TABLE IF EXISTS `table_memo`");
            db.execSQL("DROP TABLE IF EXISTS `EventIcs`");
            db.execSQL("DROP TABLE IF EXISTS `EventIcsGroup`");
            db.execSQL("DROP TABLE IF EXISTS `OutlookCalendarGroup`");
            db.execSQL("DROP TABLE IF EXISTS `OutlookCalendar`");
            db.execSQL("DROP TABLE IF EXISTS `OutlookEvent`");
            db.execSQL("DROP TABLE IF EXISTS `ICloudCalendar`");
            db.execSQL("DROP TABLE IF EXISTS `ICloudEvent`");
            db.execSQL("DROP TABLE IF EXISTS `CaldavCalendar`");
            db.execSQL("DROP TABLE IF EXISTS `CaldavEvent`");
            db.execSQL("DROP TABLE IF EXISTS `GoogleCalendar`");
            db.execSQL("DROP TABLE IF EXISTS `GoogleEvent`");
            db.execSQL("DROP TABLE IF EXISTS `TaskBean`");
            db.execSQL("DROP TABLE IF EXISTS `TaskGroup`");
            db.execSQL("DROP TABLE IF EXISTS `ContactExtra`");
            db.execSQL("DROP TABLE IF EXISTS `GoogleTask`");
            db.execSQL("DROP TABLE IF EXISTS `GoogleTaskGroup`");
            db.execSQL("DROP TABLE IF EXISTS `YahooCalendar`");
            db.execSQL("DROP TABLE IF EXISTS `YahooEvent`");
            db.execSQL("DROP TABLE IF EXISTS `NotifyMessageModel`");
            db.execSQL("DROP TABLE IF EXISTS `NotifyMessageNewModel`");
            db.execSQL("DROP TABLE IF EXISTS `DayStickerModel`");
            db.execSQL("DROP TABLE IF EXISTS `table_memo_group`");
            db.execSQL("DROP TABLE IF EXISTS `location_info`");
            db.execSQL("DROP TABLE IF EXISTS `DateItemOrder`");
            // mCallbacks may be null when no callback was registered, hence the guard before
            // iterating. The same applies in onCreate and onOpen.
            List callbacks = AppDatabase_Impl.this.mCallbacks;
            if (callbacks != null) {
               Iterator iterator = callbacks.iterator();

               while (iterator.hasNext()) {
                  ((RoomDatabase.Callback) iterator.next()).onDestructiveMigration(db);
               }
            }
         }

         // Runs after createAllTables on a brand-new database. It only forwards to registered
         // callbacks.
         @Override
         public void onCreate(SupportSQLiteDatabase db) {
            List callbacks = AppDatabase_Impl.this.mCallbacks;
            if (callbacks != null) {
               Iterator iterator = callbacks.iterator();

               while (iterator.hasNext()) {
                  ((RoomDatabase.Callback) iterator.next()).onCreate(db);
               }
            }
         }

         // mDatabase must be set before the invalidation tracker is initialised. The tracker
         // installs its bookkeeping on that database. User callbacks run last so they see a fully
         // wired database.
         @Override
         public void onOpen(SupportSQLiteDatabase db) {
            AppDatabase_Impl.this.mDatabase = db;
            AppDatabase_Impl.this.internalInitInvalidationTracker(db);
            List callbacks = AppDatabase_Impl.this.mCallbacks;
            if (callbacks != null) {
               Iterator iterator = callbacks.iterator();

               while (iterator.hasNext()) {
                  ((RoomDatabase.Callback) iterator.next()).onOpen(db);
               }
            }
         }

         // Nothing has to happen before migrations run.
         @Override
         public void onPreMigrate(SupportSQLiteDatabase db) {
         }

         // Removes leftover FTS synchronisation triggers after a migration. No FTS tables are
         // declared in this schema, so the call only clears stale triggers.
         @Override
         public void onPostMigrate(SupportSQLiteDatabase db) {
            DBUtil.dropFtsSyncTriggers(db);
         }

         // Compares each table's expected schema with the one found in the database.
         @Override
         public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
            // Tables are checked one at a time in a fixed order, and the first mismatch returns at
            // once with an expected-versus-found description. Only when all 29 match is the result
            // valid. Each Column takes name, SQLite type, notNull, primary-key position (0 for
            // none, 1 for the key), default value and origin. Map capacities equal each table's
            // column count.
            HashMap columns = new HashMap(45);
            // skinKey is the primary key (position 1) and notNull. The AUTOINCREMENT NOT NULL
            // declaration makes SQLite report it as non-null.
            columns.put("skinKey", new TableInfo.Column("skinKey", "INTEGER", true, 1, null, 1));
            columns.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, 1));
            columns.put("skinId", new TableInfo.Column("skinId", "TEXT", false, 0, null, 1));
            columns.put("premium", new TableInfo.Column("premium", "INTEGER", true, 0, null, 1));
            columns.put("eventName", new TableInfo.Column("eventName", "TEXT", false, 0, null, 1));
            columns.put("light", new TableInfo.Column("light", "INTEGER", true, 0, null, 1));
            columns.put("hide", new TableInfo.Column("hide", "INTEGER", true, 0, null, 1));
            columns.put("chPrimary", new TableInfo.Column("chPrimary", "TEXT", false, 0, null, 1));
            columns.put("chText", new TableInfo.Column("chText", "TEXT", false, 0, null, 1));
            columns.put("chBg", new TableInfo.Column("chBg", "TEXT", false, 0, null, 1));
            columns.put("chDialog", new TableInfo.Column("chDialog", "TEXT", false, 0, null, 1));
            columns.put("chMainTab", new TableInfo.Column("chMainTab", "TEXT", false, 0, null, 1));
            columns.put("chMineCardBg", new TableInfo.Column("chMineCardBg", "TEXT", false, 0, null, 1));
            columns.put("chMemoCardBg", new TableInfo.Column("chMemoCardBg", "TEXT", false, 0, null, 1));
            columns.put("chMineBg", new TableInfo.Column("chMineBg", "TEXT", false, 0, null, 1));
            columns.put("chEditBg", new TableInfo.Column("chEditBg", "TEXT", false, 0, null, 1));
            columns.put("drawerImg", new TableInfo.Column("drawerImg", "TEXT", false, 0, null, 1));
            columns.put("drawerBgColor", new TableInfo.Column("drawerBgColor", "TEXT", false, 0, null, 1));
            columns.put("chLine", new TableInfo.Column("chLine", "TEXT", false, 0, null, 1));
            columns.put("zipUrl", new TableInfo.Column("zipUrl", "TEXT", false, 0, null, 1));
            columns.put("invalidateTime", new TableInfo.Column("invalidateTime", "TEXT", false, 0, null, 1));
            columns.put("newSkin", new TableInfo.Column("newSkin", "INTEGER", true, 0, null, 1));
            columns.put("firstShowTime", new TableInfo.Column("firstShowTime", "INTEGER", true, 0, null, 1));
            columns.put("downloaded", new TableInfo.Column("downloaded", "INTEGER", true, 0, null, 1));
            columns.put("coverImg", new TableInfo.Column("coverImg", "TEXT", false, 0, null, 1));
            columns.put("bgImg", new TableInfo.Column("bgImg", "TEXT", false, 0, null, 1));
           columns.put("bgImgPaddingBottom", new TableInfo.Column("bgImgPaddingBottom", "INTEGER", true, 0, null, 1));
           columns.put("tabCalImg", new TableInfo.Column("tabCalImg", "TEXT", false, 0, null, 1));
           columns.put("tabEventImg", new TableInfo.Column("tabEventImg", "TEXT", false, 0, null, 1));
           columns.put("tabMemoImg", new TableInfo.Column("tabMemoImg", "TEXT", false, 0, null, 1));
           columns.put("tabMineImg", new TableInfo.Column("tabMineImg", "TEXT", false, 0, null, 1));
           columns.put("tabType", new TableInfo.Column("tabType", "TEXT", false, 0, null, 1));
           columns.put("chCalTypeBg", new TableInfo.Column("chCalTypeBg", "TEXT", false, 0, null, 1));
           columns.put("chCalTopBg", new TableInfo.Column("chCalTopBg", "TEXT", false, 0, null, 1));
           columns.put("chDrawerTopBg", new TableInfo.Column("chDrawerTopBg", "TEXT", false, 0, null, 1));
           columns.put("chTabText", new TableInfo.Column("chTabText", "TEXT", false, 0, null, 1));
           columns.put("tabSize", new TableInfo.Column("tabSize", "INTEGER", true, 0, null, 1));
           columns.put("chDragBar", new TableInfo.Column("chDragBar", "TEXT", false, 0, null, 1));
           columns.put("chQuickBg", new TableInfo.Column("chQuickBg", "TEXT", false, 0, null, 1));
           columns.put("chWidgetBg", new TableInfo.Column("chWidgetBg", "TEXT", false, 0, null, 1));
           columns.put("chWidgetTipBg", new TableInfo.Column("chWidgetTipBg", "TEXT", false, 0, null, 1));
           columns.put("chPreviewBg", new TableInfo.Column("chPreviewBg", "TEXT", false, 0, null, 1));
           columns.put("chPicBgDialog", new TableInfo.Column("chPicBgDialog", "TEXT", false, 0, null, 1));
           columns.put("chSpecialBgDialog", new TableInfo.Column("chSpecialBgDialog", "TEXT", false, 0, null, 1));
            columns.put("chLayoutTopBg", new TableInfo.Column("chLayoutTopBg", "TEXT", false, 0, null, 1));
            // SkinEntry has no foreign keys. Its single index must be unique, on skinId ascending,
            // and named exactly as in createAllTables.
            HashSet foreignKeys = new HashSet(0);
            HashSet indices = new HashSet(1);
            indices.add(new TableInfo.Index("index_SkinEntry_skinId", true, Arrays.asList("skinId"), Arrays.asList("ASC")));
            TableInfo expected = new TableInfo("SkinEntry", columns, foreignKeys, indices);
            TableInfo existing = TableInfo.read(db, "SkinEntry");
            // TableInfo.read inspects the live table. A missing table, or any differing column,
            // type, nullability, key position, default or index, makes this comparison fail.
            if (!expected.equals(existing)) {
               return new RoomOpenHelper.ValidationResult(false, "SkinEntry(com.lorberio.resimpl.skin.data.SkinEntry).\n Expected:\n" + expected + "\n Found:\n" + existing);
            } else {
               columns = new HashMap(32);
               columns.put("groupSyncId", new TableInfo.Column("groupSyncId", "TEXT", true, 0, null, 1));
               columns.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0, null, 1));
               columns.put("randomInt", new TableInfo.Column("randomInt", "INTEGER", true, 0, null, 1));
               columns.put("start", new TableInfo.Column("start", "TEXT", true, 0, null, 1));
               columns.put("end", new TableInfo.Column("end", "TEXT", true, 0, null, 1));
               // A nullable INTEGER PRIMARY KEY reports notNull=false with key position 1. The
               // same holds for every id declared without NOT NULL below.
               columns.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, 1));
               columns.put("updateTime", new TableInfo.Column("updateTime", "INTEGER", true, 0, null, 1));
               columns.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, 1));
               columns.put("description", new TableInfo.Column("description", "TEXT", true, 0, null, 1));
               columns.put("location", new TableInfo.Column("location", "TEXT", true, 0, null, 1));
               columns.put("repeat", new TableInfo.Column("repeat", "TEXT", false, 0, null, 1));
               columns.put("reminders", new TableInfo.Column("reminders", "TEXT", false, 0, null, 1));
               columns.put("countDownReminders", new TableInfo.Column("countDownReminders", "TEXT", false, 0, null, 1));
               columns.put("doneInfo", new TableInfo.Column("doneInfo", "TEXT", false, 0, null, 1));
               columns.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, 1));
               columns.put("availability", new TableInfo.Column("availability", "INTEGER", true, 0, null, 1));
               columns.put("allDay", new TableInfo.Column("allDay", "INTEGER", true, 0, null, 1));
               columns.put("accessLevel", new TableInfo.Column("accessLevel", "INTEGER", true, 0, null, 1));
               columns.put("delete", new TableInfo.Column("delete", "INTEGER", true, 0, null, 1));
               columns.put("fromImportFile", new TableInfo.Column("fromImportFile", "INTEGER", true, 0, null, 1));
               columns.put("originalId", new TableInfo.Column("originalId", "TEXT", true, 0, null, 1));
               columns.put("originalAllDay", new TableInfo.Column("originalAllDay", "INTEGER", true, 0, null, 1));
               columns.put("originalInstanceTime", new TableInfo.Column("originalInstanceTime", "INTEGER", false, 0, null, 1));
               columns.put("iCalUID", new TableInfo.Column("iCalUID", "TEXT", true, 0, null, 1));
               columns.put("ringtoneType", new TableInfo.Column("ringtoneType", "INTEGER", true, 0, null, 1));
               columns.put("screenLockStatus", new TableInfo.Column("screenLockStatus", "INTEGER", true, 0, null, 1));
               columns.put("snoozeTime", new TableInfo.Column("snoozeTime", "INTEGER", true, 0, null, 1));
               columns.put("attachments", new TableInfo.Column("attachments", "TEXT", false, 0, null, 1));
               // The expected default is the SQL literal with its surrounding single quotes,
               // matching the DEFAULT clause in createAllTables.
               columns.put("attendees", new TableInfo.Column("attendees", "TEXT", true, 0, "'{\"emails\":[]}'", 1));
               columns.put("countDown", new TableInfo.Column("countDown", "INTEGER", true, 0, null, 1));
               columns.put("eventColorHex", new TableInfo.Column("eventColorHex", "TEXT", true, 0, null, 1));
               columns.put("eventColorFromApp", new TableInfo.Column("eventColorFromApp", "INTEGER", true, 0, null, 1));
               foreignKeys = new HashSet(0);
               indices = new HashSet(1);
               indices.add(new TableInfo.Index("index_EventBean_createTime", true, Arrays.asList("createTime"), Arrays.asList("ASC")));
               expected = new TableInfo("EventBean", columns, foreignKeys, indices);
               existing = TableInfo.read(db, "EventBean");
               if (!expected.equals(existing)) {
                  return new RoomOpenHelper.ValidationResult(false, "EventBean(com.ralrazo.aurora.database.event.data.EventBean).\n Expected:\n" + expected + "\n Found:\n" + existing);
               } else {
                  columns = new HashMap(9);
                  columns.put("groupSyncId", new TableInfo.Column("groupSyncId", "TEXT", true, 0, null, 1));
                  columns.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0, null, 1));
                  columns.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, 1));
                  columns.put("colorHex", new TableInfo.Column("colorHex", "TEXT", true, 0, null, 1));
                  columns.put("colorFromApp", new TableInfo.Column("colorFromApp", "INTEGER", true, 0, null, 1));
                  columns.put("checked", new TableInfo.Column("checked", "INTEGER", true, 0, null, 1));
                  columns.put("delete", new TableInfo.Column("delete", "INTEGER", true, 0, null, 1));
                  columns.put("updateTime", new TableInfo.Column("updateTime", "INTEGER", true, 0, null, 1));
                  columns.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, 1));
                  foreignKeys = new HashSet(0);
                  indices = new HashSet(1);
                  indices.add(new TableInfo.Index("index_EventGroup_groupSyncId", true, Arrays.asList("groupSyncId"), Arrays.asList("ASC")));
                  expected = new TableInfo("EventGroup", columns, foreignKeys, indices);
                  existing = TableInfo.read(db, "EventGroup");
                  if (!expected.equals(existing)) {
                     return new RoomOpenHelper.ValidationResult(false, "EventGroup(com.ralrazo.aurora.database.event.data.EventGroup).\n Expected:\n" + expected + "\n Found:\n" + existing);
                  } else {
                     columns = new HashMap(9);
                     columns.put("eventUniqueId", new TableInfo.Column("eventUniqueId", "TEXT", true, 0, null, 1));
                     columns.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, 1));
                     columns.put("doneInfo", new TableInfo.Column("doneInfo", "TEXT", true, 0, null, 1));
                     columns.put("ringtoneType", new TableInfo.Column("ringtoneType", "INTEGER", true, 0, null, 1));
                     columns.put("screenLockStatus", new TableInfo.Column("screenLockStatus", "INTEGER", true, 0, null, 1));
                     columns.put("snoozeTime", new TableInfo.Column("snoozeTime", "INTEGER", true, 0, null, 1));
                     columns.put("attachments", new TableInfo.Column("attachments", "TEXT", true, 0, null, 1));
                     columns.put("countDown", new TableInfo.Column("countDown", "INTEGER", true, 0, null, 1));
                     columns.put("appSpecialInfo", new TableInfo.Column("appSpecialInfo", "TEXT", true, 0, null, 1));
                     foreignKeys = new HashSet(0);
                     indices = new HashSet(1);
                     indices.add(new TableInfo.Index("index_EventExtra_eventUniqueId", true, Arrays.asList("eventUniqueId"), Arrays.asList("ASC")));
                     expected = new TableInfo("EventExtra", columns, foreignKeys, indices);
                     existing = TableInfo.read(db, "EventExtra");
                     if (!expected.equals(existing)) {
                        return new RoomOpenHelper.ValidationResult(false, "EventExtra(com.ralrazo.aurora.database.event.data.EventExtra).\n Expected:\n" + expected + "\n Found:\n" + existing);
                     } else {
                        columns = new HashMap(9);
                        columns.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
                        columns.put("bodyList", new TableInfo.Column("bodyList", "TEXT", false, 0, null, 1));
                        columns.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0, null, 1));
                        columns.put("updateTime", new TableInfo.Column("updateTime", "INTEGER", true, 0, null, 1));
                        columns.put("systemUpdateTime", new TableInfo.Column("systemUpdateTime", "INTEGER", true, 0, null, 1));
                        columns.put("pinTime", new TableInfo.Column("pinTime", "INTEGER", true, 0, null, 1));
                        columns.put("isDelete", new TableInfo.Column("isDelete", "INTEGER", true, 0, null, 1));
                        columns.put("groupSyncId", new TableInfo.Column("groupSyncId", "TEXT", false, 0, null, 1));
                        // table_memo's id was declared NOT NULL, so notNull=true here, unlike the
                        // other tables' ids.
                        columns.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                        foreignKeys = new HashSet(0);
                        indices = new HashSet(1);
                        indices.add(new TableInfo.Index("index_table_memo_createTime", true, Arrays.asList("createTime"), Arrays.asList("ASC")));
                        expected = new TableInfo("table_memo", columns, foreignKeys, indices);
                        existing = TableInfo.read(db, "table_memo");
                        if (!expected.equals(existing)) {
                           return new RoomOpenHelper.ValidationResult(false, "table_memo(com.ralrazo.aurora.database.memo.MemoEntity).\n Expected:\n" + expected + "\n Found:\n" + existing);
                        } else {
                           columns = new HashMap(23);
                           columns.put("groupName", new TableInfo.Column("groupName", "TEXT", true, 0, null, 1));
                           columns.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, 1));
                           columns.put("uid", new TableInfo.Column("uid", "TEXT", true, 0, null, 1));
                           columns.put("summary", new TableInfo.Column("summary", "TEXT", true, 0, null, 1));
                           columns.put("description", new TableInfo.Column("description", "TEXT", true, 0, null, 1));
                           columns.put("created", new TableInfo.Column("created", "INTEGER", true, 0, null, 1));
                           columns.put("dtStart", new TableInfo.Column("dtStart", "INTEGER", true, 0, null, 1));
                           columns.put("dtEnd", new TableInfo.Column("dtEnd", "INTEGER", true, 0, null, 1));
                           columns.put("allDay", new TableInfo.Column("allDay", "INTEGER", true, 0, null, 1));
                           columns.put("location", new TableInfo.Column("location", "TEXT", true, 0, null, 1));
                           columns.put("lastModified", new TableInfo.Column("lastModified", "TEXT", true, 0, null, 1));
                           columns.put("dtStamp", new TableInfo.Column("dtStamp", "TEXT", true, 0, null, 1));
                           columns.put("clazz", new TableInfo.Column("clazz", "TEXT", true, 0, null, 1));
                           columns.put("sequence", new TableInfo.Column("sequence", "INTEGER", true, 0, null, 1));
                           columns.put("status", new TableInfo.Column("status", "TEXT", true, 0, null, 1));
                           columns.put("transp", new TableInfo.Column("transp", "TEXT", true, 0, null, 1));
                           columns.put("eventEndTimezone", new TableInfo.Column("eventEndTimezone", "TEXT", false, 0, null, 1));
                           columns.put("eventTimezone", new TableInfo.Column("eventTimezone", "TEXT", false, 0, null, 1));
                           columns.put("rrule", new TableInfo.Column("rrule", "TEXT", true, 0, null, 1));
                           columns.put("rdate", new TableInfo.Column("rdate", "TEXT", true, 0, null, 1));
                           columns.put("exrule", new TableInfo.Column("exrule", "TEXT", true, 0, null, 1));
                           columns.put("exdate", new TableInfo.Column("exdate", "TEXT", true, 0, null, 1));
                           columns.put("reminders", new TableInfo.Column("reminders", "TEXT", true, 0, null, 1));
                           foreignKeys = new HashSet(0);
                           indices = new HashSet(1);
                           indices.add(new TableInfo.Index("index_EventIcs_uid", true, Arrays.asList("uid"), Arrays.asList("ASC")));
                           expected = new TableInfo("EventIcs", columns, foreignKeys, indices);
                           existing = TableInfo.read(db, "EventIcs");
                           if (!expected.equals(existing)) {
                              return new RoomOpenHelper.ValidationResult(false, "EventIcs(com.ralrazo.aurora.database.event.data.EventIcs).\n Expected:\n" + expected + "\n Found:\n" + existing);
                           } else {
                              columns = new HashMap(22);
                              columns.put("downloadId", new TableInfo.Column("downloadId", "TEXT", true, 0, null, 1));
                              columns.put("subscriptionType", new TableInfo.Column("subscriptionType", "INTEGER", true, 0, null, 1));
                              columns.put("sortType", new TableInfo.Column("sortType", "INTEGER", true, 0, null, 1));
                              columns.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0, null, 1));
                              columns.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, 1));
                              columns.put("delete", new TableInfo.Column("delete", "INTEGER", true, 0, null, 1));
                              columns.put("checked", new TableInfo.Column("checked", "INTEGER", true, 0, null, 1));
                              columns.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
                              columns.put("uniqueName", new TableInfo.Column("uniqueName", "TEXT", true, 0, null, 1));
                              columns.put("version", new TableInfo.Column("version", "TEXT", true, 0, null, 1));
                              columns.put("colorHex", new TableInfo.Column("colorHex", "TEXT", true, 0, null, 1));
                              columns.put("prodId", new TableInfo.Column("prodId", "TEXT", true, 0, null, 1));
                              columns.put("calScale", new TableInfo.Column("calScale", "TEXT", true, 0, null, 1));
                              columns.put("method", new TableInfo.Column("method", "TEXT", true, 0, null, 1));
                              columns.put("xWrCalName", new TableInfo.Column("xWrCalName", "TEXT", true, 0, null, 1));
                              columns.put("xWrCalDesc", new TableInfo.Column("xWrCalDesc", "TEXT", true, 0, null, 1));
                              columns.put("xWrTimezone", new TableInfo.Column("xWrTimezone", "TEXT", true, 0, null, 1));
                              columns.put("xPublishedTTL", new TableInfo.Column("xPublishedTTL", "TEXT", true, 0, null, 1));
                              columns.put("updateTime", new TableInfo.Column("updateTime", "INTEGER", true, 0, null, 1));
                              columns.put("reminderOn", new TableInfo.Column("reminderOn", "INTEGER", true, 0, null, 1));
                              columns.put("reminder", new TableInfo.Column("reminder", "TEXT", false, 0, null, 1));
                              columns.put("allDayReminder", new TableInfo.Column("allDayReminder", "TEXT", false, 0, null, 1));
                              foreignKeys = new HashSet(0);
                              indices = new HashSet(1);
                              indices.add(new TableInfo.Index("index_EventIcsGroup_downloadId", true, Arrays.asList("downloadId"), Arrays.asList("ASC")));
                              expected = new TableInfo("EventIcsGroup", columns, foreignKeys, indices);
                              existing = TableInfo.read(db, "EventIcsGroup");
                              if (!expected.equals(existing)) {
                                 return new RoomOpenHelper.ValidationResult(false, "EventIcsGroup(com.ralrazo.aurora.database.event.data.EventIcsGroup).\n Expected:\n" + expected + "\n Found:\n" + existing);
                              } else {
                                 columns = new HashMap(7);
                                 columns.put("accountId", new TableInfo.Column("accountId", "TEXT", true, 0, null, 1));
                                 columns.put("username", new TableInfo.Column("username", "TEXT", true, 0, null, 1));
                                 columns.put("calendarGroupId", new TableInfo.Column("calendarGroupId", "TEXT", true, 0, null, 1));
                                 columns.put("groupName", new TableInfo.Column("groupName", "TEXT", true, 0, null, 1));
                                 columns.put("changeKey", new TableInfo.Column("changeKey", "TEXT", true, 0, null, 1));
                                 columns.put("classIdStr", new TableInfo.Column("classIdStr", "TEXT", true, 0, null, 1));
                                 columns.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, 1));
                                 foreignKeys = new HashSet(0);
                                 indices = new HashSet(1);
                                 indices.add(new TableInfo.Index("index_OutlookCalendarGroup_calendarGroupId", true, Arrays.asList("calendarGroupId"), Arrays.asList("ASC")));
                                 expected = new TableInfo("OutlookCalendarGroup", columns, foreignKeys, indices);
                                 existing = TableInfo.read(db, "OutlookCalendarGroup");
                                 if (!expected.equals(existing)) {
                                    return new RoomOpenHelper.ValidationResult(
                                       false,
                                       "OutlookCalendarGroup(com.ralrazo.aurora.database.outlook.data.OutlookCalendarGroup).\n Expected:\n" + expected + "\n Found:\n" + existing
                                    );
                                 } else {
                                    columns = new HashMap(18);
                                    columns.put("accountId", new TableInfo.Column("accountId", "TEXT", true, 0, null, 1));
                                    columns.put("calendarGroupId", new TableInfo.Column("calendarGroupId", "TEXT", true, 0, null, 1));
                                    columns.put("calendarId", new TableInfo.Column("calendarId", "TEXT", true, 0, null, 1));
                                    columns.put("changeKey", new TableInfo.Column("changeKey", "TEXT", true, 0, null, 1));
                                    columns.put("calendarName", new TableInfo.Column("calendarName", "TEXT", true, 0, null, 1));
                                    columns.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, 1));
                                    columns.put("checked", new TableInfo.Column("checked", "INTEGER", true, 0, null, 1));
                                    columns.put("hexColor", new TableInfo.Column("hexColor", "TEXT", false, 0, null, 1));
                                    columns.put("colorEnum", new TableInfo.Column("colorEnum", "TEXT", true, 0, null, 1));
                                    columns.put("owner", new TableInfo.Column("owner", "TEXT", false, 0, null, 1));
                                    columns.put("isDefaultCalendar", new TableInfo.Column("isDefaultCalendar", "INTEGER", false, 0, null, 1));
                                    columns.put("isRemovable", new TableInfo.Column("isRemovable", "INTEGER", false, 0, null, 1));
                                    columns.put("canEdit", new TableInfo.Column("canEdit", "INTEGER", true, 0, null, 1));
                                    columns.put("canShare", new TableInfo.Column("canShare", "INTEGER", true, 0, null, 1));
                                    columns.put("canViewPrivateItems", new TableInfo.Column("canViewPrivateItems", "INTEGER", true, 0, null, 1));
                                    columns.put("isTallyingResponses", new TableInfo.Column("isTallyingResponses", "INTEGER", false, 0, null, 1));
                                    columns.put("defaultOnlineMeetingProvider", new TableInfo.Column("defaultOnlineMeetingProvider", "TEXT", false, 0, null, 1));
                                    columns.put("allowedOnlineMeetingProviders", new TableInfo.Column("allowedOnlineMeetingProviders", "TEXT", true, 0, null, 1));
                                    foreignKeys = new HashSet(0);
                                    indices = new HashSet(1);
                                    indices.add(new TableInfo.Index("index_OutlookCalendar_calendarId", true, Arrays.asList("calendarId"), Arrays.asList("ASC")));
                                    expected = new TableInfo("OutlookCalendar", columns, foreignKeys, indices);
                                    existing = TableInfo.read(db, "OutlookCalendar");
                                    if (!expected.equals(existing)) {
                                       return new RoomOpenHelper.ValidationResult(
                                          false,
                                          "OutlookCalendar(com.ralrazo.aurora.database.outlook.data.OutlookCalendar).\n Expected:\n" + expected + "\n Found:\n" + existing
                                       );
                                    } else {
                                       columns = new HashMap(40);
                                       columns.put("accountId", new TableInfo.Column("accountId", "TEXT", true, 0, null, 1));
                                       columns.put("calendarGroupId", new TableInfo.Column("calendarGroupId", "TEXT", true, 0, null, 1));
                                       columns.put("calendarId", new TableInfo.Column("calendarId", "TEXT", true, 0, null, 1));
                                       columns.put("eventId", new TableInfo.Column("eventId", "TEXT", true, 0, null, 1));
                                       columns.put("eventType", new TableInfo.Column("eventType", "TEXT", true, 0, null, 1));
                                       columns.put("start", new TableInfo.Column("start", "TEXT", true, 0, null, 1));
                                       columns.put("end", new TableInfo.Column("end", "TEXT", true, 0, null, 1));
                                       columns.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, 1));
                                       columns.put("uploadStatus", new TableInfo.Column("uploadStatus", "INTEGER", true, 0, null, 1));
                                       columns.put("iCalUId", new TableInfo.Column("iCalUId", "TEXT", false, 0, null, 1));
                                       columns.put("subject", new TableInfo.Column("subject", "TEXT", false, 0, null, 1));
                                       columns.put("contentType", new TableInfo.Column("contentType", "TEXT", true, 0, null, 1));
                                       columns.put("content", new TableInfo.Column("content", "TEXT", false, 0, null, 1));
                                       columns.put("bodyPreview", new TableInfo.Column("bodyPreview", "TEXT", false, 0, null, 1));
                                       columns.put("location", new TableInfo.Column("location", "TEXT", false, 0, null, 1));
                                       columns.put("recurrence", new TableInfo.Column("recurrence", "TEXT", false, 0, null, 1));
                                       columns.put("isAllDay", new TableInfo.Column("isAllDay", "INTEGER", true, 0, null, 1));
                                       columns.put("isCancelled", new TableInfo.Column("isCancelled", "INTEGER", true, 0, null, 1));
                                       columns.put("isDraft", new TableInfo.Column("isDraft", "INTEGER", true, 0, null, 1));
                                       columns.put("allowNewTimeProposals", new TableInfo.Column("allowNewTimeProposals", "INTEGER", true, 0, null, 1));
                                       columns.put("hasAttachments", new TableInfo.Column("hasAttachments", "INTEGER", true, 0, null, 1));
                                       columns.put("hideAttendees", new TableInfo.Column("hideAttendees", "INTEGER", true, 0, null, 1));
                                       columns.put("isOnlineMeeting", new TableInfo.Column("isOnlineMeeting", "INTEGER", true, 0, null, 1));
                                       columns.put("isOrganizer", new TableInfo.Column("isOrganizer", "INTEGER", true, 0, null, 1));
                                       columns.put("isReminderOn", new TableInfo.Column("isReminderOn", "INTEGER", true, 0, null, 1));
                                       columns.put("reminderMinutesBeforeStart", new TableInfo.Column("reminderMinutesBeforeStart", "INTEGER", false, 0, null, 1));
                                       columns.put("onlineMeetingProvider", new TableInfo.Column("onlineMeetingProvider", "TEXT", false, 0, null, 1));
                                       columns.put("onlineMeetingUrl", new TableInfo.Column("onlineMeetingUrl", "TEXT", false, 0, null, 1));
                                       columns.put("webLink", new TableInfo.Column("webLink", "TEXT", false, 0, null, 1));
                                       columns.put("sensitivity", new TableInfo.Column("sensitivity", "TEXT", true, 0, null, 1));
                                       columns.put("showAs", new TableInfo.Column("showAs", "TEXT", true, 0, null, 1));
                                       columns.put("seriesMasterId", new TableInfo.Column("seriesMasterId", "TEXT", false, 0, null, 1));
                                       columns.put("transactionId", new TableInfo.Column("transactionId", "TEXT", false, 0, null, 1));
                                       columns.put("importance", new TableInfo.Column("importance", "TEXT", true, 0, null, 1));
                                       columns.put("ringtoneType", new TableInfo.Column("ringtoneType", "INTEGER", true, 0, null, 1));
                                       columns.put("screenLockStatus", new TableInfo.Column("screenLockStatus", "INTEGER", true, 0, null, 1));
                                       columns.put("snoozeTime", new TableInfo.Column("snoozeTime", "INTEGER", true, 0, null, 1));
                                       columns.put("doneInfo", new TableInfo.Column("doneInfo", "TEXT", true, 0, null, 1));
                                       columns.put("countDown", new TableInfo.Column("countDown", "INTEGER", true, 0, null, 1));
                                       columns.put("appSpecialInfo", new TableInfo.Column("appSpecialInfo", "TEXT", true, 0, null, 1));
                                       foreignKeys = new HashSet(0);
                                       indices = new HashSet(1);
                                       indices.add(new TableInfo.Index("index_OutlookEvent_eventId", true, Arrays.asList("eventId"), Arrays.asList("ASC")));
                                       expected = new TableInfo("OutlookEvent", columns, foreignKeys, indices);
                                       existing = TableInfo.read(db, "OutlookEvent");
                                       if (!expected.equals(existing)) {
                                          return new RoomOpenHelper.ValidationResult(
                                             false, "OutlookEvent(com.ralrazo.aurora.database.outlook.data.OutlookEvent).\n Expected:\n" + expected + "\n Found:\n" + existing
                                          );
                                       } else {
                                          columns = new HashMap(10);
                                          columns.put("userName", new TableInfo.Column("userName", "TEXT", true, 0, null, 1));
                                          columns.put("icsUrl", new TableInfo.Column("icsUrl", "TEXT", true, 0, null, 1));
                                          columns.put("displayName", new TableInfo.Column("displayName", "TEXT", true, 0, null, 1));
                                          columns.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, 1));
                                          columns.put("hexColor", new TableInfo.Column("hexColor", "TEXT", false, 0, null, 1));
                                          columns.put("checked", new TableInfo.Column("checked", "INTEGER", true, 0, null, 1));
                                          columns.put("properties", new TableInfo.Column("properties", "TEXT", true, 0, null, 1));
                                          columns.put("resourceType", new TableInfo.Column("resourceType", "TEXT", false, 0, null, 1));
                                          columns.put("resourceHref", new TableInfo.Column("resourceHref", "TEXT", false, 0, null, 1));
                                          columns.put("resourceLastCheck", new TableInfo.Column("resourceLastCheck", "INTEGER", false, 0, null, 1));
                                          foreignKeys = new HashSet(0);
                                          indices = new HashSet(1);
                                          indices.add(new TableInfo.Index("index_ICloudCalendar_icsUrl", true, Arrays.asList("icsUrl"), Arrays.asList("ASC")));
                                          expected = new TableInfo("ICloudCalendar", columns, foreignKeys, indices);
                                          existing = TableInfo.read(db, "ICloudCalendar");
                                          if (!expected.equals(existing)) {
                                             return new RoomOpenHelper.ValidationResult(
                                                false,
                                                "ICloudCalendar(com.ralrazo.aurora.database.icloud.data.ICloudCalendar).\n Expected:\n" + expected + "\n Found:\n" + existing
                                             );
                                          } else {
                                             columns = new HashMap(7);
                                             columns.put("userName", new TableInfo.Column("userName", "TEXT", true, 0, null, 1));
                                             columns.put("calendarId", new TableInfo.Column("calendarId", "TEXT", true, 0, null, 1));
                                             columns.put("uid", new TableInfo.Column("uid", "TEXT", true, 0, null, 1));
                                             columns.put("icsLines", new TableInfo.Column("icsLines", "TEXT", true, 0, null, 1));
                                             columns.put("etag", new TableInfo.Column("etag", "TEXT", true, 0, null, 1));
                                             columns.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, 1));
                                             columns.put("editStatus", new TableInfo.Column("editStatus", "INTEGER", true, 0, null, 1));
                                             foreignKeys = new HashSet(0);
                                             indices = new HashSet(1);
                                             indices.add(new TableInfo.Index("index_ICloudEvent_uid", true, Arrays.asList("uid"), Arrays.asList("ASC")));
                                             expected = new TableInfo("ICloudEvent", columns, foreignKeys, indices);
                                             existing = TableInfo.read(db, "ICloudEvent");
                                             if (!expected.equals(existing)) {
                                                return new RoomOpenHelper.ValidationResult(
                                                   false, "ICloudEvent(com.ralrazo.aurora.database.icloud.data.ICloudEvent).\n Expected:\n" + expected + "\n Found:\n" + existing
                                                );
                                             } else {
                                                columns = new HashMap(13);
                                                columns.put("serverUrl", new TableInfo.Column("serverUrl", "TEXT", true, 0, null, 1));
                                                columns.put("userName", new TableInfo.Column("userName", "TEXT", true, 0, null, 1));
                                                columns.put("icsUrl", new TableInfo.Column("icsUrl", "TEXT", true, 0, null, 1));
                                                columns.put("displayName", new TableInfo.Column("displayName", "TEXT", true, 0, null, 1));
                                                columns.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, 1));
                                                columns.put("hexColor", new TableInfo.Column("hexColor", "TEXT", false, 0, null, 1));
                                                columns.put("checked", new TableInfo.Column("checked", "INTEGER", true, 0, null, 1));
                                                columns.put("properties", new TableInfo.Column("properties", "TEXT", true, 0, null, 1));
                                                columns.put("resourceType", new TableInfo.Column("resourceType", "TEXT", false, 0, null, 1));
                                                columns.put("resourceHref", new TableInfo.Column("resourceHref", "TEXT", false, 0, null, 1));
                                                columns.put("resourceLastCheck", new TableInfo.Column("resourceLastCheck", "INTEGER", false, 0, null, 1));
                                                columns.put("accountType", new TableInfo.Column("accountType", "INTEGER", true, 0, null, 1));
                                                columns.put("isEditable", new TableInfo.Column("isEditable", "INTEGER", true, 0, null, 1));
                                                foreignKeys = new HashSet(0);
                                                indices = new HashSet(1);
                                                // The composite index lists its columns in the same
                                                // order as the CREATE INDEX statement. A different
                                                // order counts as a different index.
                                                indices.add(
                                                   new TableInfo.Index(
                                                      "index_CaldavCalendar_serverUrl_userName_icsUrl",
                                                      true,
                                                      Arrays.asList("serverUrl", "userName", "icsUrl"),
                                                      Arrays.asList("ASC", "ASC", "ASC")
                                                   )
                                                );
                                                expected = new TableInfo("CaldavCalendar", columns, foreignKeys, indices);
                                                existing = TableInfo.read(db, "CaldavCalendar");
                                                if (!expected.equals(existing)) {
                                                   return new RoomOpenHelper.ValidationResult(
                                                      false,
                                                      "CaldavCalendar(com.ralrazo.aurora.database.caldav.data.CaldavCalendar).\n Expected:\n" + expected + "\n Found:\n" + existing
                                                   );
                                                } else {
                                                   columns = new HashMap(8);
                                                   columns.put("userName", new TableInfo.Column("userName", "TEXT", true, 0, null, 1));
                                                   columns.put("calendarId", new TableInfo.Column("calendarId", "TEXT", true, 0, null, 1));
                                                   columns.put("uid", new TableInfo.Column("uid", "TEXT", true, 0, null, 1));
                                                   columns.put("icsLines", new TableInfo.Column("icsLines", "TEXT", true, 0, null, 1));
                                                   columns.put("etag", new TableInfo.Column("etag", "TEXT", true, 0, null, 1));
                                                   columns.put("eventUrl", new TableInfo.Column("eventUrl", "TEXT", true, 0, null, 1));
                                                   columns.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, 1));
                                                   columns.put("editStatus", new TableInfo.Column("editStatus", "INTEGER", true, 0, null, 1));
                                                   foreignKeys = new HashSet(0);
                                                   indices = new HashSet(1);
                                                   indices.add(new TableInfo.Index("index_CaldavEvent_uid", true, Arrays.asList("uid"), Arrays.asList("ASC")));
                                                   expected = new TableInfo("CaldavEvent", columns, foreignKeys, indices);
                                                   existing = TableInfo.read(db, "CaldavEvent");
                                                   if (!expected.equals(existing)) {
                                                      return new RoomOpenHelper.ValidationResult(
                                                         false,
                                                         "CaldavEvent(com.ralrazo.aurora.database.caldav.data.CaldavEvent).\n Expected:\n" + expected + "\n Found:\n" + existing
                                                      );
                                                   } else {
                                                      columns = new HashMap(22);
                                                      columns.put("accountId", new TableInfo.Column("accountId", "TEXT", true, 0, null, 1));
                                                      columns.put("calendarId", new TableInfo.Column("calendarId", "TEXT", true, 0, null, 1));
                                                      columns.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, 1));
                                                      columns.put("kind", new TableInfo.Column("kind", "TEXT", false, 0, null, 1));
                                                      columns.put("accessRole", new TableInfo.Column("accessRole", "TEXT", false, 0, null, 1));
                                                      columns.put("backgroundColor", new TableInfo.Column("backgroundColor", "TEXT", false, 0, null, 1));
                                                      columns.put("colorId", new TableInfo.Column("colorId", "TEXT", false, 0, null, 1));
                                                      columns.put("conferenceProperties", new TableInfo.Column("conferenceProperties", "TEXT", false, 0, null, 1));
                                                      columns.put("defaultReminders", new TableInfo.Column("defaultReminders", "TEXT", false, 0, null, 1));
                                                      columns.put("deleted", new TableInfo.Column("deleted", "INTEGER", true, 0, null, 1));
                                                      columns.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, 1));
                                                      columns.put("etag", new TableInfo.Column("etag", "TEXT", false, 0, null, 1));
                                                      columns.put("foregroundColor", new TableInfo.Column("foregroundColor", "TEXT", false, 0, null, 1));
                                                      columns.put("hidden", new TableInfo.Column("hidden", "INTEGER", true, 0, null, 1));
                                                      columns.put("location", new TableInfo.Column("location", "TEXT", false, 0, null, 1));
                                                      columns.put("notificationSettings", new TableInfo.Column("notificationSettings", "TEXT", false, 0, null, 1));
                                                      columns.put("primary", new TableInfo.Column("primary", "INTEGER", true, 0, null, 1));
                                                      columns.put("selected", new TableInfo.Column("selected", "INTEGER", true, 0, null, 1));
                                                      columns.put("summary", new TableInfo.Column("summary", "TEXT", false, 0, null, 1));
                                                      columns.put("summaryOverride", new TableInfo.Column("summaryOverride", "TEXT", false, 0, null, 1));
                                                      columns.put("timeZone", new TableInfo.Column("timeZone", "TEXT", false, 0, null, 1));
                                                      columns.put("checked", new TableInfo.Column("checked", "INTEGER", true, 0, null, 1));
                                                      foreignKeys = new HashSet(0);
                                                      indices = new HashSet(1);
                                                      indices.add(new TableInfo.Index("index_GoogleCalendar_calendarId", true, Arrays.asList("calendarId"), Arrays.asList("ASC")));
                                                      expected = new TableInfo("GoogleCalendar", columns, foreignKeys, indices);
                                                      existing = TableInfo.read(db, "GoogleCalendar");
                                                      if (!expected.equals(existing)) {
                                                         return new RoomOpenHelper.ValidationResult(
                                                            false,
                                                            "GoogleCalendar(com.ralrazo.aurora.database.google.data.GoogleCalendar).\n Expected:\n" + expected + "\n Found:\n" + existing
                                                         );
                                                      } else {
                                                         columns = new HashMap(44);
                                                         columns.put("accountId", new TableInfo.Column("accountId", "TEXT", true, 0, null, 1));
                                                         columns.put("calendarId", new TableInfo.Column("calendarId", "TEXT", true, 0, null, 1));
                                                         columns.put("eventId", new TableInfo.Column("eventId", "TEXT", true, 0, null, 1));
                                                         columns.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, 1));
                                                         columns.put("anyoneCanAddSelf", new TableInfo.Column("anyoneCanAddSelf", "INTEGER", true, 0, null, 1));
                                                         columns.put("attachments", new TableInfo.Column("attachments", "TEXT", false, 0, null, 1));
                                                         columns.put("attendees", new TableInfo.Column("attendees", "TEXT", false, 0, null, 1));
                                                         columns.put("attendeesOmitted", new TableInfo.Column("attendeesOmitted", "INTEGER", true, 0, null, 1));
                                                         columns.put("colorId", new TableInfo.Column("colorId", "TEXT", false, 0, null, 1));
                                                         columns.put("conferenceData", new TableInfo.Column("conferenceData", "TEXT", false, 0, null, 1));
                                                         columns.put("created", new TableInfo.Column("created", "TEXT", false, 0, null, 1));
                                                         columns.put("creator", new TableInfo.Column("creator", "TEXT", false, 0, null, 1));
                                                         columns.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, 1));
                                                         columns.put("end", new TableInfo.Column("end", "TEXT", false, 0, null, 1));
                                                         columns.put("endTimeUnspecified", new TableInfo.Column("endTimeUnspecified", "INTEGER", true, 0, null, 1));
                                                         columns.put("etag", new TableInfo.Column("etag", "TEXT", false, 0, null, 1));
                                                         columns.put("eventType", new TableInfo.Column("eventType", "TEXT", false, 0, null, 1));
                                                         columns.put("extendedProperties", new TableInfo.Column("extendedProperties", "TEXT", false, 0, null, 1));
                                                         columns.put("gadget", new TableInfo.Column("gadget", "TEXT", false, 0, null, 1));
                                                         columns.put("guestsCanInviteOthers", new TableInfo.Column("guestsCanInviteOthers", "INTEGER", true, 0, null, 1));
                                                         columns.put("guestsCanModify", new TableInfo.Column("guestsCanModify", "INTEGER", true, 0, null, 1));
                                                         columns.put("guestsCanSeeOtherGuests", new TableInfo.Column("guestsCanSeeOtherGuests", "INTEGER", true, 0, null, 1));
                                                         columns.put("hangoutLink", new TableInfo.Column("hangoutLink", "TEXT", false, 0, null, 1));
                                                         columns.put("htmlLink", new TableInfo.Column("htmlLink", "TEXT", false, 0, null, 1));
                                                         columns.put("iCalUID", new TableInfo.Column("iCalUID", "TEXT", false, 0, null, 1));
                                                         columns.put("kind", new TableInfo.Column("kind", "TEXT", false, 0, null, 1));
                                                         columns.put("location", new TableInfo.Column("location", "TEXT", false, 0, null, 1));
                                                         columns.put("locked", new TableInfo.Column("locked", "INTEGER", true, 0, null, 1));
                                                         columns.put("organizer", new TableInfo.Column("organizer", "TEXT", false, 0, null, 1));
                                                         columns.put("originalStartTime", new TableInfo.Column("originalStartTime", "TEXT", false, 0, null, 1));
                                                         columns.put("privateCopy", new TableInfo.Column("privateCopy", "INTEGER", true, 0, null, 1));
                                                         columns.put("recurrence", new TableInfo.Column("recurrence", "TEXT", false, 0, null, 1));
                                                         columns.put("recurringEventId", new TableInfo.Column("recurringEventId", "TEXT", false, 0, null, 1));
                                                         columns.put("reminders", new TableInfo.Column("reminders", "TEXT", false, 0, null, 1));
                                                         columns.put("sequence", new TableInfo.Column("sequence", "INTEGER", false, 0, null, 1));
                                                         columns.put("source", new TableInfo.Column("source", "TEXT", false, 0, null, 1));
                                                         columns.put("start", new TableInfo.Column("start", "TEXT", false, 0, null, 1));
                                                         columns.put("status", new TableInfo.Column("status", "TEXT", false, 0, null, 1));
                                                         columns.put("summary", new TableInfo.Column("summary", "TEXT", false, 0, null, 1));
                                                         columns.put("transparency", new TableInfo.Column("transparency", "TEXT", false, 0, null, 1));
                                                         columns.put("updated", new TableInfo.Column("updated", "TEXT", false, 0, null, 1));
                                                         columns.put("visibility", new TableInfo.Column("visibility", "TEXT", false, 0, null, 1));
                                                         columns.put("uploadStatus", new TableInfo.Column("uploadStatus", "INTEGER", true, 0, null, 1));
                                                         columns.put("appSpecialInfo", new TableInfo.Column("appSpecialInfo", "TEXT", true, 0, null, 1));
                                                         foreignKeys = new HashSet(0);
                                                         indices = new HashSet(1);
                                                         indices.add(new TableInfo.Index("index_GoogleEvent_eventId", true, Arrays.asList("eventId"), Arrays.asList("ASC")));
                                                         expected = new TableInfo("GoogleEvent", columns, foreignKeys, indices);
                                                         existing = TableInfo.read(db, "GoogleEvent");
                                                         if (!expected.equals(existing)) {
                                                            return new RoomOpenHelper.ValidationResult(
                                                               false,
                                                               "GoogleEvent(com.ralrazo.aurora.database.google.data.GoogleEvent).\n Expected:\n" + expected + "\n Found:\n" + existing
                                                            );
                                                         } else {
                                                            columns = new HashMap(15);
                                                            columns.put("taskGroupId", new TableInfo.Column("taskGroupId", "TEXT", true, 0, null, 1));
                                                            // createTime is TaskBean's primary key, position 1,
                                                            // and notNull.
                                                            columns.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 1, null, 1));
                                                            columns.put("dueDateTime", new TableInfo.Column("dueDateTime", "INTEGER", false, 0, null, 1));
                                                            columns.put("dueDateTimeZone", new TableInfo.Column("dueDateTimeZone", "TEXT", false, 0, null, 1));
                                                            columns.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, 1));
                                                            columns.put("description", new TableInfo.Column("description", "TEXT", true, 0, null, 1));
                                                            columns.put("subTaskList", new TableInfo.Column("subTaskList", "TEXT", true, 0, null, 1));
                                                            columns.put("repeat", new TableInfo.Column("repeat", "TEXT", false, 0, null, 1));
                                                            columns.put("reminders", new TableInfo.Column("reminders", "TEXT", false, 0, null, 1));
                                                            columns.put("appSpecialInfo", new TableInfo.Column("appSpecialInfo", "TEXT", false, 0, null, 1));
                                                            columns.put("allDay", new TableInfo.Column("allDay", "INTEGER", true, 0, null, 1));
                                                            columns.put("delete", new TableInfo.Column("delete", "INTEGER", true, 0, null, 1));
                                                            columns.put("updateTime", new TableInfo.Column("updateTime", "INTEGER", true, 0, null, 1));
                                                            columns.put("screenLockStatus", new TableInfo.Column("screenLockStatus", "INTEGER", true, 0, null, 1));
                                                            columns.put("attachments", new TableInfo.Column("attachments", "TEXT", false, 0, null, 1));
                                                            foreignKeys = new HashSet(0);
                                                            // An empty index set: TaskBean declares no index, so
                                                            // any index found on the live table fails
                                                            // validation.
                                                            indices = new HashSet(0);
                                                            expected = new TableInfo("TaskBean", columns, foreignKeys, indices);
                                                            existing = TableInfo.read(db, "TaskBean");
                                                            if (!expected.equals(existing)) {
                                                               return new RoomOpenHelper.ValidationResult(
                                                                  false,
                                                                  "TaskBean(com.ralrazo.aurora.database.task.data.TaskBean).\n Expected:\n" + expected + "\n Found:\n" + existing
                                                               );
                                                            } else {
                                                               columns = new HashMap(9);
                                                               columns.put("taskGroupId", new TableInfo.Column("taskGroupId", "TEXT", true, 0, null, 1));
                                                               columns.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0, null, 1));
                                                               columns.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, 1));
                                                               columns.put("colorHex", new TableInfo.Column("colorHex", "TEXT", true, 0, null, 1));
                                                               columns.put("colorFromApp", new TableInfo.Column("colorFromApp", "INTEGER", true, 0, null, 1));
                                                               columns.put("checked", new TableInfo.Column("checked", "INTEGER", true, 0, null, 1));
                                                               columns.put("delete", new TableInfo.Column("delete", "INTEGER", true, 0, null, 1));
                                                               columns.put("updateTime", new TableInfo.Column("updateTime", "INTEGER", true, 0, null, 1));
                                                               columns.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, 1));
                                                               foreignKeys = new HashSet(0);
                                                               indices = new HashSet(1);
                                                               indices.add(new TableInfo.Index("index_TaskGroup_taskGroupId", true, Arrays.asList("taskGroupId"), Arrays.asList("ASC")));
                                                               expected = new TableInfo("TaskGroup", columns, foreignKeys, indices);
                                                               existing = TableInfo.read(db, "TaskGroup");
                                                               if (!expected.equals(existing)) {
                                                                  return new RoomOpenHelper.ValidationResult(
                                                                     false,
                                                                     "TaskGroup(com.ralrazo.aurora.database.task.data.TaskGroup).\n Expected:\n" + expected + "\n Found:\n" + existing
                                                                  );
                                                               } else {
                                                                  columns = new HashMap(5);
                                                                  columns.put("contactDateDbId", new TableInfo.Column("contactDateDbId", "TEXT", true, 0, null, 1));
                                                                  columns.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, 1));
                                                                  columns.put("description", new TableInfo.Column("description", "TEXT", true, 0, null, 1));
                                                                  columns.put("appSpecialInfo", new TableInfo.Column("appSpecialInfo", "TEXT", false, 0, null, 1));
                                                                  columns.put("eventReminders", new TableInfo.Column("eventReminders", "TEXT", true, 0, null, 1));
                                                                  foreignKeys = new HashSet(0);
                                                                  indices = new HashSet(1);
                                                                  indices.add(new TableInfo.Index("index_ContactExtra_contactDateDbId", true, Arrays.asList("contactDateDbId"), Arrays.asList("ASC")));
                                                                  expected = new TableInfo("ContactExtra", columns, foreignKeys, indices);
                                                                  existing = TableInfo.read(db, "ContactExtra");
                                                                  if (!expected.equals(existing)) {
                                                                     return new RoomOpenHelper.ValidationResult(
                                                                        false,
                                                                        "ContactExtra(com.ralrazo.aurora.database.contact.data.ContactExtra).\n Expected:\n" + expected + "\n Found:\n" + existing
                                                                     );
                                                                  } else {
                                                                     columns = new HashMap(21);
                                                                     columns.put("accountId", new TableInfo.Column("accountId", "TEXT", true, 0, null, 1));
                                                                     columns.put("taskGroupId", new TableInfo.Column("taskGroupId", "TEXT", true, 0, null, 1));
                                                                     columns.put("taskId", new TableInfo.Column("taskId", "TEXT", true, 0, null, 1));
                                                                     columns.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, 1));
                                                                     columns.put("kind", new TableInfo.Column("kind", "TEXT", false, 0, null, 1));
                                                                     columns.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
                                                                     columns.put("due", new TableInfo.Column("due", "TEXT", false, 0, null, 1));
                                                                     columns.put("parent", new TableInfo.Column("parent", "TEXT", false, 0, null, 1));
                                                                     columns.put("status", new TableInfo.Column("status", "TEXT", false, 0, null, 1));
                                                                     columns.put("position", new TableInfo.Column("position", "TEXT", false, 0, null, 1));
                                                                     columns.put("notes", new TableInfo.Column("notes", "TEXT", false, 0, null, 1));
                                                                     columns.put("hidden", new TableInfo.Column("hidden", "INTEGER", true, 0, null, 1));
                                                                     columns.put("completed", new TableInfo.Column("completed", "TEXT", false, 0, null, 1));
                                                                     columns.put("deleted", new TableInfo.Column("deleted", "INTEGER", true, 0, null, 1));
                                                                     columns.put("etag", new TableInfo.Column("etag", "TEXT", false, 0, null, 1));
                                                                     columns.put("links", new TableInfo.Column("links", "TEXT", false, 0, null, 1));
                                                                     columns.put("selfLink", new TableInfo.Column("selfLink", "TEXT", false, 0, null, 1));
                                                                     columns.put("updated", new TableInfo.Column("updated", "TEXT", false, 0, null, 1));
                                                                     columns.put("uploadStatus", new TableInfo.Column("uploadStatus", "INTEGER", true, 0, null, 1));
                                                                     columns.put("appSpecialInfo", new TableInfo.Column("appSpecialInfo", "TEXT", false, 0, null, 1));
                                                                     columns.put("reminders", new TableInfo.Column("reminders", "TEXT", false, 0, null, 1));
                                                                     foreignKeys = new HashSet(0);
                                                                     indices = new HashSet(1);
                                                                     indices.add(new TableInfo.Index("index_GoogleTask_taskId", true, Arrays.asList("taskId"), Arrays.asList("ASC")));
                                                                     expected = new TableInfo("GoogleTask", columns, foreignKeys, indices);
                                                                     existing = TableInfo.read(db, "GoogleTask");
                                                                     if (!expected.equals(existing)) {
                                                                        return new RoomOpenHelper.ValidationResult(
                                                                           false, "GoogleTask(com.ralrazo.aurora.database.google.data.GoogleTask).\n Expected:\n" + expected + "\n Found:\n" + existing
                                                                        );
                                                                     } else {
                                                                        columns = new HashMap(11);
                                                                        columns.put("accountId", new TableInfo.Column("accountId", "TEXT", true, 0, null, 1));
                                                                        columns.put("taskGroupId", new TableInfo.Column("taskGroupId", "TEXT", true, 0, null, 1));
                                                                        columns.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, 1));
                                                                        columns.put("colorHex", new TableInfo.Column("colorHex", "TEXT", true, 0, null, 1));
                                                                        columns.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, 1));
                                                                        columns.put("updated", new TableInfo.Column("updated", "TEXT", false, 0, null, 1));
                                                                        columns.put("checked", new TableInfo.Column("checked", "INTEGER", true, 0, null, 1));
                                                                        columns.put("kind", new TableInfo.Column("kind", "TEXT", false, 0, null, 1));
                                                                        columns.put("etag", new TableInfo.Column("etag", "TEXT", false, 0, null, 1));
                                                                        columns.put("selfLink", new TableInfo.Column("selfLink", "TEXT", false, 0, null, 1));
                                                                        columns.put("uploadStatus", new TableInfo.Column("uploadStatus", "INTEGER", true, 0, null, 1));
                                                                        foreignKeys = new HashSet(0);
                                                                        indices = new HashSet(1);
                                                                        indices.add(new TableInfo.Index("index_GoogleTaskGroup_taskGroupId", true, Arrays.asList("taskGroupId"), Arrays.asList("ASC")));
                                                                        expected = new TableInfo("GoogleTaskGroup", columns, foreignKeys, indices);
                                                                        existing = TableInfo.read(db, "GoogleTaskGroup");
                                                                        if (!expected.equals(existing)) {
                                                                           return new RoomOpenHelper.ValidationResult(
                                                                              false,
                                                                              "GoogleTaskGroup(com.ralrazo.aurora.database.google.data.GoogleTaskGroup).\n Expected:\n" + expected + "\n Found:\n" + existing
                                                                           );
                                                                        } else {
                                                                           columns = new HashMap(12);
                                                                           columns.put("accountId", new TableInfo.Column("accountId", "TEXT", true, 0, null, 1));
                                                                           columns.put("icsUrl", new TableInfo.Column("icsUrl", "TEXT", true, 0, null, 1));
                                                                           columns.put("displayName", new TableInfo.Column("displayName", "TEXT", true, 0, null, 1));
                                                                           columns.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, 1));
                                                                           columns.put("hexColor", new TableInfo.Column("hexColor", "TEXT", false, 0, null, 1));
                                                                           columns.put("checked", new TableInfo.Column("checked", "INTEGER", true, 0, null, 1));
                                                                           columns.put("properties", new TableInfo.Column("properties", "TEXT", true, 0, null, 1));
                                                                           columns.put("resourceType", new TableInfo.Column("resourceType", "TEXT", false, 0, null, 1));
                                                                           columns.put("resourceHref", new TableInfo.Column("resourceHref", "TEXT", false, 0, null, 1));
                                                                           columns.put("resourceLastCheck", new TableInfo.Column("resourceLastCheck", "INTEGER", false, 0, null, 1));
                                                                           columns.put("accountType", new TableInfo.Column("accountType", "INTEGER", true, 0, null, 1));
                                                                           columns.put("isEditable", new TableInfo.Column("isEditable", "INTEGER", true, 0, null, 1));
                                                                           foreignKeys = new HashSet(0);
                                                                           indices = new HashSet(1);
                                                                           indices.add(
                                                                              new TableInfo.Index(
                                                                                 "index_YahooCalendar_accountId_icsUrl", true, Arrays.asList("accountId", "icsUrl"), Arrays.asList("ASC", "ASC")
                                                                              )
                                                                           );
                                                                           expected = new TableInfo("YahooCalendar", columns, foreignKeys, indices);
                                                                           existing = TableInfo.read(db, "YahooCalendar");
                                                                           if (!expected.equals(existing)) {
                                                                              return new RoomOpenHelper.ValidationResult(
                                                                                 false,
                                                                                 "YahooCalendar(com.ralrazo.aurora.database.yahoo.data.YahooCalendar).\n Expected:\n" + expected + "\n Found:\n" + existing
                                                                              );
                                                                           } else {
                                                                              columns = new HashMap(7);
                                                                              columns.put("accountId", new TableInfo.Column("accountId", "TEXT", true, 0, null, 1));
                                                                              columns.put("calendarId", new TableInfo.Column("calendarId", "TEXT", true, 0, null, 1));
                                                                              columns.put("uid", new TableInfo.Column("uid", "TEXT", true, 0, null, 1));
                                                                              columns.put("icsLines", new TableInfo.Column("icsLines", "TEXT", true, 0, null, 1));
                                                                              columns.put("etag", new TableInfo.Column("etag", "TEXT", true, 0, null, 1));
                                                                              columns.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, 1));
                                                                              columns.put("editStatus", new TableInfo.Column("editStatus", "INTEGER", true, 0, null, 1));
                                                                              foreignKeys = new HashSet(0);
                                                                              indices = new HashSet(1);
                                                                              indices.add(new TableInfo.Index("index_YahooEvent_uid", true, Arrays.asList("uid"), Arrays.asList("ASC")));
                                                                              expected = new TableInfo("YahooEvent", columns, foreignKeys, indices);
                                                                              existing = TableInfo.read(db, "YahooEvent");
                                                                              if (!expected.equals(existing)) {
                                                                                 return new RoomOpenHelper.ValidationResult(
                                                                                    false,
                                                                                    "YahooEvent(com.ralrazo.aurora.database.yahoo.data.YahooEvent).\n Expected:\n" + expected + "\n Found:\n" + existing
                                                                                 );
                                                                              } else {
                                                                                 columns = new HashMap(8);
                                                                                 columns.put("isRead", new TableInfo.Column("isRead", "INTEGER", true, 0, null, 1));
                                                                                 columns.put("isDelete", new TableInfo.Column("isDelete", "INTEGER", true, 0, null, 1));
                                                                                 columns.put("priority", new TableInfo.Column("priority", "INTEGER", true, 0, null, 1));
                                                                                 // Expected as INTEGER to match the CREATE statement,
                                                                                 // even though the names suggest text.
                                                                                 columns.put("title", new TableInfo.Column("title", "INTEGER", true, 0, null, 1));
                                                                                 columns.put("content", new TableInfo.Column("content", "INTEGER", true, 0, null, 1));
                                                                                 columns.put("icon", new TableInfo.Column("icon", "INTEGER", true, 0, null, 1));
                                                                                 columns.put("messageType", new TableInfo.Column("messageType", "INTEGER", true, 1, null, 1));
                                                                                 columns.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0, null, 1));
                                                                                 foreignKeys = new HashSet(0);
                                                                                 indices = new HashSet(0);
                                                                                 expected = new TableInfo("NotifyMessageModel", columns, foreignKeys, indices);
                                                                                 existing = TableInfo.read(db, "NotifyMessageModel");
                                                                                 if (!expected.equals(existing)) {
                                                                                    return new RoomOpenHelper.ValidationResult(
                                                                                       false,
                                                                                       "NotifyMessageModel(com.ralrazo.aurora.database.message.NotifyMessageModel).\n Expected:\n"
                                                                                          + expected
                                                                                          + "\n Found:\n"
                                                                                          + existing
                                                                                    );
                                                                                 } else {
                                                                                    columns = new HashMap(6);
                                                                                    columns.put("isRead", new TableInfo.Column("isRead", "INTEGER", true, 0, null, 1));
                                                                                    columns.put("isDelete", new TableInfo.Column("isDelete", "INTEGER", true, 0, null, 1));
                                                                                    columns.put("priority", new TableInfo.Column("priority", "INTEGER", true, 0, null, 1));
                                                                                    columns.put("messageType", new TableInfo.Column("messageType", "INTEGER", true, 1, null, 1));
                                                                                    columns.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0, null, 1));
                                                                                    columns.put("readTime", new TableInfo.Column("readTime", "INTEGER", true, 0, null, 1));
                                                                                    foreignKeys = new HashSet(0);
                                                                                    indices = new HashSet(0);
                                                                                    expected = new TableInfo("NotifyMessageNewModel", columns, foreignKeys, indices);
                                                                                    existing = TableInfo.read(db, "NotifyMessageNewModel");
                                                                                    if (!expected.equals(existing)) {
                                                                                       return new RoomOpenHelper.ValidationResult(
                                                                                          false,
                                                                                          "NotifyMessageNewModel(com.ralrazo.aurora.database.message.NotifyMessageNewModel).\n Expected:\n"
                                                                                             + expected
                                                                                             + "\n Found:\n"
                                                                                             + existing
                                                                                       );
                                                                                    } else {
                                                                                       columns = new HashMap(6);
                                                                                       columns.put("dayDate", new TableInfo.Column("dayDate", "INTEGER", true, 1, null, 1));
                                                                                       columns.put("dayDateInt", new TableInfo.Column("dayDateInt", "INTEGER", true, 0, null, 1));
                                                                                       columns.put("stickerName", new TableInfo.Column("stickerName", "TEXT", true, 0, null, 1));
                                                                                       columns.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0, null, 1));
                                                                                       columns.put("updateTime", new TableInfo.Column("updateTime", "INTEGER", true, 0, null, 1));
                                                                                       columns.put("isDelete", new TableInfo.Column("isDelete", "INTEGER", true, 0, null, 1));
                                                                                       foreignKeys = new HashSet(0);
                                                                                       indices = new HashSet(0);
                                                                                       expected = new TableInfo("DayStickerModel", columns, foreignKeys, indices);
                                                                                       existing = TableInfo.read(db, "DayStickerModel");
                                                                                       if (!expected.equals(existing)) {
                                                                                          return new RoomOpenHelper.ValidationResult(
                                                                                             false,
                                                                                             "DayStickerModel(com.ralrazo.aurora.database.sticker.DayStickerModel).\n Expected:\n"
                                                                                                + expected
                                                                                                + "\n Found:\n"
                                                                                                + existing
                                                                                          );
                                                                                       } else {
                                                                                          columns = new HashMap(6);
                                                                                          columns.put("groupSyncId", new TableInfo.Column("groupSyncId", "TEXT", true, 0, null, 1));
                                                                                          columns.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0, null, 1));
                                                                                          columns.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, 1));
                                                                                          columns.put("delete", new TableInfo.Column("delete", "INTEGER", true, 0, null, 1));
                                                                                          columns.put("updateTime", new TableInfo.Column("updateTime", "INTEGER", true, 0, null, 1));
                                                                                          columns.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, 1));
                                                                                          foreignKeys = new HashSet(0);
                                                                                          indices = new HashSet(1);
                                                                                          indices.add(new TableInfo.Index("index_table_memo_group_groupSyncId", true, Arrays.asList("groupSyncId"), Arrays.asList("ASC")));
                                                                                          expected = new TableInfo("table_memo_group", columns, foreignKeys, indices);
                                                                                          existing = TableInfo.read(db, "table_memo_group");
                                                                                          if (!expected.equals(existing)) {
                                                                                             return new RoomOpenHelper.ValidationResult(
                                                                                                false,
                                                                                                "table_memo_group(com.ralrazo.aurora.database.memo.MemoGroup).\n Expected:\n" + expected + "\n Found:\n" + existing
                                                                                             );
                                                                                          } else {
                                                                                             columns = new HashMap(5);
                                                                                             // location_info's id is AUTOINCREMENT NOT NULL, so
                                                                                             // notNull=true.
                                                                                             columns.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                                                                                             columns.put("location", new TableInfo.Column("location", "TEXT", true, 0, null, 1));
                                                                                             columns.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0, null, 1));
                                                                                             columns.put("isDeleted", new TableInfo.Column("isDeleted", "INTEGER", true, 0, null, 1));
                                                                                             columns.put("userSelected", new TableInfo.Column("userSelected", "INTEGER", true, 0, null, 1));
                                                                                             foreignKeys = new HashSet(0);
                                                                                             indices = new HashSet(1);
                                                                                             indices.add(
                                                                                                new TableInfo.Index("index_location_info_location", true, Arrays.asList("location"), Arrays.asList("ASC"))
                                                                                             );
                                                                                             expected = new TableInfo("location_info", columns, foreignKeys, indices);
                                                                                             existing = TableInfo.read(db, "location_info");
                                                                                             if (!expected.equals(existing)) {
                                                                                                return new RoomOpenHelper.ValidationResult(
                                                                                                   false,
                                                                                                   "location_info(com.ralrazo.aurora.database.location.LocationInfoEntity).\n Expected:\n"
                                                                                                      + expected
                                                                                                      + "\n Found:\n"
                                                                                                      + existing
                                                                                                );
                                                                                             } else {
                                                                                                columns = new HashMap(5);
                                                                                                columns.put("dayDateInt", new TableInfo.Column("dayDateInt", "INTEGER", true, 1, null, 1));
                                                                                                columns.put("baseSortType", new TableInfo.Column("baseSortType", "INTEGER", true, 0, null, 1));
                                                                                                columns.put("orderEpoch", new TableInfo.Column("orderEpoch", "INTEGER", true, 0, null, 1));
                                                                                                columns.put("itemKeysJson", new TableInfo.Column("itemKeysJson", "TEXT", true, 0, null, 1));
                                                                                                columns.put("updateTime", new TableInfo.Column("updateTime", "INTEGER", true, 0, null, 1));
                                                                                                foreignKeys = new HashSet(0);
                                                                                                indices = new HashSet(0);
                                                                                                expected = new TableInfo("DateItemOrder", columns, foreignKeys, indices);
                                                                                                existing = TableInfo.read(db, "DateItemOrder");
                                                                                                if (!expected.equals(existing)) {
                                                                                                   return new RoomOpenHelper.ValidationResult(
                                                                                                           false,
                                                                                                           "DateItemOrder(com.ralrazo.aurora.database.dateorder.DateItemOrder).\n Expected:\n"
                                                                                                                   + expected
                                                                                                                   + "\n Found:\n"
                                                                                                                   + existing
                                                                                                   );
                                                                                                } else {
                                                                                                   // Reached only when all 29 tables match; a null
                                                                                                   // message means no error.
                                                                                                   return new RoomOpenHelper.ValidationResult(true, null);
                                                                                                }
                                                                                             }
                                                                                          }
                                                                                       }
                                                                                    }
                                                                                 }
                                                                              }
                                                                           }
                                                                        }
                                                                     }
                                                                  }
                                                               }
                                                            }
                                                         }
                                                      }
                                                   }
                                                }
                                             }
                                          }
                                       }
                                    }
                                 }
                              }
                           }
                        }
                     }
                  }
               }
            }
         }
     }, "054b2f3b06b045faa3e79314e52cd73a", "0370bf7188eb88209b09afbbbc4d8e56");
      // The helper gets the configured file name and the callback built above. The factory in the
      // configuration decides which SQLite implementation opens it.
      SupportSQLiteOpenHelper.Configuration configuration = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(openHelperCallback).build();
      return config.sqliteOpenHelperFactory.create(configuration);
   }

   @Override
   public YahooEventDao getYahooEventDao() {
      if (this.yahooEventDao != null) {
         return this.yahooEventDao;
      } else {
         YahooEventDao dao;
         synchronized (this) {
            if (this.yahooEventDao == null) {
               this.yahooEventDao = new YahooEventDaoImpl(this);
            }

            dao = this.yahooEventDao;
         }

         return dao;
      }
   }

   /**
    * Deletes every row of every table in one transaction, then checkpoints the log and compacts
    * the file when no outer transaction is open.
    */
   @Override
   public void clearAllTables() {
      super.assertNotMainThread();
      final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
      try {
         super.beginTransaction();
         _db.execSQL("DELETE FROM `SkinEntry`");
         _db.execSQL("DELETE FROM `EventBean`");
         _db.execSQL("DELETE FROM `EventGroup`");
         _db.execSQL("DELETE FROM `EventExtra`");
         _db.execSQL("DELETE FROM `table_memo`");
         _db.execSQL("DELETE FROM `EventIcs`");
         _db.execSQL("DELETE FROM `EventIcsGroup`");
         _db.execSQL("DELETE FROM `OutlookCalendarGroup`");
         _db.execSQL("DELETE FROM `OutlookCalendar`");
         _db.execSQL("DELETE FROM `OutlookEvent`");
         _db.execSQL("DELETE FROM `ICloudCalendar`");
         _db.execSQL("DELETE FROM `ICloudEvent`");
         _db.execSQL("DELETE FROM `CaldavCalendar`");
         _db.execSQL("DELETE FROM `CaldavEvent`");
         _db.execSQL("DELETE FROM `GoogleCalendar`");
         _db.execSQL("DELETE FROM `GoogleEvent`");
         _db.execSQL("DELETE FROM `TaskBean`");
         _db.execSQL("DELETE FROM `TaskGroup`");
         _db.execSQL("DELETE FROM `ContactExtra`");
         _db.execSQL("DELETE FROM `GoogleTask`");
         _db.execSQL("DELETE FROM `GoogleTaskGroup`");
         _db.execSQL("DELETE FROM `YahooCalendar`");
         _db.execSQL("DELETE FROM `YahooEvent`");
         _db.execSQL("DELETE FROM `NotifyMessageModel`");
         _db.execSQL("DELETE FROM `NotifyMessageNewModel`");
         _db.execSQL("DELETE FROM `DayStickerModel`");
         _db.execSQL("DELETE FROM `table_memo_group`");
         _db.execSQL("DELETE FROM `location_info`");
         _db.execSQL("DELETE FROM `DateItemOrder`");
         super.setTransactionSuccessful();
      } finally {
         super.endTransaction();
         _db.query("PRAGMA wal_checkpoint(FULL)").close();
         if (!_db.inTransaction()) {
            _db.execSQL("VACUUM");
         }
      }
   }

   /**
    * No auto-migrations are declared, so version upgrades rely only on migrations supplied through
    * the builder configuration. A new list is returned on each call.
    */
   @Override
   public List getAutoMigrations(Map autoMigrationSpecs) {
      return new ArrayList<>();
   }

   /**
    * No auto-migration spec classes are required, matching the empty auto-migration list.
    */
   @Override
   public Set getRequiredAutoMigrationSpecs() {
      return new HashSet();
   }

   /**
    * Maps each DAO type to the converter classes it needs, as reported by that DAO's static
    * method. The keys must cover every DAO this database hands out, including NotifyMessageSource,
    * which has no accessor of its own here.
    */
   @Override
   public Map getRequiredTypeConverters() {
      HashMap typeConverters = new HashMap();
      typeConverters.put(SkinEntryDao.class, SkinEntryDaoImpl.getRequiredConverters());
      typeConverters.put(MemoDao.class, MemoDaoImpl.getRequiredConverters());
      typeConverters.put(MemoGroupDao.class, MemoGroupDaoImpl.getRequiredConverters());
      typeConverters.put(EventBeanDaoContract.class, EventBeanDao.getRequiredConverters());
      typeConverters.put(EventGroupDao.class, EventGroupDaoImpl.getRequiredConverters());
      typeConverters.put(EventIcsDao.class, EventIcsDaoImpl.getRequiredConverters());
      typeConverters.put(EventIcsGroupDao.class, EventIcsGroupDaoImpl.getRequiredConverters());
      typeConverters.put(EventExtraDao.class, EventExtraDaoImpl.getRequiredConverters());
      typeConverters.put(OutlookCalendarGroupDao.class, OutlookCalendarGroupDaoImpl.getRequiredConverters());
      typeConverters.put(OutlookCalendarDao.class, OutlookCalendarDaoImpl.getRequiredConverters());
      typeConverters.put(OutlookDao.class, OutlookEventDaoImpl.getConverters());
      typeConverters.put(ICloudCalendarDao.class, ICloudCalendarDaoImpl.getRequiredConverters());
      typeConverters.put(ICloudEventDao.class, ICloudEventDaoImpl.getRequiredConverters());
      typeConverters.put(CaldavCalendarDao.class, CaldavCalendarDaoImpl.getRequiredConverters());
      typeConverters.put(CaldavEventDao.class, CaldavEventDaoImpl.getRequiredConverters());
      typeConverters.put(GoogleCalendarDao.class, GoogleCalendarDaoImpl.emptyList());
      typeConverters.put(CalendarListDao.class, GoogleEventDaoImpl.getRequiredConverters());
      typeConverters.put(YahooCalendarDao.class, YahooCalendarDaoImpl.emptyList());
      typeConverters.put(YahooEventDao.class, YahooEventDaoImpl.emptyList());
      // NotifyMessageSource is paired with AbstractNotifyDao. NotifyMessageDao gets its own entry
      // on the next line.
      typeConverters.put(NotifyMessageSource.class, AbstractNotifyDao.emptyList());
      typeConverters.put(NotifyMessageDao.class, NotifyMessageDaoImpl.emptyList());
      typeConverters.put(DayStickerDao.class, DayStickerDaoImpl.getEmptyList());
      typeConverters.put(TaskDao.class, TaskDaoImpl.getRequiredConverters());
      typeConverters.put(TaskGroupDao.class, TaskGroupDaoImpl.getRequiredConverters());
      typeConverters.put(ContactExtraDao.class, ContactExtraDaoImpl.getRequiredConverters());
      typeConverters.put(GoogleEventQuery.class, GoogleTaskDaoImpl.emptyList());
      typeConverters.put(GoogleTaskGroupDao.class, GoogleTaskGroupDaoImpl.getRequiredConverters());
      typeConverters.put(LocationInfoDao.class, LocationInfoDaoImpl.getRequiredConverters());
      typeConverters.put(DateItemOrderDao.class, DateItemOrderDaoImpl.getRequiredConverters());
      return typeConverters;
   }
}
