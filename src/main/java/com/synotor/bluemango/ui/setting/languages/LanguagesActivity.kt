/*
 * Shows the app's supported languages as a single-choice list and restarts into the main screen
 * once one is picked. onCreate inflates and binds the layout, then observeViewModel builds the
 * list and starts collecting the view model's language flow. Tapping a row that is not selected
 * hands its label to LanguagesViewModel.setLanguage, unless the video chat handler reports busy.
 * setLanguage applies the locale and emits the label; the collector here then finishes this
 * screen, starts MainActivity in a fresh task and refreshes the application locale.
 */
package com.synotor.bluemango.ui.setting.languages

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.logging.Logger
import com.synotor.bluemango.MainApplication
import com.synotor.bluemango.android.R
import com.synotor.bluemango.databinding.ActivityLanguagesBinding
import com.synotor.bluemango.ui.liveroom.VideoChatManager
import com.synotor.bluemango.ui.main.MainActivity
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import com.bytedance.applog.tracker.ClickTracker

@AndroidEntryPoint
class LanguagesActivity : Hilt_LanguagesActivity() {

    private lateinit var binding: ActivityLanguagesBinding
    /**
     * Resolved through viewModels(), so it survives configuration changes; the adapter reads it
     * both for the labels and for the initial selection.
     */
    override val viewModel: LanguagesViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(inflateContent(R.layout.activity_languages))
        // The binding is made from contentChild after setContentView, so the layout has to be set
        // before this line runs.
        binding = ActivityLanguagesBinding.bind(contentChild)
        observeViewModel()
    }

    protected fun observeViewModel() {
        initStatusAndToolbar()

        /**
         * - Init the recyclerView
         */
        setupRecyclerView()

        /**
         * - Handle languages flow
         */
        lifecycleScope.launch {
            // collectLatest cancels a still-running block when a newer label arrives; every
            // emission, even of the same label, closes this screen, reopens MainActivity and then
            // refreshes the application locale.
            viewModel.languageFlow.collectLatest { it ->
                Logger.i("app language change to $it")
                finishAndOpenMain()
                // Refresh locale for all resources
                MainApplication.getInstance().refreshLocale()
            }
        }
    }

    private fun setupRecyclerView() {
        // Init the adapter
        val adapter = LanguageAdapter(viewModel.supportedLanguages)
        binding.languageList.adapter = adapter
        binding.languageList.layoutManager = LinearLayoutManager(this)

        // Add ItemDivider
        val dividerItemDecoration = DividerItemDecoration(
            applicationContext, DividerItemDecoration.VERTICAL
        )
        val drawable = ContextCompat.getDrawable(
            applicationContext, R.drawable.all_divider_vertical
        )
        // getDrawable can return null, and then the decoration keeps its own default divider
        // instead of the custom one.
        drawable?.let {
            dividerItemDecoration.setDrawable(drawable)
        }
        binding.languageList.addItemDecoration(dividerItemDecoration)
    }

    /**
     * - Use that way to end the current activity
     * - and return to [MainActivity] at the same time
     */
    private fun finishAndOpenMain() {
        // finish() comes first so this screen does not stay on the back stack under the restarted
        // MainActivity.
        finish()
        val intent = Intent(
            this, MainActivity::class.java
        ).apply {
            // CLEAR_TASK acts only with NEW_TASK; without it the singleTask MainActivity was
            // brought back as it was, in the old language.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        startActivity(intent)
    }

    private inner class LanguageAdapter(private val supportedLanguages: List<String>) :
        RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder>() {

        /**
         * Position of the label for the current saved locale; indexOf gives -1 when no label
         * matches, and then no row shows the check icon.
         */
        private var selectedIndex = supportedLanguages.indexOf(viewModel.detectCurrentLanguage())

        private fun onItemClick(holder: LanguageViewHolder, view: View) {
            ClickTracker.onViewClicked(view)

            // Tapping the row that is already selected does nothing, so setLanguage and the
            // restart run only on a real change.
            if (holder.adapterPosition == selectedIndex) return

            // While the video chat handler is busy, the tap is dropped and the selection stays as
            // it was.
            if (VideoChatManager.getOrCreate(this@LanguagesActivity).isChatHandlerBusy()) return

            selectedIndex = holder.adapterPosition
            // setLanguage emits to the flow collected in observeViewModel, which closes this
            // screen, so only the newly selected row is redrawn here.
            viewModel.setLanguage(supportedLanguages[selectedIndex])
            notifyItemChanged(selectedIndex)
        }

        private fun bindItem(holder: LanguageViewHolder, position: Int) {
            val language = supportedLanguages[position]
            holder.languageName.text = language
            if (position == selectedIndex) {
                holder.selectedIcon.visibility = View.VISIBLE
            } else {
                // INVISIBLE rather than GONE keeps the icon's space, so row text does not shift
                // when the selection moves.
                holder.selectedIcon.visibility = View.INVISIBLE
            }
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int,
        ): LanguageViewHolder {
            val view =
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.languages_recycle_item, parent, false)
            return LanguageViewHolder(view).apply {
                // The listener is attached once per holder and reads the holder's position at
                // click time, so recycled holders report the row they currently show.
                itemView.setOnClickListener { onItemClick(this, it) }
            }
        }

        override fun getItemCount(): Int {
            return supportedLanguages.size
        }

        override fun onBindViewHolder(
            holder: LanguageViewHolder,
            position: Int,
        ) {
            bindItem(holder, position)
        }

        inner class LanguageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val languageName: TextView = itemView.findViewById(R.id.tv_language)
            val selectedIcon: ImageView = itemView.findViewById(R.id.iv_selected)
        }
    }
}
