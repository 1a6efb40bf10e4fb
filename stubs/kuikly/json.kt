// Stand-in for KuiklyUI's JSON types: they hand on to org.json, so native-side objects pass straight through.
package com.tencent.kuikly.core.nvi.serialization.json

typealias JSONObject = org.json.JSONObject
typealias JSONArray = org.json.JSONArray
typealias JSONException = org.json.JSONException
