/*
 * Stores an anime app's favourites, subscriptions, recently played anime and per-episode playback
 * positions in four SQLite tables, keeping each anime as a Gson JSON blob beside its id and
 * timestamp. Every user-facing write (set methods and saveEpisodePosition) ends by asking a sync
 * service to push changes to Google Drive. The export methods turn each table into a JSON array
 * string, and the matching import methods upsert those rows back by id. Callers are expected to
 * reach the single shared instance through getInstance, which builds it on first use with the
 * application context.
 */
package unnamed

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log

import com.google.gson.Gson

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import xyz.bralenix.animetv.service.SyncGoogleDriveService

/**
 * Opens or creates the database "AnimeDb" at schema version 1; onCreate runs only when the file
 * does not yet exist.
 */
class AnimeDatabase(private val appContext: Context) : SQLiteOpenHelper(appContext, "AnimeDb", null, 1) {
    override fun onCreate(db: SQLiteDatabase?) {
        // Every table keys on a text id, so one anime or episode has at most one row per table;
        // updated_at drives the newest-first order in queryAnimeList.
        db?.execSQL("CREATE TABLE favourite (id TEXT PRIMARY KEY, anime_json TEXT, updated_at INTEGER);")
        db?.execSQL("CREATE TABLE recent_play (id TEXT PRIMARY KEY, anime_json TEXT, last_episode TEXT, updated_at INTEGER);")
        // Rows here are keyed by episode id, and anime_id links them to recent_play so removing a
        // recent play can drop its episode positions too.
        db?.execSQL("CREATE TABLE recent_episode_play (id TEXT PRIMARY KEY, anime_id TEXT, current_position INTEGER, duration INTEGER);")
        db?.execSQL("CREATE TABLE subscribe (id TEXT PRIMARY KEY, last_episode TEXT,anime_json TEXT,updated_at INTEGER);")
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
    }

    /**
     * Adds or removes the anime in the favourite table, then starts a sync either way. On add,
     * insert reports a duplicate id by returning -1 instead of throwing, so an existing row keeps
     * its old JSON and timestamp.
     */
    fun setFavourite(anime: Anime, favourite: Boolean) {
        if (favourite) {
            val values = ContentValues()
            values.put("id", anime.id)
            values.put("anime_json", Gson().toJson(anime))
            // A lastChanged of 0 means no stored timestamp, so the current time is used; otherwise
            // the anime's own timestamp is kept, which preserves order when a listed anime is
            // saved again.
            values.put("updated_at", if (anime.lastChanged == 0L) System.currentTimeMillis() else anime.lastChanged)
            writableDatabase.insert("favourite", "id", values)
        } else {
            writableDatabase.delete("favourite", "id=?", arrayOf(anime.id))
        }
        startSync()
    }

    fun isFavourite(animeId: String): Boolean {
        return existsIn(animeId, "favourite")
    }

    fun getFavourites(): List<Anime> {
        return queryAnimeList("favourite")
    }

    /**
     * Same add/remove pattern as setFavourite, also storing currentEpisode as text in
     * last_episode.
     */
    fun setSubscribed(anime: Anime, subscribe: Boolean) {
        if (subscribe) {
            val values = ContentValues()
            values.put("id", anime.id)
            values.put("anime_json", Gson().toJson(anime))
            values.put("last_episode", anime.currentEpisode.toString())
            values.put("updated_at", if (anime.lastChanged == 0L) System.currentTimeMillis() else anime.lastChanged)
            writableDatabase.insert("subscribe", "id", values)
        } else {
            writableDatabase.delete("subscribe", "id=?", arrayOf(anime.id))
        }
        startSync()
    }

    fun isSubscribed(animeId: String): Boolean {
        return existsIn(animeId, "subscribe")
    }

    fun getSubscriptions(): List<Anime> {
        return queryAnimeList("subscribe")
    }

    /**
     * Upserts or deletes the recent-play row for the anime, then starts a sync. The episode list
     * on the caller's Anime object is replaced with an empty list before serialising, so the
     * stored JSON carries no episodes and the caller's object is changed too.
     */
    fun setRecentPlay(anime: Anime, episodeId: String, recentPlay: Boolean) {
        if (recentPlay) {
            val values = ContentValues()
            anime.episodes = ArrayList()
            values.put("id", anime.id)
            values.put("anime_json", Gson().toJson(anime))
            values.put("last_episode", episodeId)
            // Always the current time, unlike favourites and subscriptions, so the latest played
            // anime comes first in getRecentPlays.
            values.put("updated_at", System.currentTimeMillis())
            // Checking first lets a replay update the row in place, refreshing last_episode and
            // updated_at instead of failing on the primary key.
            if (isRecentPlay(anime.id)) {
                writableDatabase.update("recent_play", values, "id=?", arrayOf(anime.id))
            } else {
                writableDatabase.insert("recent_play", "id", values)
            }
        } else {
            writableDatabase.delete("recent_play", "id=?", arrayOf(anime.id))
            // Removing a recent play also clears every saved episode position for that anime.
            writableDatabase.delete("recent_episode_play", "anime_id=?", arrayOf(anime.id))
        }
        startSync()
    }

