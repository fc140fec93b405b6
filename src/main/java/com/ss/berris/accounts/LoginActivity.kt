/*
 * Runs the sign-in screen. It starts a third-party login or a custom dialog, looks the account up
 * in the "Users" cloud table, and signs up a new record when none matches. It then reconciles
 * points, applied themes and VIP status between the device and the server before storing the user
 * through UserManager and finishing. Each login result flows from login's listener into signIn,
 * then into checkPremium(UserInfo), and ends in onSucceed or editProfile. The dialog field and
 * shouldFinishWhenDismiss decide whether closing a dialog counts as cancelling the login, which
 * posts a null UserLoginEvent and finishes the activity.
 */
package com.ss.berris.accounts

import accounts.LoginImp
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.ss.berries.R
import com.ss.berris.analystics.Analystics
import com.ss.berris.billings.PremiumChangeEvent
import com.ss.berris.impl.BerrisPreference
import com.ss.berris.impl.Methods
import com.ss.berris.policy.PolicyActivity
import com.ss.berris.profile.ProfileUpdateDialog
import com.ss.berris.profile.UserHelper
import com.ss.berris.saas.LeanCloudObject
import com.ss.berris.saas.LeanCloudQuery
import com.ss.common.base.AppThemeHelper
import com.ss.common.base.BaseActivity
import indi.shinado.piping.account.AbsLogin
import indi.shinado.piping.account.UserInfo
import indi.shinado.piping.account.UserLoginEvent
import indi.shinado.piping.account.UserManager
import indi.shinado.piping.config.InternalConfigs
import indi.shinado.piping.saas.IFoundCallback
import indi.shinado.piping.saas.ISObject
import indi.shinado.piping.saas.ISucceedCallback
import indi.shinado.piping.saas.SaasFactory
import indi.shinado.piping.utils.WebsiteUtil
import org.greenrobot.eventbus.EventBus

class LoginActivity : BaseActivity() {

    /**
     * Login back end whose result listener is set in onCreate; it must also get destroy and
     * onActivityResult calls for its whole lifetime.
     */
    val login: AbsLogin = LoginImp()
    private lateinit var userManager: UserManager

    /**
     * The dialog currently on screen. The password button replaces it, so later code always reads
     * the field rather than a captured copy.
     */
    var dialog: Dialog? = null

    //3 for sharing
    var flag : Int = 0

    /**
     * Read from the intent and only handed on to ProfileUpdateDialog.
     */
    var from : Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppThemeHelper.immerse(this)

        // A missing intent or extra both fall back to 0, which selects the ordinary login path.
        flag = intent?.getIntExtra("flag", 0) ?: 0
        from = intent?.getIntExtra("from", 0) ?: 0

        userManager = UserManager(this)

        // A success without a UserInfo is ignored, so the screen stays open. A failure only shows
        // a toast and leaves the dialog up for another try.
        login.init(this, object : AbsLogin.OnLoginResultListener{
            override fun onSucceed(platform: String?, userInfo: UserInfo?, token: String?) {
                log("login succeed from 3rd platform")
                userInfo?.let {
                    signIn(platform, it)
                }
            }

            override fun onFailed() {
                Toast.makeText(this@LoginActivity, R.string.login_failed, Toast.LENGTH_LONG).show()
            }

        })

        // With flag 3, a user who is already stored goes straight to profile editing and never
        // sees a login dialog.
        if(flag == 3){
            val userInfo = UserManager(this).getUser()
            if(userInfo != null){
                editProfile(userInfo)
            }else{
                initLogin()
            }
        }else{
            val u = userManager.getUser()

            // A stored user with a null or empty id skips the server lookup. Otherwise
            // checkPremium(id) runs at the same time as the login UI shown just below.
            val needToCheckPremium = u != null && !u.id.isNullOrEmpty()

            if(needToCheckPremium){
                checkPremium(u!!.id)
            }

            initLogin()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        login.destroy()
    }

