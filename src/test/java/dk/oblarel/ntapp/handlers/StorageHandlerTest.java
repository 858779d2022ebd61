/*
 * Checks StorageHandler's file round trip. Objects saved by one handler are read back by a second,
 * new handler and compared through their Gson JSON. A missing file reads as null, and so does a
 * truncated one, which readFile also deletes.
 */
package dk.oblarel.ntapp.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.Collections;

import dk.oblarel.ntapp.models.LocationNT;
import dk.oblarel.ntapp.models.restapi.AuthToken;
import dk.oblarel.ntapp.models.storage.LocationNTList;

@RunWith(RobolectricTestRunner.class)
public class StorageHandlerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void savedObjectsReadBackInANewHandler() {
        // The token is built from JSON so that its fields carry the backend's names, as a real
        // answer would.
        AuthToken token = new Gson().fromJson("{\"access_token\":\"abc\",\"token_type\":\"bearer\",\"expires_in\":3600}", AuthToken.class);
        LocationNT stop = new LocationNT();
        stop.setName("Nytorv");
        stop.setXCoord(9.9226);
        stop.setYCoord(57.0479);
        stop.setType(LocationNT.Type.STOP);
        LocationNTList stops = new LocationNTList();
        stops.setLocationNTList(Collections.singletonList(stop));

        StorageHandler writer = new StorageHandler(context);
        writer.saveFile(AuthToken.class, token, "CACHE_DIRECTORY", "FILE_AUTH_TOKEN");
        writer.saveFile(LocationNTList.class, stops, "CACHE_DIRECTORY", "FILE_BUSSTOPS");
        writer.saveFile(String.class, "01-02-1990", "CACHE_DIRECTORY", "FILE_BIRTHDAY");

        // A second, fresh handler, so the read must come from what was written and not from the
        // writing instance.
        StorageHandler reader = new StorageHandler(context);
        Gson gson = new Gson();
        // Compared as the JSON Gson writes, field by field, rather than by object identity.
        assertEquals(gson.toJson(token), gson.toJson(reader.readFile(AuthToken.class, "CACHE_DIRECTORY", "FILE_AUTH_TOKEN")));
        assertEquals(gson.toJson(stops), gson.toJson(reader.readFile(LocationNTList.class, "CACHE_DIRECTORY", "FILE_BUSSTOPS")));
        assertEquals("01-02-1990", reader.readFile(String.class, "CACHE_DIRECTORY", "FILE_BIRTHDAY"));
    }

    @Test
    public void missingAndCorruptFilesAnswerNullAndTheCorruptOneIsGone() throws Exception {
        StorageHandler handler = new StorageHandler(context);
        assertNull(handler.readFile(String.class, "CACHE_DIRECTORY", "FILE_EMAIL"));

        // readFile(..., "CACHE_DIRECTORY", "FILE_FAVOURITES") looks for this path under the files
        // directory, with ".dat" added to the name.
        File corrupt = new File(context.getFilesDir(), "CACHE_DIRECTORY/FILE_FAVOURITES.dat");
        corrupt.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(corrupt)) {
            // An array that is never closed, so the JSON cannot be parsed.
            writer.write("{\"locationNTList\": [");
        }
        assertNull(handler.readFile(LocationNTList.class, "CACHE_DIRECTORY", "FILE_FAVOURITES"));
        // The unreadable file is removed, so the next read answers null without trying to parse it
        // again.
        assertFalse(corrupt.exists());
    }
}
