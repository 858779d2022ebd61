package dk.oblarel.ntapp.models.restapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import dk.oblarel.ntapp.models.base.BaseModel;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * The API sends each of these keys either as a single object or as an array. The nested
 * deserializers below turn both shapes into a list.
 */
public class LocationListElement extends BaseModel {

    @Expose
    @SerializedName("StopLocation")
    private List<StopLocation> stopLocations;

    @Expose
    @SerializedName("CoordLocation")
    private List<CoordLocation> coordLocations;

    public List<CoordLocation> getCoordLocations() {
        return coordLocations;
    }

    public void setCoordLocations(List<CoordLocation> coordLocations) {
        this.coordLocations = coordLocations;
    }

    public List<StopLocation> getStopLocations() {
        return stopLocations;
    }

    public void setStopLocations(List<StopLocation> stopLocations) {
        this.stopLocations = stopLocations;
    }

    //In the case any of the one element lists returns only one item
    public static class StopDeserializer implements JsonDeserializer<List<StopLocation>> {

        /**
         * Never returns null: JSON null gives an empty list, and one object gives a one-item list.
         */
        @Override
        public List<StopLocation> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // For a JSON primitive, getAsJsonNull throws IllegalStateException before the checks
            // below run.
            JsonElement content = json.isJsonObject() ? json.getAsJsonObject() : json.isJsonArray() ? json.getAsJsonArray() : json.getAsJsonNull();
            List<StopLocation> returnList = new ArrayList<>();

            //If it returns several locations they'll be in an array
            if (json.isJsonArray()) {
                // Elements are deserialized in array order. A JSON null element becomes a null
                // entry in the list.
                JsonArray contentArray = json.getAsJsonArray();
                for (JsonElement element : contentArray) {
                    StopLocation stopLocation = context.deserialize(element, StopLocation.class);
                    returnList.add(stopLocation);
                }
            } else if (json.isJsonObject()) { //If it only returns one location it's not in an array
                StopLocation stopLocation = context.deserialize(content, StopLocation.class);
                returnList.add(stopLocation);
            }

            return returnList;
        }
    }

    //In the case any of the one element lists returns only one item
    public static class CoordDeserializer implements JsonDeserializer<List<CoordLocation>> {

        /**
         * Same handling as StopDeserializer, for CoordLocation.
         */
        @Override
        public List<CoordLocation> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            JsonElement content = json.isJsonObject() ? json.getAsJsonObject() : json.isJsonArray() ? json.getAsJsonArray() : json.getAsJsonNull();
            List<CoordLocation> returnList = new ArrayList<>();

            //If it returns several locations they'll be in an array
            if (json.isJsonArray()) {
                JsonArray contentArray = json.getAsJsonArray();
                for (JsonElement element : contentArray) {
                    CoordLocation coordLocation = context.deserialize(element, CoordLocation.class);
                    returnList.add(coordLocation);
                }
            } else if (json.isJsonObject()) { //If it only returns one location it's not in an array
                CoordLocation coordLocation = context.deserialize(content, CoordLocation.class);
                returnList.add(coordLocation);
            }

            return returnList;
        }
    }
}
