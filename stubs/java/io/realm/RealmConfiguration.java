// Stand-in for Realm's io.realm.RealmConfiguration: names the Realm file, kept in the app's files
// directory like Realm's default.
package io.realm;

import android.content.Context;

import java.io.File;

public class RealmConfiguration {
    final File file;

    RealmConfiguration(File file) {
        this.file = file;
    }

    /**
     * Only the file name can be set here, while Realm's builder also takes a schema version, a
     * migration and an encryption key.
     */
    public static class Builder {
        private final File directory;
        private String fileName = "default.realm";

        public Builder() {
            Context context = Realm.applicationContext;
            if (context == null) {
                throw new IllegalStateException("Call Realm.init(Context) before creating a RealmConfiguration");
            }
            directory = context.getFilesDir();
        }

        public Builder name(String filename) {
            fileName = filename;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(new File(directory, fileName));
        }
    }
}