    /**
     * In the China version, login.login() is called directly with no dialog, so no dismiss
     * listener is attached on that path.
     */
    private fun initLogin(){
        if(Methods.isChinaVersion()){
            login.login()
        }else{
            dialog  = Dialog(this, com.ss.views.R.style.MGDialog)
            dialog!!.setContentView(R.layout.dialog_login_premium)

            // Title and subtitle extras replace the layout defaults. The flag 3 and flag 5 texts
            // below are set later, so they win over these extras.
            if(intent.hasExtra("contentResId")){
                dialog!!.findViewById<TextView>(R.id.login_subtitle_tv).setText(intent.getIntExtra("contentResId", R.string.aris_premium_explained))
            }

            if(intent.hasExtra("titleResId")){
                dialog!!.findViewById<TextView>(R.id.login_title_tv).setText(intent.getIntExtra("titleResId", R.string.login_to_access_your_premiumship))
            }

            dialog!!.show()

            // Attaches the privacy-policy link and the dismiss listener that cancels the login.
            initLoginDialog(dialog!!)

            if(flag == 3){
                dialog!!.findViewById<TextView>(R.id.login_title_tv).setText(R.string.login_to_share)
                dialog!!.findViewById<TextView>(R.id.login_subtitle_tv).setText(R.string.login_to_share_content)
            }else if(flag == 5){
                dialog!!.findViewById<TextView>(R.id.login_title_tv).setText(R.string.login_to_apply_themes_title)
                dialog!!.findViewById<TextView>(R.id.login_subtitle_tv).setText(R.string.login_to_apply_themes_subtitle)
            }

            dialog!!.findViewById<View>(R.id.btn_login).setOnClickListener {
                val checked = dialog!!.findViewById<CheckBox>(com.ss.views.R.id.checkbox).isChecked
                // Login only proceeds after the privacy checkbox is ticked; otherwise a toast
                // explains why nothing happened.
                if(checked) {
                    login.login()
                }else{
                    Toast.makeText(this, R.string.privacy_policy_not_agreed, Toast.LENGTH_LONG).show()
                }
            }

            dialog!!.findViewById<View>(R.id.btn_login_with_pwd).setOnClickListener {
                // The old dialog's cancelling listener is cleared before it is dismissed, so
                // switching dialogs does not finish the activity. The new dialog gets its own
                // listener from initLoginDialog.
                dialog!!.setOnDismissListener({})
                dialog!!.dismiss()
                dialog = Dialog(this, com.ss.views.R.style.MGDialog)
                dialog!!.setContentView(R.layout.dialog_login_with_pwd_4play)
                initLoginDialog(dialog!!)

                dialog!!.findViewById<View>(R.id.btn_login).setOnClickListener {
                    val checked = dialog!!.findViewById<CheckBox>(com.ss.views.R.id.checkbox).isChecked
                    if(checked) {
                        val name = dialog!!.findViewById<EditText>(R.id.account_input).text.toString()
                        val pwd = dialog!!.findViewById<EditText>(R.id.account_pwd).text.toString()

                        // Compares the entered name and password with two string resources. On a
                        // match, it signs in under platform "test" with a fixed UserInfo.
                        if(name == getString(R.string.login_account_name) && pwd == getString(R.string.login_account_pwd)) {
                            signIn("test", UserInfo("abcd1234", "efgh5678",
                                    "test@launcher.example", "test user",
                                    "",0,0,"" , "","") )

                        }else{
                            Toast.makeText(this, "Wrong Account or password",
                                    Toast.LENGTH_LONG).show()
                        }
                    }else{
                        Toast.makeText(this, R.string.privacy_policy_not_agreed, Toast.LENGTH_LONG).show()
                    }
                }
                dialog!!.show()
            }

        }
    }

