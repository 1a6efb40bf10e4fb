/*
 * Wraps each backend call behind one suspend method per operation. Each public method puts its
 * arguments into a JSONObject and hands it, with a data source name and an action, to the private
 * invoke. invoke calls coreInvokeDataSource and passes back the response data only on success.
 * Optional filters are added only when non-null, while page and size are always sent. Some methods
 * unwrap a nested object or a count, and listOf pulls the "list" array out of paged responses.
 */
package cn.calviria.app.aadv.api

import cn.calviria.core.datasource.AkDataSourceCrud
import cn.calviria.core.datasource.coreInvokeDataSource
import com.tencent.kuikly.core.nvi.serialization.json.JSONArray
import com.tencent.kuikly.core.nvi.serialization.json.JSONObject

object Api {

    /**
     * Only non-null filters become keys. For example, contentList(kind = "x") sends {kind, page 0,
     * size 20} with no typeKey or platformKey entry. It is sent as a Query, unlike most methods
     * here, which use the default Custom.
     */
    suspend fun contentList(
        kind: String? = null,
        typeKey: String? = null,
        platformKey: String? = null,
        page: Int = 0,
        size: Int = 20,
    ): JSONObject? {
        val data = JSONObject()
        kind?.let { data.put("kind", it) }
        typeKey?.let { data.put("typeKey", it) }
        platformKey?.let { data.put("platformKey", it) }
        data.put("page", page)
        data.put("size", size)
        return invoke("content", "list", data, AkDataSourceCrud.Query)
    }

    suspend fun contentDetail(id: Long): JSONObject? {
        val data = JSONObject()
        data.put("id", id)
        // Returns only the nested "content" object. The result is null both when the call fails
        // and when that key is missing or is not an object.
        return invoke("content", "detail", data, AkDataSourceCrud.Fetch)?.optJSONObject("content")
    }

    suspend fun createContent(data: JSONObject): JSONObject? =
        invoke("content", "create", data, AkDataSourceCrud.Create)

    suspend fun updateContent(data: JSONObject): JSONObject? =
        invoke("content", "update", data, AkDataSourceCrud.Update)

    suspend fun myContent(
        kind: String? = null,
        status: String? = null,
        page: Int = 0,
        size: Int = 20,
    ): JSONObject? {
        val data = JSONObject()
        kind?.let { data.put("kind", it) }
        status?.let { data.put("status", it) }
        data.put("page", page)
        data.put("size", size)
        // No crud is passed, so this goes as Custom, while contentList uses Query on the same
        // "content" source.
        return invoke("content", "my", data)
    }

    suspend fun reviewList(page: Int = 0, size: Int = 20): JSONObject? {
        val data = JSONObject()
        data.put("page", page)
        data.put("size", size)
        return invoke("review", "list", data)
    }

    suspend fun reviewApprove(id: Long): JSONObject? =
        invoke("review", "approve", JSONObject().apply { put("id", id) })

    suspend fun reviewReject(id: Long, reason: String): JSONObject? =
        invoke("review", "reject", JSONObject().apply {
            put("id", id)
            put("reason", reason)
        })

    suspend fun like(contentId: Long): JSONObject? =
        invoke("interaction", "like", JSONObject().apply { put("contentId", contentId) })

    suspend fun collect(contentId: Long): JSONObject? =
        invoke("interaction", "collect", JSONObject().apply { put("contentId", contentId) })

    suspend fun follow(targetUid: String): JSONObject? =
        invoke("interaction", "follow", JSONObject().apply { put("targetUid", targetUid) })

    /**
     * The comment text goes under the key "content", next to the numeric "contentId".
     */
    suspend fun comment(contentId: Long, text: String): JSONObject? =
        invoke("interaction", "comment", JSONObject().apply {
            put("contentId", contentId)
            put("content", text)
        })

    suspend fun comments(contentId: Long, page: Int = 0, size: Int = 20): JSONObject? =
        invoke("interaction", "comments", JSONObject().apply {
            put("contentId", contentId)
            put("page", page)
            put("size", size)
        })

    suspend fun notifications(type: String? = null, page: Int = 0, size: Int = 20): JSONObject? {
        val data = JSONObject()
        type?.let { data.put("type", it) }
        data.put("page", page)
        data.put("size", size)
        return invoke("notification", "list", data)
    }

    /**
     * A failed call and a missing "count" both yield 0, so callers cannot tell an error from zero
     * unread.
     */
    suspend fun unreadCount(): Int =
        invoke("notification", "unread", JSONObject())?.optInt("count", 0) ?: 0

    /**
     * readAll and readOne call the same "read" action. They differ only in whether an "id" key is
     * present.
     */
    suspend fun readAll(): JSONObject? =
        invoke("notification", "read", JSONObject())

    suspend fun readOne(id: Long): JSONObject? =
        invoke("notification", "read", JSONObject().apply { put("id", id) })

    suspend fun report(contentId: Long, reason: String, note: String): JSONObject? =
        invoke("report", "create", JSONObject().apply {
            put("contentId", contentId)
            put("reason", reason)
            put("note", note)
        })

    suspend fun dictAll(): JSONObject? =
        invoke("dict", "all", JSONObject())

    suspend fun profile(): JSONObject? =
        invoke("user", "profile", JSONObject())?.optJSONObject("profile")

    /**
     * If both arguments are null, an empty object is sent. The result is the nested "profile", or
     * null.
     */
    suspend fun updateProfile(nickname: String? = null, avatar: String? = null): JSONObject? {
        val data = JSONObject()
        nickname?.let { data.put("nickname", it) }
        avatar?.let { data.put("avatar", it) }
        return invoke("user", "update", data)?.optJSONObject("profile")
    }

    suspend fun realname(method: String): JSONObject? =
        invoke("user", "realname", JSONObject().apply { put("method", method) })

    suspend fun followStats(): JSONObject? =
        invoke("user", "followStats", JSONObject())

    // Returns the "list" array of a response, or an empty array when absent.
    fun listOf(obj: JSONObject?): JSONArray =
        obj?.optJSONArray("list") ?: JSONArray()

    // =========================================================================
    // Core
    // =========================================================================

    private suspend fun invoke(
        name: String,
        action: String,
        data: JSONObject,
        crud: AkDataSourceCrud = AkDataSourceCrud.Custom,
    ): JSONObject? {
        // A null response, a false isSuccess or a null isSuccess all end in null. The "== true"
        // check is needed because the safe call makes isSuccess nullable.
        val resp = coreInvokeDataSource(name, action, data, crud)
        return if (resp?.isSuccess == true) resp.data else null
    }
}
