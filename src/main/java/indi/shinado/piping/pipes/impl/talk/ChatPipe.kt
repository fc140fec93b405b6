/*
 * Lists saved friends as searchable pipes and opens chat overlays for them through the talk
 * service. Loading needs a logged-in user: it connects and turns each stored Friend into a pipe
 * whose PRI executable carries the friend's uId. Executing a pipe without a uId runs
 * lookForFriend, which requests login through EventBus when needed, searches the service, and
 * invites an unknown number by share intent or SMS. A pipe with a uId opens an overlay that keeps
 * one ChatAdapter and IConversation per uId in two maps; lines typed into the console go to the
 * focused conversation, and both entries are removed when the overlay closes.
 */
package indi.shinado.piping.pipes.impl.talk

import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.recyclerview.widget.RecyclerView

import com.activeandroid.query.Select
import com.chad.library.adapter.base.util.DisplayUtil
import com.ss.aris.open.console.impl.AdvanceConsole
import com.ss.aris.open.im.ConversationFactory
import com.ss.aris.open.im.Friend
import com.ss.aris.open.im.IConversation
import com.ss.aris.open.im.IIMClient
import com.ss.aris.open.im.ISTalk
import com.ss.aris.open.pipes.BasePipe
import com.ss.aris.open.pipes.entity.Pipe
import com.ss.aris.open.pipes.impl.ShareIntent
import com.ss.aris.open.pipes.pri.PRI
import com.ss.aris.open.pipes.search.SearchablePipe
import com.ss.aris.open.pipes.search.translator.AbsTranslator
import com.ss.common.Logger

import indi.shinado.piping.account.LoginRequestEvent
import indi.shinado.piping.account.UserInfo
import indi.shinado.piping.account.UserLoginEvent
import indi.shinado.piping.account.UserManager

