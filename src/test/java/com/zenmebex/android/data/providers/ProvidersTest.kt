/*
 * Robolectric tests that drive MessageGroupProvider and MessageStateProvider for gathering 7
 * through the app's content resolver. Each test starts with two seeded groups and two messages in
 * group 1, where the later message comes from another author, and compares flattened query
 * results.
 */
package com.zenmebex.android.data.providers

import android.content.ContentValues
import android.net.Uri
import com.zenmebex.android.data.GatheringDatabase
import com.zenmebex.android.data.providers.MessageGroupProvider.Companion.getContentUri
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*

@RunWith(RobolectricTestRunner::class)
class ProvidersTest {
    private val app = RuntimeEnvironment.getApplication()
    private val resolver = app.contentResolver
    private val all = MessageGroupProvider.Columns.run { arrayOf(_ID, NAME, LAST_MESSAGE, LAST_MESSAGE_SENT_AT, UNREAD_MESSAGES_COUNT) }

    private fun values(vararg pairs: Pair<String, Any>) = ContentValues().apply { pairs.forEach { (k, v) -> putObject(k, v) } }

    // Flattens a cursor row by row into strings, so two rows of five columns give ten cells, and
    // null cells stay null.
    private fun cells(uri: Uri, projection: Array<String>? = all) = resolver.query(uri, projection, null, null, null)!!.use { c ->
        List(c.count * c.columnCount) { c.moveToPosition(it / c.columnCount); c.getString(it % c.columnCount) }
    }

    @Before
    fun seed() {
        for (id in 1..2) resolver.insert(getContentUri(7), values("_id" to id, "name" to "g$id"))
        // Writes the messages straight to the gathering's table without going through a provider:
        // message 10 sorts at 120 and comes from another author, and message 11 sorts at 119 and
        // comes from the current user.
        for ((id, mine) in listOf(10 to 0, 11 to 1)) GatheringDatabase(app, 7).writableDatabase.insert("messages", null,
            values("_id" to id, "message_group_id" to 1, "body" to "b$id", "sort_sent_at" to 130 - id, "author_is_current_user" to mine))
    }

    @Test
    fun listsGroupsWithLastMessageAndUnreadCount() {
        val last = """{"id":10,"body":"b10","sentAt":120,"authorId":null,"authorKind":null,"contentType":null}"""
        // Group 1's last message is 10 because 120 exceeds 119, and only message 10 counts as
        // unread because 11 is the user's own. Group 2 has no messages, so its last-message cells
        // are null and its count is 0.
        assertEquals(listOf("1", "g1", last, "120", "1", "2", "g2", null, null, "0"), cells(getContentUri(7)))
        assertEquals(listOf("1", "0"), cells(getContentUri(7), arrayOf(all[4])))
    }

    @Test
    fun savesReadsUpdatesAndDeletesOneGroupOfOneGathering() {
        resolver.insert(getContentUri(7), values("_id" to 2, "name" to "g"))
        assertEquals(listOf("2", "g", null, null, "0"), cells(getContentUri(7, 2)))
        assertEquals(listOf<String>(), cells(getContentUri(8)))
        resolver.update(getContentUri(7, 2), values("name" to "h"), null, null)
        resolver.delete(getContentUri(7, 1), null, null)
        assertEquals(listOf("2", "h", null, null, "0"), cells(getContentUri(7)))
    }

    @Test
    fun markingReadLowersUnreadCountAndListsTheState() {
        resolver.insert(MessageStateProvider.getContentUri(7), values("message_id" to 10, "read_at" to 400))
        assertEquals("0", cells(getContentUri(7, 1))[4])
        assertEquals(listOf("10", "400"), cells(MessageStateProvider.getContentUri(7), null))
    }

    @Test(expected = IllegalArgumentException::class)
    fun refusesAnUnknownUri() {
        cells(Uri.withAppendedPath(MessageStateProvider.getContentUri(7), "5"), null)
    }
}
