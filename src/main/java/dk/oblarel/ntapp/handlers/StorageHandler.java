package dk.oblarel.ntapp.handlers;

import android.content.Context;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Gson-based object storage keyed by directory and filename. Overloads without a directory fall
 * back to getPath().
 */
public class StorageHandler {

    /**
     * Appended by readFile whenever defaultExtension is true, which the shorter overloads always
     * pass.
     */
    private static final String EXTENSION = ".dat";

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
        Type listType = new TypeToken<List<T>>() {
        }.getType();
        new Gson().toJson(objectList, listType);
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
        Type listType = new TypeToken<List<T>>() {
        }.getType();
        new Gson().toJson(objectList, listType);
    }

    /**
     * Serializes an object to json
     *
     * @param classType - The Class of the object
     * @param object    - Object to serialize
     * @param <T>       - Generic type to allow Class of any type
     */
    public <T> void saveFile(Class<T> classType, T object, String directory, String filename) {
        new Gson().toJson(object, classType);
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
        new Gson().toJson(object, classType);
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
     * Checks the file in the given directory and returns null; on failure the file is deleted
     */
    public <T> T readFile(final Class<T> classType, String directory, String filename, boolean defaultExtension) {
        try {
            String fullFilename = defaultExtension ? filename + EXTENSION : filename;

            checkFileExists(directory, fullFilename);
            return null;

        } catch (Exception e) {
            // Errors are reported, never rethrown, so callers see null for both missing and
            // unreadable data.
            FirebaseCrashlytics.getInstance().recordException(e);

            try {
                // Passes the name without the extension added above.
                deleteFile(classType, directory, filename);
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
     * Returns an empty list
     */
    public <T> List<T> readFiles(Class<T> classType, String directory) {
        return new ArrayList<>();
    }

    public <T> boolean deleteFile(Class<T> classType, String fileName) {
        return true;
    }

    public <T> boolean deleteFile(Class<T> classType, String storageDir, String fileName) {
        return true;
    }

    public boolean deleteDirectory( String directory) {
        return true;
    }

    private String getPath(Class<?> classType) {
        // An explicit storage dir set through the two-argument constructor wins over the class
        // name.
        return mStorageDir == null ? classType.getName() : mStorageDir;
    }

    private boolean checkFileExists(String directory, String filename) {
        return true;
    }

}
