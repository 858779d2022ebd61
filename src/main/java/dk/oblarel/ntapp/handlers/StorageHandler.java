package dk.oblarel.ntapp.handlers;

import android.content.Context;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Gson-based object storage keyed by directory and filename, in the app's private files folder.
 * Overloads without a directory fall back to getPath().
 */
public class StorageHandler {

    /**
     * Appended by readFile whenever defaultExtension is true, which the shorter overloads always
     * pass.
     */
    private static final String EXTENSION = ".dat";

    /**
     * Files are written from the UI thread, AsyncTasks and OkHttp's threads, by any instance.
     */
    private static final Object LOCK = new Object();

    private static StorageHandler instance;
    private Context mContext;

    // Actual storage directory
    private String mStorageDir;

    public StorageHandler(Context context) {
        mContext = context;
    }

    public StorageHandler(Context context, String storageDir) {
        mContext = context;
        mStorageDir = storageDir;
    }

    /**
     * The first caller's context is kept for the lifetime of the singleton, and later contexts are
     * ignored. The singleton has no storage dir, so paths default to class names.
     */
    public static StorageHandler getInstance(Context context) {
        if (instance == null) {
            instance = new StorageHandler(context);
        }

        return instance;
    }

    /**
     * Serializes a list of items to json
     *
     * @param classType - The type of the items
     * @param <T>       - Generic type to allow Class of any type
     */
    public <T> void saveFileList(Class<T> classType, List<T> objectList, String directory) {
        saveFileList(classType, objectList, directory, getPath(classType));
    }

    /**
     * Serializes a list of items to json
     *
     * @param directory  - Target directory
     * @param objectList - List to be serialized
     * @param classType  - The type of the items
     * @param <T>        - Generic type to allow Class of any type
     */
    public <T> void saveFileList(Class<T> classType, List<T> objectList, String directory, String filename) {
        Type listType = TypeToken.getParameterized(List.class, classType).getType();
        write(directory, filename + EXTENSION, new Gson().toJson(objectList, listType));
    }

    /**
     * Serializes an object to json
     *
     * @param classType - The Class of the object
     * @param object    - Object to serialize
     * @param <T>       - Generic type to allow Class of any type
     */
    public <T> void saveFile(Class<T> classType, T object, String directory, String filename) {
        write(directory, filename + EXTENSION, new Gson().toJson(object, classType));
    }

    /**
     * Serializes an object to json
     *
     * @param directory  - Target directory
     * @param classType  - The Class of the object
     * @param object     - Object to serialize
     * @param <T>        - Generic type to allow Class of any type
     */
    public <T> void saveFile(Class<T> classType, T object, String directory) {
        saveFile(classType, object, directory, getPath(classType));
    }

    /**
     * read object with default extension from default directory (name of class)
     */
    public <T> T readFile(Class<T> classType, String filename) {
        return readFile(classType, filename, true);
    }

    /**
     * read object with default extension from given directory
     */
    public <T> T readFile(Class<T> classType, String directory, String filename) {
        return readFile(classType, directory, filename, true);
    }

    /**
     * read object with or without default extension from default directory (name of class)
     */
    public <T> T readFile(Class<T> classType, String filename, boolean defaultExtension) {
        // Example: readFile(LocationNTList.class, "x") uses directory
        // "dk.oblarel.ntapp.models.storage.LocationNTList" and file "x.dat".
        String directory = getPath(classType);
        return readFile(classType, directory, filename, defaultExtension);
    }

    /**
     * Reads the file in the given directory; null when there is none, and on failure the file is
     * deleted
     */
    public <T> T readFile(final Class<T> classType, String directory, String filename, boolean defaultExtension) {
        try {
            String fullFilename = defaultExtension ? filename + EXTENSION : filename;

            if (!checkFileExists(directory, fullFilename)) {
                return null;
            }
            synchronized (LOCK) {
                try (Reader reader = new InputStreamReader(new FileInputStream(getFile(directory, fullFilename)), StandardCharsets.UTF_8)) {
                    T object = new Gson().fromJson(reader, classType);
                    if (object == null) {
                        throw new IllegalStateException("Empty file " + fullFilename);
                    }
                    return object;
                }
            }

        } catch (Exception e) {
            // Errors are reported, never rethrown, so callers see null for both missing and
            // unreadable data.
            FirebaseCrashlytics.getInstance().recordException(e);

            try {
                deleteFile(classType, directory, defaultExtension ? filename + EXTENSION : filename);
            } catch (Exception inner) {
                // A failed delete is only logged and recorded, and the method still returns null.
                FirebaseCrashlytics
                        .getInstance()
                        .log("Unable to delete corrupted data! " +
                                classType + " " +
                                directory + " " +
                                filename);

                FirebaseCrashlytics
                        .getInstance()
                        .recordException(inner);

            }

            return null;
        }
    }

    /**
     * read all objects in default directory of the supplied type
     */
    public <T> List<T> readFiles(Class<T> classType) {
        return readFiles(classType, getPath(classType));
    }

    /**
     * Reads every file of the directory; unreadable ones are left out (and deleted)
     */
    public <T> List<T> readFiles(Class<T> classType, String directory) {
        List<T> objects = new ArrayList<>();
        File[] files = getFile(directory, "").listFiles();
        if (files != null) {
            for (File file : files) {
                T object = readFile(classType, directory, file.getName(), false);
                if (object != null) {
                    objects.add(object);
                }
            }
        }
        return objects;
    }

    public <T> boolean deleteFile(Class<T> classType, String fileName) {
        return deleteFile(classType, getPath(classType), fileName);
    }

    public <T> boolean deleteFile(Class<T> classType, String storageDir, String fileName) {
        synchronized (LOCK) {
            return getFile(storageDir, fileName).delete();
        }
    }

    public boolean deleteDirectory( String directory) {
        synchronized (LOCK) {
            File dir = getFile(directory, "");
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    file.delete();
                }
            }
            return dir.delete();
        }
    }

    private String getPath(Class<?> classType) {
        // An explicit storage dir set through the two-argument constructor wins over the class
        // name.
        return mStorageDir == null ? classType.getName() : mStorageDir;
    }

    private boolean checkFileExists(String directory, String filename) {
        return getFile(directory, filename).isFile();
    }

    private File getFile(String directory, String filename) {
        return new File(new File(mContext.getFilesDir(), directory), filename);
    }

    /**
     * Writes to a temporary file first, so a reader never sees half a file.
     */
    private void write(String directory, String filename, String json) {
        synchronized (LOCK) {
            File file = getFile(directory, filename);
            File temp = new File(file.getPath() + ".tmp");
            file.getParentFile().mkdirs();
            try (Writer writer = new OutputStreamWriter(new FileOutputStream(temp), StandardCharsets.UTF_8)) {
                writer.write(json);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                return;
            }
            temp.renameTo(file);
        }
    }

}
