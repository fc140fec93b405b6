/*
 * Theme2 is an ActiveAndroid table row for a theme, built either from a server ISObject or from a
 * preview and package name, and it acts as a StoreItem that is free, always valid and has an empty
 * SKU and price. update copies another Theme2's fields and saves. save first deletes any stored
 * row with the same sId, so sId works as the local key. previewUrl prefers a cached bundled
 * drawable over the remote image, and configurations parses configs as JSON.
 */
package com.ss.berris.themes

import com.activeandroid.annotation.Column
import com.activeandroid.annotation.Table
import com.activeandroid.query.Select
import com.ss.berris.store.StoreItem
import indi.shinado.piping.saas.ISObject
import java.io.Serializable
import org.json.JSONObject

@Table(name = "Theme2")
class Theme2 : StoreItem, Serializable {

    @Column(name = "preview")
    var preview: String = ""

    @Column(name = "configs")
    var configs = ""

    @Column(name = "packageName")
    var packageName = ""

    @Column(name = "subPackageName")
    var subPackageName = ""

    @Column(name = "sId")
    var sId: Int = 0

    @Column(name = "lastUpdateTime")
    var lastUpdateTime: Long = 0L

    @Column(name = "minVersion")
    var minVersion: Int = 0

    constructor() : super()

    /**
     * Input that is not a Theme2 is ignored but still reported as updated. sId is not copied, so
     * the row keeps its own id when save replaces the stored copy.
     */
    override fun update(obj: Any): Boolean {
        if (obj !is Theme2)
            return true

        preview = obj.preview
        configs = obj.configs
        packageName = obj.packageName
        subPackageName = obj.subPackageName
        lastUpdateTime = obj.lastUpdateTime
        minVersion = obj.minVersion

        save()

        return true
    }

    override fun getUpdateTime(): Long {
        return lastUpdateTime
    }

    override fun getImage(): String {
        return previewUrl
    }

    constructor(preview: String, pkg: String) : this() {
        this.preview = preview

        packageName = pkg
    }

    /**
     * Server fields carry a c prefix except updatedAt and minVersion. Null strings become empty,
     * and updatedAt is kept as epoch milliseconds.
     */
    constructor(obj: ISObject) : this() {
        sId = obj.getInt("cId")
        preview = obj.getString("cPreview") ?: ""
        configs = obj.getString("cConfigs") ?: ""
        packageName = obj.getString("cPackageName") ?: ""
        subPackageName = obj.getString("cSubPackage") ?: ""

        lastUpdateTime = obj.getDate("updatedAt").time
        minVersion = obj.getInt("minVersion")
    }

    /**
     * Only the package name decides this; configs and version play no part.
     */
    fun canApplyTheme(): Boolean {
        return "com.ss.aris" == packageName
    }

    // A bundled drawable wins over the remote preview; remote previews are served from the mirror host
    val previewUrl: String
        get() {
            // A cached id of 0 means no bundled drawable for this sId, so the remote preview is
            // used with its host rewritten.
            val drawableRes = ThemeDisplayCache.getCachedDrawableId(sId)
            return if (drawableRes == 0) {
                preview.replace("https://pictures.example/",
                        "https://storage.example/")
            } else {
                "drawable://$drawableRes"
            }

        }

    override fun getServerId(): Int {
        return sId
    }

    override fun isFree(): Boolean {
        return true
    }

    override fun purchased() {

    }

    override fun isValid(): Boolean {
        return true
    }

    override fun getSku(): String {
        return ""
    }

    override fun pricing(): String {
        return ""
    }

    override fun setPrice(price: String) {

    }

    override fun getItemName(): String {
        return ""
    }

    override fun getItemType(): Int {
        return 0
    }

    /**
     * Equality and hashing use only sId, so two themes with the same server id but different
     * previews collapse into one entry in sets and maps.
     */
    override fun equals(o: Any?): Boolean {
        return o is Theme2 && o.sId == sId
    }

    override fun hashCode(): Int {
        return sId
    }

    override fun isLightTheme(): Boolean {
        return false
    }

    /**
     * Deleting the existing row before inserting makes repeated saves replace the stored theme
     * rather than add duplicates.
     */
    override fun save(): Long {
        val t = Select()
                .from(Theme2::class.java)
                .where("sId = ?", sId)
                .executeSingle<Theme2>()
        if (t != null)
            t.delete()

        return super.save()
    }

    /**
     * Empty or malformed configs yield null instead of an exception, so callers must check for
     * null.
     */
    val configurations: JSONObject?
        get() {
            try {
                return JSONObject(configs)
            } catch (e: Exception) {
                return null
            }

        }

    override fun toString(): String {
        return "$sId, $preview, $configs"
    }

}