    /**
     * Makes the privacy-policy words inside the agreement text clickable, which opens
     * PolicyActivity with 2. If setting the span or movement method throws, a click on the whole
     * text view opens it instead.
     */
    private fun initLoginDialog(dialog: Dialog) {
        val pp = getString(R.string.privacy_policy_en)
        val desc = getString(R.string.agree_privacy_policy, pp)
        val span = SpannableStringBuilder(desc)
        val cs = object :ClickableSpan(){
            override fun onClick(widget: View) {
                PolicyActivity.start(this@LoginActivity, 2)

            }
        }
        // Finds where the policy name sits inside the formatted sentence. For example, if pp is 14
        // characters long and starts at index 20, the span covers indices 20 to 34.
        val start = desc.indexOf(pp)
        span.setSpan(cs, start, start + pp.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        val textview = dialog.findViewById<TextView>(R.id.checkbox_text)
        try {
            textview.text = span
            textview.movementMethod = LinkMovementMethod.getInstance();
        }catch (e: Exception){
            textview.setOnClickListener{
                PolicyActivity.start(this, 2)
            }
        }
        dialog.setOnDismissListener {
            // The flag stays true unless a successful path has cleared it. A dismiss then means
            // the user backed out, so listeners get a UserLoginEvent with null.
            if (shouldFinishWhenDismiss) {
                EventBus.getDefault().post(UserLoginEvent(null))
                log("finish 3")
                finish()
            }
        }
    }

    /**
     * Cleared by onSucceed and displayWelcomeBackDialog before they dismiss dialog, so that
     * dismissal does not report a cancel.
     */
    private var shouldFinishWhenDismiss = true

    /**
     * Refreshes VIP state for a user already stored on the device by fetching the "Users" row with
     * the given objectId. Only the first row is used. Every branch dismisses the progress dialog.
     */
    private fun checkPremium(id: String) {
        log("checking premium")

        val pDialog = ProgressDialog.show(this, getString(R.string.loading), getString(R.string.please_wait))

        val query = LeanCloudQuery()
        query.setName("Users")
        query.equalTo("objectId", id)
                .find(object : IFoundCallback{
                    override fun onFailed(msg: String?) {
                        Toast.makeText(this@LoginActivity, msg, Toast.LENGTH_LONG).show()
                        pDialog.dismiss()
                    }

                    override fun found(list: MutableList<ISObject>?) {
                        if(list == null || list.isEmpty()){
                            log("account not found, sigining up")
                            pDialog.dismiss()
                        }else{
                            val userInfo = UserHelper.fromObject(list[0])
                            if(userInfo != null) {
                                log("account found, id: " + userInfo.id)
                                checkPremium(userInfo)
                                pDialog.dismiss()
                            }else {
                                log("account is null, signing up")
                                pDialog.dismiss()
                            }
                        }

                    }

                })
    }

    /**
     * Looks up an existing account by email, phone or platformId, depending on platform. A match
     * is merged into local state and passed to checkPremium, and a miss leads to signUp. Email
     * logins never sign up: a miss shows a failure toast and finishes the activity.
     */
    private fun signIn(platform: String?, userInfo: UserInfo){
        Analystics.report(this, "llogin", "login")
        log("signing in to Aris")

        val pDialog = ProgressDialog.show(this, getString(R.string.loading), getString(R.string.please_wait))

        val query = LeanCloudQuery()
        query.setName("Users")

        var donotSignUp = false
        // Each equalTo branch is the value of the when expression, and find is called on that
        // value.
        when(platform){
            "ARIS-Email" -> {
                donotSignUp = true
                query.equalTo("email", userInfo.email)
            }
            "ARIS-Phone" -> query.equalTo("phone", userInfo.phoneNumber)
            else -> query.equalTo("platformId", userInfo.platformId)
        }.find(object : IFoundCallback{
                    override fun found(list: MutableList<ISObject>?) {
                        Analystics.report(this@LoginActivity, "llogin", "succeed")

                        if(list == null || list.isEmpty()){
                            if(donotSignUp){
                                Toast.makeText(this@LoginActivity, R.string.login_failed, Toast.LENGTH_LONG).show()
                                pDialog.dismiss()

                                log("finish 5")
                                finish()
                            }else {
                                log("account not found, sigining up")
                                signUp(pDialog, platform, userInfo)
                            }
                        }else{
                            val result = list[0]
                            val fromServer = UserHelper.fromObject(result)

                            if(fromServer != null) {
                                // Merges points. The server's points are added to the local
                                // balance, and the combined total returned by addPoints is written
                                // back into fromServer. For example, server 30 and local 20 give
                                // 50.
                                val points = fromServer.getPoints(this@LoginActivity)
                                val pref = BerrisPreference(this@LoginActivity)
                                val currentPoints = pref.getPoints()
                                val realPoints = pref.addPoints(points)

                                fromServer.putPoints(this@LoginActivity, realPoints)

                                log("account found, id: ${fromServer.id}. server: $points, local: $currentPoints, new: $realPoints. json: ${fromServer.points}")


                                // Starts an asynchronous save that is not awaited; checkPremium
                                // continues straight after.
                                updateAppliedThemes(result)

                                checkPremium(fromServer)
                                pDialog.dismiss()
                            } else {
                                if(donotSignUp){
                                    Toast.makeText(this@LoginActivity, R.string.login_failed, Toast.LENGTH_LONG).show()
                                    pDialog.dismiss()

                                    log("finish 4")
                                    finish()
                                }else {
                                    log("account is null, signing up")
                                    signUp(pDialog, platform, userInfo)
                                }
                            }
                        }
                    }

                    override fun onFailed(msg: String?) {
                        Analystics.report(this@LoginActivity, "llogin", "error3")
                        // The toast and dismiss are wrapped so that an exception thrown by them is
                        // swallowed.
                        try {
                            Toast.makeText(this@LoginActivity, msg, Toast.LENGTH_LONG).show()
                            pDialog.dismiss()
                        }catch (e: Exception){

                        }
                    }
                })
    }

    /**
     * Appends the locally applied theme ids to the server's "appliedThemes" string, adding no
     * separator. Only after the save succeeds is the combined string stored locally as well, so a
     * failed save leaves both sides unchanged.
     */
    private fun updateAppliedThemes(obj: ISObject) {
        log("updateAppliedThemes")

        val configs = InternalConfigs(this)
        val appliedThemes = obj.getString("appliedThemes") + configs.getAppliedThemesIds()

        obj.put("appliedThemes", appliedThemes)
        obj.save(object : ISucceedCallback{
            override fun onSucceed(key: String?) {
                log("succeed")
                configs.setAppliedThemesIds(appliedThemes)
            }

            override fun onFail(msg: String?) {
                log("failed: $msg")
            }

        })
    }


    /**
     * Hex form of the current Unix time in seconds. For example, 1700000000 gives "6553f100", and
     * two sign-ups within the same second get the same code.
     */
    private fun getInvitationCode(): String{
        return java.lang.Long.toHexString(System.currentTimeMillis() / 1000)
    }

    /**
     * Creates the "Users" row from the UserInfo, taking isVIP from the local preference. The key
     * returned by save becomes userInfo.id before onSucceed stores the user. On failure, the
     * progress dialog closes and the screen stays open.
     */
    private fun signUp(pDialog: Dialog, platform: String?, userInfo: UserInfo){
        userInfo.invitationCode = getInvitationCode()

        val pref = BerrisPreference(this)

        val saasObject = LeanCloudObject()
        saasObject.setName("Users")
        saasObject.put("platformId", userInfo.platformId)
        saasObject.put("platform", platform)
        saasObject.put("language", userInfo.language)
        saasObject.put("location", userInfo.location)
        saasObject.put("name", userInfo.nickName)
        saasObject.put("isVIP", pref.isPremiumVIP())
        saasObject.put("email", userInfo.email)
        saasObject.put("profile", userInfo.profilePic)
        saasObject.put("points", userInfo.points)
        saasObject.put("phone", userInfo.phoneNumber)
        saasObject.put("invitationCode", userInfo.invitationCode)
        saasObject.save(object : ISucceedCallback{
            override fun onSucceed(key: String?) {
                pDialog.dismiss()
                userInfo.id = key
                this@LoginActivity.onSucceed(userInfo)
            }

            override fun onFail(msg: String?) {
                pDialog.dismiss()
                Toast.makeText(this@LoginActivity, msg, Toast.LENGTH_LONG).show()
            }

        })
    }

    /**
     * A server VIP flag wins and also sets the local flag. If only the device is VIP, the flag is
     * pushed to the server. Every path ends in onSucceed, either directly or after the welcome
     * dialog closes.
     */
    private fun checkPremium(userInfo: UserInfo){
        val pref = BerrisPreference(this)
        if (userInfo.isVIPPremium) {
            log("this dude is VIP! Welcome back!")
            pref.setPremiumVIP(true)
            EventBus.getDefault().post(PremiumChangeEvent(true))
            displayWelcomeBackDialog(userInfo)
        } else {
            if (pref.isPremiumVIP()) {
                log("not VIP, but local is vip, update")
                val saasObject = SaasFactory.getObject(this, "Users")
                saasObject.setObjectId(userInfo.id)
                saasObject.put("isVIP", true)
                saasObject.save(object : ISucceedCallback{
                    override fun onSucceed(key: String) {
                        log("isVIP changed to true")
                        // The argument is a UserInfo, so this call resolves to the activity's
                        // onSucceed rather than the callback's String overload. The user is logged
                        // in whether or not the save succeeded.
                        onSucceed(userInfo)
                    }

                    override fun onFail(msg: String) {
                        log("isVIP changed failed")
                        onSucceed(userInfo)
                    }

                })

            }else {
                log("not VIP, local not vip")
                onSucceed(userInfo)
            }
        }
    }

    private fun rateUs(){
        log("rateUs")
        // Opens the store listing for this app's own package name.
        WebsiteUtil.start(this, "https://play.google.com/store/apps/details?id=$packageName")
    }

    /**
     * Dismisses the login dialog without cancelling, then shows either the review prompt or the
     * plain welcome-back dialog. Whichever dialog is closed, login completes through onSucceed.
     */
    private fun displayWelcomeBackDialog(userInfo: UserInfo){
        shouldFinishWhenDismiss = false
        dialog?.dismiss()

        if(userInfo.go_review){
            Analystics.report(this, "go_review", "show")

            val dialog2 = Dialog(this, com.ss.views.R.style.MGDialog)
            dialog2.setContentView(R.layout.dialog_welcome_go_review)
            dialog2.findViewById<TextView>(R.id.go_premium_title).setText(R.string.welcome_back_vip_privilege_title)
            dialog2.setOnDismissListener {
                onSucceed(userInfo)
            }
            dialog2.show()

            dialog2.findViewById<View>(R.id.btn_rate_us).setOnClickListener {
                Analystics.report(this, "go_review", "click")
                rateUs()
            }

            Analystics.report(this, "VIP_Redeemed")
        }else{
            val dialog = Dialog(this, com.ss.views.R.style.MGDialog)
            dialog.setContentView(R.layout.dialog_welcome_back)
            dialog.setOnDismissListener {
                onSucceed(userInfo)
            }
            dialog.show()

            dialog.findViewById<View>(R.id.btn_dismiss).setOnClickListener {
                dialog.dismiss()
            }
        }
    }

    /**
     * Final step of every successful login. With flag 3 and a null or blank profile picture, it
     * opens profile editing and returns before UserManager.login runs; that dialog finishes the
     * activity when it closes.
     */
    internal fun onSucceed(userInfo: UserInfo){
        shouldFinishWhenDismiss = false
        dialog?.dismiss()
        if(flag == 3){
            val path = userInfo.profilePic

            if(path == null || path.isBlank()){
                editProfile(userInfo)
                return
            }
        }

        // The user is stored together with the flag that started the screen.
        UserManager(this).login(userInfo, flag)

        log("finish 1")
        finish()
    }

    private fun editProfile(userInfo: UserInfo) {
        // The activity finishes whenever this dialog is dismissed, whether or not the profile was
        // saved.
        val dialog = ProfileUpdateDialog(this, userInfo, 3, from)
        dialog.setOnDismissListener {
            log("finish 2")
            finish()
        }
        dialog.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes results from activities the login back end started back to it, so it can report
        // success or failure.
        login.onActivityResult(requestCode, resultCode, data)
    }

    companion object {
        /**
         * Opens the ordinary login with custom title and subtitle resources, which initLogin
         * applies only when flag is not 3 or 5.
         */
        fun start(context: Context, titleResId: Int, contentResId: Int)  = context.startActivity(
                Intent(context, LoginActivity::class.java)
                        .putExtra("flag", 0)
                        .putExtra("contentResId", contentResId)
                        .putExtra("titleResId", titleResId)
                        .putExtra("from", 0)
                        .putExtra("directLogin", false)
        )

        /**
         * Opens the login with the given flag and no custom texts; flag 3 leads to the sharing
         * path.
         */
        fun start(context: Context, flag: Int = 0) = context.startActivity(
                Intent(context, LoginActivity::class.java)
                        .putExtra("flag", flag)
                        .putExtra("from", 0)
        )
    }

}
