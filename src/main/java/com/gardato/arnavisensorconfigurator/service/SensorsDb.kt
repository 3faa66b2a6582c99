/*
 * Fills a local Room database with device records from encrypted JSON files bundled in the assets
 * devices folder, and looks devices up by MAC. loadFiles scans for names of the form
 * init_d_<hash>.json and skips any hash already recorded. It decrypts each remaining file with a
 * fixed AES key and IV, parses it as a map from string to int, and stores the devices and then the
 * hash, so each file is imported only once. getDeviceIdByMac reads the stored rows.
 */
package com.gardato.arnavisensorconfigurator.service

import android.content.Context
import android.content.res.AssetManager
import android.util.Base64
import android.util.Log
import androidx.room.Room
import com.gardato.arnavisensorconfigurator.db.AppDatabase
import com.gardato.arnavisensorconfigurator.entity.DeviceEntity
import com.gardato.arnavisensorconfigurator.entity.DevicesFileHashEntity
import java.io.InputStream
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

class SensorsDb(private val context: Context, private val assets: AssetManager) {

    /**
     * The database is built when SensorsDb is constructed. With destructive migration, a schema
     * change drops every table, including the hash table, so loadFiles imports all files again.
     */
    private var database: AppDatabase = Room.databaseBuilder(
        context,
        AppDatabase::class.java, "asc_database"
    )
        .fallbackToDestructiveMigration()
        .build()

    fun getDeviceIdByMac(mac: String): Int? {
        // Returns null when the DAO finds no row for the MAC; the matching rule lives in the DAO.
        return database.deviceDao().getDeviceByMac(mac)?.id
    }

    /**
     * completed runs after the scan whether or not an exception was caught, because the catch only
     * logs.
     */
    suspend fun loadFiles(completed: () -> Unit) {
        // The key and IV are decoded once here and reused for every file.
        val aesKey = getAesKey()
        val aesIv = getAesIv()
        try {
            // list can be null, and then nothing is imported, but completed still runs.
            val list = assets.list("devices")
            list?.let { listFiles ->

                val initFilePattern = Regex("^init_d_(.*)\\.json\$")

                for (fileName in listFiles) {

                    // matchEntire needs the whole name to match. For example, init_d_abc123.json
                    // yields abc123, while init_d_abc123.json.bak is skipped.
                    val initFileMatch = initFilePattern.matchEntire(fileName)

                    initFileMatch?.let { match ->
                        // Get the hash version
                        val hashVersion = match.groupValues[1]

                        // A count above zero means this hash was already imported, so the file is
                        // not decrypted again.
                        if (database.devicesFileHashDao().findHash(hashVersion) <= 0) {
                            val fileContent = loadJSONFromAsset("devices/$fileName", aesKey, aesIv)

                            // A null map from a decrypt or parse failure skips both inserts. The
                            // hash stays unrecorded, so the file is retried on a later run. Each
                            // entry becomes DeviceEntity(value, key), with the int first.
                            fileContent?.let {
                                // Convert the map to a list of Device entities
                                val deviceList = it.map { (key, value) ->
                                    DeviceEntity(value, key)
                                }

                                // Insert devices to the database
                                database.deviceDao().insertList(deviceList)

                                // Insert related file
                                val hash = DevicesFileHashEntity(hash = hashVersion)
                                // The hash is inserted only after insertList returns, so if
                                // insertList throws, the hash is left unrecorded.
                                database.devicesFileHashDao().insert(hash)
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Only debug builds log, and only the message. Any exception ends the loop, so later
            // files are not imported on this run.
            if (AppInfoService.isDebug) {
                Log.i(
                    AppInfoService.applicationId,
                    "Error while loading files from assets: ${e.message}"
                )
            }
        }
        completed()
    }

    /**
     * Returns null on any exception: a missing asset, a decryption error, or JSON that is not an
     * object of string to int. The nullable serializer also turns a literal JSON null into null.
     */
    private fun loadJSONFromAsset(fileName: String, aesKey: ByteArray, aesIv: ByteArray): Map<String, Int>? {
        var json: String? = null
        try {
            val inputStream: InputStream = assets.open(fileName)

            // Decrypt the file content
            json = decryptFile(inputStream.readBytes(), aesKey, aesIv)

            // Close the input stream
            inputStream.close()

            return Json.decodeFromString<Map<String, Int>?>(MapSerializer(
                String.serializer(),
                Int.serializer()
            ).nullable, json)
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * Decodes a fixed Base64 constant. Cipher init rejects any decoded length other than 16, 24 or
     * 32 bytes.
     */
    private fun getAesKey(): ByteArray {
        val key = "dkpaQXV5bm5DS3Z5YWEzQzdGV0RVdm92c0VtcWFocXE="
        return Base64.decode(key, Base64.DEFAULT)
    }

    /**
     * In CBC mode the IV must be 16 bytes, or cipher.init throws.
     */
    private fun getAesIv(): ByteArray {
        val iv = "cjI2bmJQRExyVUdHbXRSaA=="
        return Base64.decode(iv, Base64.DEFAULT)
    }

    private fun decryptFile(encryptedBytes: ByteArray, aesKey: ByteArray, aesIv: ByteArray): String {

        // With PKCS5 padding, doFinal checks and strips the final padding, and it throws when the
        // key, IV or data do not fit together.
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        val secretKeySpec = SecretKeySpec(aesKey, "AES")
        val ivParameterSpec = IvParameterSpec(aesIv)

        cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec)

        // Kotlin's String(ByteArray) decodes the plaintext as UTF-8.
        return String(cipher.doFinal(encryptedBytes))
    }
}