    fun isRecentPlay(animeId: String): Boolean {
        return existsIn(animeId, "recent_play")
    }

    /**
     * Returns the stored last_episode text, or an empty string when the anime has no recent-play
     * row.
     */
    fun getLastEpisode(animeId: String): String {
        val c: Cursor = readableDatabase.rawQuery("SELECT last_episode FROM recent_play WHERE id=?", arrayOf(animeId))
        return c.use {
            if (it.count <= 0) {
                ""
            } else {
                it.moveToFirst()
                it.getString(it.getColumnIndex("last_episode"))
            }
        }
    }

    fun getRecentPlays(): List<Anime> {
        return queryAnimeList("recent_play")
    }

    /**
     * Upserts the position and duration for one episode, keyed by episode id, then starts a sync.
     * Each call therefore sends a service start intent.
     */
    fun saveEpisodePosition(anime: Anime, episode: Episode, position: Long, duration: Long) {
        val values = ContentValues()
        values.put("id", episode.id)
        values.put("anime_id", anime.id)
        values.put("current_position", position)
        values.put("duration", duration)
        if (hasEpisodePlay(episode.id)) {
            writableDatabase.update("recent_episode_play", values, "id=?", arrayOf(episode.id))
        } else {
            writableDatabase.insert("recent_episode_play", "id", values)
        }
        startSync()
    }

    fun getEpisodePosition(episode: Episode): Long {
        val c: Cursor = readableDatabase.rawQuery("SELECT current_position FROM recent_episode_play WHERE id=?", arrayOf(episode.id))
        return c.use {
            if (it.count == 0) 0L else {
                it.moveToFirst()
                it.getLong(it.getColumnIndex("current_position"))
            }
        }
    }

    /**
     * Returns the watched share as a whole percentage, truncated. For example, position 30000 and
     * duration 120000 give 3000000 / 120000 = 25. No row, or a duration of 0, gives 0.
     */
    fun getEpisodeProgress(episode: Episode): Int {
        val c: Cursor = readableDatabase.rawQuery("SELECT current_position, duration FROM recent_episode_play WHERE id=?", arrayOf(episode.id))
        return c.use {
            if (it.count == 0) 0 else {
                it.moveToFirst()
                val currentPosition = it.getLong(it.getColumnIndex("current_position"))
                val duration = it.getLong(it.getColumnIndex("duration"))
                // The zero check avoids dividing by zero; the product is taken in Long before
                // narrowing to Int.
                if (duration == 0L) 0 else ((currentPosition * 100) / duration).toInt()
            }
        }
    }

    /**
     * Reads every row of the named table, newest updated_at first, and rebuilds Anime objects from
     * their JSON. The table name is pasted into the SQL, so it must be one of the fixed table
     * names used in this class. The result is empty when the table is empty.
     */
    private fun queryAnimeList(from: String): List<Anime> {
        val c: Cursor = readableDatabase.rawQuery("SELECT * FROM $from ORDER BY updated_at DESC", null)
        return c.use {
            val animes: MutableList<Anime> = ArrayList()
            val gson = Gson()
            while (it.moveToNext()) {
                val animeId = it.getString(it.getColumnIndex("id"))
                val animeJson = it.getString(it.getColumnIndex("anime_json"))
                val updatedAt = it.getLong(it.getColumnIndex("updated_at"))
                try {
                    val anime = gson.fromJson(animeJson, Anime::class.java)
                    // The row's updated_at overwrites whatever lastChanged the JSON held, so a
                    // later set call can write the same timestamp back.
                    anime.lastChanged = updatedAt
                    anime.episodes = ArrayList()
                    animes.add(anime)
                } catch (e: Exception) {
                    e.printStackTrace()
                    Log.wtf("AnimeDb", animeJson)
                    writableDatabase.delete(from, "id=?", arrayOf(animeId))
                }
            }
            animes
        }
    }

