/*
 * Room database for the ChatItem table at schema version 7. Installs at versions 4, 5 or 6 reach
 * it through step migrations that only add nullable columns. getInstance builds one shared
 * instance from the application context. deleteGroupByTime uses that shared instance to remove a
 * run of rows ending at a type 1 entry.
 */
package com.example.lingo.main;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.util.List;

@Database(entities = {ChatItem.class}, version = 7, exportSchema = true)
public abstract class ChatItemDatabase extends RoomDatabase {

    private static ChatItemDatabase myDatabase;

    private static final String DATABASE_NAME = "chat_item_db";

    // Synchronized so two threads cannot both see null and each build a database. Using the
    // application context keeps an Activity from being held by the static field.
    public synchronized static ChatItemDatabase getInstance(Context context) {//只有一个类的实例，防止资源的浪费，然后将其暴露给全局使用
        if (myDatabase == null) {
            // Each migration covers one version step, so a version 4 file runs 4 to 5, then 5 to
            // 6, then 6 to 7 before it opens.
            myDatabase = Room.databaseBuilder(context.getApplicationContext(), ChatItemDatabase.class, DATABASE_NAME)
                    .addMigrations(MIGRATION_4_5)
                    .addMigrations(MIGRATION_5_6)
                    .addMigrations(MIGRATION_6_7)
                    .build();
        }
        return myDatabase;
    }

    public abstract ChatItemDao chatItemDao();

    /**
     * 数据库版本从 4 升级到 5，记录第 5 版的升级信息
     */
    static final Migration MIGRATION_4_5 = new Migration(4, 5) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // ALTER TABLE 是 SQLite 语法，给已有的表增加新字段，这里新增了 type、audioFilePath 和 words 三个字段
            database.execSQL("ALTER TABLE ChatItem ADD COLUMN 'type' INTEGER");
            database.execSQL("ALTER TABLE ChatItem ADD COLUMN audioFilePath TEXT");
            database.execSQL("ALTER TABLE ChatItem ADD COLUMN words TEXT");
        }
    };

    // Columns are added with no NOT NULL and no default, so existing rows read null for them. This
    // matches the all-nullable shape that is checked when the database opens.
    static final Migration MIGRATION_5_6 = new Migration(5, 6) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // ALTER TABLE 是 SQLite 语法，给已有的表增加新字段，这里新增了 colorId 字段
            database.execSQL("ALTER TABLE ChatItem ADD COLUMN 'colorId' INTEGER");
        }
    };

    static final Migration MIGRATION_6_7 = new Migration(6, 7) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // ALTER TABLE 是 SQLite 语法，给已有的表增加新字段，这里新增了图片消息字段
            database.execSQL("ALTER TABLE ChatItem ADD COLUMN isPhotoMessage INTEGER");
            database.execSQL("ALTER TABLE ChatItem ADD COLUMN originalImagePath TEXT");
            database.execSQL("ALTER TABLE ChatItem ADD COLUMN translatedImagePath TEXT");
        }
    };

    // Works through the static myDatabase, so getInstance must already have run. Type 1 rows act
    // as group boundaries here, and deletion walks from a type 1 row toward index 0 of the queried
    // list.
    public void deleteGroupByTime(String speakTime) {
        // With a time given, only the first 500 rows are searched for a type 1 row with that exact
        // speakTime; if none matches, nothing is deleted.
        if (speakTime != null && !speakTime.isEmpty()) {
            List<ChatItem> items = myDatabase.chatItemDao().queryLatestItemWithLength(500);
            int messageIndex = -1;
            for (int i = 0; i < items.size(); i++) {
                ChatItem item = items.get(i);
                if (item.getType() == 1 && speakTime.equals(item.getSpeakTime())) {
                    messageIndex = i;
                    break;
                }
            }
            if (messageIndex >= 0) {
                // Example with types [0, 1, 0, 0, 1 (match at 4)]: indexes 3 and 2 are deleted,
                // the walk stops at the type 1 row at index 1, and then the match at index 4 is
                // deleted.
                for (int i = messageIndex - 1; i >= 0; i--) {
                    ChatItem item = items.get(i);
                    if (item.getType() == 1) {
                        break;
                    }
                    myDatabase.chatItemDao().deleteById(item.getId());
                }
                myDatabase.chatItemDao().deleteById(items.get(messageIndex).getId());
            }
            return;
        }
        // With no time, the first type 1 row among 100 is the end of the group. For types [0, 0,
        // 1, 0], indexes 0, 1 and 2 are deleted.
        List<ChatItem> items = myDatabase.chatItemDao().queryLatestItemWithLength(100);
        int lastSpeakerIndex = -1;
        for (int i = 0; i < items.size(); i++) {
            ChatItem item = items.get(i);
            if (item.getType() == 1) {
                lastSpeakerIndex = i;
                break;
            }
        }
        // With no type 1 row at all, every queried row that has an id is deleted.
        if (lastSpeakerIndex == -1) {
            for (ChatItem item : items) {
                if (item.getId() != null) {
                    myDatabase.chatItemDao().deleteById(item.getId());
                }
            }
        } else {
            for (int i = 0; i < lastSpeakerIndex; i++) {
                ChatItem item = items.get(i);
                myDatabase.chatItemDao().deleteById(item.getId());
            }
            myDatabase.chatItemDao().deleteById(items.get(lastSpeakerIndex).getId());
        }
    }
}
