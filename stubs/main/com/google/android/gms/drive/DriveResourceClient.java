// Stand-in for the Drive Android API (not served): the app folder of the account is a local
// folder; each file is stored as <id>, with its title and description in <id>.meta.
package com.google.android.gms.drive;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

/**
 * Every task here completes at once from local files, whereas Drive's tasks complete
 * asynchronously.
 */
public class DriveResourceClient {
    private final File appFolder;

    DriveResourceClient(File root) {
        appFolder = new File(root, "appfolder");
    }

    public Task<DriveFolder> getAppFolder() {
        appFolder.mkdirs();
        return Tasks.forResult(new DriveId(appFolder));
    }

    public Task<MetadataBuffer> listChildren(DriveFolder folder) {
        List<Metadata> items = new ArrayList<>();
        File[] files = ((DriveId) folder.getDriveId()).file.listFiles((dir, name) -> !name.endsWith(".meta"));
        if (files != null) {
            Arrays.sort(files, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
            for (File file : files) {
                Properties meta = readMeta(file);
                items.add(new Metadata(new DriveId(file), meta.getProperty("title", ""), meta.getProperty("description", "")));
            }
        }
        return Tasks.forResult(new MetadataBuffer(items));
    }

    /**
     * openMode is ignored: the contents always hold the file's bytes, unlike Drive, which honours
     * read-only and write modes.
     */
    public Task<DriveContents> openFile(DriveFile file, int openMode) {
        try {
            DriveId id = file.getDriveId();
            return Tasks.forResult(new DriveContents(id, Files.readAllBytes(id.file.toPath())));
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    /**
     * This does nothing here, whereas Drive closes the contents and drops their changes.
     */
    public Task<Void> discardContents(DriveContents contents) {
        return Tasks.forResult(null);
    }

    public Task<Void> delete(DriveResource resource) {
        File file = resource.getDriveId().file;
        new File(file.getPath() + ".meta").delete();
        if (!file.delete()) return Tasks.forException(new IOException("cannot delete " + file));
        return Tasks.forResult(null);
    }

    public Task<DriveContents> createContents() {
        return Tasks.forResult(new DriveContents(null, new byte[0]));
    }

    public Task<DriveFile> createFile(DriveFolder parent, MetadataChangeSet changeSet, DriveContents contents) {
        File file = new File(parent.getDriveId().file, UUID.randomUUID().toString());
        Properties meta = new Properties();
        meta.setProperty("title", changeSet.title);
        meta.setProperty("description", changeSet.description);
        meta.setProperty("mimeType", changeSet.mimeType);
        try (FileOutputStream out = new FileOutputStream(file);
             FileOutputStream metaOut = new FileOutputStream(file.getPath() + ".meta")) {
            out.write(contents.written.toByteArray());
            meta.store(metaOut, null);
        } catch (IOException e) {
            return Tasks.forException(e);
        }
        return Tasks.forResult(new DriveId(file));
    }

    private static Properties readMeta(File file) {
        Properties meta = new Properties();
        try (FileInputStream in = new FileInputStream(file.getPath() + ".meta")) {
            meta.load(in);
        } catch (IOException ignored) {
        }
        return meta;
    }
}
