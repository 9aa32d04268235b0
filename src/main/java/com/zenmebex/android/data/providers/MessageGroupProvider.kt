package com.zenmebex.android.data.providers

import android.content.ContentUris
import android.content.UriMatcher
import android.net.Uri
import android.provider.BaseColumns
import com.zenmebex.android.data.QueryExecution

class MessageGroupProvider : AbstractProvider() {
    interface Columns : BaseColumns {
        companion object {
            const val _ID = "message_groups._id"
            const val NAME = "message_groups.name"
            const val LAST_MESSAGE = "lm.last_message AS last_message"
            const val LAST_MESSAGE_SENT_AT = "lm.last_message_sent_at AS last_message_sent_at"
            /**
             * Unread equals incoming messages minus those with a read state. For example, 5
             * messages from others with 2 read gives 3.
             */
            const val UNREAD_MESSAGES_COUNT = "COUNT(messages._id) - COUNT(ms.message_id) AS unread_messages_count"
        }
    }

    override fun prepareQuery(queryExecution: QueryExecution) {
        queryExecution.appendFrom(primaryTableName)

        if (queryExecution.isProjecting(Columns.LAST_MESSAGE)) {
            lastMessageQuery(queryExecution)
        }

        if (queryExecution.isProjecting(Columns.UNREAD_MESSAGES_COUNT)) {
            messagesQuery(queryExecution)
        }
    }

    private fun lastMessageQuery(queryExecution: QueryExecution) {
        // Keeps only each group's newest message by sort_sent_at.
        queryExecution.appendLeftOuterJoin("""(
            SELECT
              m2.message_group_id,
              json_object('id', m2._id, 'body', m2.body, 'sentAt', m2.sort_sent_at, 'authorId', m2.author_id, 'authorKind', m2.author_kind, 'contentType', m2.content_type) AS last_message,
              m2.sort_sent_at AS last_message_sent_at
            FROM messages m2
            WHERE
              m2._id=(
                SELECT m3._id
                FROM messages m3
                WHERE m3.message_group_id = m2.message_group_id
                ORDER BY m3.sort_sent_at DESC LIMIT 1
              )
        ) lm""", "lm.message_group_id = message_groups._id")
    }

    private fun messagesQuery(queryExecution: QueryExecution) {
        // The author filter sits in the join condition, not in WHERE, so groups with no incoming
        // messages stay in the result with a count of 0.
        queryExecution.appendLeftOuterJoin("messages", "messages.message_group_id = message_groups._id AND messages.author_is_current_user = 0")
        // Unread messages find no state row here, so their ms.message_id is NULL and COUNT skips
        // them.
        queryExecution.appendLeftOuterJoin("message_states ms", "ms.message_id = messages._id AND ms.read_at IS NOT NULL")
        // Collapses the message rows joined per group back to one row each.
        queryExecution.setGroupBy("message_groups._id")
    }

    override fun getUriMatcher() = URI_MATCHER

    override fun getPrimaryTableName() = "message_groups"

    override fun insertOrReplace() = true

    companion object {
        /**
         * The matcher is built from this value when the class initialises, so a later reassignment
         * does not reach it.
         */
        var AUTHORITY: String = "org.dkg.gd.events.MessageGroupProvider"
        @JvmStatic
        var URI_MATCHER: UriMatcher = UriMatcher(UriMatcher.NO_MATCH)

        @JvmStatic
        fun getContentUri(gatheringId: Long): Uri = Uri.parse("content://$AUTHORITY/gatherings/$gatheringId/message_groups")

        @JvmStatic
        fun getContentUri(gatheringId: Long, messageGroupId: Long): Uri {
            return ContentUris.withAppendedId(getContentUri(gatheringId), messageGroupId)
        }

        init {
            URI_MATCHER.addURI(AUTHORITY, "gatherings/#/message_groups", 1)
            URI_MATCHER.addURI(AUTHORITY, "gatherings/#/message_groups/#", 2)
        }
    }
}
