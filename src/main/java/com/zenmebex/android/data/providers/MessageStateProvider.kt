package com.zenmebex.android.data.providers

import android.content.ContentValues
import android.content.UriMatcher
import android.net.Uri

class MessageStateProvider : AbstractProvider() {
    override fun getUriMatcher() = URI_MATCHER

    override fun getPrimaryTableName() = "message_states"

    override fun insertOrReplace() = true

    /**
     * The row goes to the database of the gathering that the uri names, not to a shared one.
     */
    override fun insert(match: Int, uri: Uri, contentValues: ContentValues): Long {
        // Insert into the database of the gathering named by the
        // gatherings path segment in the uri.
        return getDatabase(getGatheringId(uri)).insert(primaryTableName, null, contentValues)
    }

    companion object {
        const val AUTHORITY = "org.dkg.gd.events.MessageStateProvider"
        @JvmStatic
        val URI_MATCHER = UriMatcher(UriMatcher.NO_MATCH)

        @JvmStatic
        fun getContentUri(gatheringId: Long): Uri = Uri.parse("content://$AUTHORITY/gatherings/$gatheringId/message_states")

        init {
            // Only the collection path is registered. A uri with an id after message_states
            // matches nothing.
            URI_MATCHER.addURI(AUTHORITY, "gatherings/#/message_states", 1)
        }
    }
}
