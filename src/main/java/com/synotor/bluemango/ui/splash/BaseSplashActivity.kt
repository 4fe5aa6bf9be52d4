/*
 * Base splash activity. onCreate inflates the layout and takes a launch message from the intent.
 * It then registers a network callback and hands control to the overridable proceed hook.
 * Subclasses navigate through showPrivacyDialog or proceedWithIntent. Both paths reach
 * runAfterWebReady, which waits for startup resources and, for guest sessions, the review config,
 * then starts the target activity and finishes the splash. The nested guide adapter and page
 * callback keep a reference to the activity and call back into it to move the drag indicator and
 * switch the guide controls.
 */
package com.synotor.bluemango.ui.splash

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import cn.jiguang.api.utils.JCollectionAuth
import com.bumptech.glide.Glide
import com.synotor.bluemango.android.R
import com.synotor.bluemango.databinding.ActivitySplashBinding
import com.synotor.bluemango.databinding.ItemGuideBinding
import com.synotor.bluemango.ui.onboarding.GuestLoginGate
import com.synotor.bluemango.ui.onboarding.GuestReviewConfig
import com.synotor.bluemango.ui.view.dialog.PrivacyDialog
import com.synotor.bluemango.util.AppInitializer
import com.synotor.bluemango.util.NetworkUtils
import dagger.hilt.android.AndroidEntryPoint
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.logging.Logger
import java.util.concurrent.CancellationException

/**
 * 启动页基类，负责隐私弹窗、启动资源准备与引导页逻辑。
 */
@AndroidEntryPoint
open class BaseSplashActivity : Hilt_BaseSplashActivity() {

    /**
     * Bound to contentChild rather than the inflated root, and read by onDestroy and the guide
     * methods, so none of them may run before onCreate.
     */
    private lateinit var bindingLocal: ActivitySplashBinding
    override val viewModel: SplashViewModel by viewModels()

    /**
     * pageWidth plus pageSpacing is the pixel stride of one guide page in onPageScrollOffset;
     * while both stay 0 the indicator never moves.
     */
    private var pageWidth: Int = 0
    private var pageSpacing: Int = 0
    private var translationX: Float = 0f
    private var pageChangeCallback: ViewPager2.OnPageChangeCallback? = null

