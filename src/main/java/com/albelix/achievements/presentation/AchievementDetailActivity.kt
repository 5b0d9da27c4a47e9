/*
 * Shows the details of one achievement. It reads an id from the launching intent, hands it to a
 * view model and fills the screen from the view model's observed live data. onCreate sets up the
 * action bar and caches views before it registers the observers, and calls setAchievementId only
 * after they exist. Pull-to-refresh calls setAchievementId again with the same id. The badge
 * observer writes the title, description, optional achieved date, total progress and a list of
 * split progress rows built in code, and every progress bar animates through one shared extension.
 */
package com.albelix.achievements.presentation

import android.animation.ObjectAnimator
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.snackbar.Snackbar
import com.albelix.achievements.viewmodel.AchievementDetailViewModel
import com.albelix.module.AchievementsModule
import com.albelix.myfitapplib.R
import com.albelix.utils.ActionBarUtils
import com.albelix.utils.BaseActivity
import com.albelix.utils.DateUtils
import com.albelix.utils.MFStyle
import com.albelix.views.MFToolbar
import com.albelix.views.getStatusBarHeight

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AchievementDetailActivity : BaseActivity() {

    private lateinit var titleLabel: TextView
    private lateinit var descriptionLabel: TextView
    lateinit var imageView: ImageView
    private lateinit var totalProgressBar: ProgressBar
    private lateinit var totalProgressLabel: TextView
    private lateinit var totalProgressContainer: LinearLayout
    private lateinit var viewModel: AchievementDetailViewModel

    /**
     * Stays null when the intent has no such extra; then setAchievementId is never called, either
     * at startup or on refresh.
     */
    private var achievementId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_achievements_detail)

        setUpActionBar()
        // The field starts null on each new instance, so at this point the extra is always read.
        if (achievementId==null) {
            try {
                // getStringExtra returns null for a missing key; a NullPointerException is
                // swallowed, which also leaves the id null.
                achievementId = intent.getStringExtra("detail_view_article_id")
            } catch (e: NullPointerException) {
            }
        }

        // Scoped to this activity, so the same view model instance survives configuration changes.
        viewModel = ViewModelProvider(this)[AchievementDetailViewModel::class.java]
        // Must run before any observer fires, because the observers use lateinit view fields that
        // would throw UninitializedPropertyAccessException if not yet assigned.
        setViews()


        // Only an explicit false hides the wheel; true and null both fall into the else branch and
        // show it.
        viewModel.isLoading.observe(this) {
            if (it == false) {
                hideProgressWheel(false)
            } else {
                showProgressWheel()
            }
        }
        // A false value does nothing, so an earlier snackbar is left alone; errorString is read at
        // the moment true arrives.
        viewModel.showError.observe(this){
            if (it){
                showError(viewModel.errorString)
            }
        }
        viewModel.badgeInfo.observe(this) { it ->
            titleLabel.text = it.name
            descriptionLabel.text = it.description


            // The date view is only ever made visible here, never hidden, so it keeps whatever
            // visibility it had when achievedDate is null.
            it.achievedDate?.let {
                findViewById<TextView>(R.id.achievedDate).visibility = TextView.VISIBLE
                findViewById<TextView>(R.id.achievedDate).text =
                    DateUtils.getDateAndTimeToDisplay(it)
            }
            // The badge task is queued on the main thread, so it runs after this observer call
            // returns rather than inline.
            CoroutineScope(Dispatchers.Main).launch {
                BadgeUtils.launchBadgeTask(it,this@AchievementDetailActivity)
            }

            it.progress?.let {
                val totalProgress = it.toInt()
                // This local shadows the field but looks up the same R.id.progressBar as setViews,
                // so it is the same view.
                val totalProgressBar = findViewById<ProgressBar>(R.id.progressBar)
                totalProgressBar.setProgressBar(totalProgress)
                totalProgressContainer.visibility = View.VISIBLE
                // The bar and the label share the one integer, so they always agree.
                totalProgressLabel.text = "$totalProgress%"
            }

            it.progressBarSubTitle?.let {
                findViewById<TextView>(R.id.progressBarSubTitle).text = it
            }

            // Inside these lambdas this is the activity, which serves as the context for the views
            // created below.
            it.progressSplit?.let { split ->
                val context = this

                // Show the container
                val splitProgressContainer =
                    findViewById<LinearLayout>(R.id.splitProgressContainer)
                splitProgressContainer.visibility = View.VISIBLE

                // Set the title
                val splitProgressTitleLabel =
                    findViewById<TextView>(R.id.splitProgressTitleLabel)
                splitProgressTitleLabel.text = split.title

                // List container for dynamic items
                val splitProgressList = findViewById<LinearLayout>(R.id.splitProgressList)
                // For example, density 2.0 gives 24 px and density 2.75 gives 33 px, since toInt
                // truncates.
                val defaultVerticalPadding =
                    (12 * resources.displayMetrics.density).toInt() // Convert 12dp to pixels

                // Rows are cleared and rebuilt on each emission, so they don't pile up; when
                // progressBarDetail is null, the rows from an earlier emission remain.
                split.progressBarDetail?.let { progressBarDetails ->
                    splitProgressList.removeAllViews() // Clear existing views

                    progressBarDetails.forEach { progressBarDetail ->
                        // Create a row layout
                        val tableRow = LinearLayout(context).apply {
                            // Every row, the first included, gets the top margin.
                            layoutParams = LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT
                            ).apply {
                                setMargins(
                                    0,
                                    defaultVerticalPadding,
                                    0,
                                    0
                                ) // Add default vertical margin
                            }
                            orientation = LinearLayout.HORIZONTAL
                        }

                        // Label column (Two-thirds)
                        val label = TextView(context).apply {
                            // Zero width with weight 2 against the progress column's weight 1
                            // gives this label two thirds of the row's width.
                            layoutParams = LinearLayout.LayoutParams(
                                0,
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                2f // Two-thirds
                            )
                            text = progressBarDetail.label
                            textSize = 16f // Larger text size
                        }

                        // ProgressBar and related views column (One-third)
                        val progressColumn = LinearLayout(context).apply {
                            layoutParams = LinearLayout.LayoutParams(
                                0,
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                1f // One-third
                            )
                            orientation = LinearLayout.VERTICAL
                        }


                        // ProgressBar
                        val progressBar = ProgressBar(
                            context,
                            null,
                            android.R.attr.progressBarStyleHorizontal
                        ).apply {
                            layoutParams = LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT
                            )
                            // Same accent tint as the total bar gets in setViews, so both kinds of
                            // bar match.
                            progressTintList = ColorStateList.valueOf(
                                MFStyle.getInstance().accentColor
                            )
                        }
                        // With no progress value the bar keeps its starting progress of 0.
                        progressBarDetail.progress?.let { progress ->
                            progressBar.setProgressBar(progress.toInt())

                        }

                        // Progress label below the ProgressBar
                        val progressLabel = TextView(context).apply {
                            layoutParams = LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT
                            )
                            text =
                                progressBarDetail.progressLabel // Label describing the progress
                            textSize = 12f
                            this.textAlignment = View.TEXT_ALIGNMENT_TEXT_END // Aligned to the end of the text
                        }

                        // Adding order sets the vertical order: bar on top, label beneath.
                        progressColumn.addView(progressBar) // Add progress bar first

                        progressColumn.addView(progressLabel) // Add progress label below progress bar

                        // Add views to row
                        tableRow.addView(label)
                        tableRow.addView(progressColumn)
                        // Rows are appended in the order of progressBarDetails.
                        splitProgressList.addView(tableRow)
                    }
                }

                // Set the visibility
                splitProgressList.visibility = View.VISIBLE
            }

        }
        // Runs after all observers are registered, so every value set in response reaches them.
        achievementId?.let {
            viewModel.setAchievementId(it)
        }
        val swipeRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        swipeRefreshLayout.setOnRefreshListener {
            // Reload the achievement
            achievementId?.let {
                viewModel.setAchievementId(it)
            }
            // The swipe spinner is cleared at once instead of when the reload finishes; loading is
            // shown by the progress wheel instead.
            swipeRefreshLayout.isRefreshing = false
        }

    }

    private fun setUpActionBar() {
        ActionBarUtils.setActionBar(this, true)
        updateActionBar()
        // The transparent background and empty title leave only the home button visible over the
        // content.
        supportActionBar?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT));
        supportActionBar?.title = ""
        val toolBarParent = findViewById<LinearLayout>(R.id.toolbarParent)
        val params = toolBarParent.layoutParams as ViewGroup.MarginLayoutParams
        // Pushes the toolbar down by the status bar height so it sits below the status bar.
        params.topMargin = getStatusBarHeight()
        toolBarParent.layoutParams = params

    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the gray home button drawable is applied again each time the
        // screen returns; the cast throws ClassCastException if R.id.toolbar is not an MFToolbar.
        ActionBarUtils.setHomeButtonDrawable(
            this,
            Color.GRAY,
            supportActionBar,
            findViewById<View>(R.id.toolbar) as MFToolbar
        )
    }

    private fun setViews() {
        titleLabel = findViewById(R.id.title)
        descriptionLabel = findViewById(R.id.subTitle)
        imageView = findViewById(R.id.imageView)

        totalProgressBar = findViewById(R.id.progressBar)
        totalProgressBar.progressTintList =
            ColorStateList.valueOf(MFStyle.getInstance().accentColor)

        totalProgressLabel = findViewById(R.id.progressLabel)
        totalProgressContainer = findViewById(R.id.progressContainer)
    }

    private val achievementModule: AchievementsModule
        get() = module as AchievementsModule

    /**
     * Hides the wheel first so the snackbar never appears over a spinning wheel.
     */
    private fun showError(error: String) {
        hideProgressWheel(false)
        Snackbar.make(findViewById(android.R.id.content), error, Snackbar.LENGTH_LONG)
            .show()
    }

    private fun ProgressBar.setProgressBar(progress: Int) {
        // With a single value, ofInt animates from the bar's current progress, so a refresh from
        // 40 to 66 moves over 1000 ms rather than starting from 0.
        val animation = ObjectAnimator.ofInt(this, "progress", progress)
        animation.duration = 1000
        animation.start()
    }

}
