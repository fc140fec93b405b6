/*
 * Models a theme store item that is both an ActiveAndroid table row and a StoreItem built from a
 * server ISObject. The configs column holds a JSON string that getConfigurations, getFeatures,
 * isAdvertising and isLightTheme parse on each call. When the string or the key is absent or
 * unparsable, they fall back to null, an empty list or false. update copies a fresher server copy
 * into this row, saves it and reports validity, which also requires the app version to reach
 * targetVersion. From url the class derives the package name and the APK file name used to locate
 * a downloaded file.
 */
package com.ss.berris.themes

import android.text.TextUtils

import com.activeandroid.annotation.Column
import com.activeandroid.annotation.Table
import com.ss.berris.impl.Methods
import com.ss.berris.store.StoreItem

import indi.shinado.piping.saas.ISObject

import java.io.File
import java.io.Serializable

import org.json.JSONArray
import org.json.JSONObject

@Table(name = "Theme")
class Theme : StoreItem, Serializable {

    @Column(name = "name")
    var name: String = ""

    @Column(name = "description")
    var description: String = ""

    @Column(name = "preview")
    var preview: String = ""

    @Column(name = "background")
    var background: String = ""

    @Column(name = "configs")
    var configs: String = ""

    @Column(name = "packageName")
    var packageName: String = ""

    @Column(name = "className")
    var className: String = ""

    @Column(name = "strPrice")
    var strPrice: String = ""

    @Column(name = "url")
    var url: String = ""

    @Column(name = "serverId")
    var sId: Int = 0

    @Column(name = "versionCode")
    var versionCode = 0

    @Column(name = "targetVersion")
    var targetVersion = 0

    @Column(name = "lastUpdateTime")
    var lastUpdateTime: Long = 0

    var isBackgroundLoaded: Boolean = false

    /**
     * preview stores a JSON array of image URLs. Only the first is used, and a non-array or empty
     * value yields an empty string.
     */
    val previewUrl: String
        get() {
            try {
                val array = JSONArray(preview)
                return array.getString(0)
            } catch (e: Exception) {
            }

            return ""
        }

    override fun getUpdateTime(): Long {
        return lastUpdateTime
    }

    constructor()

    override fun getItemName(): String? {
        return name
    }

    override fun getImage(): String? {
        return previewUrl
    }

    /**
     * Server keys carry a c prefix. Null strings become empty so the non-null fields keep a value,
     * while scope is the inherited StoreItem field.
     */
    constructor(obj: ISObject) : this() {
        this.sId = obj.getInt("cId")
        this.name = obj.getString("cName") ?: ""
        this.description = obj.getString("cDescription") ?: ""
        this.preview = obj.getString("cPreview") ?: ""
        this.background = obj.getString("cBackground") ?: ""
        this.configs = obj.getString("cConfigs") ?: ""
        this.packageName = obj.getString("cPackageName") ?: ""
        this.className = obj.getString("cClassName") ?: ""
        this.strPrice = obj.getString("cStrPrice") ?: ""
        this.url = obj.getString("cUrl") ?: ""
        this.versionCode = obj.getInt("cVersion")
        this.targetVersion = obj.getInt("cTarget")
        scope = obj.getInt("cScope")
        this.lastUpdateTime = obj.getDate("updatedAt").time
    }

    override fun getSku(): String {
        // For example, name "Matrix" with server id 12 gives "theme_matrix_12".
        return "theme_" + name.lowercase() + "_" + getServerId()
    }

    override fun pricing(): String? {
        return strPrice
    }

    override fun isFree(): Boolean {
        // An empty price means free, and purchased sets it that way. setPrice then never
        // overwrites it, so a bought theme stays free.
        return strPrice.isEmpty()
    }

    override fun purchased() {
        strPrice = ""
    }

    override fun setPrice(price: String?) {
        if (price != null && !isFree()) {
            this.strPrice = price
        }
    }

    override fun getServerId(): Int {
        return sId
    }

    fun getConfigurations(): JSONObject? {
        try {
            val json = JSONObject(configs)
            if (json.has("configs")) {
                return json.getJSONObject("configs")
            }
        } catch (e: java.lang.Exception) {
        }

        return null
    }

    fun getFeatures(): List<String> {
        val strings = ArrayList<String>()
        try {
            val json = JSONObject(configs)
            if (json.has("features")) {
                val array = json.getJSONArray("features")
                for (i in 0 until array.length()) {
                    strings.add(array.getString(i))
                }
            }
        } catch (e: java.lang.Exception) {
        }

        return strings
    }

    fun isAdvertising(): Boolean {
        try {
            val json = JSONObject(configs)
            if (json.has("isAdvertising")) {
                return json.getBoolean("isAdvertising")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }

    override fun isLightTheme(): Boolean {
        try {
            val json = JSONObject(configs)
            if (json.has("isLightTheme")) {
                return json.getBoolean("isLightTheme")
            }
        } catch (e: Exception) {
        }

        return false
    }

    /**
     * Identity rests only on the server id, so two rows with the same sId are equal whatever their
     * other fields hold.
     */
    override fun hashCode(): Int {
        return sId
    }

    override fun equals(other: Any?): Boolean {
        return other != null && other is Theme && other.sId == sId
    }

    /**
     * Returns true without changes when given anything other than a Theme. Otherwise the new
     * fields are saved before validity is checked, so an incompatible update is still stored.
     */
    override fun update(theme: Any): Boolean {
        if (theme is Theme) {
            this.name = theme.name
            this.description = theme.description
            this.packageName = theme.packageName
            this.className = theme.className
            this.configs = theme.configs
            this.preview = theme.preview
            this.background = theme.background
            this.strPrice = theme.strPrice
            this.url = theme.url
            this.versionCode = theme.versionCode
            this.targetVersion = theme.targetVersion
            this.lastUpdateTime = theme.lastUpdateTime
            scope = theme.scope
            this.save()

            return isValid()
        }

        return true
    }

    override fun isValid(): Boolean {
        // For example, with targetVersion 150 the theme is invalid on an app whose version code is
        // 149.
        return super.isValid()
                && Methods.getVersionNameCode() >= targetVersion
    }

    fun getPackageNameFromUrl(): String {
        // lastIndexOf gives -1 when there is no "=", so the whole url is returned. For "x?id=pkg"
        // the result is "pkg".
        val index = url.lastIndexOf("=")
        return url.substring(index + 1)
    }

    val fileName: String
        get() {
            // Takes the text after the last slash, so "dir/a.apk" gives "a.apk". An empty url
            // gives an empty name, which hasDownloaded treats as not downloaded.
            val index = url.lastIndexOf("/")
            return url.substring(index + 1)
        }

    fun hasDownloaded(): Boolean {
        val file = fileName
        return !TextUtils.isEmpty(file) && File(filePath).exists()
    }

    val filePath: String
        get() = Methods.getAPKDownloadDir() + fileName

    override fun getItemType(): Int {
        return 0
    }
}
