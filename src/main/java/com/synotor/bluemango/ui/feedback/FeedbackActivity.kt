/*
 * Shows a help and feedback menu whose rows each open WebActivity with a title and url, plus an
 * intent type for two of them. onCreate inflates and binds the layout, widens layoutFeedback on
 * large screens, then calls initViews. initViews loads the current user, shows a dot badge on the
 * feedback row when a reply exists, and registers a Realm listener that keeps the badge in step
 * with the user's infoJson field. That listener is removed in onDestroy, so registration and
 * removal must stay paired.
 */
package com.synotor.bluemango.ui.feedback

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import com.synotor.bluemango.MainApplication
import com.synotor.bluemango.android.R
import com.synotor.bluemango.data.db.model.User
import com.synotor.bluemango.databinding.ActivityFeedbackBinding
import com.synotor.bluemango.ui.base.BaseActivity
import com.synotor.bluemango.ui.web.WebActivity
import com.synotor.bluemango.util.DeviceUtils
import com.synotor.bluemango.util.ServerUrls
import com.synotor.bluemango.util.UiUtil

import app.data.AppRepository

import io.realm.RealmObjectChangeListener

import com.bytedance.applog.tracker.ClickTracker

import org.json.JSONException
import org.json.JSONObject

import q.rorbin.badgeview.QBadgeView

class FeedbackActivity : BaseActivity(), View.OnClickListener {
    lateinit var mDataManager: AppRepository
    private var currentUser: User? = null
    /**
     * Created on first use by showBadgeDot or hideBadge, which only happens after binding is
     * assigned in onCreate. The badge is anchored to tvFeedback at its end edge, vertically
     * centred.
     */
    private val badgeView: QBadgeView by lazy {
        QBadgeView(
            this
        ).also {
            it.bindTarget(binding.tvFeedback)
                .setBadgeBackgroundColor(UiUtil.getColorCompat(android.R.color.holo_red_light))
                .setBadgeGravity(Gravity.END or Gravity.CENTER_VERTICAL)
                .setGravityOffset(56f, 4f, true)
                .setBadgePadding(4f, true)
                .setShowShadow(false)
        }
    }

    // Updates the badge when the user's feedback info changes
    private val userChangeListener = RealmObjectChangeListener<User> { user, changeSet ->
        if (changeSet != null) {
            // Only changes to infoJson affect the badge; edits to other fields leave it as it is.
            if (changeSet.isFieldChanged("infoJson")) {
                if (user.hasFeedbackReply()) {
                    showBadgeDot()
                } else {
                    hideBadge()
                }
            }
        }
    }

    private fun hideBadge() {
        // In QBadgeView a count of 0 hides the badge.
        badgeView.setBadgeNumber(0)
    }

    private fun showBadgeDot() {
        // A negative count draws a plain dot with no number.
        badgeView.setBadgeNumber(-1)
    }

    private fun initViews() {
        initStatusAndToolbar()
        // Must be set before the click listeners below are attached, because the tvFeedback branch
        // of onClick reads it.
        mDataManager = MainApplication.getInstance().component.repository
        currentUser = mDataManager.getCurrentUser()
        if (currentUser != null) {
            // Only the shown state needs setting here; the badge view does not exist until this
            // first call, so nothing needs hiding.
            if (currentUser!!.hasFeedbackReply()) {
                this.showBadgeDot()
            }
        }

        // With no current user no listener is registered, so the badge stays in its initial state.
        currentUser?.addChangeListener(userChangeListener)
        binding.tvQA.setOnClickListener(this)
        binding.tvContactUs.setOnClickListener(this)
        binding.tvFeedback.setOnClickListener(this)
        binding.tvReport.setOnClickListener(this)

        // tvQA stays hidden even though it has a click handler, and tvReport is forced visible
        // whatever the layout declares.
        binding.tvQA.visibility = View.GONE
        binding.tvReport.visibility = View.VISIBLE
    }

    override fun onClick(v: View?) {
        ClickTracker.trackViewClick(v)
        // A null view matches no branch, so only the click tracking runs.
        when (v?.getId()) {
            R.id.tvQA -> {
                val title = getString(R.string.my_webView_title_QA)
                val url = "${ServerUrls.getApiRoot()}/help"
                val intent = Intent(this, WebActivity::class.java)
                intent.putExtra("title", title)
                intent.putExtra("url", url)
                startActivity(intent)
            }
            R.id.tvContactUs -> {
                val titleStr = getString(R.string.my_webView_title_contact)
                val url: String = ServerUrls.getRegisterUrl(this)
                val intent2 = Intent(this, WebActivity::class.java)
                intent2.putExtra("title", titleStr)
                intent2.putExtra("url", url)
                startActivity(intent2)
            }
            R.id.tvFeedback -> {
                val title3 = getString(R.string.my_webView_title_feedback)
                val url: String = ServerUrls.getImageCdnUrl(this)
                val intent3 = Intent(this, WebActivity::class.java)
                intent3.setType("feedback")
                // The data extra ends up as {"info_json":{"video_chat":{"user_id":<id>}}}. If
                // building the JSON throws, the error is printed and the page still opens, just
                // without the data extra.
                try {
                    val postData = JSONObject()
                    val infoJson = JSONObject()
                    val videoChatJson = JSONObject()
                    videoChatJson.put("user_id", mDataManager.getUserId())
                    infoJson.put("video_chat", videoChatJson)
                    postData.put("info_json", infoJson)
                    intent3.putExtra("data", postData.toString())
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                intent3.putExtra("title", title3)
                intent3.putExtra("url", url)
                startActivity(intent3)
            }
            R.id.tvReport -> {
                val title4 = getString(R.string.my_tabBar_helpAndFeedback_Report)
                val url: String = ServerUrls.getAppLogoUrl(this)
                val intent4 = Intent(this, WebActivity::class.java)
                intent4.setType("accusation")
                intent4.putExtra("title", title4)
                intent4.putExtra("url", url)
                startActivity(intent4)
            }
        }
    }
    private lateinit var binding : ActivityFeedbackBinding
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // binding must be assigned before initViews runs, since initViews and the lazy badge read
        // it.
        setContentView(inflateContent(R.layout.activity_feedback))
        binding = ActivityFeedbackBinding.bind(contentChild)

        // The check applies only to unrestricted devices whose smallest width is at least 600dp.
        // layoutFeedback is nullable because it is absent from some layout variants.
        if (DeviceUtils.isNotRestricted() && resources.configuration.smallestScreenWidthDp >= 600) {
            if (binding.layoutFeedback != null) {
                // Sets the default match-constraint width to 0 and the percent width to 1, then
                // reassigns the params so the view applies them.
                val lp = binding.layoutFeedback!!.layoutParams as ConstraintLayout.LayoutParams
                lp.matchConstraintDefaultWidth = 0
                lp.matchConstraintPercentWidth = 1f
                binding.layoutFeedback!!.layoutParams = lp
            }
        }
        initViews()

    }

    override fun onDestroy() {
        // Detaches the listener before the activity goes away, so Realm changes no longer reach
        // the badge of a destroyed screen.
        currentUser?.removeChangeListener(userChangeListener)
        super.onDestroy()
    }
}