    /**
     * Starts as an empty string; onCreate replaces it with the URI, the extra or null, and
     * subclasses read it through getMessage.
     */
    private var message: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val contentView = inflateContent(R.layout.activity_splash)
        setContentView(contentView)
        bindingLocal = ActivitySplashBinding.bind(contentChild)
        val uri = intent.data
        var msg: String?
        if (uri != null) {
            msg = uri.toString()
        } else {
            msg = null
        }
        // The extra is read only when the data URI is absent or empty. For example, an intent with
        // no data but a "JMessageExtra" extra yields that extra's value.
        if (TextUtils.isEmpty(msg) && intent.extras != null) {
            msg = intent.extras!!.getString("JMessageExtra")
        }
        message = msg
        Logger.info("SplashActivity onReceive message: $msg")
        NetworkUtils.registerNetworkCallback(this)
        // The default proceed only calls setNotchHeight(0); subclasses override it to choose the
        // next step.
        proceed()
    }

    /**
     * 进入app后的流程，子类可重写
     */
    protected open fun proceed() {
        setNotchHeight(0)
    }

    /**
     * Hook for subclasses to adjust the target intent before it starts; the default returns it
     * unchanged.
     */
    protected open fun prepareIntent(intent: Intent): Intent {
        return intent
    }


    private fun launchAfterSplash(intent: Intent) {
        runAfterWebReady {
            startActivity(prepareIntent(intent))
        }
    }

    protected fun runAfterWebReady(launch: () -> Unit) {
        // Running in lifecycleScope ties the coroutine to the activity lifecycle, so it is
        // cancelled along with that lifecycle.
        lifecycleScope.launch {
            // 游客会话时并行加载审核配置
            val guestConfigJob = async {
                if (GuestLoginGate.isGuestSession()) {
                    GuestReviewConfig.getInstance().loadConfig(applicationContext)
                }
            }
            // A startup-resource failure does not block navigation: any exception other than
            // cancellation is logged and treated as false.
            val ensureResult = try {
                withContext(Dispatchers.IO) {
                    viewModel.loadStartupResources()
                }
            } catch (e: CancellationException) {
                // Rethrown so that cancellation ends the coroutine instead of being logged as a
                // failure and continuing.
                throw e
            } catch (e: Exception) {
                Logger.error(e, "SplashActivity Error ensuring web resource ready, continuing anyway")
                false
            }
            Logger.info("SplashActivity Web resource ready status: $ensureResult")

            // Waits so the next screen starts only after the guest config load has finished.
            guestConfigJob.await()

            launch.invoke()
            // Finishing after the launch removes the splash from the back stack.
            finish()
        }
    }

    /**
     * Called only from the agree path, with true; the disagree path does not call it.
     */
    open fun onAuthorized(authorize: Boolean) {
    }

    protected fun showPrivacyDialog(intent: Intent) {
        PrivacyDialog(
            this, object : PrivacyDialog.DialogListener {
                override fun onAgree(view: View) {
                    // Startup preparation and collection consent come before navigation is queued.
                    // The navigation itself runs later in a coroutine, after isPrivacyDialogShown has
                    // stored the choice.
                    AppInitializer.prepare()
                    JCollectionAuth.setAuth(this@BaseSplashActivity, true)
                    onAuthorized(true)
                    proceedWithIntent(intent)
                    viewModel.userManager.isPrivacyDialogShown = true
                    onPrivacyChoice(true, view)
                }

                override fun onDisagree(view: View) {
                    // A refusal records the collection consent as false, reports the choice and
                    // closes the splash without navigating.
                    JCollectionAuth.setAuth(this@BaseSplashActivity, false)
                    onPrivacyChoice(false, view)
                    this@BaseSplashActivity.finish()
                }
            }).show()
    }

    open fun onPrivacyChoice(agree: Boolean, view: View) {
    }

    protected fun getMessage(): String? {
        return this.message
    }

    protected fun proceedWithIntent(intent: Intent) {
        launchAfterSplash(intent)
    }

    override fun onDestroy() {
        super.onDestroy()
        window.attributes.let {
            // Unregisters only when a callback was stored in pageChangeCallback.
            pageChangeCallback?.let {
                bindingLocal.guidePager.unregisterOnPageChangeCallback(it)
            }
            Logger.debug("test window attr = $it, flag = ${it.flags}, height = ${it.height}, width = ${it.width}, type = ${it.type}")
        }
    }


    /**
     * Each page position reads the same index from all four resource arrays.
     */
    class GuidePagerAdapter : RecyclerView.Adapter<GuidePagerAdapter.GuideViewHolder>() {

        private lateinit var titleIds: Array<Int>
        private lateinit var descriptionIds: Array<Int>
        private lateinit var imageIds: Array<Int>
        private lateinit var secondaryImageIds: Array<Int>

        lateinit var activity: BaseSplashActivity

        inner class GuideViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val binding: ItemGuideBinding = ItemGuideBinding.bind(itemView)

            fun bindPage(pagePosition: Int) {
                // Clearing earlier Glide requests before loading stops a recycled holder from
                // showing another page's images.
                Glide.with(activity.baseContext).clear(binding.ivGuide)
                Glide.with(activity.baseContext).clear(binding.ivGuideBg)
                Glide.with(activity.baseContext).load(imageIds[pagePosition]).into(binding.ivGuide)
                Glide.with(activity.baseContext).load(secondaryImageIds[pagePosition]).into(binding.ivGuideBg)
                binding.tvGuideTitle.text = activity.getString(titleIds[pagePosition])
                binding.tvGuideDesc.text = activity.getString(descriptionIds[pagePosition])
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GuideViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_guide, parent, false)
            return GuideViewHolder(view)
        }

        override fun onBindViewHolder(holder: GuideViewHolder, position: Int) {
            holder.bindPage(position)
        }

        /**
         * The count comes from titleIds alone, but the other three arrays are indexed with the
         * same position, so each must be at least as long.
         */
        override fun getItemCount(): Int = titleIds.size
    }

    class GuidePageChangeCallback : ViewPager2.OnPageChangeCallback() {
        lateinit var activity: BaseSplashActivity
        /**
         * Shared IntRef that holds the position last set by onPageSelected, which onPageScrolled
         * compares against.
         */
        lateinit var lastPosition: Ref.IntRef

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            Logger.debug("test pager position = $position, positionOffset = $positionOffset, offsetPixels = $positionOffsetPixels")
            // this is reverse
            if (position < lastPosition.element) {
                // Both branches forward the scroll only when positionOffset is above 0, so a
                // settled page never moves the indicator.
                if (positionOffset > 0) {
                    activity.onPageScrollOffset(position, positionOffset)
                }
            } else {
                if (positionOffset > 0) {
                    activity.onPageScrollOffset(position, positionOffset)
                }
            }
        }

        override fun onPageSelected(position: Int) {
            // Stored before the visibility switch so later scroll events compare against the new
            // page.
            lastPosition.element = position
            activity.applyGuideVisibility(position)
        }
    }

    protected fun onPageScrollOffset(position: Int, positionOffset: Float) {
        // Page index 3 is skipped, so the indicator keeps its last offset. For example, position
        // 1, offset 0.5, pageWidth 100 and spacing 20 give 1.5 × 120 = 180 px.
        if (position != 3) {
            translationX = (position + positionOffset) * (pageWidth + pageSpacing)

            bindingLocal.dragIndicator.translationX = translationX
        }

    }

    companion object

    private fun applyGuideVisibility(position: Int) {
        // Index 3 counts as the last page: it shows the enter button and hides the indicator
        // group, skip and next; every other page shows the reverse.
        val isLastPage = position == 3
        bindingLocal.apply {
            if (isLastPage) {
                tvSplashGuideEnter.visibility = View.VISIBLE
                gpIndicator.visibility = View.GONE
                tvSkip.visibility = View.GONE
                tvNext.visibility = View.GONE
            } else {
                tvSplashGuideEnter.visibility = View.GONE
                gpIndicator.visibility = View.VISIBLE
                tvSkip.visibility = View.VISIBLE
                tvNext.visibility = View.VISIBLE
            }
        }
    }

}
