package com.albelix.achievements.viewmodel

import org.json.JSONObject

/** An achievement badge of the user, as the app API sends it: its texts, image, date and progress. */
data class Badge(
    val id: String?,
    val name: String?,
    val description: String?,
    val image: String?,
    val achievedDate: String?,
    val progress: Double?,
    val progressBarSubTitle: String?,
    val progressSplit: ProgressSplit?
) {
    constructor(json: JSONObject) : this(
        json.string("id"), json.string("name"), json.string("description"), json.string("image"),
        json.string("achievedDate"), json.number("progress"), json.string("progressBarSubTitle"),
        json.optJSONObject("progressSplit")?.let { ProgressSplit(it) }
    )
}

/** The parts the overall progress is made of, one row per detail. */
data class ProgressSplit(val title: String?, val progressBarDetail: List<ProgressBarDetail>?) {
    constructor(json: JSONObject) : this(
        json.string("title"),
        json.optJSONArray("progressBarDetail")?.let { rows ->
            (0 until rows.length()).map { ProgressBarDetail(rows.getJSONObject(it)) }
        }
    )
}

data class ProgressBarDetail(val label: String?, val progress: Double?, val progressLabel: String?) {
    constructor(json: JSONObject) : this(json.string("label"), json.number("progress"), json.string("progressLabel"))
}

private fun JSONObject.string(key: String): String? = if (isNull(key)) null else getString(key)

private fun JSONObject.number(key: String): Double? = if (isNull(key)) null else getDouble(key)
