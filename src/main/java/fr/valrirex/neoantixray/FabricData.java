/*
 * Builds a Gson instance that reads FabricMining.Point, FabricMining.Find and MiningRisk.Site from
 * JSON objects with fixed field names and calls each record's constructor directly. Find nests its
 * point, which is decoded through the context with the Point adapter registered here.
 */
package fr.valrirex.neoantixray;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonObject;

import java.util.UUID;

final class FabricData {
    private FabricData() {
    }

    static Gson codec() {
        JsonDeserializer<FabricMining.Point> point = (json, type, context) -> {
            // A non-object element fails getAsJsonObject with IllegalStateException. A missing
            // field makes get return null, so the following getAs call throws
            // NullPointerException.
            JsonObject object = json.getAsJsonObject();
            return new FabricMining.Point(
                    object.get("world").getAsString(),
                    object.get("x").getAsInt(),
                    object.get("y").getAsInt(),
                    object.get("z").getAsInt());
        };
        JsonDeserializer<FabricMining.Find> find = (json, type, context) -> {
            JsonObject object = json.getAsJsonObject();
            // The point is decoded by the Point deserializer registered below, so Find needs no
            // coordinate handling of its own.
            return new FabricMining.Find(object.get("time").getAsLong(),
                    context.deserialize(object.get("point"), FabricMining.Point.class),
                    object.get("material").getAsString(),
                    object.get("count").getAsInt(),
                    object.get("score").getAsDouble(),
                    object.get("reason").getAsString(),
                    object.get("watch").getAsBoolean());
        };
        JsonDeserializer<MiningRisk.Site> site = (json, type, context) -> {
            JsonObject object = json.getAsJsonObject();
            // Unlike Point, which keeps world as a plain string, Site parses it as a UUID, and a
            // malformed value throws IllegalArgumentException.
            return new MiningRisk.Site(UUID.fromString(object.get("world").getAsString()),
                    object.get("x").getAsInt(),
                    object.get("y").getAsInt(),
                    object.get("z").getAsInt(),
                    object.get("time").getAsLong(),
                    object.get("rock").getAsLong());
        };
        return new GsonBuilder()
                .registerTypeAdapter(FabricMining.Point.class, point)
                .registerTypeAdapter(FabricMining.Find.class, find)
                .registerTypeAdapter(MiningRisk.Site.class, site)
                .create();
    }
}