    /**
     * The id is a bound argument but the table name is interpolated, as in queryAnimeList; only
     * existence is checked, via the row count.
     */
    private fun existsIn(animeId: String, from: String): Boolean {
        val cursor: Cursor = readableDatabase.rawQuery("SELECT id FROM $from WHERE id=?", arrayOf(animeId))
        return cursor.use { it.count > 0 }
    }

    private fun hasEpisodePlay(episodeId: String): Boolean {
        val cursor: Cursor = readableDatabase.rawQuery("SELECT id FROM recent_episode_play WHERE id=?", arrayOf(episodeId))
        return cursor.use { it.count > 0 }
    }

    /**
     * Serialises recent_play rows as an array of objects with id, anime_json (kept as a string,
     * not nested JSON), updated_at and last_episode. A JSONException stops the walk and returns
     * whatever was gathered so far.
     */
    fun exportRecentPlays(): String {
        val recentPlays = JSONArray()
        try {
            val cursor = readableDatabase.rawQuery("SELECT * FROM recent_play", null)
            cursor.use {
                while (it.moveToNext()) {
                    val animeId = it.getString(it.getColumnIndex("id"))
                    val animeJson = it.getString(it.getColumnIndex("anime_json"))
                    val updatedAt = it.getLong(it.getColumnIndex("updated_at"))
                    val lastEpisode = it.getString(it.getColumnIndex("last_episode"))

                    val recentPlay = JSONObject().apply {
                        put("id", animeId)
                        put("anime_json", animeJson)
                        put("updated_at", updatedAt)
                        put("last_episode", lastEpisode)
                    }
                    recentPlays.put(recentPlay)
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return recentPlays.toString()
    }

    /**
     * Same shape as exportRecentPlays, without last_episode because the favourite table has no
     * such column.
     */
    fun exportFavourites(): String {
        val favourites = JSONArray()
        try {
            val cursor = readableDatabase.rawQuery("SELECT * FROM favourite", null)
            cursor.use {
                while (it.moveToNext()) {
                    val animeId = it.getString(it.getColumnIndex("id"))
                    val animeJson = it.getString(it.getColumnIndex("anime_json"))
                    val updatedAt = it.getLong(it.getColumnIndex("updated_at"))

                    val favourite = JSONObject().apply {
                        put("id", animeId)
                        put("anime_json", animeJson)
                        put("updated_at", updatedAt)
                    }
                    favourites.put(favourite)
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return favourites.toString()
    }

    fun exportSubscriptions(): String {
        val subscriptions = JSONArray()
        try {
            val cursor = readableDatabase.rawQuery("SELECT * FROM subscribe", null)
            cursor.use {
                while (it.moveToNext()) {
                    val animeId = it.getString(it.getColumnIndex("id"))
                    val animeJson = it.getString(it.getColumnIndex("anime_json"))
                    val updatedAt = it.getLong(it.getColumnIndex("updated_at"))
                    val lastEpisode = it.getString(it.getColumnIndex("last_episode"))

                    val subscription = JSONObject().apply {
                        put("id", animeId)
                        put("anime_json", animeJson)
                        put("updated_at", updatedAt)
                        put("last_episode", lastEpisode)
                    }
                    subscriptions.put(subscription)
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return subscriptions.toString()
    }

    /**
     * duration is read and written as text, while current_position stays a number.
     * importEpisodePlays reads it back with getString, and the INTEGER column affinity turns
     * numeric text back into an integer when it is stored.
     */
    fun exportEpisodePlays(): String {
        val episodePlays = JSONArray()
        try {
            val cursor = readableDatabase.rawQuery("SELECT * FROM recent_episode_play", null)
            cursor.use {
                while (it.moveToNext()) {
                    val id = it.getString(it.getColumnIndex("id"))
                    val animeId = it.getString(it.getColumnIndex("anime_id"))
                    val currentPosition = it.getLong(it.getColumnIndex("current_position"))
                    val duration = it.getString(it.getColumnIndex("duration"))

                    val episodePlay = JSONObject().apply {
                        put("id", id)
                        put("anime_id", animeId)
                        put("current_position", currentPosition)
                        put("duration", duration)
                    }
                    episodePlays.put(episodePlay)
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return episodePlays.toString()
    }

    /**
     * Upserts each entry by id: existing rows get new anime_json, last_episode and updated_at, and
     * missing ones are inserted. There is no transaction, so a JSONException partway through
     * leaves earlier entries written and skips the rest. Unlike the set methods, no sync is
     * started.
     */
    fun importRecentPlays(data: String) {
        try {
            val recentPlays = JSONArray(data)
            for (i in 0 until recentPlays.length()) {
                val recentPlay = recentPlays.getJSONObject(i)
                val animeId = recentPlay.getString("id")
                val animeJson = recentPlay.getString("anime_json")
                val updatedAt = recentPlay.getLong("updated_at")
                val lastEpisode = recentPlay.getString("last_episode")

                val values = ContentValues()
                values.put("anime_json", animeJson)
                values.put("last_episode", lastEpisode)
                values.put("updated_at", updatedAt)
                if (existsIn(animeId, "recent_play")) {
                    writableDatabase.update("recent_play", values, "id=?", arrayOf(animeId))
                } else {
                    // id is added only for the insert branch; the update branch matches on it
                    // through the where clause instead.
                    values.put("id", animeId)
                    writableDatabase.insert("recent_play", "id", values)
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Same upsert as importRecentPlays for the favourite columns, with the same partial-write
     * behaviour on a malformed entry.
     */
    fun importFavourites(data: String) {
        try {
            val favourites = JSONArray(data)
            for (i in 0 until favourites.length()) {
                val favourite = favourites.getJSONObject(i)
                val animeId = favourite.getString("id")
                val animeJson = favourite.getString("anime_json")
                val updatedAt = favourite.getLong("updated_at")

                val values = ContentValues()
                values.put("anime_json", animeJson)
                values.put("updated_at", updatedAt)
                if (existsIn(animeId, "favourite")) {
                    writableDatabase.update("favourite", values, "id=?", arrayOf(animeId))
                } else {
                    values.put("id", animeId)
                    writableDatabase.insert("favourite", "id", values)
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Same upsert as importRecentPlays, applied to the subscribe table.
     */
    fun importSubscriptions(data: String) {
        try {
            val subscriptions = JSONArray(data)
            for (i in 0 until subscriptions.length()) {
                val subscription = subscriptions.getJSONObject(i)
                val animeId = subscription.getString("id")
                val animeJson = subscription.getString("anime_json")
                val updatedAt = subscription.getLong("updated_at")
                val lastEpisode = subscription.getString("last_episode")

                val values = ContentValues()
                values.put("anime_json", animeJson)
                values.put("last_episode", lastEpisode)
                values.put("updated_at", updatedAt)
                if (existsIn(animeId, "subscribe")) {
                    writableDatabase.update("subscribe", values, "id=?", arrayOf(animeId))
                } else {
                    values.put("id", animeId)
                    writableDatabase.insert("subscribe", "id", values)
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Upserts episode positions keyed by episode id; existsIn works here because it only needs an
     * id column in the named table.
     */
    fun importEpisodePlays(data: String) {
        try {
            val episodePlays = JSONArray(data)
            for (i in 0 until episodePlays.length()) {
                val episodePlay = episodePlays.getJSONObject(i)
                val id = episodePlay.getString("id")
                val animeId = episodePlay.getString("anime_id")
                val currentPosition = episodePlay.getLong("current_position")
                val duration = episodePlay.getString("duration")

                val values = ContentValues()
                values.put("anime_id", animeId)
                values.put("current_position", currentPosition)
                values.put("duration", duration)
                if (existsIn(id, "recent_episode_play")) {
                    writableDatabase.update("recent_episode_play", values, "id=?", arrayOf(id))
                } else {
                    values.put("id", id)
                    writableDatabase.insert("recent_episode_play", "id", values)
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Sends a start request for the sync service with the sync action. Any exception from starting
     * it is printed and swallowed, so the database change that came before it stays in place.
     */
    private fun startSync() {
        // Trigger background service to sync with Google Drive
        try {
            val intent = Intent(appContext, SyncGoogleDriveService::class.java)
            intent.action = "xyz.bralenix.animetv.action.SYNC_TO_GOOGLE_DRIVE"
            appContext.startService(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Does nothing; calling it only checks that the singleton has been created
    private fun initialize() {}

    companion object {
        /**
         * Holds the one shared instance; it stays unset until the first getInstance call.
         */
        private lateinit var animeDb: AnimeDatabase

        /**
         * Touching animeDb before it is assigned throws, because it is lateinit; the catch then
         * builds the instance from the application context, so the helper does not hold on to an
         * Activity. Later calls find it set and return the same object.
         */
        fun getInstance(context: Context): AnimeDatabase {
            try {
                animeDb.initialize()
            } catch (e: Exception) {
                animeDb = AnimeDatabase(context.applicationContext)
            }
            return animeDb
        }
    }
}
