/*
 * Holds the message list behind a conversation overlay and shows each message as a white TextView
 * of its text followed by its state. sendingMessage adds a line prefixed with "> " and the state "
 * ...". onMessageSent and onMessageFailed later change only that state and refresh the row. For
 * example, "hi" shows as "> hi ...", then "> hi" or "> hi (not sent)".
 */
package indi.shinado.piping.pipes.impl.talk

import android.graphics.Color
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** The lines of a conversation overlay: notices, and sent messages with their state. */
class ChatAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The text never changes after creation. Only the state suffix changes, through setState.
     */
    class Message(val text: String, var state: String = "")

    private val messages = ArrayList<Message>()

    fun appendMessage(text: String): Message = Message(text).also {
        messages.add(it)
        /**
         * The new message is always last, so the inserted position is size - 1.
         */
        notifyItemInserted(messages.size - 1)
    }

    /** a message being sent, shown as "> text ..." */
    fun sendingMessage(text: String): Message = appendMessage("> $text").apply { state = " ..." }

    fun onMessageSent(m: Message) = setState(m, "")

    fun onMessageFailed(m: Message) = setState(m, " (not sent)")

    private fun setState(m: Message, state: String) {
        m.state = state
        // Message is not a data class, so indexOf finds the exact instance that was passed in.
        notifyItemChanged(messages.indexOf(m))
    }

    override fun getItemCount() = messages.size

    /**
     * Every row uses this single view type: a plain TextView with no layout file.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(TextView(parent.context).apply { setTextColor(Color.WHITE) }) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder.itemView as TextView).text = messages[position].let { it.text + it.state }
    }
}
