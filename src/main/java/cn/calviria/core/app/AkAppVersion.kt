/*
 * Maps a server JSON record of one app release onto typed fields and keeps the source object as
 * origJson. fromJson tolerates missing keys by falling back to empty strings or zero, while
 * optional text fields come through optStringOrNull. A null input yields null instead of a record.
 */
package cn.calviria.core.app

import cn.calviria.core.utils.optStringOrNull

import com.tencent.kuikly.core.nvi.serialization.json.JSONObject

data class AkAppVersion(
    val id: String,
    val versionCode: Int,
    val versionName: String,
    val packageName: String,
    val platform: String,
    val md5: String,
    val uploadTime: String?,
    val changelog: String?,
    val fileSize: Long,
    val downloadUrl: String?,
    val fOssUri: JSONObject?,
    val ossType: String,
    val uploadUid: String?,
    val forceUpdate: Int,
    val pkgType: String,
    val createTime: String?,
    val updateTime: String?,
    val origJson: JSONObject
) {
    /**
     * Only the integer 1 counts as forced; 0, 2 or a missing key, which defaults to 0, do not.
     */
    val isForceUpdate: Boolean
        get() = forceUpdate == 1

    companion object {
        fun fromJson(json: JSONObject?): AkAppVersion? {
            if (json == null) return null
            return AkAppVersion(
                id = json.optString("id", ""),
                versionCode = json.optInt("version_code", 0),
                versionName = json.optString("version_name", ""),
                packageName = json.optString("package_name", ""),
                platform = json.optString("platform", ""),
                md5 = json.optString("md5", ""),
                uploadTime = json.optStringOrNull("upload_time"),
                changelog = json.optStringOrNull("changelog"),
                fileSize = json.optLong("file_size", 0),
                downloadUrl = json.optStringOrNull("download_url"),
                fOssUri = json.optJSONObject("f_oss_uri"),
                ossType = json.optString("oss_type", ""),
                uploadUid = json.optStringOrNull("upload_uid"),
                forceUpdate = json.optInt("force_update", 0),
                pkgType = json.optString("pkg_type", ""),
                createTime = json.optStringOrNull("create_time"),
                updateTime = json.optStringOrNull("update_time"),
                origJson = json
            )
        }
    }
}
