/*
 * Runs the browser's main screen: a URL bar with a cancel button, back, forward, home, tab and
 * menu buttons, a bottom-sheet menu with a cover view, and the web fragment of the selected tab.
 * Button clicks and the back key come to onClick and onBackPressed. These check the bottom sheet's
 * state first, and while the menu is expanded any click only closes it. The view model's live
 * values are observed through handler objects that receive this activity. onStart makes sure there
 * is a tab and shows its fragment, and onStop hides that fragment again.
 */
package me.keyvalue.sanqianbrowser.activity

import aa.MainFactory
import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.commit
import ba.MainBinding
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.gyf.immersionbar.ImmersionBar
import com.safesecure.browser.direct.R
import ea.MainViewModel
import y9.BaseActivity
import y9.EditorActionHandler
import y9.FocusChangeListener
import y9.FullscreenHandler
import y9.HomeHandler
import y9.ProgressHandler
import y9.SelectedTabHandler
import y9.TabCountHandler
import y9.TabIndexHandler
import y9.TitleHandler
import y9.UrlHandler
import y9.UrlTextWatcher
import y9.AnimatorUpdateHandler
import y9.PendingTabHandler
import z9.TabItem
import ca.WebFragment

class TTMainActivity006: BaseActivity<MainBinding, MainViewModel>(),
    View.OnClickListener {
    companion object {
        /**
         * Animation bounds count from one above this value, so the collapsed cancel button never
         * animates to a zero width.
         */
        const val INITIAL_VALUE = 0
    }

    val binding by lazy {
        MainBinding.inflate(layoutInflater)
    }

    val viewModel by viewModels<MainViewModel>()

    private val statusBar by lazy {
        binding.activityBody.statusBarView
    }

    private val navigationBar by lazy {
        binding.activityBody.navigationBarView
    }

    /**
     * Lazy, so the first read fixes the value and later reads return it even if the button's
     * layout params change afterwards.
     */
    private val cancelWidth by lazy {
        binding.activityBody.cancelButton.layoutParams.width
    }

    /**
     * Fails with IllegalArgumentException on first access unless the menu view sits in a
     * CoordinatorLayout with a BottomSheetBehavior; the last cast is unchecked.
     */
    val bottomSheet by lazy {
        val bottomSheet = binding.mainMenu.t
        val bottomSheetLayoutParams = bottomSheet.layoutParams
        if (bottomSheetLayoutParams !is CoordinatorLayout.LayoutParams) {
            throw IllegalArgumentException("The view is not a child of CoordinatorLayout")
        }
        val behavior = bottomSheetLayoutParams.behavior
        if (behavior !is BottomSheetBehavior<*>) {
            throw IllegalArgumentException("The view is not associated with BottomSheetBehavior")
        }
        behavior as BottomSheetBehavior<ConstraintLayout>
    }

    var webFragment: WebFragment? = null

    var valueAnimator: ValueAnimator? = null

    /**
     * Slides the cancel button between 1 and cancelWidth: with cancelWidth 120, visible = true
     * runs 1 to 120, and false runs 120 to 1. The animator is returned rather than stored in the
     * valueAnimator field.
     */
    fun animateCover(visible: Boolean) : ValueAnimator{
        // Made visible before starting so a growing button is seen from its first frame; a
        // shrinking one is hidden only in onAnimationEnd.
        binding.activityBody.cancelButton.visibility = View.VISIBLE
        val valueAnimator = ValueAnimator.ofInt(
            if (visible) INITIAL_VALUE + 1 else cancelWidth,
            if (visible) cancelWidth else INITIAL_VALUE + 1
        )
        valueAnimator.addUpdateListener(
            AnimatorUpdateHandler(
                valueAnimator,
                this
            )
        )
        valueAnimator.addListener(object :
            Animator.AnimatorListener {
            override fun onAnimationStart(animator: Animator) {
                // Clicks are blocked while the width changes; both end and cancel restore them.
                binding.activityBody.cancelButton.isClickable = false
            }
            override fun onAnimationRepeat(animator: Animator) {}
            override fun onAnimationEnd(animator: Animator) {
                binding.activityBody.cancelButton.isClickable = true
                if (!visible) {
                    binding.activityBody.cancelButton.visibility = View.INVISIBLE
                }
            }
            // A cancelled hide leaves the button visible, because only onAnimationEnd sets
            // INVISIBLE.
            override fun onAnimationCancel(animator: Animator) {
                binding.activityBody.cancelButton.isClickable = true
            }
        })
        valueAnimator.start()
        return valueAnimator
    }

    override fun onBackPressed() {
        // An open menu uses up the back press: it closes the sheet and hides the cover, and no
        // navigation happens.
        if (bottomSheet.state == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheet.state = BottomSheetBehavior.STATE_HIDDEN
            binding.activityBody.coverView.visibility = View.INVISIBLE
            return
        }
        // On a web page (isHomeLive false), back steps back in the web history, or loads
        // about:blank once there is no history left; at home it closes the activity.
        if (viewModel.isHomeLive.value == false) {
            webFragment?.let {
                if (it.webBinding().webView.canGoBack()) {
                    it.webBinding().webView.goBack()
                } else {
                    it.loadUrl("about:blank")
                }
            }
            return
        }
        finish()
        super.onBackPressed()
    }

    override fun onClick(v: View) {
        // While the menu is expanded every registered view, the cover view included, lands here
        // and closes the sheet; only two menu views also act.
        if (this.bottomSheet.state == BottomSheetBehavior.STATE_EXPANDED) {
            if (v == binding.mainMenu.r) {
                // Reloads the fragment's current url value; nothing loads when the fragment or its
                // url is null.
                webFragment?.let { fragment ->
                    fragment.webViewModel().url.value?.let { url ->
                        fragment.loadUrl(url)
                    }
                }
            } else if (v == binding.mainMenu.s) {
                launch(this, TTSettingActivity006::class.java)
            }
            this.bottomSheet.state = BottomSheetBehavior.STATE_HIDDEN
            binding.activityBody.coverView.visibility = View.INVISIBLE
            return
        }
        if (v == binding.activityBody.clearUrlButton) {
            // An empty string is set rather than null, so the text watcher sees an empty URL.
            binding.activityBody.urlEditText.setText("")
        } else if (v == binding.activityBody.cancelButton) {
            binding.activityBody.urlEditText.clearFocus()
            // The flags argument 0 hides the keyboard unconditionally, using the clicked button's
            // window token.
            val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(
                v.windowToken,
                0
            )
        } else if (v == binding.activityBody.backButton) {
            // Same steps as a back press on a web page: history back if possible, otherwise
            // about:blank.
            webFragment?.let {
                if (it.webBinding().webView.canGoBack()) {
                    it.webBinding().webView.goBack()
                } else {
                    it.loadUrl("about:blank")
                }
            }
        } else if (v == binding.activityBody.nextButton) {
            webFragment?.let {
                it.webBinding().webView.goForward()
            }
        } else if (v == binding.activityBody.homeButton) {
            webFragment?.let {
                it.loadUrl("about:blank")
            }
        } else if (v == binding.activityBody.tabButton) {
            webFragment?.let {
                // The current tab is saved before the tab screen opens; with no web fragment the
                // button does nothing.
                it.saveTab()
                launch(this, TTTabActivity006::class.java)
            }
        } else if (v == binding.activityBody.menuButton) {
            this.bottomSheet.state = BottomSheetBehavior.STATE_EXPANDED
            binding.activityBody.coverView.visibility = View.VISIBLE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // initSystemBars below depends on setContentView having run first, so the bar views
        // already belong to the inflated layout.
        super.onCreate(null)
        setContentView(binding.root)
        initSystemBars()
        // Forces the lazy width to be read now, while the layout params still hold the button's
        // width from the layout.
        cancelWidth
        binding.activityBody.urlEditText.addTextChangedListener(
            UrlTextWatcher(this)
        )
        binding.activityBody.urlEditText.setOnEditorActionListener(
            EditorActionHandler(this)
        )
        binding.activityBody.urlEditText.onFocusChangeListener = FocusChangeListener(
            this
        )
        // With a bottom navigation bar the menu spacer takes its height; otherwise the spacer is
        // removed from layout.
        if (ImmersionBar.hasNavigationBar(this) && ImmersionBar.isNavigationAtBottom(
                this
            )) {
            val layoutParams = binding.mainMenu.u.layoutParams
            layoutParams?.let {
                it.height = ImmersionBar.getNavigationBarHeight(this)
            }
        } else {
            binding.mainMenu.u.visibility = View.GONE
        }
        //菜单默认隐藏
        bottomSheet.apply {
            isHideable = true
            // Not draggable, so only the menu button, back key and onClick change the sheet's
            // state.
            isDraggable = false
            state = BottomSheetBehavior.STATE_HIDDEN
        }

        binding.activityBody.clearUrlButton.setOnClickListener(this)
        binding.activityBody.cancelButton.setOnClickListener(this)
        binding.activityBody.backButton.setOnClickListener(this)
        binding.activityBody.nextButton.setOnClickListener(this)
        binding.activityBody.homeButton.setOnClickListener(this)
        binding.activityBody.tabButton.setOnClickListener(this)
        binding.activityBody.menuButton.setOnClickListener(this)

        binding.activityBody.coverView.setOnClickListener(this)
        binding.mainMenu.r.setOnClickListener(this)
        binding.mainMenu.s.setOnClickListener(this)

        // Each observer gets a handler holding this activity; observers are tied to the activity's
        // lifecycle, so updates arrive only while it is started.
        viewModel.urlLive.observe(
            this, ObserverWrapper(
                UrlHandler(this)
            )
        )

        viewModel.titleLive.observe(
            this, ObserverWrapper(
                TitleHandler(this)
            )
        )

        viewModel.tabCountLive.observe(
            this, ObserverWrapper(
                TabCountHandler(this)
            )
        )

        viewModel.selectedTabLive.observe(
            this, ObserverWrapper(
                SelectedTabHandler(this)
            )
        )

        viewModel.pendingTabLive.observe(this, ObserverWrapper(PendingTabHandler(this)))

        viewModel.tabIndexLive.observe(this, ObserverWrapper(
            TabIndexHandler(this)
        ))

        viewModel.isHomeLive.observe(
            this, ObserverWrapper(
                HomeHandler(this)
            )
        )

        viewModel.progressLive.observe(
            this, ObserverWrapper(
                ProgressHandler(this)
            )
        )

        viewModel.fullscreenLive.observe(
            this, ObserverWrapper(
                FullscreenHandler(this)
            )
        )

        // Published globally so code outside this class can reach the running activity.
        ActivityHolder.activity = this

        supportFragmentManager.commit {
            add(R.id.adContainerView, MainFactory.browser)
        }
    }

    override fun onStart() {
        val tabs = viewModel.tabs
        // Makes sure there is always at least one tab before the first show.
        if (tabs.size == 0) {
            tabs.add(TabItem(WebFragment(this)))
            viewModel.tabCountLive.value = tabs.size
            // Index -1 means no selected tab; setting 0 here makes the new tab the one shown
            // below.
            viewModel.tabIndexLive.value = 0
        }
        super.onStart()
        supportFragmentManager.commit {
            val index = viewModel.tabIndexLive.value
            // Skipped for null or -1, so tabAt is never called with those values.
            if (index != null && index != -1) {
                show(
                    viewModel.tabAt(index).fragment
                )
            }
        }
    }

    override fun onStop() {
        // allowStateLoss lets the hide commit run even if the activity state has already been
        // saved, where a plain commit would throw.
        supportFragmentManager.commit(allowStateLoss = true) {
            val index = viewModel.tabIndexLive.value
            if (index != null && index != -1) {
                hide(
                    viewModel.tabAt(index).fragment
                )
            }
        }
        super.onStop()
    }

    /**
     * Supplies BaseActivity's required views from the lazily read body views.
     */
    override fun navigationBarView(): View {
        return navigationBar
    }

    override fun statusBarView(): View {
        return statusBar
    }
}