import java.util.HashMap
import java.util.TreeSet

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class ChatPipe(id: Int) : SearchablePipe(id) {

    /**
     * Null until load runs, and ofNumber and search force-unwrap it, so both throw if called
     * before load.
     */
    private var defaultPipe: Pipe? = null
    /**
     * Keyed by uId; filled by inflateConversationView and emptied for that uId in onViewClosed.
     */
    private val adapters = HashMap<String, ChatAdapter>()
    private val conversations = HashMap<String, IConversation>()

    private var iTalk: ISTalk? = null
    /**
     * Set only in the connect callback; until then startTalking skips createConversation, and the
     * overlay shows only the initializing line.
     */
    private var iClient: IIMClient? = null
    /**
     * A single slot: a second login call before the user arrives replaces the earlier action.
     */
    private var loginRunnable: Runnable? = null
    private var user: UserInfo? = null

    private val advanceConsole: AdvanceConsole
        get() = console as AdvanceConsole


    override fun setContext(context: Context, packageName: String) {
        super.setContext(context, packageName)
        // A null user means not logged in, which stops load from connecting and sends
        // lookForFriend through login first.
        user = UserManager(context).user
    }

    override fun execute(rs: Pipe) {

        // Search-result pipes carry only a number or name parameter, so their uid is "" and they
        // go to lookForFriend; friend pipes from fromFriend carry the uId and open a chat.
        val uid = getUIdFromPipe(rs)

        if ("" == uid) {
            lookForFriend(rs)
        } else {
            startTalking(rs)
        }
    }

    override fun acceptInput(result: Pipe, input: String, previous: Pipe.PreviousPipes, callback: BasePipe.OutputCallback) {
    }

    override fun getOutput(result: Pipe, callback: BasePipe.OutputCallback) {
    }

    /**
     * Friends load only when a user exists, but the default pipe is always built and the listener
     * is always notified.
     */
    override fun load(translator: AbsTranslator, listener: BasePipe.OnItemsLoadedListener, total: Int) {
        if(user != null) {
            load()
        }

        defaultPipe = Pipe(id).apply { setBasePipe(this@ChatPipe) }
        listener.onItemsLoaded(this, total)
    }

    private fun load() {
        createConnection()
        Select().from(Friend::class.java).execute<Friend>().forEach {
            putItemInMap(fromFriend(it))
        }
    }

    fun ofNumber(input: String): Pipe {
        val pipe =  Pipe(getDefaultPipe()!!)
        pipe.displayName = "Agent@${input}"
        pipe.executable = PRI("pipe").addId(id).addParameter("number", input).toString()
        return pipe
    }

    override fun search(input: String): TreeSet<Pipe> {
        val map = super.search(input)
        val pipe = Pipe(getDefaultPipe()!!)
        pipe.displayName = "Agent@${input}"
        // Input "+123" becomes a "number" parameter and "abc" a "name" parameter, so every search
        // also offers an agent entry for the typed text.
        pipe.executable = PRI("pipe").addId(id).addParameter(if (input.matches(Regex("\\+?[0-9]+"))) "number" else "name", input).toString()

        map.add(pipe)
        return map
    }

    override fun getByValue(value: String): Pipe? {
        return null
    }

    override fun getDefaultPipe() = defaultPipe

    private fun createConnection() {
        iTalk = ConversationFactory.getTalk()

        iTalk?.let {
            // Reached only from load, which runs only when user is non-null.
            it.connect(user!!.nickName, object : ISTalk.ConnectionCallback {

                override fun onConnected(client: IIMClient) {
                    iClient = client

                    iTalk!!.registerReceiver { message, conversation, client ->

                    }
                }

                override fun onConnectFailure(msg: String) {
                }
            })
        }

    }

    private fun resumeConversation(uId: String) {
        startConversation(conversations[uId], adapters[uId])
    }

    internal fun startConversation(conversation: IConversation?, chatAdapter: ChatAdapter?) {

        // resumeConversation passes map lookups, so before the conversation connects, or after the
        // overlay closes, no input handler is installed.
        if (null != conversation && null != chatAdapter) {

            console.waitForSingleLineInput({ input ->

                val m = chatAdapter.sendingMessage(input)
                conversation.sendMessage(input, object : IConversation.ConnectionCallback {
                    override fun onConnected() {
                        chatAdapter.onMessageSent(m)
                    }

                    override fun onConnectFailure(msg: String) {
                        chatAdapter.onMessageFailed(m)
                    }
                })
            }, false)
        }
    }

    private fun startTalking(rs: Pipe) {
        val uid = getUIdFromPipe(rs)

        // Raising the existing overlay avoids a second adapter replacing this uid's entry in
        // adapters.
        val sameOverlay = advanceConsole.getOverlayByPipe(rs)
        if (null != sameOverlay) {
            sameOverlay.bringToFront()
            return
        }

        // The adapter is registered in adapters here, before the connection exists, so a focus
        // change can already find it.
        val recycler = inflateConversationView(uid)
        val chatAdapter = recycler.adapter as ChatAdapter

        chatAdapter.appendMessage("Initializing connection...")

        this.iClient?.createConversation(uid, object : IIMClient.ConnectionCallback {

            override fun onConnected(iConversation: IConversation) {
                conversations[uid] = iConversation
                chatAdapter.appendMessage("Agent ${rs.displayName} is online.")
                startConversation(iConversation, chatAdapter)
            }

            override fun onConnectFailure(msg: String) {
                chatAdapter.appendMessage(msg)
            }

        })

        // A 300 by 300 dp overlay, converted to pixels for this context.
        advanceConsole.displayOverlay(
            recycler,
            rs,
            DisplayUtil.dip2px(context, 300f).toInt(),
            DisplayUtil.dip2px(context, 300f).toInt(),
            object : AdvanceConsole.ViewEventCallback {

                override fun onFocusChange(hasFocus: Boolean) {

                    val id = getUIdFromPipe(rs)

                    if (hasFocus) {
                        resumeConversation(id)
                    } else {
                        interruptConversation(id)
                    }
                }

                override fun onViewClosed(): Boolean {
                    val id = getUIdFromPipe(rs)
                    // Dropping both entries makes a later resumeConversation for this uid do
                    // nothing.
                    adapters.remove(id)
                    conversations.remove(id)
                    // Passes a null handler to the console so no conversation keeps receiving
                    // typed lines.
                    console.waitForSingleLineInput(null, true)
                    return true
                }
            }
        )
    }

    private fun interruptConversation(uid: String) {
    }

    private fun inflateConversationView(uid: String): RecyclerView {
        val rv = RecyclerView(context, null)
        val adapter = ChatAdapter()
        adapters[uid] = adapter
        rv.adapter = adapter
        return rv
    }

    private fun exit() {
        if (null != iTalk) {
            iTalk!!.end()
        }
    }

    /**
     * The uId goes into the PRI executable, which is exactly what getUIdFromPipe reads back.
     */
    private fun fromFriend(friend: Friend): Pipe {
        return Pipe(id, friend.name, PRI("pipe").addId(id).addExecutable(friend.uId).toString())
    }

    private fun lookForFriend(rs: Pipe) {
        // Not logged in: the retry is stored and runs from onUserLogin once a user arrives.
        if(user == null){
            login {
                lookForFriend(rs)
            }
        } else {
            console.input("Searching for agent ${getSearchKeyFromPipe(rs, "number") ?: ""}...")

            if (null != iTalk) {
                // A found friend is saved to the database before the chat opens, so it appears on
                // the next load.
                iTalk!!.findFriendByValue(rs.executable, object : ISTalk.FriendSearchCallback {
                    override fun onFriendFound(friend: Friend) {
                        friend.save()
                        startTalking(fromFriend(friend))
                    }

                    // Only a search that carries a number can lead to an invite; a name search
                    // that finds nobody ends here with no message.
                    override fun onFriendNotFound() {
                        getSearchKeyFromPipe(rs, "number") ?.let {
                            inviteFriendsWithNumber(it)
                        }
                    }
                })
            }
        }
    }

    /**
     * Any exception from the messaging-app share, such as ActivityNotFoundException when that app
     * is absent, falls back to an SMS with the same text.
     */
    private fun inviteFriendsWithNumber(number: String) {
        // Invitação com WhatsApp
        try {
            shareWithWhatsApp(number, "I'm sending you messages from Aris. Check this out: ")
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            // Vai normalmente pelo meio do SMS.
            shareWithMessage(number, "I'm sending you messages from Aris. Check this out: ")
        }
    }

    private fun shareWithMessage(number: String, input: String) {
        // ACTION_SENDTO with an smsto URI opens an SMS composer addressed to the number, with
        // sms_body prefilled.
        val smsUri = Uri.parse("smsto:$number")
        val sendIntent = Intent(Intent.ACTION_SENDTO, smsUri)
        sendIntent.putExtra("sms_body", input)
        context.startActivity(sendIntent)
    }

    private fun shareWithWhatsApp(number: String, input: String) {
        var intent: Intent? = null
        try {
            // Whether ShareIntent throws or yields null, the code below falls back to a plain-text
            // intent.
            intent = ShareIntent.from(input)?.toIntent()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        Logger.d("TestWhatsApp", "share to whatsapp: $input, $number")

        if (intent == null) {
            intent = Intent()
            intent.putExtra(Intent.EXTRA_TEXT, input)
            intent.type = "text/plain"
        }
        intent.action = Intent.ACTION_MAIN
        intent.putExtra(
            "jid",
            "$number@s.whatsapp.net"
        )
        intent.action = Intent.ACTION_SEND
        // Pinning the package makes startActivity throw when that app is not installed, which
        // triggers the SMS fallback in the caller.
        intent.setPackage("com.whatsapp")
        context.startActivity(intent)
    }

    private fun login(runnable: Runnable) {
        loginRunnable = runnable
        // The request is posted on the default EventBus, and the resulting user is delivered to
        // onUserLogin.
        EventBus.getDefault().post(LoginRequestEvent(2))
    }

    /**
     * A null user in the event clears the stored user and stops there; otherwise friends are
     * reloaded, and the pending runnable runs once and is cleared.
     */
    @Subscribe
    fun onUserLogin(event: UserLoginEvent) {
        user = event.user

        user?.let {
            load()
            loginRunnable?.let { runnable ->
                runnable.run()
                loginRunnable = null
            }
        }
    }

    /**
     * Returns the PRI executable component, or "" when the executable does not parse or has no
     * such component.
     */
    private fun getUIdFromPipe(p: Pipe) = (PRI.parse(p.executable))?.executable ?: ""

    private fun getSearchKeyFromPipe(p: Pipe, key: String): String? =
        PRI.parse(p.executable).let { pri -> if (pri != null) pri.getParameter(key) else "" }
}
