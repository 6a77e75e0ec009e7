package com.obralix.email2018.data.local;

import androidx.room.Database;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverter;
import androidx.room.TypeConverters;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obralix.email2018.data.model.Attachment;
import com.obralix.email2018.data.model.Email;
import com.obralix.email2018.data.model.EmailHeader;
import com.obralix.email2018.data.model.Mail;
import com.obralix.email2018.data.model.MailFolder;

import java.util.ArrayList;
import java.util.List;

/** The local store: the accounts and the mails of their folders. */
@Database(entities = {Mail.class, Email.class}, version = 1, exportSchema = false)
@TypeConverters(EmailDatabase.Converters.class)
public abstract class EmailDatabase extends RoomDatabase {

    public abstract EmailDao emailDao();

    public abstract MailDao mailDao();

    /** Lists are kept as JSON text. */
    public static class Converters {
        private static final Gson GSON = new Gson();

        @TypeConverter
        public static String fromHeaders(ArrayList<EmailHeader> headers) {
            return GSON.toJson(headers);
        }

        @TypeConverter
        public static ArrayList<EmailHeader> toHeaders(String json) {
            return GSON.fromJson(json, new TypeToken<ArrayList<EmailHeader>>() { }.getType());
        }

        @TypeConverter
        public static String fromAttachments(ArrayList<Attachment> attachments) {
            return GSON.toJson(attachments);
        }

        @TypeConverter
        public static ArrayList<Attachment> toAttachments(String json) {
            return GSON.fromJson(json, new TypeToken<ArrayList<Attachment>>() { }.getType());
        }

        @TypeConverter
        public static String fromFolders(List<MailFolder> folders) {
            return GSON.toJson(folders);
        }

        @TypeConverter
        public static List<MailFolder> toFolders(String json) {
            return GSON.fromJson(json, new TypeToken<List<MailFolder>>() { }.getType());
        }
    }
}
